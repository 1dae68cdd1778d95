/*
 * Maps a record in the ignored_last_read_locations table, whose single nullable column holds a
 * sequence number. RecentTextLocation.isIgnored reads it under the same record id as the text
 * location. The table definition is built on the first getTableDefinition call and kept in a
 * static field.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class IgnoredLocation extends ManagedDataObject2
{
    public IgnoredLocation(long recordId, otLibrary library)
    {
        super(recordId, getTableDefinition().getFullName(), library != null ? library.GetManagedDataContext() : null);
    }
    
    @Override
    public final OTString GetTableName()
    {
        // The constructor already called getTableDefinition, so the static field is set before any
        // instance reaches this.
        return tableDefinition.getFullName();
    }
    
    public static OTString getTable(){
        return getTableDefinition().getFullName();
    }
    
    public static TableDefinition getTableDefinition()
    {
        if(tableDefinition == null)
        {
            TableDefinition t = new TableDefinition("ignored_last_read_locations", false);
            {{
                    ColumnDefinition d = new ColumnDefinition();
                    d.name = "ignored_sequence_number";
                    d.type = 2;
                    d.nullable = true;
                    d.unique = false;
                    t.addColumn(d);
                }}
            
            tableDefinition = t;
        }
        
        return tableDefinition;
    }
    
    public static TableDefinition tableDefinition;
}
