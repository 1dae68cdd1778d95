/*
 * Row type for the Sets table, which records each manifest version with its commit hash.
 * saveConsents writes one row per version, and needsConsentUpdate checks that the row exists.
 */
package unnamed;

public final class ConsentSet extends DataObject {
  public static Lazy2<TableDefinition> tableDefinition = new Lazy2(() -> {
    return ConsentSet.createTableDefinition();});
  
  public static TableDefinition getTableDefinition() {
    return ConsentSet.tableDefinition.get();
  }
  
  public ConsentSet(EntityDatabase context) {
    this(-1L, context);
  }
  
  private ConsentSet(long requestId, EntityDatabase context) {
    super(-1L, context);
  }
  
  private static TableDefinition createTableDefinition() {
    TableDefinition definition = new TableDefinition("Sets");
    definition.column("Version", 2);
    definition.column("CommitHash", 1);
    return definition;
  }
  
  public static String tableName() {
    return "Sets";
  }
  
  @Override
  public final String GetTableName() {
    return "Sets";
  }
}
