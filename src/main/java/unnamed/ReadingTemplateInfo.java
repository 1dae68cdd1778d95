/*
 * Declares what callers can ask of a reading template: identity, title, version, revision and
 * modified date, status flags, its ReadingTemplateDb, and its days, sessions, locations and Bible
 * ids.
 */
package unnamed;

public interface ReadingTemplateInfo extends IdentifiedItem
{
	int getDayCount();

	ReadingTemplateDb getDatabase();

	TemplateAssignment getDay(long dayId);

	TemplateDay getTemplateSession(long dayId);

	IndexedIterable<Long> getBibleIds();

	TypedArray2<TemplateSession> getLocations();

	OTString getSqlName();

	boolean isDeleted();

	int getRevision();

	long getId();

	IndexedIterable<TemplateDay> getSessions();

	OTString getTitleAbbreviation();

	boolean isActive();

	long getVersion();

	OTString getTitle();

	boolean isReadOnly();

	long getModifiedDate();

	OTString getDescription();

	boolean isSynced();
	
	OTString getKey();

}
