/*
 * Database-backed group of cross references stored in the cross_reference_groups table, with
 * title, subtitle and sort index columns read and written through the DataObject accessors. Its
 * references are the RCVerseRange rows associated with the group. CountReferences counts them, and
 * GetReferences fetches their ids from the context and wraps each one as an RCVerseRange.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;

import unnamed.EntityDatabase;
import unnamed.Lazy2;
import unnamed.LongBlockData;
import unnamed.DataObject;
import unnamed.TableDefinition;
import unnamed.TypedArray2;

public class RCCrossReferencesGroup extends DataObject implements ICrossReferencesGroup {
  public static final String SORT_INDEX_COLUMN_NAME = "sort_index";
  public static final String SUBTITLE_COLUMN_NAME = "subtitle";
  private static final String TABLE_NAME = "cross_reference_groups";
  public static final String TITLE_COLUMN_NAME = "title";
  /**
   * Built on the first TableModel() call. The literal "title" equals TITLE_COLUMN_NAME.
   */
  public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() -> {
    TableDefinition table = new TableDefinition("cross_reference_groups");
    table.column("title", 1);
    table.column(SUBTITLE_COLUMN_NAME, 1);
    table.column(SORT_INDEX_COLUMN_NAME, 2);
    return table;
  });

  public RCCrossReferencesGroup(EntityDatabase context) {
    super(context);
  }

  public RCCrossReferencesGroup(long objectId, EntityDatabase context) {
    super(objectId, context);
  }

  @Override
  public String GetTitle() {
    return GetString("title");
  }

  public void SetTitle(String value) {
    PutString("title", value);
  }

  @Override
  public String GetSubtitle() {
    return GetString(SUBTITLE_COLUMN_NAME);
  }

  public void SetSubtitle(String value) {
    PutString(SUBTITLE_COLUMN_NAME, value);
  }

  public long GetSortIndex() {
    return GetInt64(SORT_INDEX_COLUMN_NAME);
  }

  public void SetSortIndex(long value) {
    PutInt64(SORT_INDEX_COLUMN_NAME, value);
  }

  public static TableDefinition TableModel() {
    return sTableModel.get();
  }

  @Override
  public long CountReferences() {
    return mContext.CountAssociated(this, RCVerseRange.TableName());
  }

  @Override
  public TypedArray2<ICrossReference> GetReferences() {
    // Asks for the ids of RCVerseRange rows associated with this group, passing the column list
    // "start, end". The creator wraps each id as an RCVerseRange on the database that is passed to
    // it.
    LongBlockData ids = mContext.Query(this, RCVerseRange.TableName(), String.format("%1$s, %2$s", "start", "end"));
    return mContext.GetEntities(ICrossReference.class, ids, (entities, objectId) -> new RCVerseRange(objectId, entities));
  }

  public static String TableName() {
    return TABLE_NAME;
  }

  @Override
  public otVerseLocation GetSourceLocation() {
    // Always null here, so callers of ICrossReferencesGroup must cope with a null source location.
    return null;
  }

  @Override
  public String GetTableName() {
    return TABLE_NAME;
  }
}
