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
            ColumnDefinition column;

            
            column = new ColumnDefinition();
            column.name = "name";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            tableDefinition.addColumn(column);
            
            column = new ColumnDefinition();
            column.name = "active";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            (column).setBooleanValue(false);
            tableDefinition.addColumn(column);
            
            column = new ColumnDefinition();
            column.name = "bibleView";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            (column).setBooleanValue(false);
            tableDefinition.addColumn(column);

            column = new ColumnDefinition();
            column.name = "layoutId";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setBooleanValue(false);
            tableDefinition.addColumn(column);


        }

        return tableDefinition;
    }


}
