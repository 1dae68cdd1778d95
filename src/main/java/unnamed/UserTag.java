package unnamed;

public class UserTag extends ManagedDataObject2
{
    


    public static TableDefinition tableDefinition = null;

    
	public UserTag(long existingObjId, AppData repoMgr)
    {
    	super(existingObjId, getTableDefinition().getFullName(), repoMgr != null ? repoMgr.GetManagedDataContext() : null);
    }

    @Override
	public OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static OTString getTableName()
    {
        return getTableDefinition().getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
        	tableDefinition = new TableDefinition("user_tags");
            
            ColumnDefinition column;
            column = new ColumnDefinition();   
            column.name = "name";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            tableDefinition.addColumn(column);
            
            column = new ColumnDefinition();
            column.name = "user_sort_index";
            column.type = 2;
            column.nullable = true;
            column.setLongValue(99999);
            column.unique = false;
            tableDefinition.addColumn(column);
            
            column = new ColumnDefinition();
            column.name = "parent_id";
            column.type = 2;
            column.nullable = true;
            column.setLongValue( -1);
            column.unique = false;
            tableDefinition.addColumn(column);
            
            column = new ColumnDefinition();
            column.name = "entity_identifier";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);
            
        }
        
        return tableDefinition;
    }
    
    
    
    
    /** The tag's name, as the UI reads it. */
    public final OTString getName() {
        return getStoredName();
    }

    public final OTString getStoredName()
    {
    	return this.getStringAtColumnNamed("name");
    }

    // Names longer than 255 characters are truncated
    public final void setName(OTString name)

    {
    	if(name.value.length() > 255)
		{
    		this.putStringAtColumnNamed("name", name.substring2(0, 255));
    		return;
		}
    	
        this.putStringAtColumnNamed("name", name);
    }
}
