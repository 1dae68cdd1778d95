/*
 * Represents one row of the rc_xref_groups table as a cross-reference group, and takes its title
 * from the caption column. The verse-range references and the source range are each loaded lazily,
 * on first use, through the entity database. The references come from an association query on
 * rc_verse_ranges. The source range comes from treating the same object id as a ContentItem. Until
 * the references have been read, CountReferences asks the database for a count instead of creating
 * entities.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.items.IRCContent;

public final class CrossReferenceGroup extends DataObject implements ICrossReferencesGroup, IRCContent
{

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> buildSchema());

private static TableDefinition buildSchema()
{
    TableDefinition table = new TableDefinition("rc_xref_groups");
    table.createColumn("caption", 1, 0);
    return table;
}

public static TableDefinition getSchema()
{
    return schema.get();
}

public static String tableName() {
    return "rc_xref_groups";
}

@Override
public String GetTableName() {
    return CrossReferenceGroup.tableName();
}

@Override
public String GetSubtitle() {
    return null;
}

private Lazy2<TypedArray2<ICrossReference>> references;

public CrossReferenceGroup(long objectId, EntityDatabase mContext)
{
    super(objectId, mContext);
    // Both lazies are set up in the constructor because their suppliers call instance methods that
    // need this object's id and mContext.
    references = new Lazy2(() -> findReferences());
    sourceRange = new Lazy2<>(() -> findSourceRange());
}

@Override
public final long CountReferences()
{
    // Once the references have been loaded, their array length is returned. Before that, a count
    // query on rc_verse_ranges gives the number without building any VerseRangeRef objects.
    return references.initialized ?
    	references.get().Length() :
        mContext.CountAssociated(this, VerseRangeRef.tableName());
}

@Override
public final TypedArray2<ICrossReference> GetReferences()
{
    return references.get();
}

private TypedArray2 findReferences()
{
    String referenceFields = OTString.joinStrings(",", new String[]
    {
        "start", "end"
    });
    // Fetches the ids of the rc_verse_ranges rows associated with this group, passing the joined
    // string "start,end" as the field list. Each id is then turned into a VerseRangeRef by
    // readReference.
    LongBlockData referenceIDs = mContext.Query(this, VerseRangeRef.tableName(), referenceFields);
    return mContext.GetEntities(ICrossReference.class, referenceIDs, (context, id)->
    	readReference(context, id));
}

private static ICrossReference readReference(EntityDatabase context, Long id)
{
    return new VerseRangeRef(id, context);
}

@Override
public final otVerseLocation GetSourceLocation()
{
    otLocationRange range = sourceRange.get();
    // Returns null when the group has no source range; otherwise it returns the start of the range
    // as an otVerseLocation.
    return range == null ? null : ComparableObject.asType(range.getStart(), otVerseLocation.class);
}

private Lazy2<otLocationRange> sourceRange;

private otLocationRange findSourceRange()
{
    // Reuses this group's object id as a ContentItem so the query follows that item's link to
    // rc_verse_ranges. Only the first id found is used, and null is returned when there are none.
    ContentItem contentItem = new ContentItem(GetObjectId(), mContext);
    LongBlockData ids = mContext.Query(contentItem, VerseRangeRef.tableName());
    return ids.size() > 0 ? new VerseRangeRef(ids.getLong(0), mContext).getRange() : null;
}

@Override
public final String GetTitle()
{
    return GetString("caption");
}

@Override
public final int GetContentClass()
{
    return 10;
}

}
