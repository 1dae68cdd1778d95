/*
 * Element node of an in-memory XML/HTML tree. It owns an ordered child list and an attribute map,
 * finds descendants by tag name, and inserts or removes children by identity. The Append*String
 * methods build tag and attribute text, which OuterXml and WriteToFile combine recursively with
 * text and CDATA nodes. GetDOMPathToThisElement walks parent links to render a slash-separated
 * path with bracketed attributes, and BuildDOMStackFromString parses such a path into a stack of
 * unlinked elements above fresh html and body elements. IsEqual compares tag name, attributes and
 * children in order, and compares JSON-looking attribute values as parsed JSON.
 */
package core.otFoundation.xml.sax2.nodes;

import core.otFoundation.exception.otException;

import org.apache.commons.lang3.StringUtils;

import unnamed.Base64Codec;
import unnamed.DefaultValueMap;
import unnamed.ComparableObject;
import unnamed.EntityUnescaper;
import unnamed.FileBase;
import unnamed.IndexedIterable;
import unnamed.JsonArrayValue;
import unnamed.JsonFactory;
import unnamed.JsonObjectValue;
import unnamed.JsonValue;
import unnamed.LinkedStack;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.RegexMatcher;
import unnamed.TypedList;

public class otXmlElement extends otXmlNode {

    /**
     * Attribute names used as keys in mAttributes. The serializers and IsEqual treat every key
     * alike, and within this class only ATTRIBUTE_BLOCK_ID gets special handling, in
     * BuildDOMStackFromString.
     */
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_ALTERTNATE_TEXT = "alt";
    public static final String ATTRIBUTE_CLASS = "class";
    public static final String ATTRIBUTE_STYLE = "style";

    public static final String ATTRIBUTE_SOURCE = "src";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_RELATION = "rel";

    public static final String ATTRIBUTE_HREF = "href";

    public static final String ATTRIBUTE_DATA_HREF = "data-href";
    public static final String ATTRIBUTE_IMAGE_ID = "data-image_id";
    public static final String ATTRIBUTE_WORD_LOCATION = "data-wl";
    public static final String ATTRIBUTE_DATA_DICT = "data-dict";
    public static final String ATTRIBUTE_DATA_DICT_ALT = "data-dict_alt";
    public static final String ATTRIBUTE_DATA_ANNOTATION_ID = "data-aid";
    public static final String ATTRIBUTE_DATA_AUTHOR = "data-author";
    public static final String ATTRIBUTE_DATA_VERSE = "data-verse";
    public static final String ATTRIBUTE_DATA_VERSE_NUMBER = "data-vnum";
    public static final String ATTRIBUTE_DATA_VERSE_LINK = "data-vlink";
    public static final String ATTRIBUTE_DATA_VERSE_REFERENCED = "data-verse-referenced";
    public static final String ATTRIBUTE_DATA_PARSE = "data-parse";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_PARSING = "parse";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_LEMMA = "lemma";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_LEMMA_ID = "lemma-id";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_STRONGS = "strongs";
    public static final String ATTRIBUTE_DATA_STRONGS = "data-strongs";
    public static final String ATTRIBUTE_VALUE_DATA_PARSE_GK = "gk";
    public static final String ATTRIBUTE_DATA_LEMMA = "data-lemma";
    public static final String ATTRIBUTE_DATA_VERSE_RANGE = "data-vrange";

    public static final String ATTRIBUTE_DATA_TYPE = "data-type";
    public static final String ATTRIBUTE_DATA_TITLE = "data-title";
    public static final String ATTRIBUTE_DATA_RESOURCE_GUIDE_LOCATION = "data-rgloc";

    public static final String ATTRIBUTE_XLINK_HREF = "xlink:href";

    public static final String WORD_SEQUENCE_ID = "data-seq_id";
    /**
     * BuildDOMStackFromString skips any parsed key that containsOption matches against this name,
     * so elements rebuilt from a path never carry a block id.
     */
    public static final String ATTRIBUTE_BLOCK_ID = "data-block_id";
    public static final String ATTRIBUTE_OLD_SOURCE = "data-old_source";

    public static final String ATTRIBUTE_PARAGRAPH_HASH = "data-i";

    /**
     * Ordered child list. GetChildren hands out this same list, and InsertBefore and Remove locate
     * entries by reference identity, not by IsEqual.
     */
    protected TypedList<otXmlNode> mChildren = new TypedList<otXmlNode>(otXmlNode.class);
    /**
     * Every constructor sets this, so it is never null afterwards. A map passed to the constructor
     * is stored by reference, not copied, so the caller and this element share it.
     */
    protected DefaultValueMap<String, String> mAttributes;

    /**
     * Tag names are matched case-insensitively through IsTagNamed. Only img and br are serialized
     * as self-closing, ending in '/>' with no end tag.
     */
    public static final String TAG_NAME_ANCHOR = "a";
    public static final String TAG_NAME_BODY = "body";
    public static final String TAG_NAME_BUTTON = "button";
    public static final String TAG_NAME_CENTER = "center";
    public static final String TAG_NAME_DEFINITION_DESCRIPTION = "dd";
    public static final String TAG_NAME_DEFINITION_LIST = "dl";
    public static final String TAG_NAME_DEFINITION_TERM = "dt";
    public static final String TAG_NAME_DIV = "div";
    public static final String TAG_NAME_FORM = "form";
    public static final String TAG_NAME_HEAD = "head";
    public static final String TAG_NAME_HEADER_1 = "h1";
    public static final String TAG_NAME_HEADER_2 = "h2";
    public static final String TAG_NAME_HEADER_3 = "h3";
    public static final String TAG_NAME_HEADER_4 = "h4";
    public static final String TAG_NAME_HEADER_5 = "h5";
    public static final String TAG_NAME_HEADER_6 = "h6";
    public static final String TAG_NAME_HTML = "html";
    public static final String TAG_NAME_IMAGE = "img";
    public static final String TAG_NAME_IMAGE_DEPR = "image";
    public static final String TAG_NAME_LINE_BREAK = "br";
    public static final String TAG_NAME_LINK = "link";
    public static final String TAG_NAME_LIST_ELEMENT = "li";
    public static final String TAG_NAME_MARK = "mark";
    public static final String TAG_NAME_META = "meta";
    public static final String TAG_NAME_ORDERED_LIST = "ol";
    public static final String TAG_NAME_PARAGRAPH = "p";
    public static final String TAG_NAME_SCRIPT = "script";
    public static final String TAG_NAME_SECTION = "section";
    public static final String TAG_NAME_SPAN = "span";
    public static final String TAG_NAME_STYLE = "style";
    public static final String TAG_NAME_TABLE = "table";
    public static final String TAG_NAME_TABLE_CELL = "td";
    public static final String TAG_NAME_TABLE_HEADER = "th";
    public static final String TAG_NAME_TABLE_ROW = "tr";
    public static final String TAG_NAME_TITLE = "title";
    public static final String TAG_NAME_UNORDERED_LIST = "ul";


    public otXmlElement(String tagName) {
        this(tagName, null);
    }

    public otXmlElement(String tagName, DefaultValueMap<String, String> attrs) {
        super(tagName);
        if (attrs != null)
            mAttributes = attrs;
        else
            mAttributes = new DefaultValueMap<String, String>(String.class);
    }

    public boolean IsTagNamed(String tagName) {
        // The reference check catches the case where the same string is passed. Otherwise
        // equalsIgnoreCase lets "DIV" match TAG_NAME_DIV, and two null names also count as a
        // match.
        return mName == tagName || StringUtils.equalsIgnoreCase(mName, tagName);
    }

    /**
     * Returns the live child list, so callers see later insertions and removals. Changes should go
     * through AppendChild, InsertBefore or Remove so that SetParent is called on the child.
     */
    public IndexedIterable<otXmlNode> GetChildren() {
        return mChildren;
    }

    public int GetChildrenCount() {
        return mChildren.Length();
    }

    /**
     * Depth-first pre-order walk that appends matching element children to list. Text and CDATA
     * children give null from asType, so they are neither matched nor descended into. With
     * recursive set, the walk also descends into elements that matched, so nested same-named tags
     * are all collected, outer before inner.
     */
    public static void _appendChildrenWithName(otXmlElement parent, String name, boolean recursive, TypedList<otXmlElement> list) {
        for(otXmlNode baseChild : parent.GetChildren()){
            otXmlElement child = ComparableObject.asType(baseChild, otXmlElement.class);
            if ((child != null)) {
                if (child.IsTagNamed(name)) {
                    list.Append(child);
                }
                if (recursive) {
                    _appendChildrenWithName(child, name, recursive, list);
                }
            }
        }
    }

    /**
     * Returns a fresh list, so no matches gives an empty list rather than null. Example: for div >
     * (p, span > p) and name "p", recursive false returns one p; true returns both, in document
     * order.
     */
    public static IndexedIterable<otXmlElement> GetChildrenWithName(otXmlElement parent, String name, boolean recursive){
        TypedList<otXmlElement> results = new TypedList<otXmlElement>(otXmlElement.class);
        _appendChildrenWithName(parent, name, recursive, results);
        return results;
    }

    // direct or in recursive dive
    public static otXmlElement GetFirstChildWithName(otXmlElement parent, String name) {
        // The search is depth-first, not breadth-first: each child is checked and then searched
        // fully before its next sibling. So for children (section > p, p), the p nested in section
        // is returned, not the direct second child. Returns null when nothing matches.
        IndexedIterable<otXmlNode> children = parent.GetChildren();
        for (int i = 0; i < children.Length(); i++) {
            otXmlElement child = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
            if (child != null) {
                if ((child.GetName() == name) || StringUtils.equalsIgnoreCase(child.GetName(), name))
                    return child;

                // go deeper
                child = GetFirstChildWithName(child, name);
                if (child != null)
                    return child;
            }
        }

        return null;
    }


    /**
     * Unlike Remove, this does not reset the parent links of the children it drops.
     */
    public void RemoveAllChildren() {
        mChildren.Clear();
    }

    /**
     * A null ref makes InsertBefore fall through to appending at the end.
     */
    public void AppendChild(otXmlNode child) {
        InsertBefore(child, null);
    }

    /**
     * The child's parent link is set first. ref is matched by identity and child takes its index,
     * shifting ref and later siblings right. A null ref, or one that is not among the children,
     * appends instead.
     */
    public void InsertBefore(otXmlNode child, otXmlNode ref) {
        child.SetParent(this);
        if (ref != null) {
            int i = 0;
            for (otXmlNode baseChild : mChildren) {
                if (baseChild == ref) {
                    mChildren.Insert(i, child);
                    return;
                }
                i++;
            }
        }

        mChildren.Append(child);
    }

    /**
     * Removes only the first entry identical to child; the break ends the scan there, so a second
     * identical entry would stay. SetParent(null) is called even when child was not found.
     */
    public void Remove(otXmlNode child) {
        int i = 0;
        for (otXmlNode baseChild : mChildren) {
            if (baseChild == child) {
                mChildren.RemoveAt(i);
                break;
            }
            i++;
        }

        // If the child's parent link still points here, SetParent(null) calls Remove on this
        // element again. That second call finds no entry and ends with the parent already null, so
        // the recursion stops.
        child.SetParent(null);
    }

    public DefaultValueMap<String, String> GetAttributes() {
        return mAttributes;
    }

    /**
     * IsEqual treats a null result here as a mismatch.
     */
    public String GetAttr(String key) {
        return mAttributes.get(key);
    }

    public void SetAttr(String key, String value) {
        mAttributes.putValue(key, value);
    }

    public void RemoveAttr(String key) {
        mAttributes.remove(key);
    }

    @Override
    public String GetText() {
        // Concatenates the text of every child in order, recursing through nested elements.
        // Example: <p>a<b>c</b></p> yields "ac".
        MutableString text = new MutableString();
        for (otXmlNode baseChild : mChildren) {
            text.appendString(baseChild.GetText());
        }

        return text.buffer.toString();
    }

    public String GetStartTagString()
    {
        MutableString tagString = new MutableString();
        AppendStartTagString(tagString);
        return tagString.buffer.toString();
    }


    /**
     * Writes '<' and the name, then a space and the attributes only when the map is non-empty,
     * then '/' for img and br, then '>'. Example: img with src=a.png gives <img src='a.png'/>, and
     * a div with no attributes gives <div>.
     */
    public void AppendStartTagString(MutableString resultTagString) {
        resultTagString.appendChar('<');
        resultTagString.appendString(mName);

        if ((mAttributes != null) && (mAttributes.map.size() > 0)) {
            resultTagString.appendChar(' ');
            AppendAttributesString(resultTagString);
        }

        if (IsTagNamed(TAG_NAME_IMAGE) || IsTagNamed(TAG_NAME_LINE_BREAK)) {
            resultTagString.appendString("/");
        }

        resultTagString.appendChar('>');
    }

    public String GetEndTagString()
    {
        MutableString tagString = new MutableString();
        AppendEndTagString(tagString);
        return tagString.buffer.toString();
    }

    public void AppendEndTagString(MutableString resultTagString)
    {
        // img and br produce nothing here, matching the self-closing form written by
        // AppendStartTagString. Every other tag gets an explicit end tag, even with no children,
        // e.g. </div>.
        if (!IsTagNamed(TAG_NAME_IMAGE) && !IsTagNamed(TAG_NAME_LINE_BREAK)) {
            resultTagString.appendString("</");
            resultTagString.appendString(mName);
            resultTagString.appendChar('>');
        }
    }

    public String GetAttributesString(){
        MutableString attributes = new MutableString();
        AppendAttributesString(attributes);
        return attributes.buffer.toString();
    }

    /**
     * Emits key='value' pairs in the map's iteration order, separated by one space, with no
     * trailing space. Each value goes through Base64Codec.escapeXml and is wrapped in single
     * quotes. Example: class=x and id=1 give class='x' id='1'. BuildDOMStackFromString splits on
     * these quotes when it reads a path back.
     */
    public void AppendAttributesString(MutableString resultTagString){
        if (mAttributes == null)
            return;

        int i = 0;
        for(String key: mAttributes){
            String value = mAttributes.get(key);
            if (i++ > 0) {
                resultTagString.appendChar(' ');
            }

            resultTagString.appendString(key);
            resultTagString.appendString("='");
            resultTagString.appendString(Base64Codec.escapeXml(value));
            resultTagString.appendChar('\'');
        }
    }

    /**
     * Case-insensitive check for h1 through h6.
     */
    public boolean IsHeader() {
        return (IsTagNamed(TAG_NAME_HEADER_1) ||
                IsTagNamed(TAG_NAME_HEADER_2) ||
                IsTagNamed(TAG_NAME_HEADER_3) ||
                IsTagNamed(TAG_NAME_HEADER_4) ||
                IsTagNamed(TAG_NAME_HEADER_5) ||
                IsTagNamed(TAG_NAME_HEADER_6));
    }

    /**
     * Builds the path recursively from the root down. Each ancestor is rendered with ignoreThisTag
     * false, and this element is added last unless ignoreThisTag is set. Example: html > body >
     * div class='x' > p with ignoreHtmlAndBodyTags true gives /div[class='x']/p; with
     * ignoreThisTag also true it gives /div[class='x']. A parentless element with ignoreThisTag
     * set yields an empty string.
     */
    public String GetDOMPathToThisElement(boolean ignoreThisTag, boolean ignoreHtmlAndBodyTags)
    {
        String parentPath = "";
        otXmlElement parent = this.GetParent();
        if (parent != null) {
            parentPath = parent.GetDOMPathToThisElement(false, ignoreHtmlAndBodyTags);
        }

        if (!(ignoreThisTag)) {
            MutableString result = new MutableString(parentPath);
            // html and body are dropped only when the flag is set. Every other tag, and html or
            // body when the flag is clear, adds "/name" plus the attributes in brackets if there
            // are any.
            if (!(ignoreHtmlAndBodyTags) || !(IsTagNamed(TAG_NAME_HTML) || IsTagNamed(TAG_NAME_BODY)))
            {
                result.appendString("/");
                result.appendString(GetName());
                if ((mAttributes != null) && (mAttributes.map.size() > 0)) {
                    result.appendString("[");
                    result.appendString(this.GetAttributesString());
                    result.appendString("]");
                }
            }

            parentPath = result.buffer.toString();
        }
        return parentPath;
    }


    //================================================================
    public static LinkedStack<otXmlElement> BuildDOMStackFromString(String tagPath) {
        // Parses a path in the GetDOMPathToThisElement format into a stack that always starts with
        // a fresh html and then a body element, followed by one element per path component in
        // order. The elements are only stacked, never linked as parent and child. Because html and
        // body are always pushed, a path built with ignoreHtmlAndBodyTags false would contain them
        // twice.
        LinkedStack<otXmlElement> dom = new LinkedStack<otXmlElement>(otXmlElement.class);

        otXmlElement element = new otXmlElement(TAG_NAME_HTML, null);

        dom.push(element);

        element = new otXmlElement(TAG_NAME_BODY, null);

        dom.push(element);

        // Splits on '/' but not inside single-quoted spans, so an attribute value such as
        // href='a/b' stays within its component.
        PcList<OTString> pathComponents = OTString.fromString(tagPath).splitQuoted('/', '\'', '\'');
        if (pathComponents != null) {
            for (int i = 0; i < pathComponents.size(); i++) {
                OTString decodedComponent = pathComponents.getAt(i);

                // The tag name is everything before the first '['. The attribute text lies between
                // that '[' and the last ']'. A component that has no '[', or starts with '['
                // (index 0), is used whole as the tag name. Example: div[class='x' id='1'] gives
                // tag div with attributes class='x' id='1'.
                int attrIdx = decodedComponent.indexOfFrom(0, '[');
                int attrEndIdx = decodedComponent.value.lastIndexOf(']');

                OTString tagName = (attrIdx > 0)?(decodedComponent.indexFrom(0, attrIdx)):(decodedComponent);
                element = new otXmlElement(tagName.value, null);

                if ((attrIdx > 0) && (attrEndIdx > attrIdx)) {
                    OTString attributesString = decodedComponent.indexFrom(attrIdx + 1, attrEndIdx);
                    // Pairs are split on spaces outside single quotes, so title='a b' stays one
                    // pair. Pairs with no '=', or with '=' as their first character, are ignored.
                    PcList<OTString> pairs = attributesString.splitQuoted(' ', '\'', '\'');
                    if (pairs != null) {
                        for (int j = 0; j < pairs.size(); j++) {
                            OTString pair = pairs.getAt(j);

                            int pairQuoteDelimiterIdx = pair.indexOfFrom(0, '=');
                            if (pairQuoteDelimiterIdx > 0) {
                                OTString key = pair.indexFrom(0, pairQuoteDelimiterIdx);
                                // skip block id
                                if (key.containsOption(ATTRIBUTE_BLOCK_ID, true))
                                {
                                    continue;
                                }

                                // The value after the first '=' has its surrounding quote
                                // characters trimmed and is then entity-unescaped, reversing the
                                // escaping done by AppendAttributesString.
                                OTString value = pair.indexFrom(pairQuoteDelimiterIdx + 1, pair.value.length());
                                MutableString valueText = value.getEncoding();
                                valueText.trimLeftChars("'\"");
                                valueText.trimRightChars("'\"");
                                value = EntityUnescaper.unescapeToTextNode(valueText, null);
                                element.SetAttr(key.value, value.value);
                            }
                        }
                    }
                }

                // Every component is pushed, with or without attributes, so the stack holds two
                // plus the number of components returned by splitQuoted.
                dom.push(element);
            }
        }

        return dom;
    }

    /**
     * Serializes a node and its subtree to a string. A text node is escaped. An element becomes
     * its start tag, then each child's OuterXml, then its end tag. CDATA text is wrapped unescaped
     * in a CDATA section. Any other node type yields an empty string.
     */
    public static String OuterXml(otXmlNode node){
        otXmlTextNode textNode = ComparableObject.asType(node, otXmlTextNode.class);
        if (textNode != null)
            return Base64Codec.escapeXml(textNode.GetText());

        otXmlElement element = ComparableObject.asType(node, otXmlElement.class);
        if (element != null)
        {
            MutableString outerXml = new MutableString();
            element.AppendStartTagString(outerXml);

            IndexedIterable<otXmlNode> nodes = element.GetChildren();
            int length = nodes.Length();
            for(int i = 0; i < length; i++){
                outerXml.appendString(OuterXml(nodes.GetAt(i)));
            }

            element.AppendEndTagString(outerXml);
            return outerXml.buffer.toString();
        }

        otXmlCDataNode cDataNode = ComparableObject.asType(node, otXmlCDataNode.class);
        if (cDataNode != null)
            return String.format("<![CDATA[%1$s]]>", cDataNode.GetText());

        return "";
    }


    /**
     * Follows the same traversal and produces the same output as OuterXml, but writes each piece
     * to the file as UTF-8 as soon as it is produced, so the whole tree is never held as one
     * string. Other node types write nothing.
     */
    public static void WriteToFile(otXmlNode node, FileBase file){
        otXmlTextNode textNode = ComparableObject.asType(node, otXmlTextNode.class);
        if (textNode != null) {
            file.otWriteStringAsUTF8(Base64Codec.escapeXml(textNode.GetText()));
            return;
        }

        otXmlElement element = ComparableObject.asType(node, otXmlElement.class);
        if (element != null)
        {
            String startTag = element.GetStartTagString();
            file.otWriteStringAsUTF8(startTag);
            IndexedIterable<otXmlNode> nodes = element.GetChildren();
            int length = nodes.Length();
            for(int i = 0; i < length; i++){
                WriteToFile(nodes.GetAt(i), file);
            }

            String endTag = element.GetEndTagString();
            file.otWriteStringAsUTF8(endTag);
            return;
        }

        otXmlCDataNode cDataNode = ComparableObject.asType(node, otXmlCDataNode.class);
        if (cDataNode != null)
        {
            String cdataXml = String.format("<![CDATA[%1$s]]>", cDataNode.GetText());
            file.otWriteStringAsUTF8(cdataXml);
        }
    }

    /**
     * Structural equality, requiring all of these: the same tag name, ignoring case; the same
     * attribute count, with every key of this element holding a non-null value on both sides;
     * values equal as strings or, for JSON-looking values, as parsed JSON; and the same number of
     * children, each IsEqual to its counterpart in order. Returns false for null or non-element
     * arguments.
     */
    @Override
    public boolean IsEqual(ComparableObject additionalData) {
        otXmlElement other = ComparableObject.asType(additionalData, otXmlElement.class);
        if (additionalData == null || other == null) {
            return false;
        }

        if (!IsTagNamed(other.GetName()))
            return false;

        DefaultValueMap<String, String> attributes = this.GetAttributes();
        DefaultValueMap<String, String> otherAttributes = other.GetAttributes();

        if (attributes.map.size() != otherAttributes.map.size()) {
            return false;
        }

        for (String key : attributes) {
            String thisValue = this.GetAttr(key);
            String otherValue = other.GetAttr(key);
            if ((thisValue == null) || (otherValue == null))
                return false;


            if (thisValue != otherValue && !StringUtils.equals(thisValue, otherValue))
            {
                boolean attrChecked = false;
                // Only values accepted by the leading-bracket-or-brace pattern get the JSON
                // comparison. Any other string difference returns false.
                if (RegexMatcher.matches(thisValue, "^[\\[{]")){
                    // trying to compare json

                    MutableString jsonMutable = new MutableString(thisValue);
                    MutableString refJsonMutable = new MutableString(otherValue);

                    //unescape string first
                    OTString json = EntityUnescaper.unescapeToTextNode(jsonMutable, null);
                    OTString refJson = EntityUnescaper.unescapeToTextNode(refJsonMutable, null);

                    //escape string again, to get escaped string
                    json = EntityUnescaper.escapeText(json, null);
                    refJson = EntityUnescaper.escapeText(refJson, null);

                    // Both values go through the same unescape-then-escape pass before parsing, so
                    // JsonFactory sees them in one form. A parse failure throws otException, and a
                    // null parse result skips the comparison; either way attrChecked stays false
                    // and the differing strings make IsEqual return false.
                    try {
                        JsonValue thisJsonValue = JsonFactory.parse(json.value);
                        JsonValue refJsonValue = JsonFactory.parse(refJson.value);

                        //check - maybe both JSONs are invalid?
                        if (thisJsonValue != null && refJsonValue != null) {
                            // Object fields are looked up by key, so {"a":1,"b":2} equals
                            // {"b":2,"a":1}.
                            attrChecked = IsJsonObjectsEqual(thisJsonValue, refJsonValue);
                        }
                    }catch (otException ex){

                        //attribute values still are not equal
                    }


                }

                if (!attrChecked && thisValue != otherValue && !StringUtils.equals(thisValue, otherValue)) {
                    return false;
                }
            }

        }

        IndexedIterable<otXmlNode> otherNodes = other.GetChildren();
        // Equal child counts are required before the pairwise loop, which keeps GetAt(i) on
        // otherNodes within range.
        if ((this.mChildren == null && otherNodes != null) ||
                (this.mChildren != null && otherNodes == null) ||
                (this.mChildren != null && otherNodes != null && this.mChildren.Length() != otherNodes.Length())) {
            return false;
        }

        if (this.mChildren != null) {
            for (int i = 0; i < this.mChildren.Length(); i++) {
                // Children are compared in order through their own IsEqual, so text nodes compare
                // by text and elements recurse. The same children in a different order make the
                // elements unequal.
                if (!this.mChildren.GetAt(i).IsEqual(otherNodes.GetAt(i)))
                    return false;
            }
        }

        return true;
    }

    /**
     * Recursive structural comparison. Two nulls are equal; one null is not. Objects need the same
     * key count and equal values under each key of the first. Arrays need the same length and
     * equal elements at each position. An object, an array and any other value never equal a value
     * of a different kind. All remaining values are compared by their toJsonString output.
     * Example: [1,2] versus [2,1] is unequal, while objects with reordered keys are equal.
     */
    public static boolean IsJsonObjectsEqual(JsonValue first, JsonValue second) {
        boolean equalValueEntities = false;

        if (first != null && second == null) {
            return false;
        }
        if (first == null && second != null) {
            return false;
        }
        if (first == null && second == null) {
            return true;
        }

        // false once the values were compared as objects or arrays
        boolean checkFurther;
        boolean equalEntities;

        JsonObjectValue object1 = ComparableObject.asType(first, JsonObjectValue.class);
        JsonObjectValue object2 = ComparableObject.asType(second, JsonObjectValue.class);
        if (object1 != null && object2 != null) {
            //checking object subfields
            PcList<OTString> keys1 = object1.keys();
            PcList<OTString> keys2 = object2.keys();

            if (keys1.size() == keys2.size()) {
                equalEntities = true;
                for (int i = 0; equalEntities && i < keys1.size(); i++) {
                    OTString key = keys1.getAt(i);
                    JsonValue value1 = object1.getField(key.value);
                    JsonValue value2 = object2.getField(key.value);

                    // A field missing from the second object, or null in either, clears the flag.
                    // The recursive call cannot set it again because of &=, and the loop stops at
                    // its next check.
                    if (value1 == null || value2 == null) {
                        equalEntities = false;
                    }

                    equalEntities &= IsJsonObjectsEqual(value1, value2);
                }
            } else {
                equalEntities = false;
            }
            checkFurther = false;
        } else if (object1 == null && object2 == null){
            checkFurther = true;
            equalEntities = true;
        }else {
            checkFurther = true;
            equalEntities = false;
        }

        if (equalEntities && checkFurther) {
            JsonArrayValue array1 = ComparableObject.asType(first, JsonArrayValue.class);
            JsonArrayValue array2 = ComparableObject.asType(second, JsonArrayValue.class);
            if (array1 != null && array2 != null) {
                //checking array elements
                if (array1.array.length() == array2.array.length()) {
                    for (int i = 0; equalEntities && i < array1.array.length(); i++) {
                        JsonValue element1 = array1.getElement(i);
                        JsonValue element2 = array2.getElement(i);
                        equalEntities &= IsJsonObjectsEqual(element1, element2);
                    }
                } else {
                    equalEntities = false;
                }
                checkFurther = false;
            } else if (array1 != null || array2 != null) {
                equalEntities = false;
            }

            if (equalEntities && checkFurther) {
                String convertedJson1 = first.toJsonString();
                String convertedJson2 = second.toJsonString();

                // When both serializations are non-null, they decide the result. If exactly one is
                // null the values differ. If both are null, equalEntities is returned, and it is
                // still true at that point.
                if (convertedJson1 != null && convertedJson2 != null) {
                    equalValueEntities = convertedJson1 == convertedJson2 || StringUtils.equals(convertedJson1, convertedJson2);
                    return equalValueEntities & equalEntities;
                }

                if (convertedJson1 != null || convertedJson2 != null) {
                    return false;
                }
            }
        }

        return equalEntities;
    }
}
