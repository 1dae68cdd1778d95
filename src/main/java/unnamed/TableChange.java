package unnamed;

/**
 * A table-name/row-id pair describing a change to the database
 */
public class TableChange extends ComparableObject {

	protected OTString tableName;
	protected long rowId;
	
	public TableChange(OTString table, long id) {
		this.tableName = table;
		this.rowId = id;
	}
	
	/**
	 * Equal when row ids match and either both table names are null or their GetHash values match;
	 * names are compared by hash, not by text.
	 */
	@Override
	public boolean IsEqual(ComparableObject comp) {
		if (comp != null)
		{
			TableChange other = ComparableObject.asType(comp, TableChange.class);
			if (other != null)
			{
				// check if the table-names match:
				if ((tableName != null && other.tableName != null && tableName.GetHash() == other.tableName.GetHash())
						|| (tableName == null && other.tableName == null))
				{
					// check if the row-ids match:
					if (this.rowId == other.rowId)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

}
