package unnamed;

public final class PaneGroup extends ManagedDataObject2 implements IBindable

{



    public static TableDefinition tableDefinition;
    
   

    @Override
	public final OTString GetTableName()
    {
        TableDefinition definition = tableDefinition;
        return definition.getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
            tableDefinition = new TableDefinition("pane_groups");
            ColumnDefinition temp14;


            temp14 = new ColumnDefinition();
            temp14.name = "parent_id";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue( -1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "size";
            temp14.type = 4;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue( -1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "index_in_parent";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue( -1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "is_vertical";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setBooleanValue( false);
            tableDefinition.addColumn(temp14);

        }
        
        return tableDefinition;
    }



}
