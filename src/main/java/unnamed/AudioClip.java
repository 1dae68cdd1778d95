/*
 * Wraps one row of the "audio_clips" table, which stores start and end location hashes. It finds
 * its owning annotation through the association lookup of the AppData it was built with. It then
 * builds a location record for that annotation's product at a given time.
 */
package unnamed;

public class AudioClip extends ManagedDataObject2 {
    public static Lazy2<TableDefinition> clipSchema = new Lazy2<>(() -> buildSchema());

    private static TableDefinition buildSchema() {
        TableDefinition schema = new TableDefinition("audio_clips");
        schema.addColumn("start_time", 2, 0);
        schema.addColumn("end_time", 2, 0);
        return schema;
    }


    private AppData context;

    public AudioClip(long value, AppData appData) {
        super(value, getSchema().getFullName(), appData != null ? appData.GetManagedDataContext() : null);

        // getAnnotation runs its association lookup through this field.
        context = appData;
    }

    private AudioAnnotation getAnnotation() {
        PcList<LongValue> ids = context.GetAssociatedObjectIds(this, AudioAnnotation.tableName(), 0);
        // Only the first associated annotation is used; a null or empty list makes
        // getProductAtTime return null.
        LongValue ref = ids != null && ids.size() > 0 ? ids.getAt(0L) : null;
        return ref != null ? new AudioAnnotation(ref.getValue(), context) : null;
    }

    public final AudioLocationRecord getProductAtTime(long time) {
        AudioAnnotation annotation = getAnnotation();
        if (annotation == null)
            return null;

        // The record takes the annotation's product_id with zeros for the other two arguments, and
        // setHash then replaces its hash with the requested time.
        AudioLocationRecord ref = new AudioLocationRecord(annotation.getInt64AtColumnNamed("product_id"), 0L, 0L);
        ref.setHash(time);

        return ref;
    }

    public final AudioLocationRecord getProductAtStart() {
        // For example, a start_time of 500 yields a record for the annotation's product with hash
        // 500.
        return getProductAtTime(getInt64AtColumnNamed("start_time"));
    }

    public static OTString tableName() {
        return getSchema().getFullName();
    }

    public static TableDefinition getSchema() {
        return clipSchema.get();
    }

    @Override
    public OTString GetTableName() {
        return getSchema().getFullName();
    }
}
