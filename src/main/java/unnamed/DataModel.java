package unnamed;

import core.otData.managedData.otBadDataModelException;

/**
 * Contains table definitions and their associations.
 * 
 * @class DataModel
 */
public final class DataModel extends ComparableObject {
	// ------------------------------------------ members

	/**
	 * mutex
	 * 
	 * @property lock
	 * @type Object
	 */
	protected Object lock;

	/**
	 * 
	 * @property associations
	 * @type DefaultValueMap
	 */
	protected DefaultValueMap<String, TableNames> associations;

	/**
	 * 
	 * by name.
	 * 
	 * @property tablesByName
	 * @type DefaultValueMap
	 */
	protected DefaultValueMap<String, TableDefinition> tablesByName;

	/**
	 * 
	 * For convenience.
	 * 
	 * @property tables
	 * @type ObjectList
	 */
	protected SortableList<TableDefinition> tables;

	/**
	 * cache of the syncFilter.
	 * 
	 * @property syncFilter
	 * @type SyncTreeNode
	 */
	protected SyncTreeNode syncFilter;

	// ------------------------------------------ construction

	/**
	 * Creates and initializes
	 * 
	 * @constructor DataModel
	 */
	public DataModel() {
		super();

		lock = new Object();
		associations = new DefaultValueMap<String, TableNames>(TableNames.class);
		tablesByName = new DefaultValueMap<String, TableDefinition>(
				TableDefinition.class);
		tables = new SortableList<TableDefinition>();

		syncFilter = null;
	}

	/**
	 * Registers a table by its full name.
	 * 
	 * @method addTable
	 * @param aDefinition
	 *            TableDefinition
	 */
	public final void addTable(TableDefinition aDefinition) {
		synchronized (lock) {
			// Keyed by full name. Adding a second table with the same name replaces the map entry
			// but leaves both in the list.
			tablesByName.put2(aDefinition.getFullName().value, aDefinition);
			tables.add(aDefinition);
		}
	}

	/**
	 * 
	 * Get a table by name. May return null.
	 * 
	 * @method getTable
	 * @param aName
	 *            ManagedString
	 * @return TableDefinition
	 */
	public final TableDefinition getTable(final OTString aName) {
		return findTable(aName.value);
	}

	private TableDefinition findTable(final String aName) {
		synchronized (lock) {
			return tablesByName.get(aName);
		}
	}

	/**
	 * 
	 * Gets the list of tables.
	 * 
	 * @method getTables
	 * @return ManagedObjectList
	 */
	public final PcList<TableDefinition> getTables() {
		synchronized (lock) {
			// Returns a copy taken under the lock, so tables added later do not show up during an
			// iteration outside the lock.
			final SortableList<TableDefinition> copy = new SortableList<TableDefinition>();
			for (int i = 0; i < tables.size(); i++)
				copy.add(tables.getAt(i));
			return copy;
		}
	}

	/**
	 * Builds and caches the tree of visible tables and their relationships.
	 * 
	 * @method buildSyncFilter
	 * @return SyncTreeNode
	 */
	public final SyncTreeNode buildSyncFilter() {
		synchronized (lock) {
			// Built only on the first call. Nothing in this class clears it, so tables added
			// afterwards are never part of the filter.
			if (syncFilter == null) {

				final PcList<TableDefinition> atables = getTables();
				TableDefinition table;
				TableDefinition otable;
				RelationshipEnd oppositeEnd;
				RelationshipEnd relationship;

				syncFilter = new SyncTreeNode();
				syncFilter.attachable = true;
				// The key is the four-letter text "null", not a null reference.
				final OTString unsorted = new OTString("null");
				int asz = atables.size();

				for (int i = 0; i < asz; i++) {
					table = asType(atables.getAt(i),
							TableDefinition.class);

					// Hidden tables are skipped here. Below, table is therefore always visible,
					// and the check reduces to throwing when the other table is hidden.
					if (!table.isVisible())
						continue;

					final SyncTreeNode tableNode = table.getProcessOrdering();
					syncFilter.addChild(tableNode, unsorted);

					// insert the relationships into the groups.
					final PcList<RelationshipEnd> relationships = table
							.getAllRelationships();
					if (relationships.size() > 0) {
						int rsz = relationships.size();

						for (int j = 0; j < rsz; j++) {
							relationship = asType(relationships.getAt(j),
									RelationshipEnd.class);
							if (relationship == null)
								continue;

							otable = relationship.table;

							if (relationship.isReciprocal()) {
								if ((!otable.isVisible() || !table.isVisible())
										&& (otable.isVisible() || table
												.isVisible()))
									throw new otBadDataModelException(
											"This Data Model has a bad association between syncable and non-syncable tables.");

							}

							oppositeEnd = relationship.opposite;

							// Only the parent end of a relationship that has both ends adds a
							// node, so each pair is added once.
							if (relationship.isParent && (otable != null)
									&& (oppositeEnd != null)) {
								if (relationship.isReciprocal()) {
									final SyncTreeNode pair = new SyncTreeNode();
									pair.matchKey = relationship.computeNames();
									pair.addChild(otable.getProcessOrdering(),
											oppositeEnd.getOrderColumn());
									pair.addChild(
											table.getProcessOrdering(),
											relationship.getOrderColumn());
									syncFilter.addChild(pair, unsorted);
								} else if (relationship.isOwningSide()) {
									// add to the correct parent type.
									SyncTreeNode pair = otable
											.getProcessOrdering();
									OTString columnName = relationship
											.getOrderColumn();
									pair.addChild(table.getProcessOrdering(),
											columnName);
								}
							} else if (relationship.isUnpaired() && (otable != null)) {
								// append to an existing group, with a
								// relationship between them.
								final SyncTreeNode owner = table
										.getProcessOrdering();

								// The column is named from the singular form of the other table's
								// full name plus "_id".
								MutableString buff = OTString
										.singularize(otable.getFullName())
										.getEncoding();
								buff.appendString("_id");

								OTString columnName = buff.ToOTString();
								owner.addChild(otable.getProcessOrdering(),
										columnName);
							}
						}
					}
				}
			}

			return syncFilter;
		}
	}

	/**
	 * 
	 * Gets the association between two tables, creating and caching it on
	 * first use.
	 * 
	 * @method getAssociation
	 * @param aLeft
	 *            ManagedString
	 * @param aRight
	 *            ManagedString
	 * @return TableNames
	 */
	public final TableNames getAssociation(final OTString aLeft,
			final OTString aRight) {
		if ((aLeft != null) && (aRight != null))
			return getAssociation(aLeft.value, aRight.value);

		return null;
	}

	/**
	 * 
	 * Gets the association between two tables, creating and caching it on
	 * first use.
	 * 
	 * @method getAssociation
	 * @param aLeft
	 *            String
	 * @param aRight
	 *            String
	 * @return TableNames
	 */
	public final TableNames getAssociation(final String aLeft,
			final String aRight) {
		// A null name returns null, and nothing is cached.
		if ((aLeft != null) && (aRight != null)) {
			synchronized (lock) {
				// cached under the left::right key.
				String key = String.format("%1$s::%2$s", aLeft, aRight);
				TableNames names = associations.get(key);
				if (names != null)
					return names;

				// aLeft must name a registered table, else null is returned and nothing is cached.
				// findTable re-enters the same lock, which Java monitors allow.
				TableDefinition ltable = findTable(aLeft);
				if (ltable == null)
					return null;

				final TableNames result = new TableNames();
				// The entry is cached before it is filled in. Other callers cannot see it
				// half-built because they wait on the same lock.
				associations.put2(key, result);
				result.setLeftName(aLeft);
				result.setRightName(aRight);

				RelationshipEnd relationship;

				final PcList<RelationshipEnd> rels = ltable
						.getAllRelationships();
				int rsz = rels.size();
				boolean isMatched = false;

				for (int i = 0; i < rsz; i++) {
					relationship = rels.getAt(i);
					if ((relationship == null) || (relationship.table == null))
						continue;

					// The first relationship whose target matches aRight decides the result. If
					// none matches, the result carries only the two names.
					isMatched = relationship.table.getFullName().containsOption(aRight,
							true);
					if (!isMatched)
						continue;

					if (relationship.isReciprocal()) {
						RelationshipEnd oppositeEnd = relationship.opposite;

						// When aRight sorts first, the names are swapped. Otherwise the two
						// relationship ends are swapped instead.
						if (Base64Codec.compare(aRight, aLeft) < 0) {
							result.setLeftName(aRight);
							result.setRightName(aLeft);
						} else {
							RelationshipEnd swap = relationship;
							relationship = oppositeEnd;
							oppositeEnd = swap;
						}

						final OTString relationshipName = relationship.computeNames();

						result.setName(relationshipName != null ? relationshipName.value : null);
						result.setLeftTable(oppositeEnd.getOrderColumn());
						result.setRightTable(relationship.getOrderColumn());

						result.setRightSorted(oppositeEnd.cascade);
						result.setLeftSorted(relationship.cascade);

						result.setLeftOwned(true);
						result.setRightOwned(false);
						result.setCascading(false);
					} else if (relationship.isOwningSide() || relationship.isReferencedSide()) {
						result.setName(aRight);

						// From the referenced side, switch to the opposite end and swap the names,
						// so the left side is always the owning table.
						if (relationship.isReferencedSide()) {
							relationship = relationship.opposite;

							result.setLeftName(aRight);
							result.setRightName(aLeft);

							result.setName(aLeft);
						}

						final OTString lname = relationship.getOrderColumn();

						result.setLeftTable(lname);
						result.setRightTable(relationship.opposite.getOrderColumn());

						result.setRightSorted(relationship.cascade);
						result.setLeftSorted(false);

						result.setLeftOwned(false);

						if (relationship.isReferencedSide()) {
							result.setRightOwned(true);
							result.setCascading(false);
						} else {
							result.setCascading(true);
							result.setRightOwned(false);
						}

					} else if (relationship.isUnpaired()) {
						RelationshipEnd oppositeEnd = relationship.opposite;

						result.setName(null);
						result.setLeftTable(relationship.getOrderColumn());
						result.setRightTable(oppositeEnd.getOrderColumn());

						result.setRightSorted(false);
						result.setLeftSorted(false);
						result.setLeftOwned(false);
						result.setRightOwned(false);
						result.setCascading(false);

					}

					break;
				}

				return result;
			}
		}

		return null;
	}

	public final TableNames getTableNames(final String aLeft, final String aRight) {
		return getAssociation(aLeft, aRight);
	}

	public final TableNames getTableNames(final OTString aLeft, final OTString aRight) {
		return getAssociation(aLeft, aRight);
	}

	public final TableNames getTableInfo(final String aLeft, final String aRight) {
		return getAssociation(aLeft, aRight);
	}

	public final TableNames getMappingTable(final OTString aLeft, final OTString aRight) {
		return getAssociation(aLeft, aRight);
	}

	public final TableNames getColumnMapping(final OTString aLeft, final OTString aRight) {
		return getAssociation(aLeft, aRight);
	}

}
