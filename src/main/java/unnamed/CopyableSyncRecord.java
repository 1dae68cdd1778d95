package unnamed;

/**
 * One named field of a DataSetDescriptor. The name is the column name of the base value.
 */
public class CopyableSyncRecord extends DynamicValue {
   protected String displayName = null;

   /**
    * Copies base state, then displayName. another must be non-null.
    */
   public final void copyFrom(CopyableSyncRecord another) {
      super.copyFrom(another);
      this.displayName = another.displayName;
   }

   public final String getName() {
      return getColumnName();
   }

   public final String getKey() {
      return getColumnName();
   }

   public final String getFieldName() {
      return getColumnName();
   }

   public final void setName(String name) {
      setColumnName(name);
   }

   public final String getValue() {
      return getText();
   }

   public final String getStringValue() {
      return getText();
   }

   public final void setStringValue(String value) {
      setText(value);
   }

   public final void setString(String value) {
      setText(value);
   }

   public final long getLongValue() {
      return getLong();
   }

   public final void setLongValue(long value) {
      setLong(value);
   }

   public final void setDoubleValue(double value) {
      setDouble(value);
   }

   public final void markNull() {
      setNull();
   }

   /**
    * A null field carries no value to send, so it is left out of outgoing records.
    */
   public final boolean isHidden() {
      return isNull();
   }
}
