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

            this.putDoubleAtColumnNamed("update_timestamp", otDevice.getInstance().getCurrentTime() * 1.0);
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
            ColumnDefinition column;

            column = new ColumnDefinition();
            column.name = "index_in_pane";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue((long) -1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "content_flags";
            column.type = 2;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue((long) -1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "update_timestamp";
            column.type = 4;
            column.nullable = false;
            column.unique = false;
            (column).setLongValue(-1);
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "instance_name";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            tableDefinition.addColumn(column);
            column = new ColumnDefinition();
            column.name = "instance_data";
            column.type = 1;
            column.nullable = false;
            column.unique = false;
            tableDefinition.addColumn(column);
        }
        return tableDefinition;
    }
}
