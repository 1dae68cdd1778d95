package unnamed;

public final class UserDevice extends ManagedDataObject2
{

    public static TableDefinition tableDefinition = null;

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
            tableDefinition = new TableDefinition("user_devices");
            ColumnDefinition temp14;
            temp14 = new ColumnDefinition();
            temp14.name = "name";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "device_identifier";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = true;
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "user_sort_index";
            temp14.type = 2;
            temp14.nullable = true;
            (temp14).setLongValue( (long) 99999);
            temp14.unique = false;
            tableDefinition.addColumn(temp14);

        }

        return tableDefinition;
    }

}
