/*
 * Represents rows of spine_items as NodeRef tree nodes. The column names that link this table to
 * spines and to manifest items are worked out once from this table's relationships and then
 * cached. The path and the spine name are found by querying the associated manifest item or spine
 * and reading its identifier or name column. Each of these returns null when no association
 * exists.
 */
package unnamed;

public final class SpineItem extends DataObject implements NodeRef
{

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() ->
buildSchema());

private static TableDefinition buildSchema()
{
    return new TableDefinition("spine_items");
}

public static TableDefinition getSchema()
{
    return schema.get();
}

public static String tableName() {
    return "spine_items";
}

@Override
public String GetTableName()
{
    return SpineItem.tableName();
}

/**
 * Computed on the first get and reused afterwards, so the relationship scan runs at most once per
 * lazy.
 */
static Lazy2<String> spineTableName = new Lazy2(() -> buildSpineTableName());

private static String buildSpineTableName()
{
    return findTableName(Spine.getSchema());
}

public static String getSpineTableName()
{
    return spineTableName.get();
}

static Lazy2<String> identifierTableName = new Lazy2<String>(() -> buildIdentifierTableName());

private static String buildIdentifierTableName()
{
    return findTableName(ManifestItem.getSchema());
}

public static String getIdentifierTableName()
{
    return identifierTableName.get();
}

public SpineItem(long objectId, EntityDatabase mContext)
{
    super(objectId, mContext);
    // Constructing any item on an EpubDatabase records a hit count of 7.
    EpubDatabase wdb = ComparableObject.asType(mContext, EpubDatabase.class);
    if (wdb != null)
        wdb.onHitCount(7);
}

// Returns the id column of this table's relationship to the given table
private static String findTableName(TableDefinition sourceTable)
{
    // Matches tables by reference, so sourceTable must be the same TableDefinition instance that
    // the lazy schema produced. Returns null when no relationship of this table points to
    // sourceTable.
    PcList<RelationshipEnd> allRels = getSchema().getAllRelationships();
    for (int i = 0, ln = allRels.size(); i < ln; i++)
    {
        RelationshipEnd rel = allRels.getAt(i);
        if (rel.table == sourceTable)
        {
            // sourceTable's own end orders by its id column (spines_id, manifest_items_id), the
            // name the data model's joins (Query, findSpine) use for it.
            OTString colName = rel.opposite.getOrderColumn();
            return colName.value;
        }
    }
    return null;
}

public final ManifestItem findIdentifier()
{
    LongBlockData manIds = mContext.Query(this, ManifestItem.tableName());
    // Only the first associated manifest row is used; null is returned when there is none.
    return manIds.size() == 0 ? null : new ManifestItem(manIds.getLong(0), mContext);
}

public final Spine findSpine()
{
    LongBlockData manIds = mContext.Query(this, Spine.tableName());
    return manIds.size() == 0 ? null : new Spine(manIds.getLong(0), mContext);
}

@Override
public final long getId()
{
    // The node id is one less than the row id, so row 5 gives id 4.
    return GetObjectId() - 1;
}

@Override
public final String getPath()
{
    ManifestItem identElement = findIdentifier();
    return identElement == null ? null : identElement.GetString("identifier");
}

@Override
public final String getSpineId()
{
    return getSpineName();
}

@Override
public final String getSpineName()
{
    Spine spine = findSpine();
    return spine == null ? null : spine.GetString("name");
}

@Override
public final NodeRef getParent()
{
    // The parent is taken to be the row whose object id is one higher, so item 5 looks up row 6 of
    // spine_items.
    long parentId = GetObjectId() + 1;
    return mContext.GetEntity("spine_items", parentId, (id, context) ->
    {
        return readItem(id, context);
    });
}

private static NodeRef readItem(Long id, EntityDatabase context)
{
    return new SpineItem(id, context);
}

}
