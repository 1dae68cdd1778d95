/*
 * Base for records with a date column; new records get a fresh uid, while records loaded by row id
 * keep theirs.
 */
package unnamed;

public abstract class TimestampedRecord extends DataObject {
    public TimestampedRecord(EntityDatabase ds) {
        super(ds);
        PutString("uid", new UuidValue().uuid.toString());
    }

    public TimestampedRecord(long rowId, EntityDatabase db) {
        super(rowId, db);
    }

    public final DateValue getDate() {
        return mContext.GetDateForColumn(this, "date");
    }
}
