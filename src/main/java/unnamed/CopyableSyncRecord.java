package unnamed;

public class CopyableSyncRecord extends DynamicValue {
   protected String displayName = null;

   /**
    * Copies base state, then displayName. another must be non-null.
    */
   public final void copyFrom(CopyableSyncRecord another) {
      super.copyFrom(another);
      this.displayName = another.displayName;
   }
}
