/*
 * Represents one annotation category row stored through the managed data layer. A lazily built
 * table definition describes the annotation_categories columns. The constructor binds the object
 * to that table and to its owner's data context. Accessors read and write column values by name.
 * The parent is resolved through the owner from the stored parent id, and the children come from a
 * row-id query on parent_category_id ordered by name.
 */
package unnamed;

  public final class AnnotationCategory extends ManagedDataObject2
  {
    /**
     * Built once by getTableDefinition and shared by all instances; it stays null until that
     * method or the constructor first runs.
     */
    public static TableDefinition categoryTable;

    /**
     * Reads the static field directly, which works for any instance because the constructor calls
     * getTableDefinition before the object exists.
     */
    @Override
    public final OTString GetTableName()
      {
        return AnnotationCategory.categoryTable.getFullName();
      }

    public static OTString getTableNameValue()
      {
        return AnnotationCategory.getTableDefinition().getFullName();
      }

    /**
     * Builds the definition on the first call and returns the same object afterwards. Columns are
     * added in the order name, user_sort_index, parent_category_id; name is not nullable, while
     * the other two are nullable and get long defaults of 99999 and 1 through setLongValue.
     */
    public static TableDefinition getTableDefinition()
      {
        if (AnnotationCategory.categoryTable == null)
          {
            AnnotationCategory.categoryTable = new TableDefinition("annotation_categories");

            ColumnDefinition colDef = new ColumnDefinition();
            colDef.name = "name";
            colDef.type = 1;
            colDef.nullable = false;
            colDef.unique = false;
            AnnotationCategory.categoryTable.addColumn(colDef);

            colDef = new ColumnDefinition();
            colDef.name = "user_sort_index";
            colDef.type = 2;
            colDef.nullable = true;
            colDef.setLongValue(99999);
            colDef.unique = false;
            AnnotationCategory.categoryTable.addColumn(colDef);

            colDef = new ColumnDefinition();
            colDef.name = "parent_category_id";
            colDef.type = 2;
            colDef.nullable = true;
            colDef.setLongValue(1);
            colDef.unique = false;
            AnnotationCategory.categoryTable.addColumn(colDef);

          }
        return AnnotationCategory.categoryTable;
      }

    /**
     * owner must be non-null, because its data context is read in the super call before the field
     * is stored.
     */
    public AnnotationCategory(long objectId, AppData owner)
      {
        super(objectId, AnnotationCategory.getTableDefinition().getFullName(), owner.GetManagedDataContext());

        this.owner = owner;
      }

    public final void setName(String name)
      {
        this.putStringAtColumnNamed("name", new OTString(name));
      }

    public final OTString getStoredName()
      {
        return this.getStringAtColumnNamed("name");
      }
    /** The category's name, as the UI reads it. */
    public final OTString getName()
      {
        return getStoredName();
      }

    /**
     * Only writes the column; the new parent is not checked to exist, and getParent and
     * getChildren read the value back later.
     */
    public final void setParentCategoryId(long parentCategoryId)
      {
        this.putInt64AtColumnNamed("parent_category_id", parentCategoryId);
      }

    /**
     * Returns false without calling the owner when obj is null; otherwise returns whatever the
     * owner's association call reports.
     */
    public final boolean associateWith(Annotation obj)
      {
        boolean associationOk = false;
        if (obj != null)
          {
            associationOk = this.owner.AssociateManagedDataObjects(this, obj);
          }
        return associationOk;
      }

    /**
     * Reads the stored parent id and resolves it through the owner cast to AppData; returns null
     * when there is no owner, otherwise whatever getCategory returns for that id.
     */
    public final AnnotationCategory getParent()
      {
        AnnotationCategory parentCat = null;

        if (this.owner != null)
          {
            long parentCategoryId = this.getInt64AtColumnNamed("parent_category_id");
            parentCat = ComparableObject.asType(this.owner, AppData.class).getCategory(parentCategoryId);
          }

        return parentCat;
      }

    /**
     * Selects the row ids whose parent_category_id equals this object's id, sorted by name
     * ascending, and maps each id back to a category through the owner. Returns null rather than
     * an empty list when there is no owner, no data context, no matching row, or no id that
     * resolves; the list is created on the first hit.
     */
    public final PcList<AnnotationCategory> getChildren()
      {
        SortableList<AnnotationCategory> categories = null;

        if (this.owner != null)
          {
            RowIdQuery query = new RowIdQuery();

            query.setTableName(AnnotationCategory.getTableDefinition().getFullName());
            MutableString constraintText = new MutableString();
            constraintText.append("parent_category_id");
            constraintText.append(" = ?");
            ValueList constraintArgs = new ValueList();
            constraintArgs.appendLong(this.GetObjectId());
            FetchPredicate constraint = new FetchPredicate(constraintText, constraintArgs);
            // The format produces "name ASC", so the children come back in name order.
            query.setOrderColumns(String.format("%1$s ASC", "name"));
            query.setWhereClause(constraint);

            AppData ctxMan = ComparableObject.asType(this.owner, AppData.class);

            DataContext _database = this.owner.GetManagedDataContext();

            if (_database != null)
              {
                PcList<LongValue> rows = _database.queryRows(query, false);
                if (rows != null && rows.size() > 0)
                  {
                    for (int i = 0; i < rows.size(); i++)
                      {
                        // Rows that are not LongValue, and ids that getCategory cannot resolve,
                        // are skipped rather than failing the whole lookup.
                        LongValue row = ComparableObject.asType(rows.getAt(i), LongValue.class);
                        if (row != null)
                          {
                            AnnotationCategory category = ctxMan.getCategory(row.getValue());
                            if (category != null)
                              {
                                if (categories == null)
                                  {
                                    categories = new SortableList<AnnotationCategory>();
                                  }
                                categories.add(category);
                              }
                          }
                      }
                  }
              }
          }

        return categories;
      }

    /**
     * The AppData this category belongs to, used for associations and for resolving parent and
     * child ids.
     */
    private AppData owner;

  }
