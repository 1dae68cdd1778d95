/*
 * Wraps a template_sessions row id together with the template database it came from.
 */
package unnamed;

public class TemplateSession extends ComparableObject implements IdentifiedItem
{
	protected long id;
	protected ReadingTemplateDb store;
	protected OTString cachedRow;

	public TemplateSession(long dbId, ReadingTemplateDb db)
	{
		id = dbId;
		store = db;

		cachedRow = null;
	}
	
	@Override
	public final long getRowId() 
	{
		return id;
	}
}
