package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.AppFolders;
import unnamed.AttributeMap;
import unnamed.ComparableObject;
import unnamed.DefaultValueMap;
import unnamed.FileEntry;
import unnamed.IQueryResult;
import unnamed.JsonFactory;
import unnamed.Lazy2;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.ParsingItem;
import unnamed.PcList;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.TextSequence;
import unnamed.TypedArray2;

/**
 * Transform pass over the body of one document. It tags resource-guide sections with data-rgloc,
 * turns data-strongs into a data-parse JSON list, fills missing lemmas and validates data-parse
 * keys. It also wraps any image that has no anchor ancestor in an anchor.
 */
public class otDomOTPubForm extends ComparableObject
{
  
  /** Class Fields
  --------------------------------------------------------------------- **/
  
  static Lazy2<DefaultValueMap<String, String>> mStrongToLemmaDict = new Lazy2<>(() -> {
    // Keys are stored lower-cased, matching the lower-casing in GetLemmaForStrongs, so "G26" and
    // "g26" find the same lemma.
    DefaultValueMap<String, String> dict = new DefaultValueMap<>(String.class);

    FileEntry dbFile = AppFolders.getAppData().GetInstallFolder().getFolder("assets").createFile("strongs_to_lemma.sqlite");
    SqliteDatabase db = new SqliteDatabase(1);
    // A non-zero open result is treated as failure and stops the build rather than continuing with
    // an empty table.
    if (db.open(dbFile, 1) != 0)
    {
      throw new otEPubBuilderException("Could not open strongs_to_lemma.sqlite");
    }

    IQueryResult result = db.rawQuery("SELECT strongs, lemma  FROM strongs_to_lemma", null);
    try
    {
      while (result.canStep())
      {
        MutableString strongs = new MutableString(result.getOTString(0));
        OTString lemma = result.getOTString(1);

        strongs.toLowerCaseInPlace();
        dict.put2(strongs.buffer.toString(), lemma.value);
      } // end while
    } // end try
    finally
    {
      if (result != null)
      {
        result.Dispose();
      } // end if
    } // end finally

    db.close();
    return dict;
  });

  /** Fields
  --------------------------------------------------------------------- **/

  private long mNextIDForResourceGuideLocations = 0;

  /** Methods
  --------------------------------------------------------------------- **/

  public void Transform(otDomTree xmlDoc)
  {
    otXmlElement bodyElement = xmlDoc.GetBodyElement();
    if (bodyElement == null)
    {
      return;
    } // end if

    // Only the body subtree is changed; a document without a body is left as it is.
    this._modify(bodyElement);
  }

  /**
   * The steps run in this order on purpose. Converting data-strongs into data-parse first lets the
   * lemma lookup and key check below also cover the converted attribute.
   */
  public void _modify(otXmlElement curNode)
  {
    // add data-rgloc attributes if this tag needs one.
    if ((curNode.GetName() == "section") || StringUtils.equalsIgnoreCase(curNode.GetName(), "section"))
    {
      if (curNode.GetAttr("data-type") != null)
      {
        // Each comma-separated data-type item is judged on its own, and every qualifying item uses
        // up one ID and sets data-rgloc again. For example, "map, cross_ref_group" with an image
        // present uses IDs 0 and 1, and the attribute ends as "1".
        for (OTString typeItem : OTString.fromString(curNode.GetAttr("data-type")).splitChar(','))
        {
          int itemType = 1; // 1 = not used.  2 = map item.  3 = cross-ref group
          MutableString dataType = typeItem.getEncoding();

          dataType.trim();

          if (dataType.containsText("map"))
          {
            // Map, chart and image sections only count once an image source is found for the
            // section; without one they get no data-rgloc.
            if (otPubBuilder.FindImageSource(curNode) == null)
            {
              itemType = 1; // for now categorize as 1 until we have a image referenced to it.
            } // end if
            else
            {
              itemType = 2;
            } // end else
          } // end if
          else if (dataType.containsText("cross_ref_group"))
          {
            itemType = 3;
          } // end else if
          else if (dataType.containsText("chart"))
          {
            if (otPubBuilder.FindImageSource(curNode) == null)
            {
              itemType = 1; // for now categorize as 1 until we have a image referenced to it.
            } // end if
            else
            {
              itemType = 2;
            } // end else
          } // end else if
          else if (dataType.containsText("image"))
          {
            if (otPubBuilder.FindImageSource(curNode) == null)
            {
              itemType = 1; // for now categorize as 1 until we have a image referenced to it.
            } // end if
            else
            {
              itemType = 2;
            } // end else
          } // end else if

          if ((itemType == 2) || (itemType == 3))
          {
            // we have found a resource guide item.
            curNode.SetAttr("data-rgloc", String.format("%1$d", mNextIDForResourceGuideLocations++));
          } // end if
        } // end for
      } // end if
    } // end if

    // if this element has a strongs attribute then add the parse attribute if they use
    // the strong format
    if (curNode.GetAttr("data-strongs") != null)
    {
      // Both attributes together are rejected because the data-strongs step below would overwrite
      // the existing data-parse value.
      if (curNode.GetAttr("data-parse") != null)
      {
        throw new otEPubBuilderException(
            String.format(
                "ERROR: Tag has both data-strongs and data-parse attributes in it.  You can not have both a data-strong and data-parse attribute in a tag.  If you have a data-parse attribute in tag you need to include the data-strong data in the data-parse attribute. Tag: %1$s",
                curNode.GetName()));
      } // end if

      // Codes are split on spaces into one JSON object each. For example, "G26 G3588" becomes
      // [{"strongs":"G26"},{"strongs":"G3588"}].
      PcList<OTString> strongCodes = OTString.fromString(curNode.GetAttr("data-strongs")).splitChar(' ');
      SortableList<AttributeMap> parseItems = new SortableList<>();

      for (OTString code : strongCodes)
      {
        AttributeMap parseItem = new AttributeMap();
        parseItem.put("strongs", code);
        parseItems.add(parseItem);
      } // end for

      curNode.SetAttr("data-parse", parseItems.ToJsonValue().toJsonString());
    } // end if

    // load data-parse attribute if we have one.
    if (curNode.GetAttr("data-parse") != null)
    {
      PcList<AttributeMap> parseItems = ParsingItem.toParsingList(JsonFactory.parse(curNode.GetAttr("data-parse")).toValue());

      for (AttributeMap parseItem : parseItems)
      {
        OTString strongsValue = ComparableObject.asType(parseItem.get("strongs"), OTString.class);

        // attempt to find a lemma entry if we do not already have one.
        ComparableObject lemmaValue = parseItem.get("lemma");
        // A lemma already present is never replaced. Only string strongs values are looked up.
        if ((strongsValue != null) && (lemmaValue == null))
        {
          String lemmaStr = GetLemmaForStrongs(strongsValue.value);

          if (lemmaStr != null)
          {
            parseItem.put("lemma", lemmaStr);
          } // end if
        } // end if

        // verify each key in the data-parse is valid.
        for (ComparableObject entry : parseItem.keys())
        {
          TextSequence key = ComparableObject.asType(entry, TextSequence.class);
          if (key == null)
          {
            throw new otEPubBuilderException(String.format("data-parse contains a key that is not a string. %1$s", curNode.GetAttr("data-parse")));
          } // end if

          // Any key other than lemma, gk, lemma-id, parse or strongs stops the whole build.
          if ((key.isEqualTo("lemma") || key.isEqualTo("gk") || key.isEqualTo("lemma-id") || key.isEqualTo("parse") || key.isEqualTo("strongs")) == false)
          {
            throw new otEPubBuilderException(String.format("data-parse contains a unknown key \"%1$s\" in %2$s", key.toString2(), curNode.GetAttr("data-parse")));
          } // end if
        } // end for
      } // end for

      // encode everything back into the data-parse attribute
      curNode.SetAttr("data-parse", parseItems.ToJsonValue().toJsonString());
    } // end if

    // images that are not wrapped by anchor tags need to have one around
    // them by default.
    if ((curNode.GetName() == "img") || StringUtils.equalsIgnoreCase(curNode.GetName(), "img"))
    {
      // look for an anchor among the ancestors of this node.
      boolean isWrappedInAnchor = false;

      for (otXmlElement parentElement = curNode.GetParent(); (parentElement != null) && (isWrappedInAnchor == false); parentElement = parentElement.GetParent())
      {
        if ((parentElement.GetName() == "a") || StringUtils.equalsIgnoreCase(parentElement.GetName(), "a"))
        {
          isWrappedInAnchor = true;
        } // end if
      } // end for

      // if our image is not wrapped in an anchor then wrap it with one unless data-nolink prevents it.
      if (isWrappedInAnchor == false)
      {
        String noLink = curNode.GetAttr("data-nolink");
        // An absent data-nolink, or "false" in any case, means link. Any other value, including an
        // empty one, leaves the image unwrapped.
        if ((noLink == null) || (noLink == "false") || StringUtils.equalsIgnoreCase(noLink, "false"))
        { // default is to link the image
          otXmlElement parentElement = curNode.GetParent();

          // The anchor is inserted at the image's position so the image keeps its place in
          // document order once it becomes the anchor's child. The href is copied from src.
          otXmlElement anchorElement = new otXmlElement("a", null);
          anchorElement.SetAttr("href", curNode.GetAttr("src"));
          parentElement.InsertBefore(anchorElement, curNode);
          anchorElement.AppendChild(curNode);
        } // end if
      } // end if
    } // end if

    // step down through all our children
    for (otXmlNode childNode : TypedArray2.copyOf(otXmlNode.class, curNode.GetChildren()))
    {
      // Children come from a copy of the list. Wrapping an img child in an anchor replaces that
      // child in this parent's list while the loop is still running. The image is still visited
      // once through the copy; the new anchor is not.
      otXmlElement elementNode = ComparableObject.asType(childNode, otXmlElement.class);
      if (elementNode != null)
      {
        _modify(elementNode);
      } // end if
    } // end for
  } // end _modify

  /**
   * The input is lower-cased to match the stored keys; callers treat a null return as "no lemma
   * known".
   */
  public String GetLemmaForStrongs(String strongsCode)
  {
    MutableString normalizedValue = new MutableString(strongsCode);
    normalizedValue.toLowerCaseInPlace();

    return otDomOTPubForm.mStrongToLemmaDict.get().get(normalizedValue.buffer.toString());
  } // end GetLemmaForStrongs
} // end class otDomOTPubForm
