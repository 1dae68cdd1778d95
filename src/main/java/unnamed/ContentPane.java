package unnamed;

public final class ContentPane extends ManagedDataObject2 implements IBindable
{
	public static TableDefinition tableDefinition = null;

    public static ContentPane findById(long paneId)

    {
        
        WorkspaceManager manager = WorkspaceManager.getInstance();
        DataContext context = manager.GetManagedDataContext();
        return ((context != null && context.objectExists(paneId, getTableDefinition().getFullName(), false))) ? new ContentPane(paneId, manager) : null;
    }





    private ContentPane(long existingObjId, WorkspaceManager repository)

    {
        super(existingObjId, getTableDefinition().getFullName(), repository != null ? repository.GetManagedDataContext() : null);
    }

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
            tableDefinition = new TableDefinition("content_panes");
            ColumnDefinition column;
            column = new ColumnDefinition();
            column.name = "workspace_id";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue(-1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "active_tab_id";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue(-1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "content_flags";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue(0);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "window_id";
            column.type = 2;
            column.nullable = true;
            column.unique = false;
            (column).setLongValue(0);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "window_type";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue(0);
            tableDefinition.addColumn(column);
        }
        return tableDefinition;
    }
}
