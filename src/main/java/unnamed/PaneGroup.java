package unnamed;

public final class PaneGroup extends ManagedDataObject2 implements IBindable

{



    public static TableDefinition tableDefinition;
    
   

    @Override
	public final OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
            tableDefinition = new TableDefinition("pane_groups");
            ColumnDefinition column;


            column = new ColumnDefinition();
            column.name = "parent_id";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue( -1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "size";
            column.type = 4;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue( -1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "index_in_parent";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue( -1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "is_vertical";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setBooleanValue( false);
            tableDefinition.addColumn(column);

        }
        
        return tableDefinition;
    }



}
