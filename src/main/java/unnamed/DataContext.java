/*
 * Wraps one SQLite-backed sync store. It opens the store in a customer folder, creates and
 * upgrades its tables from a DataModel schema, and creates, reads, links, unlinks and deletes
 * managed objects named by table name and 64-bit id. openStore must succeed and schema must be set
 * before many calls do anything; while either is missing, many return false, null or an empty
 * list. Schema work runs createMissingTables, then verifyColumns for version upgrades, then
 * checkSyncableStatus. Reciprocal relationships are rows in mapping tables whose id is a hash of
 * the two object ids, while other relationships keep the target id in a column of the owning row.
 * Loaded rows are cached under a lock, and deletes, link changes and some sync results evict them.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import java.util.Iterator;

/**
 * Evaluable lets the store manager close and reopen the store through the two evaluate methods,
 * and StatementResultListener delivers sync task results to setResults.
 */
public final class DataContext extends ComparableObject implements Evaluable, StatementResultListener {
	/**
	 * Guards objectCache: getManagedDataObject and putInCache both synchronize on it, so a cache
	 * miss followed by a load cannot interleave with an eviction of the same entry.
	 */
	private Object lock = new Object();
	/**
	 * Read by nearly every method; while it is null, schema setup fails and lookups, inserts and
	 * queries return false, null or an empty list.
	 */
	DataModel schema = null;
	/**
	 * Null until openStore attaches a store file, and cleared again at the start of every
	 * openStore call, so after a failed open it stays null.
	 */
	public SyncDatabase database = null;
	OTString storeName = null;
	SyncClient syncSession = null;
	/**
	 * Maps a ManagedDataObject2 key to its loaded ResultRow; filled by getManagedDataObject and
	 * emptied entry by entry through putInCache.
	 */
	private ObjectCache objectCache = new ObjectCache(512);
	/**
	 * Passed to the backup flag of the store's folder each time openStore builds the default store
	 * path.
	 */
	private boolean excludeFromBackup;

	/**
	 * Registers this context with the store manager singleton as soon as it is built, before any
	 * store is open.
	 */
	public DataContext(boolean excludeFromBackup) {
		this.excludeFromBackup = excludeFromBackup;
		ManagedDataStoreManager.getInstance().addListener(this);
	}

	@Override
	protected final void finalize() {
		SyncClient syncSession = this.syncSession;
		if (syncSession != null && syncSession.databaseHolder != null) {
			syncSession.databaseHolder.reset();
		}
	}

	/**
	 * Returns true when the store file is attached. When storeFile is null the path is built as
	 * <folder>/<name>/<name>.sqlite, so a name of "orders" gives "orders/orders.sqlite" in the
	 * customer folder, which defaults to the store manager's folder when customerFolder is also
	 * null. name must not be null.
	 */
	public final boolean openStore(OTString name, FolderEntry customerFolder,
			FileEntry storeFile) {
		boolean ok = true;
		// All three fields are cleared first, so a failed open never leaves the previous store's
		// session or database in place.
		this.storeName = null;
		this.syncSession = null;
		this.database = null;

		// Each open gets a fresh sync session; it is dropped again below if attaching fails.
		this.syncSession = new SyncClient();

		this.storeName = new OTString(name);
		if (storeFile == null) {
			if (customerFolder == null) {
				customerFolder = ManagedDataStoreManager.getInstance()
						.getCustomerFolder();
			}
			String value = name.value;
			// The per-store folder is fetched before the file so the backup flag can be set on it;
			// the file entry below lives inside that same folder.
			FolderEntry dbFolder = customerFolder.getFolder(value, 3);
			AppFolders.getAppData().SetBackupFlagForItemAtPath(dbFolder,
					excludeFromBackup);
			storeFile = customerFolder.getFileEntry(
					OTString.format("%1$s/%2$s.sqlite", value, value).value, 3);
		}
		// Only on success is a SyncDatabase wrapper built around the session's handle; on failure
		// storeName and syncSession go back to null and database was never set.
		if (syncSession.attachDatabase(storeFile, 2)) {
			this.database = new SyncDatabase();
			this.database.setDatabase(syncSession.getDatabaseHandle());
		} else {
			this.storeName = null;
			this.syncSession = null;
			ok = false;
		}

		return ok;
	}

	/**
	 * Upgrades existing tables from their recorded version. Column and relationship versions after
	 * the stored one are applied with ALTER TABLE, and setTableVersion is given each version reached.
	 * The first failure stops all later tables. A schema table missing from the database counts as
	 * a failure, so createMissingTables calls this only after creating tables.
	 */
	private boolean verifyColumns() {
		boolean failed = false;
		// The table list is read only when a schema exists; the guard below stops the null list
		// from being used.
		PcList<TableDefinition> tables = schema != null ? schema.getTables() : null;
		if (this.database != null && this.schema != null) {

			int tableCount = tables.size();
			for (int tableIndex = 0; !failed && tableIndex < tableCount; tableIndex++) {

				TableDefinition table = tables.getAt(tableIndex);
				if (table != null && table.getFullName() != null) {
					// Each table's upgrade runs in its own transaction, so tables upgraded before
					// a failure keep their changes.
					this.database.beginTransaction();
					if (this.database.tableExists(table.getFullName().value)) {

						int versionCount = table.getVersionCount();
						// Starts one below the stored version and maps each step to versionIndex =
						// columnVersion + 2. With a stored version of 1 and versionCount 2,
						// columnVersion runs 0 and 1, applying versions 2 and 3, and the table
						// ends at version 3. A stored version equal to versionCount + 1 applies
						// nothing.
						for (int columnVersion = this.database
								.getTableVersion(table.getFullName().value) - 1; !failed
								&& columnVersion < versionCount; columnVersion++) {

							int versionIndex = columnVersion + 2;
							PcList<ColumnDefinition> columns = table
									.getColumnVersion(versionIndex);
							if (columns != null && columns.size() > 0) {

								int columnCount = columns.size();
								// Unlike the relationship loop, null columns are not skipped: a
								// null entry leaves ok false and stops the upgrade.
								for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {

									boolean ok = false;
									ColumnDefinition column = columns
											.getAt(columnIndex);
									if (column != null) {

										MutableString sql = new MutableString(
												1024);
										sql.appendString("ALTER TABLE ");
										sql.appendOtString(table.getFullName());
										sql.appendString(" ADD COLUMN ");
										sql.appendString(column.name);
										sql.appendString(" ");
										sql.appendString(column.getSqlType());
										// ADD COLUMN cannot carry UNIQUE here, and a NOT NULL
										// column needs a real default, so either case throws
										// instead of building SQL.
										if (column.unique) {
											throw new otException();
										} else if (!column.nullable
												&& column.getDefaultValue()
														.containsOption("NULL",
																true)) {
											throw new otException();
										}

										if (!column.nullable) {
											sql.appendString(" NOT NULL ");
										}

										// The default is wrapped in single quotes, so it is stored
										// as text literal; a default matching NULL adds no DEFAULT
										// clause.
										if (!column.getDefaultValue()
												.containsOption("NULL", true)) {
											sql.appendString(" DEFAULT '");
											sql.appendOtString(column
													.getDefaultValue());
											sql.appendString("'");
										}

										// The index is only created after the column exists,
										// because it names that column.
										if (this.database.execute(sql
												.ToOTString())) {

											if (column.indexed) {

												OTString indexStatement = buildIndexStatement(
														OTString.fromString(column.name),
														table.getFullName());
												if (this.database
														.execute(indexStatement)) {
													ok = true;
												}

											} else {

												ok = true;

											}

										}

									}
									// The first failed column ends this version's column loop; the
									// relationship loop below still runs, then the version loop
									// stops through failed.
									if (!ok) {
										failed = true;
										break;
									}
								}
							}

							PcList<RelationshipEnd> relationships = table
									.getRelationshipVersion(versionIndex);
							if (relationships != null && relationships.size() > 0) {

								int relationshipCount = relationships.size();
								for (int relIndex = 0; relIndex < relationshipCount; relIndex++) {

									boolean ok = false;
									RelationshipEnd relationship = relationships
											.getAt(relIndex);
									// Unpaired relationships and referenced sides get a new id
									// column; reciprocal sides live in mapping tables and need no
									// change here, and owning sides change nothing.
									if (relationship.isUnpaired()) {

										ok = addReferenceColumn(table,
												relationship);

									} else if (!relationship.isOwningSide()) {

										if (relationship.isReferencedSide()) {

											ok = addReferenceColumn(table,
													relationship);

										} else if (relationship.isReciprocal()) {

											ok = true;

										}

									} else {
										// The Owning side does not make any
										// database changes.
										ok = true;
									}
									if (!ok) {
										failed = true;
										break;
									}
								}
							}

							// setTableVersion is given the version just applied, after its columns and
							// relationships.
							if (!this.database.setTableVersion(table.getFullName().value,
									versionIndex)) {

								// A failed version write also ends the upgrade for this and every
								// later table.
								failed = true;
							}
						}
					} else {

						// A schema table with no database table counts as a failure, which is why
						// this runs only after createMissingTables.
						failed = true;
					}

					// Reached for every processed table, including failed ones, so each
					// beginTransaction above has a matching end.
					this.database.endTransaction();
				}

			}
		}

		return !failed;
	}

	/**
	 * Adds "<singular of related table>_id INTEGER" to table, with the relationship's default
	 * appended unquoted when it does not match NULL, then indexes the new column. Returns false if
	 * either statement fails.
	 */
	private boolean addReferenceColumn(TableDefinition table,
			RelationshipEnd relationship) {
		TableDefinition relatedTable = relationship.table;
		MutableString idColumn = new MutableString();
		idColumn.appendOtString(OTString.singularize(relatedTable
				.getFullName()));
		idColumn.appendString("_id");

		MutableString sql = new MutableString(1024);
		sql.appendString("ALTER TABLE ");
		sql.appendOtString(table.getFullName());
		sql.appendString(" ADD COLUMN ");
		sql.appendMutable(idColumn);
		sql.appendString(" INTEGER ");

		if (!relationship.getDefaultValue().containsOption("NULL", true)) {
			sql.appendString(" DEFAULT ");
			sql.appendOtString(relationship.getDefaultValue());
		}

		if (this.database.execute(sql.ToOTString())) {

			OTString indexStatement = buildIndexStatement(
					idColumn.ToOTString(), table.getFullName());
			if (this.database.execute(indexStatement.ToOTString())) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Same result as createMissingTables, which also runs the upgrade and syncable checks.
	 */
	public final boolean prepareSchema() {
		return createMissingTables();
	}

	/**
	 * For each schema table, creates it when absent or tops up its indexes and version when
	 * present, stopping at the first failure. verifyColumns then upgrades column versions, and
	 * checkSyncableStatus runs only if nothing failed. With no schema the result is false.
	 */
	public final boolean createMissingTables() {
		boolean failed = this.schema == null;
		PcList<TableDefinition> tables = failed ? null : this.schema.getTables();
		if (this.database != null && this.schema != null) {
			for (int tableIndex = 0, tableCount = tables.size(); !failed
					&& tableIndex < tableCount; tableIndex++) {

				TableDefinition table = tables.getAt(tableIndex);
				if (table != null && table.getFullName() != null) {

					// One transaction per table, closed below for both the create and the
					// existing-table branches.
					this.database.beginTransaction();
					if (!this.database.tableExists(table.getFullName().value)) {
						// Index statements are collected here and run only after CREATE TABLE,
						// because an index needs its table to exist.
						SortableList statements = new SortableList();

						MutableString sql = new MutableString("CREATE TABLE ");
						sql.appendOtString(table.getFullName());
						// Every table gets an integer primary key named id; managed object ids are
						// written into it by insertObject.
						sql.appendString("(id INTEGER PRIMARY KEY ");

						PcList<ColumnDefinition> columns = table.getColumns();
						if (columns != null) {
							int columnCount = columns.size();
							for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {

								ColumnDefinition column = columns
										.getAt(columnIndex);
								if (column != null) {
									sql.appendString(", ");
									sql.appendString(column.name);
									sql.appendString(" ");
									sql.appendString(column.getSqlType());
									// UNIQUE columns are left out of the separate index list
									// below, since SQLite already indexes a UNIQUE column.
									if (column.unique) {
										sql.appendString(" UNIQUE ");
									}
									if (!column.nullable) {
										sql.appendString(" NOT NULL ");
									}
									// Unlike verifyColumns, a null default is allowed here and the
									// default is wrapped in double quotes.
									if (column.getDefaultValue() != null
											&& !column.getDefaultValue()
													.containsOption("NULL",
															true)) {
										sql.appendString(" DEFAULT \"");
										sql.appendOtString(column
												.getDefaultValue());
										sql.appendString("\" ");
									}

									if (column.indexed && !column.unique) {
										statements
												.add(indexStatementFor(column,
														table));
									}
								}
							}
						}

						PcList<RelationshipEnd> relationships = table
								.getRelationships();
						if (relationships != null) {
							int relationshipCount = relationships.size();
							for (int relIndex = 0; relIndex < relationshipCount; relIndex++) {
								RelationshipEnd relationship = relationships
										.getAt(relIndex);
								// An unpaired relationship stores the related object's id in a
								// "<singular related table>_id" column of this table, with its own
								// index.
								if (relationship.isUnpaired()) {

									TableDefinition relatedTable = relationship.table;
									MutableString idColumn = new MutableString();
									idColumn.appendOtString(OTString
											.singularize(relatedTable
													.getFullName()));
									idColumn.appendString("_id");

									sql.appendString(", ");
									sql.appendMutable(idColumn);
									sql.appendString(" INTEGER ");

									statements.add(buildIndexStatement(
											idColumn.ToOTString(),
											table.getFullName()));
								}
							}
						}

						// Other tables' owning relationships that point at this table also need
						// their id column here, since the foreign key lives on this side.
						int otherCount = tables.size();
						for (int otherIndex = 0; otherIndex < otherCount; otherIndex++) {

							TableDefinition otherTable = tables
									.getAt(otherIndex);
							if (otherTable != null && otherTable != table) {

								PcList<RelationshipEnd> otherRelationships = otherTable
										.getRelationships();
								int otherRelCount = otherRelationships.size();
								for (int otherRelIndex = 0; otherRelIndex < otherRelCount; otherRelIndex++) {

									RelationshipEnd relationship = otherRelationships
											.getAt(otherRelIndex);
									if (relationship != null
											&& relationship.isOwningSide()
											&& relationship.table == table) {

										// If this table already added a column for an unpaired
										// relationship to the same other table, that column is not
										// added a second time.
										boolean addColumn = true;
										if (relationships != null) {
											int relCount = relationships.size();
											for (int relIndex = 0; relIndex < relCount; relIndex++) {
												RelationshipEnd check = relationships.getAt(relIndex);
												if (check.isUnpaired()
														&& check.table
																.getFullName()
																.equalsOther(
																		otherTable
																				.getFullName())) {
													addColumn = false;
												}
											}
										}

										if (addColumn) {

											sql.appendString(", ");
											sql.appendOtString(relationship
													.getIdColumn());
											sql.appendString(" INTEGER ");

											// A cascading relationship with an opposite end also
											// gets a sort column named after the opposite's id
											// column plus "_sort_index", defaulting to 99999.
											if (relationship.cascade
													&& relationship.opposite != null) {

												sql.appendString(", ");
												sql.appendOtString(relationship.opposite.getIdColumn());
												sql.appendString("_sort_index INTEGER DEFAULT 99999 ");
											}

											statements.add(buildIndexStatement(
													relationship.getIdColumn(),
													table.getFullName()));
										}
									}

								}
							}

						}

						// Only visible tables get the unique syncable_item_id column;
						// checkSyncableStatus later checks that this agrees with the sync session.
						if (table.isVisible()) {
							sql.appendString(", ");
							sql.appendString("syncable_item_id");
							sql.appendString(" INTEGER UNIQUE)");
						} else {
							sql.appendString(" )");
						}

						// Order matters: the table is created, then its mapping tables, then
						// version 1 is recorded; any failure skips the collected index statements.
						if (!this.database.execute(sql.ToOTString())
								|| !createMappingTables(table)
								|| !this.database.setTableVersion(table.getFullName().value, 1)) {
							failed = true;
						}

						int statementCount = statements.size();
						for (int statementIndex = 0; !failed
								&& statementIndex < statementCount; statementIndex++) {

							OTString statement = (OTString) statements
									.getAt(statementIndex);
							if (!this.database.execute(statement.ToOTString())) {
								failed = true;
							}

						}
					} else {
						// The table already exists: indexes for indexed, non-unique columns are
						// issued again, which does nothing for indexes that already exist because
						// of IF NOT EXISTS.
						SortableList statements = new SortableList();

						PcList<ColumnDefinition> columns = table.getColumns();
						if (columns != null) {
							int columnCount = columns.size();
							for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
								ColumnDefinition column = columns
										.getAt(columnIndex);
								if (column != null && column.indexed
										&& !column.unique) {
									statements.add(indexStatementFor(column,
											table));
								}
							}
						}

						int statementCount = statements.size();
						for (int statementIndex = 0; !failed
								&& statementIndex < statementCount; statementIndex++) {

							OTString statement = (OTString) statements
									.getAt(statementIndex);
							// Results are ignored on this path, so a failed index statement does
							// not fail the setup.
							this.database.executeStatement(statement);
						}

						// A version of 0 means none was recorded; it is set to 1 so verifyColumns
						// starts upgrading from version 2.
						if (this.database.getTableVersion(table.getFullName().value) == 0) {

							this.database.setTableVersion(table.getFullName().value, 1);
						}

						PcList<RelationshipEnd> relationships = table
								.getRelationships();
						if (relationships != null) {
							for (int relIndex = 0; relIndex < relationships
									.size(); relIndex++) {

								RelationshipEnd relationship = relationships
										.getAt(relIndex);
								// Mapping tables of reciprocal relationships get the same version
								// 1 baseline when none is recorded.
								if (relationship != null && relationship.isReciprocal()) {

									OTString mappingName = relationship
											.computeNames();
									int version = this.database
											.getTableVersion(mappingName.value);
									if (version == 0) {
										this.database.setTableVersion(
												mappingName.value, 1);
									}
								}

							}
						}
					}

					this.database.endTransaction();
				}
			}
		}

		// Runs even after a failure above, so existing tables may still be upgraded while the
		// overall result stays false.
		if (!verifyColumns()) {

			failed = true;
		}

		if (!failed && !checkSyncableStatus()) {

			failed = true;
		}

		return !failed;
	}

	/**
	 * Creates the sync session's tables from the schema's sync filter, then checks that every
	 * schema table is managed by the sync session exactly when the model marks it visible. Returns
	 * false on any failure.
	 */
	private boolean checkSyncableStatus() {
		boolean failed = false;

		SyncTreeNode syncFilter = this.schema.buildSyncFilter();
		if (syncFilter == null || this.database == null
				|| !this.database.createTables(syncFilter)) {
			failed = true;
		}

		// Every table is checked even after a mismatch, so each disagreement is logged once.
		int tableCount = this.schema.getTables().size();
		for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
			TableDefinition table = this.schema.getTables()
					.getAt(tableIndex);
			if (table != null && table.getFullName() != null) {
				String tableName = table.getFullName().value;
				boolean syncSyncable = syncSession.isTableManaged(tableName);
				boolean modelSyncable = table.isVisible();
				if (syncSyncable != modelSyncable) {
					otLogger.Instance().LogError(
							String.format("Disagreement regarding syncable status for table: %s.  syncSyncable: %s, modelSyncable: %s",
											tableName,
											syncSyncable ? "YES" : "NO",
											modelSyncable ? "YES" : "NO"));
					failed = true;
				}
			} else {
				otLogger.Instance().LogError(String.format("Invalid table provided for syncable status check."));
				failed = true;
			}
		}

		return !failed;
	}

	/**
	 * Builds an idempotent index statement: table "notes" and column "owner_id" give "CREATE INDEX
	 * IF NOT EXISTS notes_on_owner_id_index ON notes (owner_id)".
	 */
	private static OTString buildIndexStatement(OTString column,
			OTString tableName) {
		MutableString sql = new MutableString("CREATE INDEX IF NOT EXISTS ");
		sql.appendOtString(tableName);
		sql.appendString("_on_");
		sql.appendOtString(column);
		sql.appendString("_index ON ");
		sql.appendOtString(tableName);
		sql.appendString(" (");
		sql.appendOtString(column);
		sql.appendString(")");
		return sql.ToOTString();

	}

	private OTString indexStatementFor(ColumnDefinition column,
			TableDefinition table) {
		return buildIndexStatement(OTString.fromString(column.name),
				table.getFullName());
	}

	/**
	 * For each reciprocal relationship of the table with no mapping table yet, creates one with
	 * the two id columns, optional sort columns, a unique syncable_item_id and a unique (left,
	 * right) pair. It then indexes both id columns and registers the table in
	 * __2_mapping_tables__. Stops at the first failure.
	 */
	private boolean createMappingTables(TableDefinition table) {
		boolean failed = false;
		if (table != null && table.getFullName() != null) {

			PcList<RelationshipEnd> relationships = table
					.getAllRelationships();
			int relationshipCount = relationships.size();
			for (int relIndex = 0; !failed && relIndex < relationshipCount; relIndex++) {

				RelationshipEnd relationship = relationships.getAt(relIndex);
				if (relationship != null && relationship.isReciprocal()) {

					String mappingName = relationship.computeNames().value;
					// Existing mapping tables are left untouched, so the loop can run again over a
					// table that shares a relationship.
					if (!this.database.tableExists(mappingName)) {

						MutableString sql = new MutableString("CREATE TABLE ");
						sql.appendString(mappingName);
						sql.appendString(" (id INTEGER PRIMARY KEY, ");

						sql.appendOtString(relationship.getLeftIdColumn());
						sql.appendString(" INTEGER, ");

						// order
						if (relationship.cascade) {
							if (relationship.leftFirst) {
								sql.appendOtString(relationship
										.getRightIdColumn());
							} else {
								sql.appendOtString(relationship
										.getLeftIdColumn());
							}
							sql.appendString("_sort_index INTEGER DEFAULT 99999, ");
						}

						sql.appendOtString(relationship.getRightIdColumn());
						sql.appendString(" INTEGER, ");

						if (relationship.opposite.cascade) {
							// order
							if (relationship.leftFirst) {
								sql.appendOtString(relationship
										.getLeftIdColumn());
							} else {
								sql.appendOtString(relationship
										.getRightIdColumn());
							}
							sql.appendString("_sort_index INTEGER DEFAULT 99999, ");
						}

						sql.appendString("syncable_item_id");
						sql.appendString(" INTEGER UNIQUE, ");
						// constraint
						sql.appendString("CONSTRAINT unique_mapping UNIQUE (");
						sql.appendOtString(relationship.getLeftIdColumn());
						sql.appendString(",");
						sql.appendOtString(relationship.getRightIdColumn());
						sql.appendString(") )");

						// Version 1 is recorded only after CREATE TABLE succeeds; both must work
						// before the indexes are built.
						if (!this.database.execute(sql.ToOTString())
								|| !this.database.setTableVersion(mappingName, 1)) {

							failed = true;
						}

						if (!failed) {

							MutableString leftIndex = new MutableString(
									"CREATE INDEX IF NOT EXISTS ");
							leftIndex.appendString(mappingName);
							leftIndex.appendString("_on_");
							leftIndex.appendOtString(relationship
									.getLeftIdColumn());
							leftIndex.appendString("_index ON ");
							leftIndex.appendString(mappingName);
							leftIndex.appendString(" (");
							leftIndex.appendOtString(relationship
									.getLeftIdColumn());
							leftIndex.appendString(")");

							MutableString rightIndex = new MutableString(
									"CREATE INDEX IF NOT EXISTS ");
							rightIndex.appendString(mappingName);
							rightIndex.appendString("_on_");
							rightIndex.appendOtString(relationship
									.getRightIdColumn());
							rightIndex.appendString("_index ON ");
							rightIndex.appendString(mappingName);
							rightIndex.appendString(" (");
							rightIndex.appendOtString(relationship
									.getRightIdColumn());
							rightIndex.appendString(")");

							if (!this.database.execute(leftIndex
									.ToOTString())
									|| !this.database
											.execute(rightIndex.ToOTString())) {
								failed = true;
							}

							if (!failed) {
								// The mapping table's name is recorded in the registry table only
								// after its table and indexes exist.
								MutableString insert = new MutableString(
										"INSERT INTO ");
								insert.appendString("__2_mapping_tables__");
								insert.appendString(" ('");
								insert.appendString("table_name");
								insert.appendString("') VALUES('");
								insert.appendString(mappingName);
								insert.appendString("')");

								if (!this.database.executeStatement(insert
										.ToOTString())) {

									failed = true;
								}

							}

						}
					}
				}
			}
		}

		return !failed;
	}

	/**
	 * Returns the string value held in column colName of the object's row, read through the row
	 * cache, or null when the row or value is missing. Both arguments are required.
	 */
	public final OTString getColumnName(ManagedDataObject2 managedData,
			OTString colName) {
		OTString value = null;

		if (managedData == null) {
			throw new otArgumentNullException("managedData");
		}

		if (colName == null) {
			throw new otArgumentNullException("colName");
		}

		ResultRow row = getManagedDataObject(managedData);
		if (row != null) {
			String ref = row.getStringByRef(colName);
			if (ref != null) {
				value = OTString.fromString(ref);
			}
		}

		return value;
	}

	/**
	 * Wraps colName in an OTString and returns the same value as getColumnName.
	 */
	public final OTString getColumnNameByString(ManagedDataObject2 managedData,
			String colName) {
		OTString value = null;

		if (managedData == null) {
			throw new otArgumentNullException("managedData");
		}

		if (colName == null) {
			throw new otArgumentNullException("colName");
		}

		value = getColumnName(managedData, new OTString(colName));

		return value;
	}

	/**
	 * Drops any cached row for this object so the next getManagedDataObject reads it from the
	 * database again; null is ignored.
	 */
	public final void cacheManagedData(ManagedDataObject2 managedData) {
		if (managedData != null) {
			putInCache(managedData.GetTableName(), managedData.GetObjectId());
		}
	}

	/**
	 * Removes the cache entry for tableName and iuid by building a key object from them; a null
	 * table name does nothing.
	 */
	private void putInCache(OTString tableName, long iuid) {
		if (tableName == null) {
			return;
		}

		synchronized (lock) {
			ManagedDataObject2 mdo = new ManagedDataObject2(iuid,
					tableName, this);
			objectCache.remove(mdo);
		}
	}

	@Override
	public final void setResults(
			DefaultValueMap<String, TypedList<SyncTaskDescriptor>> results) {
		if (results == null) {
			return;
		}

		Iterator<String> iterator = results.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			for (SyncTaskDescriptor task : results.get(key)) {

				if (task.getPriority() == 101) {

					DataSetDescriptor ds = task.getTarget();
					putInCache(OTString.fromString(ds.getTableName()), ds.getId());
				}

			}
		}
	}

	/**
	 * Sets field to NULL in the object's row within one transaction and posts a notification named
	 * after the field with the object attached. Returns true only when the write succeeds and the
	 * row still exists afterwards.
	 */
	private boolean updateAndNotify(ManagedDataObject2 managedData,
			OTString field) {
		boolean ok = false;
		if (this.database != null) {

			this.database.beginTransaction();
			SyncDatabase database = this.database;
			{
				OTString tableName = managedData.GetTableName();
				long iuid = managedData.GetObjectId();
				ValueDictionary updates = new ValueDictionary();
				if(field == null)
					throw new otArgumentException("key", "key cannot be NULL");
				// Only the one column named by field is written.
				updates.putNull(field.value);

				if (database.writeRow(tableName, iuid, updates)
						&& database.rowExistsIn(iuid, tableName)) {
					ok = true;
				}
			}
			this.database.endTransaction();

			// The notification is posted whenever a database is open, whether or not the write
			// succeeded.
			otNotificationCenter.Instance().PostNotification(this, field.value, managedData);
		}
		return ok;
	}

	/**
	 * Looks up a live object: rows marked deleted are not returned.
	 */
	public final ManagedDataObject2 getManagedData(long id, OTString tableName,
			ManagedDataSet managedDataSet) {
		return getManagedDataWithOptions(id,tableName, false, managedDataSet);
	}

	/**
	 * Returns a new handle when the row exists and, unless allowDeleted is set, is not marked
	 * deleted. The handle is bound to the data set's context, not necessarily this one, and null
	 * comes back when no schema or database is open.
	 */
	public final ManagedDataObject2 getManagedDataWithOptions(long id, OTString tableName,
			boolean allowDeleted, ManagedDataSet managedDataSet) {
		ManagedDataObject2 data = null;
		if (this.schema != null && this.database != null) {

			this.database.beginTransaction();
			// hasRowByName is true for rows marked deleted, so this test rejects them unless
			// allowDeleted is set.
			if (this.database.hasRowNamed(id, tableName.value)
					&& (allowDeleted || !hasRowByName(id, tableName.value))) {

				data = new ManagedDataObject2(id, tableName,
						managedDataSet.GetManagedDataContext());
			}

			this.database.endTransaction();
		}

		return data;
	}

	/**
	 * Uses the same existence and deleted-flag test as getManagedDataWithOptions, but returns a
	 * flag instead of a handle.
	 */
	public final boolean hasObject(long id, OTString tableName,
			boolean allowDeleted) {

		boolean exists = false;
		if (this.schema != null && this.database != null) {

			this.database.beginTransaction();
			if (this.database.hasRowNamed(id, tableName.value)
					&& (allowDeleted || !hasRowByName(id, tableName.value))) {

				exists = true;
			}

			this.database.endTransaction();
		}

		return exists;
	}

	/**
	 * Same result as hasObject.
	 */
	public final boolean objectExists(long id, OTString tableName, boolean allowDeleted) {
		return hasObject(id, tableName, allowDeleted);
	}

	/**
	 * Same result as hasObject.
	 */
	public final boolean recordExists(long id, OTString tableName, boolean allowDeleted) {
		return hasObject(id, tableName, allowDeleted);
	}

	public final boolean exists(ManagedDataObject2 managedData) {
		boolean ok = false;

		if (managedData != null && this.database != null) {
			ok = this.database.deleteNamedRow(managedData.GetTableName().value,
					managedData.GetObjectId());
		}

		return ok;
	}

	/**
	 * Finds the database row id for iuid in tableName and, only when it is positive, sets that
	 * row's state with 0 and true. A negative iuid or null table name throws, and without a
	 * database the result is false.
	 */
	public final boolean deleteObject(long iuid, OTString tableName) {
		boolean success = false;
		if (iuid < 0) {
			throw new otArgumentException("iuid", "IUID must be greater than 0");
		}

		if (tableName == null) {
			throw new otArgumentException("tableName", "Tablename cannot be NULL");
		}

		if (this.database != null) {

			long rowId = this.database.findRowIdFor(iuid, tableName);
			if (rowId > 0) {

				success = this.database.setRowState(rowId, 0, true);
			}

		}
		return success;
	}

	/**
	 * True when the row's syncable item is marked deleted (its deleted value is 1), and false while
	 * no database is open.
	 */
	public final boolean hasRecord(long iuid, OTString tableName) {
		if (iuid < 0) {
			throw new otArgumentException("iuid", "IUID must be greater than 0");
		}

		if (tableName == null) {
			throw new otArgumentException("tableName", "Tablename cannot be NULL");
		}

		return this.database != null
				&& this.database.countRecords(iuid, tableName) == 1;
	}

	/**
	 * Draws ids until one is at least 0x100000000 (2^32); for example 5 or any negative value is
	 * redrawn, so accepted ids never fit in 32 bits.
	 */
	private long generateIuid() {
		long iuid = LongValue.newId();
		if (iuid < 0x100000000L) {
			return generateIuid();
		}
		return iuid;
	}

	/**
	 * Inserts a row under a fresh id and returns that id. After any insertObject failure,
	 * including no open store, it logs, draws a different id and tries once more. Returns -1 when
	 * the second attempt also fails.
	 */
	public final long createManagedData(OTString tableName,
			ValueDictionary fields) {
		long iuid = generateIuid();

		if (!insertObject(iuid, tableName, fields)) {

			otLogger.Instance().LogWarning(
					String.format("Managed data: fell into error condition with duplicate iuid %d",
							iuid));
			long altIuid = generateIuid();

			// The alternate id must differ from the first one, otherwise the retry would repeat
			// the same insert.
			while (altIuid == iuid)
				altIuid = generateIuid();

			otLogger.Instance().LogWarning(
					String.format("Managed data: created alternate iuid %d",
							altIuid));
			if (!insertObject(altIuid, tableName, fields)) {
				otLogger.Instance().LogError(String.format("Managed data: returned object is still null"));
				return -1;
			}
			return altIuid;
		}
		return iuid;
	}

	/**
	 * Same result as createManagedData.
	 */
	public final long insertRecord(OTString tableName, ValueDictionary fields) {
		return createManagedData(tableName, fields);
	}

	/**
	 * Same result as createManagedData.
	 */
	public final long insert(OTString tableName, ValueDictionary fields) {
		return createManagedData(tableName, fields);
	}

	/**
	 * Writes iuid into the "id" entry of fields, which changes the caller's dictionary, and
	 * inserts it in one transaction. Success requires the insert to return exactly iuid; -1 is
	 * refused because createManagedData uses it for failure.
	 */
	public final boolean insertObject(long iuid, OTString tableName,
			ValueDictionary fields) {

		boolean ok = false;
		if (this.schema != null && this.database != null && iuid != -1) {

			if (fields == null) {
				fields = new ValueDictionary();
			}
			fields.putLong("id", iuid);

			this.database.beginTransaction();
			// The creation notification is posted with the table name only when the returned row
			// id equals iuid.
			if (this.database.insert(tableName, fields) == iuid) {
				otNotificationCenter.Instance().PostNotification(this,
						"CreateNewManagedDataObjectInTable", tableName);
				ok = true;
			}

			this.database.endTransaction();
		}

		return ok;
	}

	/**
	 * Same result as insertObject.
	 */
	public final boolean insertWithId(long iuid, OTString tableName, ValueDictionary fields) {
		return insertObject(iuid, tableName, fields);
	}

	/**
	 * Same result as insertObject.
	 */
	public final boolean insertRow(long iuid, OTString tableName, ValueDictionary fields) {
		return insertObject(iuid, tableName, fields);
	}

	/**
	 * Deletes the row inside a transaction; the cached copy is evicted only when the delete
	 * succeeds. Without a database the result is false.
	 */
	public final boolean removeObject(long id, OTString tableName) {
		boolean ok = false;
		if (this.database != null) {
			this.database.beginTransaction();
			{
				ok = this.deleteRow(tableName, id);
			}
			this.database.endTransaction();
		}
		return ok;
	}

	private boolean removeRowByName(String tableName, long id) {
		return deleteRow(OTString.fromString(tableName), id);
	}

	/**
	 * Every delete in this class goes through here so a successful delete also clears the cached
	 * row; the caller supplies the transaction.
	 */
	private boolean deleteRow(OTString tableName, long iuid) {
		boolean ok = this.database.deleteRow(tableName, iuid);
		if (ok) {
			this.putInCache(tableName, iuid);
		}
		return ok;
	}

	/**
	 * Deletes the object through its table's delete rules, as handleDelete. (deleteObject(id, table
	 * name) only sets the syncable item's deleted flag back to 0.)
	 */
	public final boolean deleteObject(ManagedDataObject2 managedData) {
		return handleDelete(managedData);
	}

	/**
	 * Deletes through applyDeleteRules in one transaction, but only for tables the schema defines.
	 * Any failure, including no open database, logs a warning with the id and table.
	 */
	public final boolean handleDelete(ManagedDataObject2 managedData) {

		boolean ok = false;
		if (managedData != null) {
			OTString tableName = managedData.GetTableName();

			if (this.schema != null
					&& this.schema.getTable(managedData.GetTableName()) != null) {
				if (this.database != null) {
					this.database.beginTransaction();
					ok = applyDeleteRules(managedData);
					this.database.endTransaction();
				}

				if (!ok) {
					otLogger.Instance()
							.LogWarning(
									OTString.format("Failed to handle delete rules for object %1$d in table %2$s",
													managedData.GetObjectId(),
													tableName.value));
				}
			}
		}

		return ok;
	}

	/**
	 * With no relationships the row is simply deleted. Otherwise each non-null relationship runs
	 * the rule its position selects (1 canDelete, 2 canNullify, 3 applyCascadeDelete, anything
	 * else a plain delete), and the result is that of the last one run.
	 */
	private boolean applyDeleteRules(ManagedDataObject2 managedData) {
		boolean success = false;
		if (managedData != null) {
			TableDefinition table = this.schema.getTable(managedData
					.GetTableName());
			if (table != null) {

				PcList<RelationshipEnd> relationships = table.getAllRelationships();
				if (relationships.size() > 0) {
					for (int relIndex = 0, relationshipCount = relationships
							.size(); relIndex < relationshipCount; relIndex++) {
						RelationshipEnd relationship = relationships
								.getAt(relIndex);

						if (relationship != null) {
							if (relationship.position == 1) {

								success = canDelete(managedData, relationship);

							} else if (relationship.position == 2) {
								success = canNullify(managedData, relationship);
							} else if (relationship.position == 3) {

								success = applyCascadeDelete(managedData, relationship);

							} else if (deleteRow(managedData.GetTableName(), managedData.GetObjectId())) {

								success = true;

							}
						}
					}
				} else {

					success = deleteRow(managedData.GetTableName(), managedData.GetObjectId());
				}
			}
		}

		return success;
	}

	/**
	 * Deletes the row when it is reciprocal and hasMultipleReferences allows it, or when it is the
	 * owning side and checkNoSyncReference finds no referencing rows. Any other side returns false
	 * with nothing deleted.
	 */
	private boolean applyCascadeDelete(ManagedDataObject2 managedData,
			RelationshipEnd relationship) {
		boolean success = false;
		if (managedData != null && relationship != null) {

			if (relationship.isReciprocal()
					&& hasMultipleReferences(managedData, relationship)) {

				success = true;
			} else if (relationship.isOwningSide()) {

				success = checkNoSyncReference(managedData, relationship);
			}

			if (success) {

				success = deleteRow(managedData.GetTableName(), managedData.GetObjectId());
			}

		}

		return success;
	}

	/**
	 * The two negations cancel: reciprocal returns checkParentRows without removing lonely
	 * partners, owning side returns checkChildRows which sets child columns to -1, and referenced
	 * side returns hasNoSyncRow. No matching side returns true.
	 */
	private boolean canDelete(ManagedDataObject2 managedData, RelationshipEnd relationship) {
		boolean success = false;
		if (managedData != null && relationship != null) {

			if (relationship.isReciprocal()) {

				success = !checkParentRows(managedData, relationship, false);
			} else if (relationship.isOwningSide()) {

				success = !checkChildRows(managedData, relationship, false);
			} else if (relationship.isReferencedSide()) {

				success = !hasNoSyncRow(managedData);
			}
		}

		return !success;
	}

	/**
	 * Returns checkParentRows with partner removal for reciprocal ends and checkChildRows with
	 * recursive delete rules for owning ends; any other end, or null input, returns true without
	 * deleting.
	 */
	private boolean canNullify(ManagedDataObject2 managedData, RelationshipEnd relationship) {
		boolean success = false;
		if (managedData != null && relationship != null) {

			if (relationship.isReciprocal()) {

				success = !checkParentRows(managedData, relationship, true);
			} else if (relationship.isOwningSide()) {
				success = !checkChildRows(managedData, relationship, true);
			}
		}

		return !success;
	}

	/**
	 * Deletes the object's own row and returns whether that succeeded.
	 */
	private boolean hasNoSyncRow(ManagedDataObject2 managedData) {
		long iuid = managedData.GetObjectId();
		return deleteRow(managedData.GetTableName(), iuid);
	}

	/**
	 * Deletes the object's row, then finds live rows in the related table whose reference column
	 * equals its id. With update set each live child goes through applyDeleteRules; otherwise each
	 * child's reference column is set to -1. The first failure stops the loop.
	 */
	private boolean checkChildRows(ManagedDataObject2 managedData,
			RelationshipEnd relationship, boolean update) {
		boolean failed = false;
		long iuid = managedData.GetObjectId();
		OTString tableName = managedData.GetTableName();

		MutableString column = new MutableString();
		// The reference column is the relationship's explicit name when present, else the singular
		// of this table's name plus "_id".
		if (relationship.explicitName != null) {
			column.appendString(relationship.explicitName.value);
		} else {
			column.appendOtString(OTString.singularize(managedData
					.GetTableName()));
			column.appendString("_id");
		}

		// The object's own row goes first; the child search below only runs when that delete
		// succeeds.
		if (deleteRow(tableName, iuid)) {

			TableDefinition relatedTable = relationship.table;
			if (relatedTable != null) {

				OTString otTableName = relatedTable.getFullName();
				if (otTableName != null) {

					RowIdQuery fkQuery = new RowIdQuery();
					fkQuery.setTableName(otTableName);

					MutableString sql = new MutableString();
					sql.appendMutable(column);
					sql.appendString(" = ?");

					ValueList params = new ValueList();
					params.appendLong(iuid);

					fkQuery.setWhereClause(new FetchPredicate(sql, params));

					// Rows marked deleted are left out, so they are neither recursed into nor
					// rewritten.
					PcList<LongValue> pks = queryRows(fkQuery, false);
					if (pks != null && pks.size() > 0) {

						int pkCount = pks.size();
						for (int pkIndex = 0; pkIndex < pkCount; pkIndex++) {

							LongValue value = pks.getAt(pkIndex);
							if (value != null) {

								if (update) {
									if (hasObject(value.getValue(),
											otTableName, false)
											&& !applyDeleteRules(new ManagedDataObject2(
													value.getValue(),
													otTableName, this))) {

										failed = true;
										break;
									}
								}

								else {

									if (!this.database.updateColumn(
											otTableName.ToOTString(), value.getValue(),
											column.ToOTString(), -1)) {

										failed = true;
										break;
									}

								}

							}
						}
					}
				}
			}

		}
		return !failed;
	}

	/**
	 * Returns true when no live row of the related table holds this object's id in its "<singular
	 * of this table>_id" column.
	 */
	private boolean checkNoSyncReference(ManagedDataObject2 managedData, RelationshipEnd relationship) {
		boolean found = false;
		long iuid = managedData.GetObjectId();

		MutableString column = new MutableString();
		column.appendOtString(OTString.singularize(managedData.GetTableName()));
		column.appendString("_id");

		TableDefinition relatedTable = relationship.table;
		if (relatedTable != null) {
			OTString otTableName = relatedTable.getFullName();
			if (otTableName != null) {

				RowIdQuery query = new RowIdQuery();
				query.setTableName(otTableName);

				MutableString sql = new MutableString();
				sql.appendMutable(column);
				sql.appendString(" = ?");

				ValueList params = new ValueList();
				params.appendLong(iuid);

				query.setWhereClause(new FetchPredicate(sql, params));

				PcList<LongValue> data = queryRows(query, false);
				if (data != null && data.size() > 0) {

					found = true;
				}

			}
		}
		return !found;
	}

	/**
	 * Returns false as soon as one partner of this object in the mapping table appears in more
	 * than one mapping row, and true otherwise, including when there are no mapping rows.
	 */
	private boolean hasMultipleReferences(ManagedDataObject2 managedData,
			RelationshipEnd relationship) {
		boolean found = false;
		long iuid = managedData.GetObjectId();

		RelationshipEnd opposite = relationship.opposite;

		PcList<LongValue> data1 = findRelatedRows(iuid, relationship);

		if (data1 != null) {
			for (int dataIndex = 0, count = data1.size(); dataIndex < count; dataIndex++) {

				LongValue value = ComparableObject.asType(data1
						.getAt(dataIndex), LongValue.class);
				if (value != null) {

					// Reads the partner's id from the opposite end's column of this mapping row,
					// then counts that partner's mapping rows.
					long oppositeIuid = this.database.selectLongColumn(relationship.computeNames(), value.getValue(),opposite.getIdColumn());

					PcList<LongValue> data2 = findRelatedRows(oppositeIuid,opposite);

					if (data2 != null && data2.size() > 1) {

						found = true;
						break;
					}
				}
			}
		}
		return !found;
	}

	/**
	 * Deletes the object's row, then each mapping row that references it. With update set, a
	 * partner whose only mapping row is this one is deleted from the partner table first. Any
	 * failed delete stops the loop and returns false.
	 */
	private boolean checkParentRows(ManagedDataObject2 managedData,
			RelationshipEnd relationship, boolean update) {
		boolean failed = false;
		long iuid = managedData.GetObjectId();

		if (deleteRow(managedData.GetTableName(), iuid)) {

			PcList<LongValue> data = findRelatedRows(iuid, relationship);
			if (data != null) {

				for (int dataIndex = 0, count = data.size(); dataIndex < count; dataIndex++) {

					LongValue refValue = data.getAt(dataIndex);

					if (refValue != null) {

						boolean deleteParent = true;
						// The partner is deleted only when it has exactly one mapping row, so
						// partners still linked to other objects survive.
						if (update) {

							RelationshipEnd originalRelationship = relationship.opposite;

							long parentIuid = this.database.selectLongColumn(relationship.computeNames(),
											refValue.getValue(),
											originalRelationship.getIdColumn());

							PcList<LongValue> parentData = findRelatedRows(parentIuid,originalRelationship);
							if (parentData != null && parentData.size() == 1) {

								if (!deleteRow(relationship.table.getFullName(), parentIuid)) {

									deleteParent = false;
								}
							}

						}

						// The mapping row is deleted last; a failed partner delete skips it and
						// fails the whole call.
						if (!deleteParent
								|| !deleteRow(relationship.computeNames(),
										refValue.getValue())) {

							failed = true;
							break;
						}
					}
				}
			}
		}

		return !failed;
	}

	/**
	 * Returns the live mapping rows whose column for this relationship end equals iuid. An id of
	 * -1 or a null relationship returns null instead of a list.
	 */
	private PcList<LongValue> findRelatedRows(long iuid, RelationshipEnd relationship) {
		PcList<LongValue> data = null;
		if (iuid != -1 && relationship != null) {
			OTString tableName = relationship.computeNames();

			RowIdQuery query = new RowIdQuery();
			query.setTableName(tableName);

			MutableString sql = new MutableString();
			sql.appendOtString(relationship.getIdColumn());
			sql.appendString(" = ?");

			ValueList params = new ValueList();
			params.appendLong(iuid);

			query.setWhereClause(new FetchPredicate(sql, params));
			data = queryRows(query, false);

		}
		return data;
	}

	/**
	 * Runs the request's SQL with its parameters and returns one LongValue per kept row. The list
	 * is empty, never null, when no schema, database or SQL is available. The cursor is disposed
	 * even if stepping throws.
	 */
	public final PcList<LongValue> queryRows(RowIdQuery request, boolean allowDeleted) {
		SortableList pks = new SortableList();
		if (this.schema != null && this.database != null && request != null) {

			SqliteDatabase database = this.database.getDatabase();
			if (database != null) {

				OTString sqlStatement = request.buildSql();
				ValueList parameters = request.getEffectiveCondition();
				if (sqlStatement != null) {
					IQueryResult results = database.queryStatement(
							sqlStatement, parameters);
					if (results != null) {
						try {
							while (results.canStep()) {

								// The id at the offset column decides whether the row is marked
								// deleted; such rows are dropped unless allowDeleted is set.
								long iuid = results.getLong(request.getOffset());
								if (allowDeleted
										|| !hasRowByName(iuid,request.getTableName())) {

									// When the page index column differs from the offset column,
									// the value returned is taken from the page index column
									// instead of the id used for the deleted check.
									if (request.getOffset() != request
											.getPageIndex()) {
										iuid = results.getLong(request.getPageIndex());
									}

									pks.add(new LongValue(iuid));

								}

							}
						} finally {
							if (results != null)
								results.Dispose();
						}
					}
				}
			}
		}
		return pks;
	}

	/**
	 * Same result as queryRows.
	 */
	public final PcList<LongValue> runQuery(RowIdQuery request, boolean allowDeleted) {
		return queryRows(request, allowDeleted);
	}

	/**
	 * Same result as queryRows.
	 */
	public final PcList<LongValue> executeQuery(RowIdQuery request, boolean allowDeleted) {
		return queryRows(request, allowDeleted);
	}

	/**
	 * Returns null when no schema or database is open, otherwise the rows hasRowByName does not
	 * report. A transaction is begun before the query and committed afterwards.
	 */
	public final PcList<ResultRow> queryManagedData(RowIdQuery request,
			boolean allowDeleted) {
		if (request == null) {
			throw new otArgumentNullException("request");
		}

		SqliteDatabase database = null;

		if (this.schema != null && this.database != null) {
			database = this.database.getDatabase();
			if (database != null) {

				OTString sqlStatement = request.buildSql();
				ValueList parameters = request.getEffectiveCondition();
				if (sqlStatement != null) {
					database.beginTransaction();

					SortableList entries = new SortableList();
					IQueryResult results = database.queryStatement(sqlStatement, parameters);
					try {
						while (results != null && results.canStep()) {

							long iuid = results.getLong(request.getOffset());
							if (!hasRowByName(iuid, request.getTableName())) {

								entries.add(results.getRow());

							}

						}
					} finally {
						if (results != null)
							results.Dispose();
					}

					database.checkpointWal();
					return entries;
				}
			}
		}

		return null;
	}

	/**
	 * Walks every reciprocal relationship once per table pair, taking it only from the table whose
	 * name compares lower, and reads every left and right reference pair from its mapping table.
	 * Each unmarked pair goes through resolveConflict; the first failure stops the scan. Needs a
	 * schema.
	 */
	public final boolean checkForConflicts() {
		boolean failed = false;

		PcList<TableDefinition> tables = this.schema.getTables();
		if (tables != null) {

			for (int tableIndex = 0; !failed
					&& tableIndex < tables.size(); tableIndex++) {
				TableDefinition currentTable = tables
						.getAt(tableIndex);
				if (currentTable != null) {

					PcList<RelationshipEnd> relationships = currentTable
							.getAllRelationships();

					for (int relIndex = 0; !failed && relIndex < relationships
							.size(); relIndex++) {

						RelationshipEnd relationship = relationships
								.getAt(relIndex);
						if (relationship != null && relationship.isReciprocal()) {

							TableDefinition childTable = relationship.table;
							if (childTable != null) {
								if (currentTable.getFullName()
										.Compare(childTable.getFullName()) < 0) {
									MutableString sql = new MutableString(
											"SELECT ");
									sql.appendOtString(relationship
											.getLeftIdColumn());
									sql.appendString(",");
									sql.appendOtString(relationship
											.getRightIdColumn());
									sql.appendString(" FROM ");
									sql.appendOtString(relationship
											.computeNames());

									IQueryResult results = this.database
											.rawQueryCursor(sql.ToOTString());
									if (results != null) {
										try {
											while (results.canStep()
													&& !failed) {
												// Marked references have their top 12 bits set to
												// 0xbad; shifting right by 4 and masking bits 48 to
												// 59 yields 0x0BAD000000000000 for them and a
												// different value for ordinary ids, so those rows
												// are passed over.
												long leftRef = results.getLong(0);
												long rightRef = results.getLong(1);
												// references marked by resolveConflict are skipped
												if (((leftRef >> 4) & 0x0fff000000000000L) != 0x0BAD000000000000L
														&& ((rightRef >> 4) & 0x0fff000000000000L) != 0x0BAD000000000000L) {

													if (!resolveConflict(
															currentTable
																	.getFullName(),
															leftRef,
															childTable
																	.getFullName(),
															rightRef)) {

														failed = true;
													}
												}
											}
										} finally {
											if (results != null)
												results.Dispose();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return !failed;
	}

	/**
	 * Makes sure only the mapping row whose id is the hash of the pair remains for that pair.
	 * Every other row with the same pair gets both references overwritten with marked random
	 * values, and is removed when it is not marked deleted. Returns false only when a rewrite
	 * happened and the expected row cannot be found afterwards.
	 */
	private boolean resolveConflict(OTString table, long leftRef,
			OTString otherTable, long rightRef) {
		boolean failed = false;

		TableNames relationship = this.schema.getAssociation(table,
				otherTable);
		String mappingName = relationship.getMappingTableName();
		String leftRefName = relationship.getLeftIdColumn();
		String rightRefName = relationship.getRightIdColumn();
		String leftOrderName = relationship.getLeftSortName();
		String rightOrderName = relationship.getRightSortName();

		// When table matches the association's right table name, the two refs are swapped so
		// leftRef is written and matched against the left column.
		if (table.containsOption(relationship.getRightTableName(), true)) {
			long tmp = leftRef;
			leftRef = rightRef;
			rightRef = tmp;
		}

		// The expected id is hashed from the refs in column order, after the swap above.
		long iuid = computeSyncId(leftRef, rightRef);

		RowIdQuery query = new RowIdQuery(mappingName);

		FetchPredicate whereClause = new FetchPredicate();
		whereClause.whereEquals(leftRefName, leftRef);
		whereClause.whereEquals(rightRefName, rightRef);
		query.setWhereClause(whereClause);

		this.database.beginTransaction();
		{
			// Rows marked deleted are included, so deleted duplicates are rewritten too.
			PcList<LongValue> ids = queryRows(query, true);

			boolean update = false;
			for (int idIndex = 0; idIndex < ids.size(); idIndex++) {

				LongValue idObj = ids.getAt(idIndex);
				if (idObj != null && idObj.getValue() != iuid) {

					long mappingIuid = idObj.getValue();
					ValueDictionary insertValues = new ValueDictionary();
					MutableString indexPredicate = new MutableString();
					ValueList indexParameters = new ValueList();
					// mark the duplicate references so they no longer match
					insertValues.putLong(leftRefName, generateIuid() & 0x7ffffffffffffL | 0xbad0000000000000L);
					if (leftOrderName != null) {
						insertValues.putLong(leftOrderName, rightRef);
					}

					insertValues.putLong(rightRefName, generateIuid() & 0x7ffffffffffffL | 0xbad0000000000000L);
					if (rightOrderName != null) {
						insertValues.putLong(rightOrderName, rightRef);
					}

					indexPredicate.appendString("WHERE rowid = ?");
					indexParameters.appendLong(mappingIuid);

					// Writes the marked values into the one mapping row picked by its rowid.
					this.database.insertWithFilter(mappingName, insertValues,
							indexPredicate.ToOTString(), indexParameters);

					if (!hasRowByName(mappingIuid, mappingName)) {

						removeRowByName(mappingName, mappingIuid);
					}

					update = true;
				}
			}

			if (update) {

				ValueDictionary whereValues = new ValueDictionary();
				whereValues.putLong(leftRefName, leftRef);
				whereValues.putLong(rightRefName, rightRef);
				whereValues.putLong("id", iuid);

				// After any rewrite, success requires a row holding the pair with the hashed id to
				// be found under that same id.
				failed = this.database.findRowIdNamed(mappingName, whereValues) != iuid;
			}
		}

		this.database.endTransaction();

		return !failed;
	}

	/**
	 * Sync log timestamps are grouped into local days as (timestamp + device offset seconds) /
	 * 86400 with integer division; 90000 with an offset of -3600 gives day 1. The chosen day is
	 * the newest, or the one daysToSkip back; its entries are returned newest first. Returns null
	 * when no day exists; the caller must dispose the cursor.
	 */
	public final IQueryResult getSyncLogEntries(long daysToSkip, long days) {
		String column = "timestamp";
		String table = "__3a_sync_log__";

		OTString offset = OTString.format("((cast(%1$s as integer) + %2$d) / 86400)", column, otDevice.getInstance().getOffsetSeconds());
		MutableString sql = MutableString.format("SELECT DISTINCT %1$s FROM %2$s ORDER BY %3$s DESC", offset.value, table, offset.value);
		// With daysToSkip 2 the query returns only the third most recent day; with 0 the first row
		// of the full list is the newest day.
		if (daysToSkip > 0) {
			sql.appendFormat(" LIMIT 1 OFFSET %1$d", daysToSkip);
		}

		IQueryResult results = this.database.rawQueryCursor(sql.ToOTString());
		IQueryResult entries = null;
		if (results != null) {
			try {
				if (results.hasRow()) {
					long currentValue = results.getLong(0);
					MutableString entriesSql = new MutableString();
					entriesSql.appendString("SELECT *");
					entriesSql.appendFormat(" FROM %1$s WHERE %2$s = %3$d ORDER BY %4$s DESC", table, offset.value, currentValue, column);
					// A positive days value limits the result to the single entry at that offset
					// within the chosen day.
					if (days > 0) {
						entriesSql.appendFormat(" LIMIT 1 OFFSET %1$d", days);
					}
					entries = this.database.rawQueryCursor(entriesSql.ToOTString());
				}
			} finally {
				if (results != null)
					results.Dispose();
			}
		}
		return entries;
	}

	/**
	 * Returns the info rows of one sync log entry, newest event first; the caller must dispose the
	 * cursor.
	 */
	public final IQueryResult getSyncLogInfo(long id, long event) {
		MutableString sql = MutableString.format("SELECT * FROM %1$s WHERE %2$s = %3$d ORDER BY %4$s DESC",
				"__3b_sync_log_info__",
				"sync_log_id",
				id,
				"event_timestamp");
		return this.database.rawQueryCursor(sql.ToOTString());
	}

	/**
	 * Chains the two refs through Hash64 with a zero seed, so the argument order changes the
	 * result; callers put the refs in column order before hashing.
	 */
	private static long computeSyncId(long low, long high) {
		long hash = Hash64.hash(low, 0);
		hash = Hash64.hash(high, hash);
		return hash;
	}

	/**
	 * Finds a relationship from mdo1's table to mdo2's table whose opposite points back. A
	 * reciprocal pair gets a mapping row with a hashed id, returning at once; otherwise the owning
	 * object's reference column gets the other's id. With no matching relationship the result is
	 * false.
	 */
	public final boolean linkObjects(ManagedDataObject2 mdo1,
			ManagedDataObject2 mdo2) {

		boolean ok = false;
		if (this.schema != null && this.database != null && mdo1 != null
				&& mdo2 != null) {

			OTString table1 = mdo1.GetTableName();
			OTString table2 = mdo2.GetTableName();
			TableDefinition otTable1 = this.schema.getTable(table1);
			TableDefinition otTable2 = this.schema.getTable(table2);

			if (otTable1 != null && otTable2 != null) {

				PcList<RelationshipEnd> relationships = otTable1.getAllRelationships();
				boolean linked = false;
				for (int relIndex = 0, relationshipCount = relationships.size(); relIndex < relationshipCount; relIndex++) {

					RelationshipEnd relationship = relationships.getAt(relIndex);
					if (relationship != null
							&& relationship.table != null
							&& table2.equalsOther(relationship.table
									.getFullName())) {

						RelationshipEnd opposite = relationship.opposite;
						if (opposite != null
								&& opposite.table != null
								&& table1.equalsOther(opposite.table
										.getFullName())) {

							if (opposite.isReciprocal()) {

								OTString mappingTable = relationship.computeNames();

								// Duplicate mapping rows for this pair are cleaned up first, so
								// the lookup by hashed id below sees at most the canonical row.
								resolveConflict(mdo1.GetTableName(), mdo1.GetObjectId(), mdo2.GetTableName(), mdo2.GetObjectId());

								long leftRef = mdo1.GetObjectId();
								long rightRef = mdo2.GetObjectId();

								OTString leftRefOT = relationship.getIdColumn();
								OTString rightRefOT = opposite.getIdColumn();

								// The swap depends only on table-name order, so the same two
								// objects give the same left ref, right ref and hashed id in
								// either call order.
								if (mdo2.GetTableName().Compare(mdo1.GetTableName()) < 0) {

									// swap to ensure the mapping table data is
									// inserted in a consistent order
									leftRef = mdo2.GetObjectId();
									rightRef = mdo1.GetObjectId();
									leftRefOT = opposite.getIdColumn();
									rightRefOT = relationship.getIdColumn();
								}

								ValueDictionary fields = new ValueDictionary();
								fields.putLongByOTKey(leftRefOT, leftRef);
								fields.putLongByOTKey(rightRefOT, rightRef);
								long iuid = computeSyncId(leftRef, rightRef);
								fields.putLong("id", iuid);

								boolean insert = false;
								this.database.beginTransaction();
								{
									// The mapping row is looked up by its rowid, which equals the
									// hashed id since insert writes it into the id column.
									MutableString sql = new MutableString(
											"SELECT ");
									sql.appendString("syncable_item_id");
									sql.appendString(" FROM ");
									sql.appendOtString(mappingTable);
									sql.appendString(" WHERE rowid == ?");
									ValueList args = new ValueList();
									args.appendLong(iuid);

									IQueryResult results = this.database
											.rawQuery(sql.ToOTString(), args);
									if (results != null) {
										try {
											if (results.hasRow()) {
												
												long syncId = results
														.getLong(0);
												if (syncId > 0) {

													this.database
															.deleteNamedRow(
																	mappingTable.value,
																	iuid);
												}

												// An existing row counts as linked and no insert is
												// attempted.
												linked = true;
											} else {
												insert = true;
											}
										} finally {
											if (results != null)
												results.Dispose();
										}
									} else {
										insert = true;
									}

									// ok comes from the insert when the row was missing, otherwise
									// from whether a row was already there.
									if (insert
											&& this.database.insert(
													mappingTable, fields) != -1) {

										ok = true;
									} else {
										ok = linked;
									}
								}
								this.database.endTransaction();

								return ok;

							} else {
								ManagedDataObject2 owningMdo = null;
								ManagedDataObject2 targetMdo = null;
								RelationshipEnd otRelationship = null;
								// When the relationship from mdo1's table is the owning side,
								// mdo2's row receives mdo1's id; when the opposite end owns,
								// mdo1's row receives mdo2's id. With neither, nothing is written.
								if (relationship.isOwningSide()) {

									targetMdo = mdo1;
									owningMdo = mdo2;
									otRelationship = relationship;

								} else if (opposite.isOwningSide()) {

									owningMdo = mdo1;
									targetMdo = mdo2;
									otRelationship = opposite;
								}

								if (otRelationship != null) {

									OTString key = otRelationship.getIdColumn();
									long iuid = targetMdo.GetObjectId();
									if (this.database != null) {
										this.database.beginTransaction();
										// The write runs in its own transaction; a notification
										// named after the column follows with the owning object,
										// and its cached row is evicted.
										linked = this.database.updateColumn(owningMdo.GetTableName(),
												owningMdo.GetObjectId(), key, iuid);
										this.database.endTransaction();
										otNotificationCenter.Instance().PostNotification(this, key.value, owningMdo);
									} else {
										linked = false;
									}
									cacheManagedData(owningMdo);
								}
							}
						}
					}
				}
				// The result is the linked value of the last matching non-reciprocal relationship
				// checked.
				ok = linked;
			}
		}
		return ok;
	}

	public final boolean addLink(ManagedDataObject2 mdo1, ManagedDataObject2 mdo2) {
		// Same result as linkObjects.
		return linkObjects(mdo1, mdo2);
	}

	public final boolean linkFilterToRange(ManagedDataObject2 filter, ManagedDataObject2 range) {
		// Same result as linkObjects.
		return linkObjects(filter, range);
	}

	/**
	 * Reverses linkObjects for the first matching relationship. Reciprocal pairs have each live
	 * mapping row holding mdo1's id on this end and mdo2's id on the opposite end deleted.
	 * Otherwise the owning object's reference column is set to NULL. Returns false when no store,
	 * schema, table or relationship matches.
	 */
	public final boolean unlinkObjects(ManagedDataObject2 mdo1,
			ManagedDataObject2 mdo2) {
		if (this.schema != null && this.database != null && mdo1 != null
				&& mdo2 != null) {

			OTString table1 = mdo1.GetTableName();
			OTString table2 = mdo2.GetTableName();
			TableDefinition otTable1 = this.schema.getTable(table1);
			TableDefinition otTable2 = this.schema.getTable(table2);

			if (otTable1 != null && otTable2 != null) {
				PcList<RelationshipEnd> relationships = otTable1.getAllRelationships();
				boolean unlinked = false;
				for (int relIndex = 0, relationshipCount = relationships
						.size(); relIndex < relationshipCount; relIndex++) {
					RelationshipEnd relationship = relationships
							.getAt(relIndex);

					if (relationship != null
							&& relationship.table != null
							&& table2.equalsOther(relationship.table
									.getFullName())) {

						RelationshipEnd opposite = relationship.opposite;
						if (opposite != null
								&& opposite.table != null
								&& table1.equalsOther(opposite.table
										.getFullName())) {

							if (opposite.isReciprocal()) {

								RowIdQuery query = new RowIdQuery();
								query.setTableName(relationship.computeNames());

								MutableString sql = new MutableString();
								sql.appendOtString(relationship
										.getIdColumn());
								sql.appendString(" = ? AND ");
								sql.appendOtString(opposite
										.getIdColumn());
								sql.appendString(" = ?");

								ValueList params = new ValueList();
								params.appendLong(mdo1.GetObjectId());
								params.appendLong(mdo2.GetObjectId());
								query.setWhereClause(new FetchPredicate(sql, params));

								// Each found mapping row is deleted in its own transaction, and
								// the returned value reflects the last delete, so no matching rows
								// gives false.
								PcList<LongValue> values = queryRows(query, false);
								if (values != null) {
									for (int valueIndex = 0, valueCount = values.size(); valueIndex < valueCount; valueIndex++) {
										LongValue value = ComparableObject.asType(values.getAt(valueIndex), LongValue.class);

										this.database.beginTransaction();
										{
											unlinked = deleteRow(relationship.computeNames(), value.getValue());
										}
										this.database.endTransaction();
									}
								}

								return unlinked;

							} else {

								// Uses the same owner choice as linkObjects, then clears the
								// owner's reference column through updateAndNotify and evicts its
								// cached row.
								ManagedDataObject2 owningMdo = null;
								RelationshipEnd otRelationship = null;
								if (relationship.isOwningSide()) {

									owningMdo = mdo2;
									otRelationship = relationship;
								} else if (opposite.isOwningSide()) {

									owningMdo = mdo1;
									otRelationship = opposite;
								}

								if (otRelationship != null) {

									OTString key = otRelationship.getIdColumn();
									unlinked = updateAndNotify(owningMdo, key);
									cacheManagedData(owningMdo);

								}
							}
						}
					}
				}
				return unlinked;
			}
		}
		return false;
	}

	public final boolean removeLink(ManagedDataObject2 mdo1, ManagedDataObject2 mdo2) {
		// Same result as unlinkObjects.
		return unlinkObjects(mdo1, mdo2);
	}

	private boolean hasRowByName(long iuid, String tableName) {
		return hasRowInTable(iuid, OTString.fromString(tableName));
	}

	/**
	 * True when the row's syncable item is marked deleted (its deleted value is 1). False when the
	 * table is missing.
	 */
	private boolean hasRowInTable(long iuid, OTString tableName) {
		return this.database != null
				&& this.database.hasTableNamed(tableName)
				&& this.database.getRowHash(iuid, tableName) == 1;
	}

	/**
	 * Returns the cached row for the object, loading it from the database on a miss and caching it
	 * only when a row was found. The lock spans the lookup and the load, so two callers never both
	 * load the same entry; null input returns null.
	 */
	public final ResultRow getManagedDataObject(ManagedDataObject2 managedData) {
		ResultRow data = null;

		if (managedData != null) {
			synchronized (lock) {
				data = ComparableObject.asType(objectCache.get(managedData), ResultRow.class);
				if (data == null) {
					data = this.database.loadRecord(managedData.GetTableName().value, managedData.GetObjectId());
					if (data != null) {
						objectCache.put(managedData, data);
					}
				}
			}
		}

		return data;
	}

	/**
	 * Returns the newest timestamp among sync log rows whose sync_state is 'success', or 0 when
	 * the query gives no row or no usable value. The query runs between beginTransaction and
	 * checkpointWal on the underlying database.
	 */
	public final long getLastSyncTimestamp() {
		OTString sql = OTString
				.format("        SELECT MAX(%1$s)         FROM %2$s         WHERE %3$s = 'success'     ",
						"timestamp", "__3a_sync_log__", "sync_state");

		long timestamp = 0;

		SqliteDatabase database = this.database.getDatabase();
		if (database != null && sql != null) {

			database.beginTransaction();

			IQueryResult result = database.queryByRef(sql);
			if (result != null) {
				try {
					if (result.hasRow() && result.isValidColumn(0)) {
						timestamp = result.getLong(0);
					}
				} finally {
					if (result != null)
						result.Dispose();
				}
			}

			database.checkpointWal();
		}
		return timestamp;
	}

	/**
	 * Registers a sync handler with the store manager singleton; no store needs to be open.
	 */
	public static void addListener(ManagedDataSyncListener listener) {
		ManagedDataStoreManager.getInstance().addSyncHandler(listener);
	}

	/**
	 * Removes a handler previously given to addListener.
	 */
	public static void removeListener(ManagedDataSyncListener listener) {
		ManagedDataStoreManager.getInstance().removeSyncHandler(listener);
	}

	/**
	 * Reopens the same store name inside customerFolder. The current database's change listener is
	 * saved before openStore clears the fields and is put on the new database, so listeners follow
	 * the store across customers. Returns whether the store opened.
	 */
	public final boolean openForCustomer(FolderEntry customerFolder) {
		OTString name = new OTString(this.storeName);
		DatabaseChangeListener listener = this.database != null ? this.database
				.getListener() : null;

		boolean opened = openStore(name, customerFolder, null);
		if (!opened && this.syncSession != null) {

			this.syncSession.LogSyncEvent(4100,
					true, "Unable to locate local datastore for customer id.");
		}

		if (this.database != null) {
			this.database.setListener(listener);
		}

		return opened;
	}

	/**
	 * Resets the database while keeping the object and its fields, so openForCustomer can reopen
	 * the same store name; always returns true.
	 */
	public final boolean close() {
		if (this.database != null) {
			this.database.reset();
		}

		return true;
	}

	/**
	 * The store manager calls this before the customer folder changes: the store is closed.
	 */
	@Override
	public final boolean evaluate() {
		return close();
	}

	/**
	 * The store manager calls this with the new customer folder: the store is reopened there.
	 */
	@Override
	public final boolean evaluate(FolderEntry customerFolder) {
		return openForCustomer(customerFolder);
	}

}
