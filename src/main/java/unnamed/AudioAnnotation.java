/*
 * Wraps one row of the "audio_annotations" table, reading its title and content columns and
 * stamping modified_date with the current time. The schema comes from buildSchema through the
 * annotationSchema holder, and both table-name accessors return its full name. createClip inserts
 * a row into the clip table through this object's managed data context, then links the new clip to
 * this annotation through the AppData singleton. getClips reads those links back from the same
 * singleton to rebuild the clip objects.
 */
package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentNullException;

public class AudioAnnotation extends ManagedDataObject2 {
    public static Lazy2<TableDefinition> annotationSchema = new Lazy2<>(() -> buildSchema());


    private static TableDefinition buildSchema() {
        TableDefinition schema = new TableDefinition("audio_annotations");
        schema.addColumn("product_id", 2, 0);
        schema.addColumn("title", 1, 0);
        schema.addColumn("content", 1, 0);
        schema.addColumn("created_date", 2, 0);
        schema.addColumn("modified_date", 2, 0);
        schema.addColumn("deleted_date", 2, 0);
        schema.addColumn("annotation_type", 2, 0);
        schema.addColumn("icon", 2, 0);
        return schema;
    }

    public static OTString tableName() {
        return getSchema().getFullName();
    }

    public static TableDefinition getSchema() {
        return annotationSchema.get();
    }

    public AudioAnnotation(long value, AppData appData) {
        // A null appData hands a null context to the base class instead of throwing.
        super(value, getSchema().getFullName(), appData != null ? appData.GetManagedDataContext() : null);
    }

    public final void updateModifiedDate() {
        // Stores wall-clock epoch milliseconds as a 64-bit value, so each call overwrites the
        // previous timestamp.
        putInt64AtColumnNamed("modified_date", System.currentTimeMillis());
    }

    public final AudioClip createClip(AudioLocation start, AudioLocation end) {
        if (start == null) {
            throw new otArgumentNullException("start");
        }
        // A missing end collapses the clip to a single point: start_time and end_time then hold
        // the same hash.
        if (end == null) {
            end = start;
        }
        AudioClip ref = null;
        ValueDictionary values = new ValueDictionary();
        values.putLong("start_time", start.getHash());
        values.putLong("end_time", end.getHash());
        long id = this.mManagedDataContext.createManagedData(AudioClip.tableName(), values);
        // Only an id greater than zero counts as a created row; otherwise no association is made
        // and the method returns null.
        if (id > 0) {
            ref = new AudioClip(id, AppData.getInstance());
            AppData.getInstance().AssociateManagedDataObjects(this, ref);
        }
        return ref;
    }

    public final TypedArray2<AudioClip> getClips() {
        PcList<LongValue> ids = AppData.getInstance().GetAssociatedObjectIds(this, AudioClip.tableName(), 0);
        TypedList<AudioClip> clips = new TypedList<>(AudioClip.class);
        // With no associated ids the result is an empty array, never null.
        if (ids != null) {
            for (LongValue ref : ids) {
                clips.Append(new AudioClip(ref.getValue(), AppData.getInstance()));
            }
        }
        return clips.ToArray();
    }

    @Override
    public OTString GetTableName() {
        return getSchema().getFullName();
    }

    public final String getTitle() {
        OTString title = getStringAtColumnNamed("title");
        // A missing column value comes back as null rather than an empty string.
        return title == null ? null : title.value;
    }

    public final String getContent() {
        OTString content = getStringAtColumnNamed("content");
        return content == null ? null : content.value;
    }
}
