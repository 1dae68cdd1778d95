package unnamed;

/**
 * This class defines a relationship/join between two tables in the database.
 */
public class RelationshipEnd extends ValueHolder {

	// isParent

	public boolean isParent;

	/**
	 * Guards the lazily computed names below. Shared by all ends, since computeNames also
	 * writes the opposite end's names.
	 */
	private Object lock = RelationshipEnd.class;

	// Opposite

	// Opposite side of the relationship.
	public RelationshipEnd opposite = null;

	// Table

	/**
	 * Table on the other side of this end.
	 */
	public TableDefinition table = null;

	// RelationName

	/**
	 * Name to give the relationship.
	 */
	private OTString relationName = null;

	// LeftIdColumn

	private OTString leftIdColumn = null;

	// RightIdColumn

	private OTString rightIdColumn = null;

	// SortColumn

	private OTString sortColumn = null;

	private TableDefinition owner;

	public int position;

	//
	// Order column name that overrides the computed one.
	//

	OTString explicitName;

	public boolean cascade;

	// LeftFirst

	public boolean leftFirst;

	/**
	 * Initializes a new instance of this class.
	 *
	 * @param table Table that owns this end.
	 */
	public RelationshipEnd (TableDefinition table) {
		this.owner = table;
		this.position = 0;
		this.explicitName = null;
		this.cascade = false;
		this.leftFirst = false;
	}

	//
	// Computes the names for the relationship.
	//

	public final OTString computeNames () {
		// Fills names once, and only on a parent end whose own and opposite tables are set. It
		// writes both ends, so the opposite never computes its own. If the opposite table's name
		// compares lower, it stays left and leftFirst is set; otherwise the two names swap. With
		// notes left and tags right, the ids are notes_id and tags_id, and this end sorts by
		// notes_id while the opposite sorts by tags_id.
		synchronized (this.lock) {
			if (this.isParent
				&& this.table != null
				&& this.opposite != null
				&& this.opposite.table != null
				&& this.relationName == null) {
				this.relationName = null;
				this.leftFirst = false;
				OTString leftName = OTString.copy (this.opposite.table.getFullName ());
				OTString rightName = OTString.copy (this.table.getFullName ());
				if (leftName.Compare (rightName) < 0) {
					this.leftFirst = true;
				} else {
					OTString _tmp_ = leftName;
					leftName = rightName;
					rightName = _tmp_;
				}
				OTString relation = OTString.pluralize (this.relationName = OTString.format ("%1$s_%2$s", leftName.value, rightName.value));
				this.relationName = null;
				this.relationName = relation;
				this.leftIdColumn = OTString.format ("%1$s_id", leftName.value);
				this.rightIdColumn = OTString.format ("%1$s_id", rightName.value);
				this.opposite.relationName = null;
				this.opposite.relationName = this.relationName;
				this.opposite.leftIdColumn = null;
				this.opposite.leftIdColumn = this.leftIdColumn;
				this.opposite.rightIdColumn = null;
				this.opposite.rightIdColumn = this.rightIdColumn;

				if (this.leftFirst) {
					this.sortColumn = null;
					this.sortColumn = this.leftIdColumn;

					this.opposite.sortColumn = null;
					this.opposite.sortColumn = this.rightIdColumn;
				} else {
					this.sortColumn = null;
					this.sortColumn = this.rightIdColumn;

					this.opposite.sortColumn = null;
					this.opposite.sortColumn = this.leftIdColumn;
				}
			}

			return this.relationName;
		}

	}

	//
	// LeftIdColumn Gets the name of the left id column.
	//

	public final OTString getLeftIdColumn () {
		synchronized (this.lock) {
			// A non-parent end never fills its own names. It sees them only after its opposite has
			// run computeNames.
			if (this.relationName == null)
				this.computeNames ();
			return this.leftIdColumn;
		}

	}

	// RightIdColumn

	/**
	 * Gets the name of the right id column.
	 */
	public final OTString getRightIdColumn () {
		synchronized (this.lock) {
			if (this.relationName == null)
				this.computeNames ();
			return this.rightIdColumn;
		}
	}

	// GetOrderColumn

	/**
	 * Gets the name of the column used to get the order of the resulting merges.
	 */
	public final OTString getOrderColumn () {
		// An explicit name wins and is read without taking the lock.
		if (this.explicitName != null)
			return this.explicitName;
		synchronized (this.lock) {
			if (this.relationName == null)
				this.computeNames ();
			return this.sortColumn;
		}
	}

	/**
	 * Gets the column holding the owning table's id: the order column, which computeNames sets to
	 * the owner's id column, or "owner_id" while the names are not computed.
	 */
	public final OTString getIdColumn () {
		OTString column = this.getOrderColumn ();
		return column != null || this.owner == null
			? column
			: OTString.format ("%1$s_id", this.owner.getFullName ().value);
	}

	public final OTString getDefaultValue () {
		return this.getValue ();
	}

	// Indicates whether or not the relationship is reciprocal.

	public final boolean isReciprocal () {
		// True for both ends made by linkTables: both are parents and each points back at the
		// other's owner.
		return this.isParent
			&& this.opposite != null
			&& this.owner != null
			&& this.opposite.isParent
			&& this.opposite.table == this.owner
			&& this.opposite.owner == this.table;
	}

	// Indicates whether or not the relationship is done by having the owning side being the one with the relationship
	// definition.

	public final boolean isOwningSide () {
		// Reciprocal parents are excluded, so this holds for the parent end made by
		// linkTablesOneWay or dependOn.
		return this.isParent
			&& this.owner != null
			&& this.table != null
			&& !this.isReciprocal ();
	}

	// Indicates whether or not the relationship is done by telling that the end being pointed is the owning side.

	public final boolean isReferencedSide () {
		// The non-parent end of a one-way link whose opposite is the parent.
		return !this.isParent
			&& this.owner != null
			&& this.table != null
			&& this.opposite != null
			&& this.opposite.isParent;
	}

	// Determines whether or not there is no correspondence between this relationship and another from another side.

	public final boolean isUnpaired () {
		// A non-parent end with no parent on the other side.
		return !this.isParent
			&& this.owner != null
			&& this.table != null
			&& (this.opposite == null || !this.opposite.isParent);
	}

	/**
	 * Sets an explicit order column name for the relationship.
	 *
	 * @param name Name of the order column.
	 */
	public final void setExplicitName (OTString name) {
		this.explicitName = null;
		this.explicitName = name;
	}

};
