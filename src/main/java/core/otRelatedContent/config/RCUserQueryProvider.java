/*
 * Stores the user's related-content configuration in a managed data set and serves it through
 * IRCQueryProvider: books, their sections, each section's content class ids and key/value
 * settings. The provider from Instance() registers for library change events and, through
 * HandleLibraryChange, has every stored section remove or check documents as they leave or arrive.
 * GetSections reads the sections in sort order, and when there are none BuildSections creates the
 * defaults, links their content types and scans the whole library for them. A lookup section whose
 * only class is the dictionary is left out of that list, cached in _lookupSection under _lock, and
 * dropped when the database handle changes.
 */
package core.otRelatedContent.config;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.query.IRCQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.DataModel;
import unnamed.FileEntry;
import unnamed.IQueryResult;
import unnamed.IndexedIterable;
import unnamed.Lazy2;
import unnamed.LibraryDocument;
import unnamed.LongIdList;
import unnamed.LongValue;
import unnamed.PcList;
import unnamed.RelationshipEnd;
import unnamed.SettingsManager;
import unnamed.SyncDatabase;
import unnamed.ManagedDataSet;
import unnamed.TableDefinition;
import unnamed.TableNames;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.ValueDictionary;
import unnamed.ValueList;

public class RCUserQueryProvider extends ManagedDataSet implements IRCQueryProvider
{
  // The rev number to call the client upgrade handler
  private static final int CURRENT_VERSION = 3;

  /**
   * The data context has to be initialised before the section-type statement below uses its
   * database. Registration comes last, so library notifications arrive only after setup. The
   * statement runs on every construction.
   */
  public RCUserQueryProvider(FileEntry inFileEntry)
  {
    super(MANAGED_DATA_SET_NAME_WCHAR, MANAGED_DATA_SET_NAME_FOR_UI_WCHAR);
    mManagedDataContext = null;

    InitContextManager(true, inFileEntry, false);

    // Fix the section type of the Outlines and Introductions sections
    GetManagedDataContext().database.deleteTableNamed("UPDATE OR IGNORE study_guide_content_sections SET section_type = 1 WHERE title IN (\"Outlines\", \"Introductions\")");

    // HandleNotification routes this event name to HandleLibraryChange.
    otNotificationCenter.Instance().Register(this, "LibraryChangedEvent");
  }

  // Name of the managed data set
  private static final String MANAGED_DATA_SET_NAME_WCHAR = "managed_study_guide_config";
  // Name of the managed data set shown in the UI
  private static final String MANAGED_DATA_SET_NAME_FOR_UI_WCHAR = "Study Guide Config";

  /**
   * The data model lives in a static Lazy2 and is shared by every provider. It wires two
   * relationships, book to sections and section to content types, each as a pair of
   * RelationshipEnd objects that name each other as opposite. The section/content-type pair is the
   * association that QuerySections, GetLookupSection and PrepareDatabaseForFirstUse request from
   * getAssociation. The settings table joins the model with no relationship.
   */
  static Lazy2<DataModel> sDataModel = new Lazy2<>(() ->
  {
    DataModel dataModel = new DataModel();
    //Rows for each section
    TableDefinition sectionTable = RCSectionConfig.TableModel();
    // [Book] => [Sections]
    TableDefinition bookTable = RCBookConfig.TableModel();
    // [Section] => [Type]
    TableDefinition contentTypeTable = RCSectionContentType.TableModel();

    // Link from Sections to their Book
    RelationshipEnd bookToSectionEnd = new RelationshipEnd(sectionTable);
    RelationshipEnd sectionToBookEnd = new RelationshipEnd(bookTable);
    bookToSectionEnd.isParent = true;
    bookToSectionEnd.table = bookTable;
    sectionTable.addRelationship(bookToSectionEnd);
    sectionToBookEnd.isParent = false;
    sectionToBookEnd.table = sectionTable;
    sectionToBookEnd.position = 1;
    bookTable.addRelationship(sectionToBookEnd);
    sectionToBookEnd.opposite = bookToSectionEnd;
    bookToSectionEnd.opposite = sectionToBookEnd;

    // Link from Sections to their content types
    RelationshipEnd sectionToTypeEnd = new RelationshipEnd(sectionTable);
    RelationshipEnd typeToSectionEnd = new RelationshipEnd(contentTypeTable);
    sectionToTypeEnd.isParent = true;
    sectionToTypeEnd.table = contentTypeTable;
    sectionToTypeEnd.position = 1;
    sectionTable.addRelationship(sectionToTypeEnd);
    typeToSectionEnd.isParent = false;
    typeToSectionEnd.table = sectionTable;
    contentTypeTable.addRelationship(typeToSectionEnd);
    typeToSectionEnd.opposite = sectionToTypeEnd;
    sectionToTypeEnd.opposite = typeToSectionEnd;

    dataModel.addTable(bookTable);
    dataModel.addTable(sectionTable);
    dataModel.addTable(contentTypeTable);
    dataModel.addTable(RCSetting.TableModel());
    return dataModel;
  });

  /**
   * Instance() returns the provider held here, built through the no-argument constructor and so
   * with a null FileEntry.
   */
  static Lazy2<RCUserQueryProvider> mInstance = new Lazy2<>(() ->
  {
    return new RCUserQueryProvider();
  });

  public static RCUserQueryProvider Instance()
  {
    return mInstance.get();
  }

  public RCUserQueryProvider()
  {
    this(null);
  }

  @Override
  public DataModel GetDataModel()
  {
    return DataModel();
  }

  public static DataModel DataModel()
  {
    return sDataModel.get();
  }

  @Override
  public void HandleNotification(ComparableObject sender, String name, ComparableObject userInfo)
  {
    // The reference comparison is a fast path; StringUtils.equals then compares the text and
    // returns false for a null name.
    if (name == "LibraryChangedEvent" || StringUtils.equals(name, "LibraryChangedEvent"))
    {
      HandleLibraryChange(ComparableObject.asType(sender, otLibrary.class), ComparableObject.asType(userInfo, LongIdList.class));
    }
  }

  @Override
  public void SyncClientDatabaseHandleChanged()
  {
    // The cached lookup section belongs to the previous database, so it is dropped under the lock
    // GetLookupSection uses. The version upgrade in PrepareDatabaseForFirstUse then runs before
    // the base class handles the change.
    synchronized (_lock)
    {
      _lookupSection = null;
    }
    PrepareDatabaseForFirstUse();
    super.SyncClientDatabaseHandleChanged();
  }

  public void HandleLibraryChange(otLibrary inLibrary, LongIdList changeInfo)
  {
    // A null change list ends the handling, and a null library falls back to the shared otLibrary
    // instance. Change ids other than 11, 23 and 27 are ignored.
    if (changeInfo == null)
    {
      return;
    }
    if (inLibrary == null)
    {
      inLibrary = otLibrary.getInstance();
    }

    switch (changeInfo.getId())
    {
      // removed documents
      case 11:
        // Sections are read once, and each removed document id is offered to every section.
        TypedArray2<RCSectionConfig> sections = QueryRows(RCSectionConfig.class, RCSectionConfig.TableName().value, null, null, rowId -> new RCSectionConfig(rowId, this));
        for (long uninstalledID : changeInfo.getIds())
        {
          for (RCSectionConfig section : sections)
          {
            section.RemoveDocument(uninstalledID);
          }
        }
        break;
      // added or changed documents
      case 23:
      case 27:
        for (long newlyInstalledID : changeInfo.getIds())
        {
          // Documents missing from the library cache, or without book info, are skipped; the
          // sections are re-queried for each remaining document.
          LibraryDocument newlyInstalledDoc = inLibrary.getDocumentCached(newlyInstalledID);
          if (newlyInstalledDoc == null)
          {
            continue;
          }
          if (newlyInstalledDoc.getBookInfo() == null)
          {
            continue;
          }
          TypedArray2<RCSectionConfig> docSections = QueryRows(RCSectionConfig.class, RCSectionConfig.TableName().value, null, null, rowId -> new RCSectionConfig(rowId, this));
          for (RCSectionConfig section : docSections)
          {
            section.CheckDocument(newlyInstalledDoc);
          }
        }
        break;
    }
  }

  @Override
  public TypedArray2<IRCQuerySection> GetSections()
  {
    TypedArray2<IRCQuerySection> results;
    // The query and the default build both run under _lock, so two threads cannot both find an
    // empty table and build the defaults twice. BuildSections takes the lock again through
    // GetLookupSection, which Java monitors allow on the same thread.
    synchronized (_lock)
    {
      results = QuerySections();
      if (results.Length() <= 0)
      {
        // No sections stored yet, so build the default ones
        results = BuildSections();
      }
    }
    return results;
  }

  @Override
  public IRCQuerySection GetSection(int inSectionType)
  {
    // GetSections may build the defaults first. A match compares the section's content type, cast
    // to int, with inSectionType, and the first match in sort order wins.
    for (IRCQuerySection section : GetSections())
    {
      RCSectionConfig sectionConfig = ComparableObject.asType(section, RCSectionConfig.class);
      if (sectionConfig != null && (int) sectionConfig.GetContentType() == inSectionType)
      {
        return sectionConfig;
      }
    }
    // else secondary attempt to look outside our known default sections
    TypedArray2<IRCQuerySection> sections = QueryRows(IRCQuerySection.class, RCSectionConfig.TableName().value, String.format("%1$s = %2$d", "section_content_type", inSectionType), null, rowId -> new RCSectionConfig(rowId, this));
    if (sections.Length() > 0)
    {
      return sections.GetAt(0);
    }
    return null;
  }

  private Object _lock = new Object();
  private IRCQuerySection _lookupSection;

  @Override
  public IRCQuerySection GetLookupSection()
  {
    synchronized (_lock)
    {
      // Once set, the cached section is returned without any query until
      // SyncClientDatabaseHandleChanged clears it.
      if (_lookupSection != null)
      {
        return _lookupSection;
      }
      QuerySections();
      // search for a section that contains a content type of the target class
      TableNames tableNames = GetDataModel().getAssociation(RCSectionConfig.TableName(), RCSectionContentType.TableName());
      // The join keeps sections that have a content-type row whose class_id equals the dictionary
      // class, 17; getLeftTable supplies the association column compared with the section rowid.
      // Only the first row returned is used.
      String query = String.format("SELECT %1$s.rowid FROM %1$s, %2$s ON %1$s.rowid=%3$s WHERE %4$s=?", tableNames.getLeftName(), tableNames.getRightName(), tableNames.getLeftTable(), "class_id");
      // With no database the cursor stays null, and control falls through to the creation branch.
      IQueryResult cursor = (mManagedDataContext.database != null ? mManagedDataContext.database.rawQueryNamed(query, ValueList.fromLong(RelatedContentClass.RELATED_CONTENT_CLASS_DICTIONARY)) : null);
      try
      {
        if (cursor != null && cursor.canStep())
        {
          long section_id = cursor.getLong(0);
          _lookupSection = new RCSectionConfig(section_id, this);
        }
      }
      finally
      {
        if (cursor != null)
        {
          cursor.Dispose();
        }
      }
      // create the lookup section if none exists yet
      if (_lookupSection == null)
      {
        // Type 1, flags 1 (enabled only) and the dictionary class alone; sort index 1000 places it
        // after the fifteen defaults, which BuildSections numbers 0 to 14. Only this new section
        // is scanned against the library.
        RCSectionConfig section = AddSection("General Lookup", 1, 1, RelatedContentClass.RELATED_CONTENT_CLASS_DICTIONARY);
        section.SetSortIndex(1000);
        section.Save();
        _lookupSection = section;
        TypedArray2<IRCQuerySection> sections = TypedArray2.of(IRCQuerySection.class, new IRCQuerySection[]{section});
        ScanDocuments(sections);
      }

      return _lookupSection;
    }
  }

  // Stores a setting, creating it if it does not exist yet
  public RCSetting PutSetting(String inKey, String inValue)
  {
    {
      // The lookup and the write share one transaction. An existing key has its value overwritten
      // as a string; a new key gets a fresh id and a row with both columns, and if that insert
      // fails the method returns null.
      mManagedDataContext.database.beginTransaction();

      RCSetting setting = null;
      setting = GetSetting(inKey);
      if (setting != null)
      {
        setting.SetSettingValueAsString(inValue);
        setting.Save();
      }
      else
      {
        long newRowId = LongValue.newId();
        ValueDictionary values = new ValueDictionary();
        values.putText(RCSetting.RC_SETTINGS_ID_TYPE_COL_WCHAR, inKey);
        values.putText(RCSetting.RC_SETTINGS_VALUE_TYPE_COL_WCHAR, inValue);
        if (mManagedDataContext.insertObject(newRowId, RCSetting.TableName(), values))
        {
          setting = new RCSetting(newRowId, this);
        }
      }

      mManagedDataContext.database.endTransaction();

      return setting;
    }
  }

  public RCSetting GetSetting(String inKey)
  {
    // double quotes are escaped so the key cannot end the SQL string literal
    String escapedKey = (inKey != null ? inKey.replace("\"", "\"\"") : null);
    // For example, the key a"b becomes the condition setting_identifier = "a""b". A null key is
    // formatted as the text null. If several rows share a key, the first one returned is used.
    TypedArray2<RCSetting> sections = QueryRows(RCSetting.class, RCSetting.TableName().value, String.format("%1$s = \"%2$s\"", RCSetting.RC_SETTINGS_ID_TYPE_COL_WCHAR, escapedKey), null, rowId -> new RCSetting(rowId, this));
    if (sections.Length() > 0)
    {
      return sections.GetAt(0);
    }
    return null;
  }

  public boolean ShowStoreLinks()
  {
    // The flag comes from the global settings manager, not from this data set, and false is the
    // default.
    return SettingsManager.getInstance().getBoolOrDefault(1296, false);
  }

  public TypedArray2<IRCQuerySection> QuerySections() // does not build sections
  {
    TableNames tableNames = GetDataModel().getAssociation(RCSectionConfig.TableName(), RCSectionContentType.TableName());
    // The LEFT JOIN keeps sections that have no content-type rows, whose class_id is NULL, and IS
    // NOT treats NULL as different from 17, so those rows pass. DISTINCT folds a section's several
    // class rows into one, so a section drops out only when every one of its rows carries the
    // dictionary class.
    String query = String.format(
        "        SELECT DISTINCT %1$s.rowid         FROM %1$s LEFT JOIN %2$s ON %1$s.rowid=%3$s         WHERE %4$s IS NOT ?         ORDER BY %5$s", tableNames.getLeftName(), tableNames.getRightName(), tableNames.getLeftTable(),
        "class_id", "sort_order");

    SyncDatabase database = mManagedDataContext.database;
    TypedList<IRCQuerySection> sections = new TypedList<>(IRCQuerySection.class);
    IQueryResult cursor = (database != null ? database.rawQueryNamed(query, ValueList.fromLong(RelatedContentClass.RELATED_CONTENT_CLASS_DICTIONARY)) : null);
    try
    {
      while (cursor != null && cursor.canStep())
      {
        IRCQuerySection section = new RCSectionConfig(cursor.getLong(0), this);
        // Sections titled Videos are skipped after the row is read, whatever their classes.
        if (section.GetTitle() != null && ("Videos" == section.GetTitle() || StringUtils.equals("Videos", section.GetTitle())))
        {
          continue;
        }
        sections.Append(section);
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.Dispose();
      }
    }
    return sections.ToArray();
  }

  public TypedArray2<IRCQuerySection> BuildSections()
  {
    // All fifteen defaults, their sort indexes, the lookup section and the library scan fall
    // inside one transaction.
    mManagedDataContext.database.beginTransaction();

    TypedList<IRCQuerySection> sections = new TypedList<>(IRCQuerySection.class);

    // Flags decode as in AddSection. Content has 0 and starts disabled; Related Verses, 5, is
    // enabled and grouped; Bibles, 3, is enabled and opens to the first location. People 17,
    // Places 33 and Topics 257 are enabled with content types 1, 2 and 5. Sections given no class
    // ids get no content-type rows.
    sections.Append(AddSection("Content", 3, 0, RelatedContentClass.RELATED_CONTENT_CLASS_ARTICLE, RelatedContentClass.RELATED_CONTENT_CLASS_AUDIO,
        RelatedContentClass.RELATED_CONTENT_CLASS_CHART, RelatedContentClass.RELATED_CONTENT_CLASS_COMMENTARY, RelatedContentClass.RELATED_CONTENT_CLASS_CROSS_REF_GROUP,
        RelatedContentClass.RELATED_CONTENT_CLASS_CROSS_REFERENCES, RelatedContentClass.RELATED_CONTENT_CLASS_IMAGE, RelatedContentClass.RELATED_CONTENT_CLASS_MAP,
        RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_MAP, RelatedContentClass.RELATED_CONTENT_CLASS_STUDY_BIBLE_NOTES, RelatedContentClass.RELATED_CONTENT_CLASS_VIDEO));

    sections.Append(AddSection("Related Verses", 1, 5, RelatedContentClass.RELATED_CONTENT_CLASS_CROSS_REF_GROUP));
    sections.Append(AddSection("Commentaries", 1, 1, RelatedContentClass.RELATED_CONTENT_CLASS_COMMENTARY, RelatedContentClass.RELATED_CONTENT_CLASS_STUDY_BIBLE_NOTES));
    sections.Append(AddSection("Bibles", 1, 3, RelatedContentClass.RELATED_CONTENT_CLASS_BIBLE));
    sections.Append(AddSection("People", 2, 17));
    sections.Append(AddSection("Places", 2, 33));
    sections.Append(AddSection("Topics", 2, 257));

    sections.Append(AddSection("Maps", 3, 1, RelatedContentClass.RELATED_CONTENT_CLASS_MAP, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_MAP));
    sections.Append(AddSection("Charts", 3, 1, RelatedContentClass.RELATED_CONTENT_CLASS_CHART, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_CHART));
    sections.Append(AddSection("Images", 3, 1, RelatedContentClass.RELATED_CONTENT_CLASS_IMAGE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_IMAGE));
    sections.Append(AddSection("Sermons", 3, 1, RelatedContentClass.RELATED_CONTENT_CLASS_SERMON));

    sections.Append(AddSection("Outlines", 1, 1, RelatedContentClass.RELATED_CONTENT_CLASS_OUTLINE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_OUTLINE, RelatedContentClass.RELATED_CONTENT_CLASS_OUTLINE_ITEM));
    sections.Append(AddSection("Introductions", 1, 1, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_ARTICLE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_CHART, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_COMMENTARY, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_IMAGE,
        RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_MAP, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_NOTE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_TIMELINE, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_OUTLINE,
        RelatedContentClass.RELATED_CONTENT_CLASS_INTRO_VIDEO, RelatedContentClass.RELATED_CONTENT_CLASS_INTRO));

    sections.Append(AddSection("My Notes", 4, 1));
    sections.Append(AddSection("Tags", 5, 1));

    // The sort index is the append position, so Content gets 0 and Tags 14. The lookup section is
    // appended after this loop and keeps the index it already has.
    for (long sectionIdx = 0; sectionIdx < sections.Length(); sectionIdx++)
    {
      RCSectionConfig sc = (RCSectionConfig) sections.GetAt(sectionIdx);
      sc.SetSortIndex(sectionIdx);
      sc.Save();
    }

    sections.Append(GetLookupSection());

    // The scan includes the lookup section. The return value is read again through QuerySections,
    // which leaves out a section holding only the dictionary class and any section titled Videos.
    ScanDocuments(sections);

    mManagedDataContext.database.endTransaction();

    return QuerySections();
  }

  public void ScanDocuments(IndexedIterable<IRCQuerySection> inSections)
  {
    if (inSections == null)
    {
      return;
    }

    // Documents come from the shared library instance, and each one is checked against each
    // section. Entries that are not RCSectionConfig are skipped.
    PcList<LibraryDocument> libraryDocs = otLibrary.getInstance().getDocumentsByTitle().getAll();

    mManagedDataContext.database.beginTransaction();
    for (LibraryDocument doc : libraryDocs)
    {
      for (IRCQuerySection section : inSections)
      {
        RCSectionConfig secConfig = ComparableObject.asType(section, RCSectionConfig.class);
        if (secConfig != null)
        {
          secConfig.CheckDocument(doc);
        }
      }
    }
    mManagedDataContext.database.endTransaction();
  }

  // Flags: 1 enabled, 2 open to first location, 4 group by, 8 keep the section when empty,
  // 16/32/64/128/256 select content type 1 to 5
  public RCSectionConfig AddSection(String inTitle, int inContentType, int inFlags, int... inBuilder)
  {
    // With no context, or when row creation returns an id of 0 or below, the method returns null
    // before any section field is set.
    if (mManagedDataContext == null)
    {
      return null;
    }

    long newRowId = mManagedDataContext.createManagedData(RCSectionConfig.TableName(), null);
    if (newRowId <= 0)
    {
      return null;
    }

    RCSectionConfig sectionConfig = new RCSectionConfig(newRowId, this);

    sectionConfig.SetSectionType(inContentType);
    sectionConfig.SetTitle(inTitle);

    sectionConfig.SetEnabled((inFlags & 1) == 1);
    sectionConfig.SetOpenBookToFirstLocation((inFlags & 2) == 2);
    sectionConfig.SetShowEmptyHits((inFlags & 8) == 8);
    // Group by is stored as 1 or 0. For example, flags 5 = 1 + 4 give enabled and group by, while
    // open-to-first-location and show-empty-hits stay false.
    sectionConfig.SetGroupBy(((inFlags & 4) != 4 ? 0 : 1));

    // Each set content-type bit calls SetContentType in turn, so with several bits the highest
    // one's call comes last; 48 = 16 + 32 ends with 2. With none of these bits set, the content
    // type is not touched.
    if ((inFlags & 16) == 16)
    {
      sectionConfig.SetContentType(1L);
    }
    if ((inFlags & 32) == 32)
    {
      sectionConfig.SetContentType(2L);
    }
    if ((inFlags & 64) == 64)
    {
      sectionConfig.SetContentType(3L);
    }
    if ((inFlags & 128) == 128)
    {
      sectionConfig.SetContentType(4L);
    }
    if ((inFlags & 256) == 256)
    {
      sectionConfig.SetContentType(5L);
    }

    // One content-type row is created, saved and linked to the section for each class id. A row
    // whose creation fails is skipped without error, and a repeated id gives a repeated row.
    for (int classID : inBuilder)
    {
      long contentTypeFieldRowId = mManagedDataContext.createManagedData(RCSectionContentType.TableName(), null);
      if (contentTypeFieldRowId > 0)
      {
        RCSectionContentType contentTypeField = new RCSectionContentType(contentTypeFieldRowId, this);
        contentTypeField.SetClassId(classID);
        contentTypeField.Save();
        mManagedDataContext.linkObjects(sectionConfig, contentTypeField);
      }
    }

    sectionConfig.Save();
    return sectionConfig;
  }

  @Override
  public boolean PrepareDatabaseForFirstUse()
  {
    boolean result = super.PrepareDatabaseForFirstUse();
    // The upgrade runs only when the base preparation succeeded and the stored version is below 3.
    // It clears open_to_first_loc on each section with no Bible class (14) row, so Commentaries,
    // with classes 2 and 1, is reset to 0 while Bibles keeps 1. The statement's result becomes the
    // return value.
    if (result && GetCurrentDatabaseVersion() < CURRENT_VERSION)
    {
      TableNames names = DataModel().getAssociation(RCSectionConfig.TableName(), RCSectionContentType.TableName());
      String sql = String.format("UPDATE %1$s SET %2$s = 0 WHERE %2$s = 1 AND NOT EXISTS (SELECT id FROM %3$s WHERE %4$s = %5$d AND %6$s = %1$s.rowid)", RCSectionConfig.TableName().value,
          "open_to_first_loc", RCSectionContentType.TableName().value, "class_id", RelatedContentClass.RELATED_CONTENT_CLASS_BIBLE, names.getLeftTable());
      result = GetManagedDataContext().database.deleteTableNamed(sql);
    }
    return result;
  }

  @Override
  public int GetExpectedVersion()
  {
    // Matches the threshold that the upgrade in PrepareDatabaseForFirstUse compares against.
    return CURRENT_VERSION;
  }
}
