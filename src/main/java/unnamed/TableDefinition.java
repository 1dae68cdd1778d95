package unnamed;

import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;

/**
 * This class defines a table in a database schema.
 */
public class TableDefinition extends ComparableObject {

	protected boolean visible;
	protected String tableName;

	/**
	 * Column list of current version.
	 */
	protected SortableList<ColumnDefinition> columns;

	/**
	 * Relationship list of current version.
	 */
	protected SortableList<RelationshipEnd> relationships;
	/**
	 * Column list of other versions.
	 */
	protected SortableList<SortableList<ColumnDefinition>> columnVersions;

	/**
	 * Relationship list of other versions.
	 */
	protected SortableList<SortableList<RelationshipEnd>> relationshipVersions;

	protected SyncTreeNode ordering;

	/**
	 * 1 means the base lists. A value n above 1 targets columnVersions and relationshipVersions at
	 * index n - 2, so version 3 writes into the second versioned list.
	 */
	protected int version;

	/**
	 * Indexes to use with this table.
	 */
	protected TypedList<NamedColumnSet> indexes;

	/**
	 * Initializes a new instance of this class.
	 *
	 * @param name Name of the table.
	 */
	public TableDefinition (String name) {
		this (name, true);
	}

	/**
	 * Initializes a new instance of this class.
	 *
	 * @param name    Name of the table.
	 * @param visible Whether or not the table is visible; hidden tables get a "zz_" prefix.
	 */
	public TableDefinition (String name, boolean visible) {
		this.visible = visible;
		// Name notes with visible false becomes "zz_notes". The prefixed name is also the ordering
		// node's match key.
		this.tableName = OTString.joinStrings ("", new String[] { visible ? "" : "zz_", name });
		this.columns = new SortableList<ColumnDefinition> ();
		this.relationships = new SortableList<RelationshipEnd> ();
		this.columnVersions = new SortableList<SortableList<ColumnDefinition>> ();
		this.relationshipVersions = new SortableList<SortableList<RelationshipEnd>> ();
		this.ordering = new SyncTreeNode ();
		this.ordering.matchKey = OTString.fromString (this.tableName);
		this.version = 1;
		this.indexes = new TypedList<NamedColumnSet> (NamedColumnSet.class);
	}

	/**
	 * Whether or not the table can be viewed. Default is {@code true}.
	 */
	public final boolean isVisible () {
		return this.visible;
	}

	/**
	 * Adds a column definition to the table.
	 *
	 * @param column Column definition.
	 */
	public final void addColumn (ColumnDefinition column) {
		// At version 1, columns go to the base list, and only while no versioned list exists, so
		// all base columns must come before the first defineVersion. A version below 1 adds
		// nothing.
		if (this.version == 1) {
			// Unversioned columns may not be added once versioned sections exist.
			if (this.columnVersions.size () > 0) {
				throw new otException ();
			}

			if (column == null) {
				throw new otArgumentNullException ("attribute");
			}

			this.columns.add (column);
		} else {
			if (this.version > 1) {
				if (column == null) {
					throw new otArgumentNullException ("attribute");
				}

				// The list exists because setVersion grew columnVersions to at least version - 1
				// entries.
				SortableList<ColumnDefinition> versionColumns = (SortableList) ComparableObject.asType (this.columnVersions.getAt (this.version - 2)
					, SortableList.class);
				if (versionColumns == null) {
					throw new otException ();
				}

				versionColumns.add (column);
			}
		}
	}

	/**
	 * Creates a column definition and adds it to the current list.
	 *
	 * @param name NameInFile of the column.
	 * @param type ColumnType of the column.
	 *
	 * @return The created column definition.
	 */
	public final ColumnDefinition column (String name, int type) {
		return this.createColumn (name, type, 0);
	}

	public final ColumnDefinition column (String name, int type, int flags) {
		return this.createColumn (name, type, flags);
	}

	public final ColumnDefinition addColumn (String name, int type, int flags) {
		return this.createColumn (name, type, flags);
	}

	/**
	 * Creates a column definition and adds it to the current list.
	 *
	 * @param name                NameInFile of the column.
	 * @param type                ColumnType of the column.
	 * @param flags               Flags of the column: 1 primary key, 2 not nullable, 4 unique.
	 *
	 * @return The created column definition.
	 */
	public final ColumnDefinition createColumn (String name, int type, int flags) {
		ColumnDefinition columnDefinition = new ColumnDefinition ();
		columnDefinition.name = name;
		columnDefinition.type = type;
		// Flags are bits. 3 gives a primary key that is not nullable; 4 alone gives a nullable
		// unique column.
		columnDefinition.primaryKey = (flags & 1) == 1;
		columnDefinition.nullable = (flags & 2) != 2;
		columnDefinition.unique = (flags & 4) == 4;
		this.addColumn (columnDefinition);
		return columnDefinition;
	}

	public final ColumnDefinition addTextColumn (String name, int type, int flags, String defaultValue) {
		ColumnDefinition columnDefinition = this.createColumn (name, type, flags);
		columnDefinition.setStringValue (defaultValue);
		return columnDefinition;
	}

	public final ColumnDefinition addIntegerColumn (String name, int type, int flags, long defaultValue) {
		ColumnDefinition columnDefinition = this.createColumn (name, type, flags);
		columnDefinition.setLongValue (defaultValue);
		return columnDefinition;
	}

	public final ColumnDefinition addBooleanColumn (String name, int type, int flags, boolean defaultValue) {
		// Booleans are stored as integer columns (type 2).
		ColumnDefinition columnDefinition = this.createColumn (name, 2, flags);
		columnDefinition.setBooleanValue (defaultValue);
		return columnDefinition;
	}

	/**
	 * Adds a relationship between this table and another one: synctree relationship
	 *
	 * @param relationship Relationship definition.
	 */
	public final void addRelationship (RelationshipEnd relationship) {
		// Same version routing as addColumn, but base relationships may still be added after
		// versioned lists exist.
		if (this.version == 1) {
			if (relationship == null) {
				throw new otArgumentNullException ("relationship");
			}

			this.relationships.add (relationship);
		} else {
			if (this.version > 1) {
				if (relationship == null) {
					throw new otArgumentNullException ("relationship");
				}

				SortableList<RelationshipEnd> versionRelationships = (SortableList) ComparableObject.asType (this.relationshipVersions.getAt (this.version - 2)
					, SortableList.class);
				if (versionRelationships == null) {
					throw new otException ();
				}

				versionRelationships.add (relationship);
			}
		}
	}

	/**
	 * Gets the name of the table.
	 */
	public final OTString getFullName () {
		return OTString.fromString (this.tableName);
	}

	/**
	 * Gets the list with all the column definitions of this table.
	 */
	public final PcList<ColumnDefinition> getColumns () {
		return this.columns;
	}

	public final PcList<ColumnDefinition> getColumnVersion (int version) {
		// Versioned lists start at 2, with version 2 at index 0. Version 1 is the base list from
		// getColumns.
		if (version <= 1 || (version - 2) >= this.columnVersions.size ())
			throw new otArgumentException ("version", "was outside of the expected range");
		return this.columnVersions.getAt (version - 2);
	}

	//
	// Gets all the relationships between this table and other ones, across all versions.
	//

	public final PcList<RelationshipEnd> getAllRelationships () {
		SortableList<RelationshipEnd> allRelationships = new SortableList<RelationshipEnd> ();
		allRelationships.addAll (this.relationships);
		for (SortableList<RelationshipEnd> versionRelations : this.relationshipVersions) {
			if (versionRelations != null) {
				allRelationships.addAll (versionRelations);
			}
		}
		return allRelationships;
	}

	//
	// Gets the relationships of the base version.
	//

	public final PcList<RelationshipEnd> getRelationships () {
		return this.relationships;
	}

	public final PcList<RelationshipEnd> getRelationshipVersion (int version) {
		if (version <= 1 || (version - 2) >= this.relationshipVersions.size ())
			throw new otArgumentException ("version", "was outside of the expected range");
		return this.relationshipVersions.getAt (version - 2);
	}

	/**
	 * Gets the process ordering for this table.
	 */
	public final SyncTreeNode getProcessOrdering () {
		return this.ordering;
	}

	/**
	 * Gets the amount of version that this table has.
	 */
	public final int getVersionCount () {
		// Counts versioned lists only, so a table with just base columns reports 0.
		return this.columnVersions.size ();
	}

	//
	// Starts a definition of a new database version.
	//

	public final void defineVersion (int version, Action1<TableDefinition> setVersion) {
		// Calls made inside the callback land in that version's lists. The version drops back to 1
		// afterwards, but not if the callback throws.
		this.setVersion (version);
		setVersion.invoke (this);
		this.setVersion (1);
	}

	//
	// Resets the table to version 1.
	//

	public final void resetVersion () {
		this.setVersion (1);
	}

	// SetVersion
	// Sets the table version to the specified one.

	public final void setVersion (int value) {
		// Grows both version lists together until each holds version - 1 entries; setting 4 on a
		// new table adds three empty pairs. Lowering the version never removes lists.
		if (value != this.version) {
			this.version = value;
			if (value > 1) {
				while (this.version - 1 > this.columnVersions.size ()) {
					SortableList<ColumnDefinition> additionalColumns = new SortableList<ColumnDefinition> ();

					this.columnVersions.add (additionalColumns);
					SortableList<RelationshipEnd> additionalRelationships = new SortableList<RelationshipEnd> ();
					this.relationshipVersions.add (additionalRelationships);
				}
			}
		}
	}

	/**
	 * Sets a link between this table and another one, without cascading.
	 *
	 * @param table        Table to link to.
	 * @param myDelete     Delete action stored on this table's end.
	 * @param otherDelete  Delete action stored on the other table's end.
	 */
	public final void linkTable (TableDefinition table,
		 int myDelete
		,
		 int otherDelete
	) {
		linkTables (table, myDelete, false, otherDelete);
	}

	/**
	 * Sets a link between this table and another one.
	 *
	 * @param table         Table to link to.
	 * @param myDelete      Delete action stored on this table's end.
	 * @param cascading     Whether the other table's end cascades.
	 * @param otherDelete   Delete action stored on the other table's end.
	 */
	public final void linkTables (TableDefinition table,
		 int myDelete
		,
		boolean cascading
		,
		 int otherDelete
	) {
		// Both ends are parents and point back at each other's owner, which makes them reciprocal.
		// Only the other table's end can cascade. Each end goes into its own table's current
		// version.
		RelationshipEnd relationshipMine = new RelationshipEnd (this);
		relationshipMine.isParent = true;
		relationshipMine.position = myDelete;
		relationshipMine.table = table;

		RelationshipEnd relationshipHis = new RelationshipEnd (table);
		relationshipHis.isParent = true;
		relationshipHis.position = otherDelete;
		relationshipHis.table = this;

		if (cascading) {
			relationshipHis.cascade = true;
		}

		relationshipMine.opposite = relationshipHis;
		relationshipHis.opposite = relationshipMine;

		this.addRelationship (relationshipMine);
		table.addRelationship (relationshipHis);

	}

	/**
	 * Sets a one-way link between this table and another one.
	 *
	 * @param table         Table to link to.
	 * @param parentDelete  Delete action stored on this table's end.
	 * @param childDelete   Delete action stored on the other table's end.
	 */
	public final void linkTablesOneWay (TableDefinition table,
		 int parentDelete
		,
		 int childDelete
	) {
		// This table's end is the non-parent one, so it is the referenced side. The other table's
		// end is the parent and the owning side.
		RelationshipEnd relationshipParent = new RelationshipEnd (this);
		RelationshipEnd relationshipChild = new RelationshipEnd (table);
		relationshipParent.isParent = false;
		relationshipChild.isParent = true;
		relationshipParent.opposite = relationshipChild;
		relationshipChild.opposite = relationshipParent;
		relationshipParent.table = table;
		relationshipChild.table = this;
		relationshipParent.position = parentDelete;
		relationshipChild.position = childDelete;
		this.addRelationship (relationshipParent);
		table.addRelationship (relationshipChild);
	}

	/**
	 * Gives this table a foreign key to another one: an unpaired end, so this table alone gets an
	 * id column for the other table.
	 *
	 * @param table        Table the key points to.
	 * @param myDelete     Delete action stored on this table's end.
	 * @param otherDelete  Delete action stored on the other table's end.
	 */
	public final void addForeignKey (TableDefinition table, int myDelete, int otherDelete) {
		RelationshipEnd relationshipMine = new RelationshipEnd (this);
		RelationshipEnd relationshipHis = new RelationshipEnd (table);
		relationshipMine.isParent = false;
		relationshipHis.isParent = false;
		relationshipMine.table = table;
		relationshipHis.table = this;
		relationshipMine.position = myDelete;
		relationshipHis.position = otherDelete;
		relationshipMine.opposite = relationshipHis;
		relationshipHis.opposite = relationshipMine;
		this.addRelationship (relationshipMine);
	}

	//
	// Adds an index to one or more columns.
	//

	public final void addIndex (String... columnNames) {
		NamedColumnSet indexDef = new NamedColumnSet (null, columnNames);
		this.addIndexDefinition (indexDef);
	}

	//
	// Adds an index's definition.
	// indexDef The definition of the index.

	public final void addIndexDefinition (NamedColumnSet indexDef) {
		this.indexes.Append (indexDef);
	}

	//
	// Indexes
	// List of indexes to apply to this table.
	//

	public final TypedList<NamedColumnSet> getIndexes () {
		return this.indexes;
	}

	//
	// Sets this table to depend on a given table.
	//

	public final void dependOn (TableDefinition table) {
		// Called on the given table, so this table gets the parent end with position 3, and the
		// given table gets the non-parent end with 0.
		table.linkTablesOneWay (this, 0, 3);
	}
}
