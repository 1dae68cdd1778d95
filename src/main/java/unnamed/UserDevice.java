package unnamed;

public final class UserDevice extends ManagedDataObject2
{

    public static TableDefinition tableDefinition = null;

    @Override
	public final OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
            tableDefinition = new TableDefinition("user_devices");
            ColumnDefinition column;
            column = new ColumnDefinition();
            column.name = "name";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "device_identifier";
            column.type = 1;
            column.nullable = false;
            column.unique = true;
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "user_sort_index";
            column.type = 2;
            column.nullable = true;
            (column).setLongValue( (long) 99999);
            column.unique = false;
            tableDefinition.addColumn(column);

        }

        return tableDefinition;
    }

}
