/*
 * Turns a link string into a DeepLink that holds a kind code from DeepLinkKind, a params map
 * filled from path segments and an extras map filled from the query string. parse checks the
 * scheme and picks the command from the second path segment. It delegates store links to
 * parseStoreArgs and single typed values to putParam, and a result of kind 0 becomes null.
 * getLongValue and getStringValue then read params with type coercion. The static schemes list
 * widens which schemes parse accepts.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

import java.util.Iterator;

public final class DeepLink
  extends ComparableObject
{
  
  /**
   * The kinds parse gives; 0 is no match.
   */
  public static final class DeepLinkKind
  {
    public static final int PRODUCT = 1;
    public static final int CHANGE_SCROLL_SETTING = 2;
    public static final int CHANGE_THEME_SETTING = 3;
    public static final int SETTINGS = 4;
    public static final int STORE = 5;
    public static final int PRODUCT_DETAIL = 6;
    public static final int STORE_CATEGORY = 7;
    public static final int STORE_SUBSCRIPTION = 8;
    public static final int STORE_SUBSCRIPTION_LEARN_MORE = 9;
    public static final int STORE_AUTHOR = 10;
    public static final int STORE_PUBLISHER = 11;
    public static final int STORE_GIVEAWAY = 12;
    public static final int BIBLE = 13;
    public static final int MY_STUFF_MESSAGES = 14;
    public static final int MY_STUFF = 15;
    public static final int READING_PLANS = 16;
    public static final int LIBRARY = 17;
    public static final int LOOKUP = 18;
    public static final int VERSE_GUIDE = 19;
    public static final int SPLIT_WINDOW = 20;
    public static final int SPLIT_WINDOW_PRODUCT = 21;
    public static final int LOGIN = 22;
    public static final int VOTD = 23;
    public static final int MESSAGE_DELIVERY_FUNNEL = 24;
    public static final int CONTACT_SUPPORT = 25;
    public static final int SEARCH = 26;
  }

  public DeepLink()
  {
    this.kind = 0;
    this.params = null;
  }
  
  /**
   * Only parse calls this constructor, so only links from parse carry params and extras.
   */
  private DeepLink(int paramInt, AttributeMap paramAttributeMap1, AttributeMap paramAttributeMap2)
  {
    this.kind = paramInt;
    this.params = paramAttributeMap1;
    this.extras = paramAttributeMap2;
  }
  
  public final int getKind()
  {
    return this.kind;
  }
  
  public final AttributeMap getParams()
  {
    return this.params;
  }
  
  public final AttributeMap getExtras()
  {
    return this.extras;
  }
  
  public final long getLongValue(String paramString)
  {
    // The no-argument constructor leaves params null, so this needs a link from parse. It tries
    // LongValue, then DoubleValue, then OTString.toNumber. A missing key or non-numeric text gives
    // -1, which cannot be told apart from a stored -1.
    ComparableObject localObject = this.params.getAttribute(paramString);
    LongValue localLongValue = ComparableObject.asType(localObject,LongValue.class);
    if (localLongValue != null) {
      return localLongValue.getValue();
    }
    DoubleValue localDoubleValue = ComparableObject.asType(localObject,DoubleValue.class);
    if (localDoubleValue != null) {
      // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
      return (long)localDoubleValue.getValue();
    }
    OTString localOTString = ComparableObject.asType(localObject,OTString.class);
    localLongValue = localOTString == null ? null : localOTString.toNumber();
    return localLongValue == null ? -1L : localLongValue.getValue();
  }
  
  public final String getStringValue(String paramString)
  {
    ComparableObject localObject = this.params.getAttribute(paramString);
    // Long values print plainly, so 42 becomes "42". Doubles get two decimals in the default
    // locale, so 2.5 becomes "2.50". A missing key, or a value of another type, returns null.
    LongValue localLongValue = ComparableObject.asType(localObject,LongValue.class);
    if (localLongValue != null) {
      return String.format("%1$d",new Object[] { Long.valueOf(localLongValue.getValue()) });
    }
    DoubleValue localDoubleValue = ComparableObject.asType(localObject,DoubleValue.class);
    if (localDoubleValue != null) {
      return String.format("%1$.2f",new Object[] { Double.valueOf(localDoubleValue.getValue()) });
    }
    OTString localOTString = ComparableObject.asType(localObject,OTString.class);
    return localOTString == null ? null : localOTString.value;
  }
  
  /**
   * Extra scheme names accepted besides "melvovio:". Each name is tested with a colon appended.
   * Null means only the built-in scheme matches.
   */
  public static TypedArray2<String> schemes;
  
  public static DeepLink parse(String paramString, HistoryLookup paramHistoryLookup)
  {
    MutableString localMutableString = MutableString.of(paramString);
    int i = 0;
    // Encoded spaces are replaced first, so segments and search terms carry real spaces.
    localMutableString.replaceRegex("%20"," ",false);
    // Piece 0 is the path. The query becomes extras only when the split gives exactly two pieces,
    // so a second "?" drops the query.
    PcList<OTString> localQueryParts = localMutableString.ToOTString().split("?");
    if (localQueryParts.getCount() == 0) {
      return null;
    }
    PcList<OTString> localPathParts = localQueryParts.getAt(0L).split("/");
    // Needs at least a scheme segment and a command segment.
    if (localPathParts.getCount() <= 1) {
      return null;
    }
    OTString localScheme = localPathParts.getAt(0L);
    // The built-in scheme is tested first. The schemes list is consulted only when that test
    // fails, and a match on any listed name is enough.
    boolean bool = localScheme.containsOption("melvovio:",false);
    if (!bool)
    {
      TypedArray2<String> localSchemes = schemes;
      if (localSchemes != null)
      {
        Iterator<String> localIterator = localSchemes.iterator();
        while (localIterator.hasNext()) {
          bool |= localScheme.containsOption(String.format("%1$s:",new Object[] { localIterator.next() }),false);
        }
      }
    }
    if (!bool) {
      return null;
    }
    AttributeMap localParams = new AttributeMap();
    AttributeMap localExtras = new AttributeMap();
    // The query text is passed to splitAndPut with "&" and "=" as its separators.
    if (localQueryParts.getCount() == 2) {
      localExtras.splitAndPut(localQueryParts.getAt(1L),"&","=");
    }
    // Commands are tried in this else-if order and the first containsOption match wins, so
    // reordering the tests can change the kind a link gets. A command that matches none leaves
    // kind 0, and parse returns null.
    OTString localCommand = localPathParts.getAt(1L);
    if (localCommand.containsOption("product",false))
    {
      // PRODUCT is set only when a product segment exists at index 2.
      if (putParam(2,"PRODUCT_ID",localPathParts,localParams)) {
        i = 1;
      }
    }
    else if (localCommand.containsOption("change_setting",false))
    {
      // Needs the setting name at index 2 and a hex-encoded value at index 3. An unknown setting
      // name leaves kind 0.
      if (3 < localPathParts.getCount())
      {
        OTString localSetting = localPathParts.getAt(2L);
        if (localSetting.containsOption("scroll",false))
        {
          // Both settings store the decoded text under SETTING_VALUE; only the kind differs.
          localParams.put("SETTING_VALUE",Base64Codec.decode(localPathParts.getAt(3L)).ToOTString());
          i = 2;
        }
        else if (localSetting.containsOption("theme",false))
        {
          localParams.put("SETTING_VALUE",Base64Codec.decode(localPathParts.getAt(3L)).ToOTString());
          i = 3;
        }
      }
    }
    else if (localCommand.containsOption("settings",false))
    {
      // Kind SETTINGS is set even when no name segment follows.
      putParam(2,"SETTING_NAME",localPathParts,localParams);
      i = 4;
    }
    else if (localCommand.containsOption("store",false))
    {
      // Store arguments are read starting after the command at index 1.
      i = parseStoreArgs(1,localPathParts,localParams);
    }
    else if (localCommand.containsOption("bible",false))
    {
      // j records whether a valid verse reference was stored. Only then does the kind become
      // BIBLE; otherwise parse returns null.
      int j = 1;
      if (2 < localPathParts.getCount())
      {
        Book localBook;
        // An optional book key at index 3 is looked up, only when a lookup is supplied. It is
        // tried first as a numeric id taken from the segment's leading number, then by name.
        if ((3 < localPathParts.getCount()) && (paramHistoryLookup != null))
        {
          OTString localBookKey = localPathParts.getAt(3L);
          localBook = ComparableObject.asType(paramHistoryLookup.findById(StringUtil.parseLeadingLong(localBookKey.value)),Book.class);
          if (localBook == null) {
            localBook = ComparableObject.asType(paramHistoryLookup.findByName(localBookKey.value),Book.class);
          }
        }
        else
        {
          localBook = null;
        }
        BookNames localBookNames;
        // Only a book that reports isBible supplies its own BookNames. Otherwise the reference is
        // read with VerseResolver's default names.
        if ((localBook != null) && (localBook.isBible())) {
          localBookNames = ComparableObject.asType(localBook.getHeaderPart(),BookNames.class);
        } else {
          localBookNames = null;
        }
        BookNames localNames = localBookNames == null ? VerseResolver.getDefault() : localBookNames;
        VerseReference localVerseReference = new VerseReference(localPathParts.getAt(2L),localNames,true);
        if (localVerseReference.isValid())
        {
          otVerseLocation localLocation = localVerseReference.location;
          // A found book gives the location its id even when it is not a Bible and its names were
          // not used.
          if (localBook != null) {
            localLocation.setId(localBook.getBookId());
          }
          localParams.put("VERSE_REFERENCE",localLocation);
        }
        else
        {
          j = 0;
        }
      }
      else
      {
        j = 0;
      }
      if (j != 0) {
        i = 13;
      }
    }
    else if (localCommand.containsOption("mystuff",false))
    {
      // With no item segment, mystuff leaves kind 0 and the link is rejected.
      if (2 < localPathParts.getCount())
      {
        OTString localItem = localPathParts.getAt(2L);
        if (localItem.containsOption("messages",false))
        {
          // Message and reading-plan ids at index 3 are optional; the kind is set either way.
          putParam(3,"MESSAGE_ID",localPathParts,localParams);
          i = 14;
        }
        else if (localItem.containsOption("readingplans",false))
        {
          putParam(3,"READING_PLAN",localPathParts,localParams);
          i = 16;
        }
        else
        {
          // Any other item is hex-decoded and kept whole.
          localParams.put("MYSTUFF_ITEM",Base64Codec.decode(localItem).ToOTString());
          i = 15;
        }
      }
    }
    else if (localCommand.containsOption("library",false))
    {
      // Library and login links set their kind even when the value segment is absent.
      putParam(2,"LIBRARY_TAB",localPathParts,localParams);
      i = 17;
    }
    else if (localCommand.containsOption("lookup",false))
    {
      // Lookup needs a term; without one the link is rejected.
      if (putParam(2,"SEARCH_TERM",localPathParts,localParams)) {
        i = 18;
      }
    }
    else if (localCommand.containsOption("search",false))
    {
      // Kind SEARCH is set before any check, so a bare search command still yields a link. The
      // product segment is read only after a term was stored.
      i = 26;
      if ((putParam(2,"SEARCH_TERM",localPathParts,localParams)) && (localPathParts.getCount() > 3))
      {
        OTString localProduct = localPathParts.getAt(3L);
        // A numeric product segment is the id. Otherwise it is hex-decoded, looked up by name,
        // and the settings' getCreatedAt value is stored as PRODUCT_ID.
        LongValue localProductId = localProduct.toNumber();
        if (localProductId != null)
        {
          localParams.put("PRODUCT_ID",localProductId);
        }
        else
        {
          ConfigSource localConfigSource = paramHistoryLookup == null ? null : paramHistoryLookup.findByName(Base64Codec.decode(localProduct).ToOTString().value);
          BookSettings localBookSettings;
          if (localConfigSource == null) {
            localBookSettings = null;
          } else {
            localBookSettings = localConfigSource.getStyle();
          }
          if (localBookSettings != null) {
            localParams.put("PRODUCT_ID",LongValue.asLongValue(localBookSettings.getCreatedAt()));
          }
        }
      }
    }
    else if (localCommand.containsOption("verseguide",false))
    {
      if (2 < localPathParts.getCount())
      {
        // A segment that VerseRange.parse cannot read leaves kind 0.
        VerseRange localVerseRange = VerseRange.parse(localPathParts.getAt(2L));
        if (localVerseRange != null)
        {
          localParams.put("VERSE_RANGE",localVerseRange);
          i = 19;
        }
      }
    }
    else if (localCommand.containsOption("splitwindow",false))
    {
      if (2 < localPathParts.getCount())
      {
        OTString localSplit = localPathParts.getAt(2L);
        if (localSplit.containsOption("product",false))
        {
          putParam(3,"PRODUCT_ID",localPathParts,localParams);
          i = 21;
        }
        else
        {
          // Any split segment other than product is decoded with Base64Codec and stored under
          // SPLIT_TYPE.
          localParams.put("SPLIT_TYPE",Base64Codec.decode(localSplit).ToOTString());
          i = 20;
        }
      }
      else
      {
        // With no segment after the command, the link is a plain SPLIT_WINDOW with no params.
        i = 20;
      }
    }
    else if (localCommand.containsOption("login",false))
    {
      putParam(2,"LOGIN_TYPE",localPathParts,localParams);
      i = 22;
    }
    else if (localCommand.containsOption("votd",false))
    {
      if (2 < localPathParts.getCount())
      {
        // The segment is split on "." into month, day and an optional version. For example, "4.7"
        // stores VOTD_MONTH 4 and VOTD_DAY 7 but no version. A single part stores nothing, yet
        // kind VOTD is set in every case.
        PcList<OTString> localDateParts = localPathParts.getAt(2L).tokenize(".");
        if (localDateParts.getCount() >= 2)
        {
          putParam(0,"VOTD_MONTH",localDateParts,localParams);
          putParam(1,"VOTD_DAY",localDateParts,localParams);
          putParam(2,"VOTD_VERSION",localDateParts,localParams);
        }
      }
      i = 23;
    }
    else if (localCommand.containsOption("messaging",false))
    {
      // Only a funnel segment makes a messaging link; any other messaging link returns null.
      if ((2 < localPathParts.getCount()) && 
        (localPathParts.getAt(2L).containsOption("funnel",false))) {
        i = 24;
      }
    }
    else if (localCommand.containsOption("contact_support",false))
    {
      // No params are read for this kind.
      i = 25;
    }
    if (i != 0) {
      return new DeepLink(i,localParams,localExtras);
    }
    return null;
  }
  
  /**
   * Reads store sub-commands from the segment after index paramInt, puts any id into
   * paramAttributeMap and returns the kind. For example, with parts [scheme, "store", "product",
   * "42"] and paramInt 1, the segment at index 2 is "product", so index 3 is stored as PRODUCT_ID
   * and 6 comes back. Running out of segments gives STORE (5), and an unknown segment gives 0.
   */
  private static int parseStoreArgs(int paramInt, PcList<OTString> paramPcList, AttributeMap paramAttributeMap)
  {
    for (;;)
    {
      int next = paramInt + 1;
      if (next >= paramPcList.getCount()) {
        return 5;
      }
      OTString localOTString1 = paramPcList.getAt(next);
      if (localOTString1.containsOption("product",false))
      {
        paramInt += 2;
        // The id is optional: if the segment is missing, putParam stores nothing but the kind is
        // still returned.
        putParam(paramInt,"PRODUCT_ID",paramPcList,paramAttributeMap);
        return 6;
      }
      if (localOTString1.containsOption("author",false))
      {
        paramInt += 2;
        putParam(paramInt,"AUTHOR_ID",paramPcList,paramAttributeMap);
        return 10;
      }
      if (localOTString1.containsOption("publisher",false))
      {
        paramInt += 2;
        putParam(paramInt,"PUBLISHER_ID",paramPcList,paramAttributeMap);
        return 11;
      }
      if (localOTString1.containsOption("cat",false))
      {
        paramInt += 2;
        putParam(paramInt,"CATEGORY_ID",paramPcList,paramAttributeMap);
        return 7;
      }
      if (localOTString1.containsOption("subscription",false))
      {
        int flavorIndex = paramInt + 2;
        // learn_more shifts the flavor one segment further. For example, [.., "subscription",
        // "learn_more", "x"] stores FLAVOR from "x" with kind 9. Otherwise the segment right after
        // subscription is the flavor, with kind 8.
        if ((flavorIndex < paramPcList.getCount()) && (paramPcList.getAt(flavorIndex).containsOption("learn_more",false)))
        {
          paramInt += 3;
          putParam(paramInt,"FLAVOR",paramPcList,paramAttributeMap);
          return 9;
        }
        putParam(flavorIndex,"FLAVOR",paramPcList,paramAttributeMap);
        return 8;
      }
      if (localOTString1.containsOption("giveaway",false))
      {
        if (next + 1 < paramPcList.getCount())
        {
          paramInt += 2;
          // The segment is split on "=" and the part after it becomes PROMO_CODE. A segment
          // without "=" stores nothing, and the link is rejected with 0.
          if (putParam(1,"PROMO_CODE",paramPcList.getAt(paramInt).split("="),paramAttributeMap)) {
            return 12;
          }
        }
        return 0;
      }
      // A storeurl segment is skipped and the loop examines the segment after it. Any other
      // unrecognized word ends the scan with kind 0.
      if (!localOTString1.containsOption("storeurl",false)) {
        return 0;
      }
      if (next >= paramPcList.getCount()) {
        break;
      }
      paramInt = next;
    }
    return 5;
  }
  
  /**
   * Stores the segment as LongValue if integer, DoubleValue if decimal, else as hex-decoded
   * text. Returns false, storing nothing, only when the index is past the end.
   */
  private static boolean putParam(int paramInt, String paramString, PcList<OTString> paramPcList, AttributeMap paramAttributeMap)
  {
    if (paramInt < paramPcList.getCount())
    {
      OTString localOTString = paramPcList.getAt(paramInt);
      if (Base64Codec.isInteger(localOTString))
      {
        paramAttributeMap.put(paramString,new LongValue(StringUtil.parseLeadingLong(localOTString.value)));
      }
      else if (Base64Codec.isDecimal(localOTString))
      {
        paramAttributeMap.put(paramString,new DoubleValue(StringUtil.parseLeadingDouble(localOTString.value)));
      }
      else
      {
        paramAttributeMap.put(paramString,Base64Codec.decode(localOTString).ToOTString());
      }
      return true;
    }
    return false;
  }
  
  /**
   * Stays null on a DeepLink built with the public constructor.
   */
  private AttributeMap extras;
  
  private int kind = 0;
  
  private AttributeMap params = null;
}
