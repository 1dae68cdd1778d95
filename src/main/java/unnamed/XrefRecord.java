package unnamed;

/**
 * Records a cross-reference session in the database.
 */
  
public class XrefRecord extends TimestampedRecord {
  /*********************************************************************************\
 Public Entry Point
  \*********************************************************************************/

  /**
   * Creates a new instance of the database record.
   */
  public XrefRecord(long objectId, EntityDatabase shell) {
    super(objectId, shell);
  }

  public XrefRecord(EntityDatabase shell) {
    super(shell);
  }

  /**
   * @return Returns the table name.
   */

  @Override
  public String GetTableName() {
    return tableName();
  }

  /**
   * @return Returns the table definition.
   */

  public static TableDefinition getSchema() {
    return schema.get();
  }

  /**
   * @return Returns the table name.
   */

  public static String tableName() {
    // syncAll also uses this name to find unposted xref rows.
    return "read_xrefs";
  }

  /*********************************************************************************\
 Schema
  \*********************************************************************************/

  /**
   * Creates a table definition that contains the set of written columns.
   */

  private static TableDefinition buildSchema() {
    // Create the table
    TableDefinition table = new TableDefinition(tableName());

    // Extend the timestamp schema.
    table.addTextColumn("date",        0x5, 0, "CURRENT_TIMESTAMP");
    // The uploader reads uid and date as the report id and date. date defaults to the insert time.
    table.createColumn("uid",          0x1, 2);

    // Settings
    table.addBooleanColumn("posted",   0x2, 0, false);
    // Column names must match the keys written by UsageManager and read by UsageUploader.
    table.createColumn("customer",     0x2, 2);
    table.createColumn("subscriptions", 0x1, 2);
    table.createColumn("productId",    0x2, 2);
    table.createColumn("productBuild", 0x5, 2);
    // This column is written only when updateWordCount completes the session.
    table.createColumn("wordCount",    0x2, 2);

    // And return the table
    return table;
  }

  /** The lazily built definition of the xref table. */
  public static Lazy2<TableDefinition> schema = new Lazy2<>(() -> buildSchema());
}
