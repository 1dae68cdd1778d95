/*
 * Table wrapper for message_channel_subscriptions whose lazily created definition adds no columns.
 * GetTableName reads the static field directly, so getTable must have run first.
 */
package unnamed;

public final class MessageChannelSubscriptionRecord extends ManagedDataObject2
{
	public static TableDefinition table;

	@Override
	public final OTString GetTableName() {
		return MessageChannelSubscriptionRecord.table.getFullName();
	}

	public static TableDefinition getTable() {
		if (MessageChannelSubscriptionRecord.table == null)
		{
			MessageChannelSubscriptionRecord.table = new TableDefinition("message_channel_subscriptions");
		}

		return MessageChannelSubscriptionRecord.table;
	}
}
