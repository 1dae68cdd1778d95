/*
 * Represents rows of the spines table, which has a name column, and finds a spine by name with a
 * parameterised query; findMainSpine looks up the name "main".
 */
package unnamed;

public final class Spine extends DataObject
{

public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> buildSchema());

private static TableDefinition buildSchema()
{
    TableDefinition table = new TableDefinition("spines");
    table.createColumn("name", 1, 6);
    return table;
}

public static TableDefinition getSchema()
{
    return schema.get();
}

public static String tableName() {
    return "spines";
}

@Override
public String GetTableName()
{
    return Spine.tableName();
}

public Spine(long objectId, EntityDatabase mContext){
    super(objectId, mContext);
}

public static Spine findMainSpine(EntityDatabase database)
{
    return findSpine(database, "main");
}

public static Spine findSpine(EntityDatabase database, String name)
{
	// When the database is an EpubDatabase, a hit count of 1 is recorded before the lookup; other
	// database types skip this.
	EpubDatabase wdbase = ComparableObject.asType(database, EpubDatabase.class);
	if (wdbase != null)
		wdbase.onHitCount(1);
    // The filter expands to "name = ?" and the name is bound as its single argument, so the name
    // is never spliced into the SQL text.
    return database.GetEntity("spines",
                                          String.format("%1$s = ?", "name"),
    							TypedArray2.of(new Object[]{name}),
    							(id, context)->readSpine(id, context));
}

private static Spine readSpine(Long id, EntityDatabase context)
{
    return new Spine(id, context);
}

}
