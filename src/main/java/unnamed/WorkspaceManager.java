package unnamed;

public final class WorkspaceManager extends ManagedDataSet
{

	static WorkspaceManager instance;

    public static WorkspaceManager getInstance()

    {
    	if (WorkspaceManager.instance == null)
        {
    		WorkspaceManager.instance = new WorkspaceManager();
    		WorkspaceManager.instance.InitContextManager(false, false);
        }
        return WorkspaceManager.instance;
    }




    public WorkspaceManager()
    {
        super("managed_workspaces", "Workspaces");
        mManagedDataContext = null;
        
    }

    @Override
	public final void SyncClientDatabaseHandleChanged()

    {
        PrepareDatabaseForFirstUse();


        super.SyncClientDatabaseHandleChanged();

        return;
    }

    @Override
	public final void SyncClientDatabaseHandleWillChange()
    {
        super.SyncClientDatabaseHandleWillChange();
        return;
    }
    @Override
	public final int GetExpectedVersion()
    {
        return 1;
    }

    @Override
	public final boolean PrepareDatabaseForFirstUse()
    {
        boolean result = true;
        DataContext cx = mManagedDataContext;
        cx.database.beginTransaction();

        result = cx.prepareSchema();
        cx.database.endTransaction();

        return result;
    }

    static DataModel dataModel;
    @Override
    public final DataModel GetDataModel()

    {
        if (dataModel == null)
        {
            dataModel = new DataModel();
            TableDefinition workSpaceTable;
            workSpaceTable = Workspace.getTableDefinition();
            TableDefinition groupTable = PaneGroup.getTableDefinition();
            TableDefinition paneTable = ContentPane.getTableDefinition();
            TableDefinition tabTable = ContentTab.getTableDefinition();
            RelationshipEnd rel1;
            RelationshipEnd rel2;
            rel1 = new RelationshipEnd(workSpaceTable);
            rel2 = new RelationshipEnd(groupTable);
            rel1.isParent = true;
            rel2.isParent = false;
            rel1.opposite = rel2;
            rel2.opposite = rel1;
            rel1.table = groupTable;
            rel2.table = workSpaceTable;

            rel1.position = (2);
            rel2.position = 0;

            OTString tempStr = new OTString("workspace_id");

            rel1.setExplicitName(tempStr);
            workSpaceTable.addRelationship(rel1);
            groupTable.addRelationship(rel2);



            RelationshipEnd rel3;
            RelationshipEnd rel4;
            rel3 = new RelationshipEnd(groupTable);
            rel4 = new RelationshipEnd(paneTable);
            rel3.isParent = true;
            rel4.isParent = false;
            rel3.opposite = rel4;
            rel4.opposite = rel3;
            rel3.table = paneTable;
            rel4.table = groupTable;

            rel3.position = (2);
            rel4.position = 0;

            tempStr = new OTString("pane_group_id");

            rel3.setExplicitName(tempStr);
            groupTable.addRelationship(rel3);
            paneTable.addRelationship(rel4);


            RelationshipEnd rel5;
            RelationshipEnd rel6;
            rel5 = new RelationshipEnd(paneTable);
            rel6 = new RelationshipEnd(tabTable);
            rel5.isParent = true;
            rel6.isParent = false;
            rel5.opposite = rel6;
            rel6.opposite = rel5;
            rel5.table = tabTable;
            rel6.table = paneTable;

            rel5.position = (2);
            rel6.position = 1;

            tempStr = new OTString("pane_id");

            rel5.setExplicitName(tempStr);
            paneTable.addRelationship(rel5);
            tabTable.addRelationship(rel6);
            dataModel.addTable(workSpaceTable);
            dataModel.addTable(groupTable);
            dataModel.addTable(paneTable);
            dataModel.addTable(tabTable);

        }

        return dataModel;
    }

    // Maps the product's "user_categories" bits to content flags
    public static int categoriesToFlags(LibraryDocument product)
    {
        int result = 32768;
        if (product == null) return result;
        long categories = product.getInt64AtColumnNamed("user_categories");
        if (categories == (long) 0) return result;

        if (((long)categories & 0x2L) != (long) 0 || ((long)categories & 0x200L) != (long) 0 || ((long)categories & 0x1000L) != (long) 0)

        {
            result = 32769;
        }

        if (((long)categories & 0x4L) != (long) 0)

        {
            result |= 2;
        }
        if (((long)categories & 0x800L) != (long) 0)
        {
            result |= 4;
        }
        if (((long)categories & 0x1L) != (long) 0) 
        {
            result |= 8;
        }
        if (((long)categories & 0x20L) != (long) 0 || ((long)categories & 0x2000L) != (long) 0) 
        {
            result |= 16;
        }
        if (((long)categories & 0x10L) != (long) 0 || ((long)categories & 0x40L) != (long) 0) 
        {
            result |= 32;
        }
        if (((long)categories & 0x10000L) != (long) 0) 
        {
            result |= 64;
        }
        if (((long)categories & 0x80L) != (long) 0) 
        {
            result |= 128;
        }
        if (((long)categories & 0x8000L) != (long) 0)
        {
            result |= 256;
        }
        if (((long)categories & 0x8L) != (long) 0)
        {
            result |= 512;
        }

        return result;
    }

}
