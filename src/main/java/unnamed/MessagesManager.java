/*
 * Provides the messages data set, named managed_messages and Messages, through one lazily created
 * instance initialized with InitContextManager(false, false). Its data model is built on the first
 * GetDataModel call and kept in a static field. It holds five tables: messages, channels, read
 * messages, settings and channel subscriptions. A single relationship links the message and
 * channel tables, with the channel side marked as parent. GetExpectedVersion reports 1.
 */
package unnamed;

/**
 * Provides a managed data context for messages.
 */
public final class MessagesManager extends ManagedDataSet {
    static DataModel dataModel;
    static Lazy2<MessagesManager> instanceHolder = new Lazy2<>(MessagesManager::createInstance);

    private static MessagesManager createInstance()
    {
        MessagesManager result = new MessagesManager();
        result.InitContextManager(false, false);

        return result;
    }

    public MessagesManager() {
        super("managed_messages", "Messages");
    }

    public static MessagesManager getInstance()
    {
        return instanceHolder.get();
    }

    @Override
    public final DataModel GetDataModel()
    {
        // Built only once, so the relationship is not added again on later calls.
        if (dataModel == null)
        {
            dataModel = new DataModel();
            TableDefinition messageTable = MessageRecord.getTable();
            TableDefinition messageChannelTable = MessageChannelRecord.getTable();
            TableDefinition readMessageTable = ReadMessageRecord.getTable();
            TableDefinition messageSettingTable = MessageSettingRecord.getTable();
            TableDefinition messageSubscriptionTable = MessageChannelSubscriptionRecord.getTable();

            RelationshipEnd mesageEnd = new RelationshipEnd(messageTable);
            RelationshipEnd channelEnd = new RelationshipEnd(messageChannelTable);
            mesageEnd.isParent = false;
            channelEnd.isParent = true;
            mesageEnd.opposite = channelEnd;
            channelEnd.opposite = mesageEnd;
            // Each end is built with the table that will hold it, then its table is reassigned to
            // the other side. The end added to the message table therefore names the channel
            // table, and the reverse.
            mesageEnd.table = messageChannelTable;
            channelEnd.table = messageTable;
            mesageEnd.position = 0;
            channelEnd.position = 2;
            messageTable.addRelationship(mesageEnd);
            messageChannelTable.addRelationship(channelEnd);

            dataModel.addTable(messageTable);
            dataModel.addTable(messageChannelTable);
            dataModel.addTable(readMessageTable);
            dataModel.addTable(messageSettingTable);
            dataModel.addTable(messageSubscriptionTable);
        }

        return dataModel;
    }

    @Override
    public final int GetExpectedVersion()
    {
        return 1;
    }
}
