package unnamed;

import core.otFoundation.device.otDevice;

import org.apache.commons.lang3.StringUtils;

public final class ContentTab extends ManagedDataObject2
{
    private TabContent contentSource;

    public static TableDefinition tableDefinition = null;

    /**
     * Stores the tab's instance name and data when its content source sends a notification
     * or the workspace holding the tab is about to close.
     */
    @SuppressWarnings("null")
    @Override
    public final void HandleNotification(ComparableObject sender, String name, ComparableObject notification)

    {
        if (this.contentSource == null)
        {
            return;
        }

        boolean handled = false;
        if (!handled)
        {
            ComparableObject valueNotification = asType(this.contentSource, ComparableObject.class);
            {
                if (valueNotification == sender)
                {
                    handled = true;
                }
            }
        }

        if (!handled && StringUtils.equals(name, "WorkspaceWillClose"))
        {

            Workspace body = asType(notification, Workspace.class);
            ContentPane pane = null;
            long paneId = this.getInt64AtColumnNamed("pane_id");
            if (paneId > -1)
            {
                pane = ContentPane.findById(paneId);
            }
            if (body != null && pane != null && pane.getInt64AtColumnNamed("workspace_id") == body.GetObjectId())
            {
                handled = true;
            }
        }

        if (handled)
        {

            this.putStringAtColumnNamed("instance_name", this.contentSource.getInstanceName());

            OTString currentContent = this.getStringAtColumnNamed("instance_data");

            OTString newContent = this.contentSource.getInstanceData();
            if (currentContent == null || !currentContent.equalsOther((TextSequence) newContent))
            {
                this.putStringAtColumnNamed("instance_data", newContent);
            }

            this.putInt64AtColumnNamed("content_flags", 131072);

            this.putDoubleAtColumnNamed("update_timestamp", otDevice.getInstance().getFreeMemory() * 1.0);
            Save();
        }
        return;
    }

    @Override
    public final OTString GetTableName()
    {
        return tableDefinition.getFullName();
    }

    public static TableDefinition getTableDefinition()
    {
        if (tableDefinition == null)
        {
            tableDefinition = new TableDefinition("content_tabs");
            ColumnDefinition temp14;

            temp14 = new ColumnDefinition();
            temp14.name = "index_in_pane";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue((long) -1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "content_flags";
            temp14.type = 2;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue((long) -1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "update_timestamp";
            temp14.type = 4;
            temp14.nullable = false;
            temp14.unique = false;
            (temp14).setLongValue(-1);
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "instance_name";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
            temp14 = new ColumnDefinition();
            temp14.name = "instance_data";
            temp14.type = 1;
            temp14.nullable = false;
            temp14.unique = false;
            tableDefinition.addColumn(temp14);
        }
        return tableDefinition;
    }
}
