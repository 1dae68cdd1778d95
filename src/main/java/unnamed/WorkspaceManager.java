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
            RelationshipEnd workspaceToGroups;
            RelationshipEnd groupToWorkspace;
            workspaceToGroups = new RelationshipEnd(workSpaceTable);
            groupToWorkspace = new RelationshipEnd(groupTable);
            workspaceToGroups.isParent = true;
            groupToWorkspace.isParent = false;
            workspaceToGroups.opposite = groupToWorkspace;
            groupToWorkspace.opposite = workspaceToGroups;
            workspaceToGroups.table = groupTable;
            groupToWorkspace.table = workSpaceTable;

            workspaceToGroups.position = (2);
            groupToWorkspace.position = 0;

            OTString tempStr = new OTString("workspace_id");

            workspaceToGroups.setExplicitName(tempStr);
            workSpaceTable.addRelationship(workspaceToGroups);
            groupTable.addRelationship(groupToWorkspace);



            RelationshipEnd groupToPanes;
            RelationshipEnd paneToGroup;
            groupToPanes = new RelationshipEnd(groupTable);
            paneToGroup = new RelationshipEnd(paneTable);
            groupToPanes.isParent = true;
            paneToGroup.isParent = false;
            groupToPanes.opposite = paneToGroup;
            paneToGroup.opposite = groupToPanes;
            groupToPanes.table = paneTable;
            paneToGroup.table = groupTable;

            groupToPanes.position = (2);
            paneToGroup.position = 0;

            tempStr = new OTString("pane_group_id");

            groupToPanes.setExplicitName(tempStr);
            groupTable.addRelationship(groupToPanes);
            paneTable.addRelationship(paneToGroup);


            RelationshipEnd paneToTabs;
            RelationshipEnd tabToPane;
            paneToTabs = new RelationshipEnd(paneTable);
            tabToPane = new RelationshipEnd(tabTable);
            paneToTabs.isParent = true;
            tabToPane.isParent = false;
            paneToTabs.opposite = tabToPane;
            tabToPane.opposite = paneToTabs;
            paneToTabs.table = tabTable;
            tabToPane.table = paneTable;

            paneToTabs.position = (2);
            tabToPane.position = 1;

            tempStr = new OTString("pane_id");

            paneToTabs.setExplicitName(tempStr);
            paneTable.addRelationship(paneToTabs);
            tabTable.addRelationship(tabToPane);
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

        if ((categories & 0x2L) != (long) 0 || (categories & 0x200L) != (long) 0 || (categories & 0x1000L) != (long) 0)

        {
            result = 32769;
        }

        if ((categories & 0x4L) != (long) 0)

        {
            result |= 2;
        }
        if ((categories & 0x800L) != (long) 0)
        {
            result |= 4;
        }
        if ((categories & 0x1L) != (long) 0) 
        {
            result |= 8;
        }
        if ((categories & 0x20L) != (long) 0 || (categories & 0x2000L) != (long) 0) 
        {
            result |= 16;
        }
        if ((categories & 0x10L) != (long) 0 || (categories & 0x40L) != (long) 0) 
        {
            result |= 32;
        }
        if ((categories & 0x10000L) != (long) 0) 
        {
            result |= 64;
        }
        if ((categories & 0x80L) != (long) 0) 
        {
            result |= 128;
        }
        if ((categories & 0x8000L) != (long) 0)
        {
            result |= 256;
        }
        if ((categories & 0x8L) != (long) 0)
        {
            result |= 512;
        }

        return result;
    }

}
