/*
 * Database row in the entities table (identifier, title, caption and entity type) that also
 * assembles the related-content view for that entity. GetSections picks the query section
 * configured for the entity's type and returns an ordered list of sections: content-class sections
 * fed by one shared EntityClassDataProvider, a cross-reference node, notes, see-also entities and
 * an optional store item. The provider groups each configured book's content by content class
 * once, on first use. It substitutes dictionary lookups when a book yields nothing and
 * expired-book summaries for access level 1. Related entities and cross-reference groups are read
 * through the same EntityDatabase context.
 */
package core.otRelatedContent.entity;

import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.items.ICrossReferencesLink;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCContentClassProvider;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryProvider;
import core.otRelatedContent.query.IRCQuerySection;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCContentClassSection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCNotesQuerySection;
import core.otRelatedContent.results.RCSection;

import unnamed.BindArguments;
import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.DefaultValueMap;
import unnamed.DictLocation;
import unnamed.EntityDatabase;
import unnamed.HistoryRecord;
import unnamed.IndexedIterable;
import unnamed.Lazy2;
import unnamed.LemmaMapper;
import unnamed.LongBlockData;
import unnamed.DataObject;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.PartSet;
import unnamed.RegexMatcher;
import unnamed.SqliteDataContext;
import unnamed.TableDefinition;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.Localizer;
import unnamed.WordLookup;

/**
 A biblical entity.
 */
public class RCEntity extends DataObject implements IRCEntity {
  public static final String CAPTION_COLUMN_NAME = "caption";
  public static final String ENTITY_TYPE_COLUMN_NAME = "entity_type_id";
  public static final String IDENTIFIER_COLUMN_NAME = "identifier";
  private static final String TABLE_NAME = "entities";
  public static final String TITLE_COLUMN_NAME = "title";
  public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() -> {
    TableDefinition table = new TableDefinition("entities");
    table.column(IDENTIFIER_COLUMN_NAME, 1);
    table.column(TITLE_COLUMN_NAME, 1);
    table.column(CAPTION_COLUMN_NAME, 1);
    table.column(ENTITY_TYPE_COLUMN_NAME, 2);
    return table;
  });
  /**
   * Query configuration handed on to the related entities built by GetRelated. It defaults to the
   * shared RCUserQueryProvider instance.
   */
  private IRCQueryProvider mConfig;

  public RCEntity(EntityDatabase context) {
    // Delegates with object id -1 and the default query provider.
    this(-1, context);
  }

  public RCEntity(long objectId, EntityDatabase context) {
    this(objectId, context, RCUserQueryProvider.Instance());
  }

  public RCEntity(long objectId, EntityDatabase context, IRCQueryProvider config) {
    super(objectId, context);
    mConfig = config;
  }

  public String GetIdentifier() {
    return GetString(IDENTIFIER_COLUMN_NAME);
  }

  public void SetIdentifier(String value) {
    PutString(IDENTIFIER_COLUMN_NAME, value);
  }

  @Override
  public String GetTitle() {
    return GetString("title");
  }

  public void SetTitle(String value) {
    PutString("title", value);
  }

  public String GetCaption() {
    return GetString(CAPTION_COLUMN_NAME);
  }

  public void SetCaption(String value) {
    PutString(CAPTION_COLUMN_NAME, value);
  }

  public long Get_EntityType() {
    return GetInt64(ENTITY_TYPE_COLUMN_NAME);
  }

  public void Set_EntityType(long value) {
    PutInt64(ENTITY_TYPE_COLUMN_NAME, value);
  }

  public static TableDefinition TableModel() {
    return sTableModel.get();
  }

  @Override
  public String GetSubtitle() {
    return GetCaption();
  }

  /**
   Get cross references to other rows in the database
   */
  public TypedArray2<RCCrossReferencesGroup> GetCrossReferences() {
    // The third argument joins table and column with ".", giving
    // "cross_reference_groups.sort_index".
    LongBlockData ids = mContext.Query(this, RCCrossReferencesGroup.TableName(), OTString.joinStrings(".", RCCrossReferencesGroup.TableName(), RCCrossReferencesGroup.SORT_INDEX_COLUMN_NAME));
    // The creator ignores its database argument and builds each group on this entity's mContext.
    return mContext.GetEntities(RCCrossReferencesGroup.class, ids, (entities, objectId) -> new RCCrossReferencesGroup(objectId, mContext));
  }

  @Override
  public int GetEntityType() {
    // Narrows the stored 64-bit type to int. The static title methods map the values 0 to 5.
    return (int) Get_EntityType();
  }

  public void SetEntityType(int value) {
    Set_EntityType(value);
  }

  public long CountRelated() {
    // Counts the related_entities rows whose source is this entity, read back as a single 64-bit
    // scalar.
    return mContext.Query("SELECT count(destination_entity_id) FROM related_entities WHERE source_entity_id = ?", BindArguments.of(GetObjectId()), SqliteDataContext.ScalarInt64);
  }

  /**
   * cancelToken is not consulted here, so the whole result is read before returning.
   */
  public TypedArray2<RCEntity> GetRelated(CancelToken cancelToken) {
    return mContext.Query("SELECT destination_entity_id FROM related_entities WHERE source_entity_id = ?", BindArguments.of(GetObjectId()), (entities, reader) -> {
      TypedList results = new TypedList<>(RCEntity.class);
      // A null reader yields an empty array rather than failing.
      if (reader == null) {
        return results.ToArray();
      }

      while (reader.step()) {
        long destination = reader.getInt64(0);
        // Column 0 is destination_entity_id. Each related entity shares this entity's mConfig
        // rather than the default provider.
        results.Append(new RCEntity(destination, entities, mConfig));
      }

      return results.ToArray();
    });
  }

  @Override
  public TypedArray2<IRCSection> GetSections(CancelToken cancelToken) {
    TypedList sections = new TypedList<>(IRCSection.class);

    // If no section is configured for this entity type, no sections are returned at all, not even
    // notes or see-also.
    IRCQuerySection config = mConfig.GetSection(GetEntityType());
    if (config == null) {

      return sections.ToArray();
    }

    IndexedIterable<IRCQueryBook> books = config.GetBooks();
    // One provider backs every content-class section below, so book content is gathered once and
    // then split by class ids.
    EntityClassDataProvider provider = new EntityClassDataProvider(books, this);

    // The integer arguments are content class ids. GetContent concatenates their item lists in the
    // order the ids are given.
    RCContentClassSection articles = provider.MakeSection("Articles", 8, 108);
    articles.IncludeStoreItem(true);
    sections.Append(articles);

    EntityXrefsNode xrefs = new EntityXrefsNode(this);
    // The title is the localized phrase followed by a colon.
    sections.Append(new RCItemsSection(String.format("%1$s:", Localizer.localize("rg_what_does_the_bible_say_about")), xrefs));

    RCContentClassSection maps = provider.MakeSection("Maps", 7, 107);
    sections.Append(maps);

    RCContentClassSection charts = provider.MakeSection("Charts", 6, 106);
    sections.Append(charts);

    RCContentClassSection sermons = provider.MakeSection("Sermons", 16);
    sections.Append(sermons);

    // For example, Commentary lists the items of classes 2 and 102 before those of 1 and 101.
    RCContentClassSection commentary = provider.MakeSection("Commentary", 2, 102, 1, 101);
    sections.Append(commentary);

    RCContentClassSection videos = provider.MakeSection("Videos", 13, 113);
    sections.Append(videos);

    RCContentClassSection images = provider.MakeSection("Images", 5, 105);
    sections.Append(images);

    RCContentClassSection timelines = provider.MakeSection("Timelines", 11, 111);
    sections.Append(timelines);

    sections.Append(new RCNotesQuerySection(this));

    sections.Append(new RelatedEntitiesSection(this));

    // Reads the shared RCUserQueryProvider instance, not mConfig, so a custom config does not
    // decide whether the store link appears.
    if (RCUserQueryProvider.Instance().ShowStoreLinks()) {
      sections.Append(new RCItemsSection("", RCStoreItem.Make(this)));
    }

    // The array keeps the order of the Append calls above.
    return sections.ToArray();
  }

  /**
   * Maps type ids 0 to 5 to localized singular names. Any other value returns null.
   */
  public static String GetTitleForType(int type) {
    switch (type) {
      case 1:
        return Localizer.localize("rg_person");
      case 0:
        return Localizer.localize("rg_unknown");
      case 2:
        return Localizer.localize("rg_place");
      case 3:
        return Localizer.localize("rg_thing");
      case 4:
        return Localizer.localize("rg_event");
      case 5:
        return Localizer.localize("rg_topic");
      default:
        return null;
    }
  }

  /**
   * Plural counterpart of GetTitleForType with the same ids. Out-of-range values return null.
   */
  public static String GetPluralTitle(int type) {
    switch (type) {
      case 1:
        return Localizer.localize("rg_people");
      case 0:
        return Localizer.localize("rg_unknown");
      case 2:
        return Localizer.localize("rg_places");
      case 3:
        return Localizer.localize("rg_things");
      case 4:
        return Localizer.localize("rg_events");
      case 5:
        return Localizer.localize("rg_topics");
      default:
        return null;
    }
  }

  /**
   * Unlike the title methods, this falls back to "unknown" for 0 and for any unlisted type, so it
   * never returns null.
   */
  public static String GetIdentifier(int type) {
    switch (type) {
      case 1:
        return "person";
      case 2:
        return "place";
      case 3:
        return "thing";
      case 4:
        return "event";
      case 5:
        return "topic";
      default:
        return "unknown";
    }
  }

  public static String TableName() {
    return TABLE_NAME;
  }

  @Override
  public String GetTableName() {
    return TABLE_NAME;
  }

  /**
   * See-also section listing this entity's related entities, loaded once and then cached.
   */
  static class RelatedEntitiesSection extends RCSection {
    private RCEntity _entity;
    private TypedArray2<IRCItem> _related;

    public RelatedEntitiesSection(RCEntity entity) {
      super(Localizer.localize("rg_see_also"), null);
      this._entity = entity;
      this._related = null;
    }

    private Object _lock = new Object();

    @Override
    public TypedArray2<IRCItem> LoadData(int collapseLevel, CancelToken cancelToken) {
      // The lock makes concurrent loads wait, so after one successful load every later call
      // returns the cached array.
      synchronized (_lock) {
        if (_related != null) {
          return _related;
        }

        TypedList items = new TypedList<>(IRCItem.class);

        TypedArray2<RCEntity> related = _entity.GetRelated(cancelToken);
        // On cancellation this returns null without caching, so a later call repeats the query.
        if (cancelToken.cancelled.get()) {
          return null;
        }

        for (RCEntity entity : related) {
          items.Append(entity);
        }

        _related = items.ToArray();
        return _related;
      }
    }
  }

  /**
   Cross references for the given entity
   */
  static class EntityXrefsNode extends ComparableObject implements IRCEntity, ICrossReferencesLink {
    private RCEntity _entity;
    /**
     * Built on the first GetSections call and reused afterwards. The cancel token is ignored.
     */
    private Lazy2<TypedArray2<IRCSection>> _sections;

    public EntityXrefsNode(RCEntity entity) {
      _entity = entity;
      _sections = new Lazy2<>(() -> {
        TypedArray2<IRCSection> result = new TypedArray2<>(IRCSection.class, 1);

        // Put the cross references into their own section
        RCItemsSection xrefs = new RCItemsSection("Cross References");
        for (RCCrossReferencesGroup group : _entity.GetCrossReferences()) {
          xrefs.Append(group);
        }
        // The single slot holds one section with every cross-reference group of the entity, in the
        // order GetCrossReferences returns them.
        result.setAt(0, xrefs);
        return result;
      });
    }

    @Override
    public String GetTitle() {
      return _entity.GetTitle();
    }

    @Override
    public int GetEntityType() {
      return _entity.GetEntityType();
    }

    @Override
    public TypedArray2<IRCSection> GetSections(CancelToken cancelToken) {
      return _sections.get();
    }

    @Override
    public String GetSubtitle() {
      // No subtitle. Only the title and entity type come from the wrapped entity.
      return null;
    }

  }

  static class EntityClassDataProvider extends ComparableObject implements IRCContentClassProvider {
    private RCEntity mEntity;
    private IndexedIterable<IRCQueryBook> mBooks;
    /**
     * Map from content class id to items, filled from every book on the first GetContent call.
     */
    private Lazy2<DefaultValueMap<Integer, TypedList<IRCItem>>> mContent;

    public EntityClassDataProvider(IndexedIterable<IRCQueryBook> books, RCEntity entity) {
      mEntity = entity;
      mBooks = books;
      mContent = new Lazy2<>(() -> {
        DefaultValueMap<Integer, TypedList<IRCItem>> byClassType = new DefaultValueMap<>(TypedList.class);
        for (IRCQueryBook book : mBooks) {
          IRCContentSource contentSource = book.GetContentSource();
          // Books without a content source, or with access level 0, contribute nothing.
          if (contentSource == null) {
            continue;
          }

          int accessLevel = book.AccessLevel();
          if (accessLevel == 0) {
            continue;
          }

          TypedArray2<IRCContent> content = contentSource.GetContent(mEntity);
          // A null or empty result triggers the dictionary fallback instead of regular content.
          if (content == null || content.Length() == 0) {

            // No content
            Fallback(book, accessLevel, byClassType);
            continue;
          }

          // Level 1 records only per-class counts, and level 2 records the items themselves. Any
          // other level adds nothing for a book that has content.
          if (accessLevel == 1) {
            // Expired
            Expired(book.GetDocument(), content, byClassType);
          } else if (accessLevel == 2) {
            // Not expired
            for (IRCContent contentItem : content) {
              int classId = contentItem.GetContentClass();
              // Creates the class list on first use, so later books append to the same list.
              TypedList items = byClassType.get(classId);
              if (items == null) {
                items = new TypedList<>(IRCItem.class);
                byClassType.put2(classId, items);
              }
              items.Append(contentItem);
            }
          }
        }
        return byClassType;
      });
    }

    @Override
    public TypedArray2<IRCItem> GetContent(TypedArray2<Integer> contentClassIdentifiers) {
      DefaultValueMap<Integer, TypedList<IRCItem>> byClassType = mContent.get();
      TypedList items = new TypedList<>(IRCItem.class);
      for (Integer classId : contentClassIdentifiers) {
        // Class ids with no gathered content are skipped.
        TypedList<IRCItem> container = byClassType.get(classId);
        if (container == null) {
          continue;
        }

        for (IRCItem item : container) {
          items.Append(item);
        }
      }
      return items.ToArray();
    }

    public RCContentClassSection MakeSection(String title, int... contentClasses) {
      return new RCContentClassSection(this, title, contentClasses);
    }

    private void Fallback(IRCQueryBook book, int accessLevel, DefaultValueMap<Integer, TypedList<IRCItem>> byClassType) {
      // Needs the book's resource and its extra word lookup. If either is missing, nothing is
      // added, not even an empty list.
      PartSet part = book.GetResource();

      WordLookup lookup = (part == null ? null : part.getExtraPart());
      if (lookup == null) {
        return;
      }

      // Fallback results always go under content class 8, one of the classes the Articles section
      // reads.
      TypedList container = byClassType.get(8);
      if (container == null) {
        container = new TypedList<>(IRCItem.class);
        byClassType.put2(8, container);
      }

      ObjectSet<String> terms = new ObjectSet<>(new String[0]);

      String title = mEntity.GetTitle();
      String lowercaseTitle = Base64Codec.normalize(title, true);

      // For a title matching (?<!s)s$, meaning an s at the end not after another s, the term
      // without that last character is searched too. So "Apostles" also tries "Apostle", while
      // "Bless" adds nothing.
      if (RegexMatcher.matches(title, "(?<!s)s$")) {
        // Pluralization, lookup without the s?
        OTString trimmedTitle = OTString.fromString(title);
        terms.add(trimmedTitle.substring2(0, title.length() - 1).value);
      }

      // The raw title and both normalized forms are added. Lemmas come from the form held in
      // lowercaseTitle.
      terms.add(title);
      terms.add(lowercaseTitle);
      terms.add(Base64Codec.normalize(title, false));

      for (String lemma : LemmaMapper.getInstance().lookupLemmas(lowercaseTitle)) {
        terms.add(lemma);
      }

      TypedArray2<DictLocation> locations = lookup.findLocations(terms);
      // Level 2 appends every found location. Level 1 adds a single RCExpiredBook carrying the hit
      // count, and only when something was found.
      if (accessLevel == 2) {
        // Not expired
        for (DictLocation location : locations) {
          container.Append(location);
        }
      } else if (locations.Length() > 0 && accessLevel == 1) {
        // Expired
        container.Append(new RCExpiredBook(book.GetDocument(), locations.Length()));
      }
    }

    private void Expired(HistoryRecord document, TypedArray2<IRCContent> content, DefaultValueMap<Integer, TypedList<IRCItem>> byClassType) {
      // Tallies items per content class so that each class gets one RCExpiredBook. Classes [2, 2,
      // 8] give counts {2: 2, 8: 1}, so list 2 gains a book marked 2 and list 8 one marked 1.
      DefaultValueMap<Integer, Long> counts = new DefaultValueMap<>(Long.class);

      for (IRCContent item : content) {
        int classType = item.GetContentClass();

        // The int literal 1 widens to long, so a new key starts at 1 and each repeat increments
        // it.
        counts.put2(classType, counts.containsKey(classType) ? (counts.get(classType) + 1) : 1);
      }

      for (int type : counts.snapshotKeys()) {
        TypedList<IRCItem> items = byClassType.get(type);
        if (items == null) {
          items = new TypedList<>(IRCItem.class);
          byClassType.put2(type, items);
        }
        items.Append(new RCExpiredBook(document, counts.get(type)));
      }
    }
  }
}
