package unnamed;

public  class Workspace extends ManagedDataObject2
{

    public static TableDefinition tableDefinition;

    @Override
	public OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
        	tableDefinition = new TableDefinition("workspaces");
            ColumnDefinition temp14;

            
            temp14 = new ColumnDefinition();
            temp14.name = "name";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            
            temp14 = new ColumnDefinition();
            temp14.name = "active";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setBooleanValue(false);
            tableDefinition.addColumn(temp14);
            
            temp14 = new ColumnDefinition();
            temp14.name = "bibleView";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setBooleanValue(false);
            tableDefinition.addColumn(temp14);

            temp14 = new ColumnDefinition();
            temp14.name = "layoutId";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setBooleanValue(false);
            tableDefinition.addColumn(temp14);


        }

        return tableDefinition;
    }


}
