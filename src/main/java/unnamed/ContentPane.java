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
            ColumnDefinition temp10;
            temp10 = new ColumnDefinition();
            temp10.name = "workspace_id";
            temp10.type = 2;
            temp10.nullable = false;
            temp10.unique = false;
            (temp10).setLongValue(-1);
            tableDefinition.addColumn(temp10);
            temp10 = new ColumnDefinition();
            temp10.name = "active_tab_id";
            temp10.type = 2;
            temp10.nullable = false;
            temp10.unique = false;
            (temp10).setLongValue(-1);
            tableDefinition.addColumn(temp10);
            temp10 = new ColumnDefinition();
            temp10.name = "content_flags";
            temp10.type = 2;
            temp10.nullable = false;
            temp10.unique = false;
            (temp10).setLongValue(0);
            tableDefinition.addColumn(temp10);
            temp10 = new ColumnDefinition();
            temp10.name = "window_id";
            temp10.type = 2;
            temp10.nullable = true;
            temp10.unique = false;
            (temp10).setLongValue(0);
            tableDefinition.addColumn(temp10);
            temp10 = new ColumnDefinition();
            temp10.name = "window_type";
            temp10.type = 2;
            temp10.nullable = false;
            temp10.unique = false;
            (temp10).setLongValue(0);
            tableDefinition.addColumn(temp10);
        }
        return tableDefinition;
    }
}
