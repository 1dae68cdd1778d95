/*
 * Builds two SQL SELECT strings from templates: one matches rows whose id is 1, and the other
 * leaves two ? placeholders for the caller to bind.
 */
package unnamed;

public final class SyncSqlQueries extends ComparableObject {
   public static OTString syncableItemsQuery() {
      return OTString.format("        SELECT *        FROM %1$s         WHERE %2$s = 1     ", "__0_syncable_items__", "id");
   }

   public static OTString dirtyItemsQuery() {
      return OTString.format("        SELECT *         FROM %1$s         WHERE %2$s = ? AND %3$s = ?     ", "__1_dirty_items__", "iuid_fk", "referring_table");
   }
}
