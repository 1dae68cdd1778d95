/*
 * Turns the low-level events of a platform SAX reader into calls on an ISaxReaderDelegate.
 * StartParsing picks the reader from the core object graph, stores the delegate and hands the
 * stream to the reader, which calls back into the Event methods until the stream ends or
 * CancelParsing stops it. A stack of open elements pairs each end tag with the element object
 * built for its start tag, so the delegate receives the same otXmlElement, attributes included, at
 * both ends. The delegate, reader and stack live only for the length of one StartParsing call, so
 * one instance runs one parse at a time.
 */
package core.otFoundation.xml.sax2;

import core.otFoundation.application.android.CoreObjectGraph;
import core.otFoundation.application.android.IoC;
import core.otFoundation.xml.sax2.java.otJavaSaxReader;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayDeque;

import unnamed.ComparableObject;
import unnamed.DefaultValueMap;
import unnamed.RandomAccessStream;

/**
 * Drives a SAX parse: the platform ISaxReader reads the stream and reports raw events here
 * (StartTagEvent, TextEvent, ...); this reader turns them into ISaxReaderDelegate calls, giving a
 * start tag and its end tag the same otXmlElement. Content may use the XHTML named entities when
 * it is preceded by XHtmlEntityDTD.
 */
public class otCoreSaxReader extends ComparableObject {

    /**
     * A document type declaration that defines the XHTML 1.0 named character entities (&nbsp;,
     * &eacute;, &mdash; ...); put it after the XML declaration of a document that uses them.
     */
    public static final String XHtmlEntityDTD =
            "<!DOCTYPE html [\n"
            + "<!ENTITY nbsp \"&#160;\">\n"
            + "<!ENTITY iexcl \"&#161;\">\n"
            + "<!ENTITY cent \"&#162;\">\n"
            + "<!ENTITY pound \"&#163;\">\n"
            + "<!ENTITY curren \"&#164;\">\n"
            + "<!ENTITY yen \"&#165;\">\n"
            + "<!ENTITY brvbar \"&#166;\">\n"
            + "<!ENTITY sect \"&#167;\">\n"
            + "<!ENTITY uml \"&#168;\">\n"
            + "<!ENTITY copy \"&#169;\">\n"
            + "<!ENTITY ordf \"&#170;\">\n"
            + "<!ENTITY laquo \"&#171;\">\n"
            + "<!ENTITY not \"&#172;\">\n"
            + "<!ENTITY shy \"&#173;\">\n"
            + "<!ENTITY reg \"&#174;\">\n"
            + "<!ENTITY macr \"&#175;\">\n"
            + "<!ENTITY deg \"&#176;\">\n"
            + "<!ENTITY plusmn \"&#177;\">\n"
            + "<!ENTITY sup2 \"&#178;\">\n"
            + "<!ENTITY sup3 \"&#179;\">\n"
            + "<!ENTITY acute \"&#180;\">\n"
            + "<!ENTITY micro \"&#181;\">\n"
            + "<!ENTITY para \"&#182;\">\n"
            + "<!ENTITY middot \"&#183;\">\n"
            + "<!ENTITY cedil \"&#184;\">\n"
            + "<!ENTITY sup1 \"&#185;\">\n"
            + "<!ENTITY ordm \"&#186;\">\n"
            + "<!ENTITY raquo \"&#187;\">\n"
            + "<!ENTITY frac14 \"&#188;\">\n"
            + "<!ENTITY frac12 \"&#189;\">\n"
            + "<!ENTITY frac34 \"&#190;\">\n"
            + "<!ENTITY iquest \"&#191;\">\n"
            + "<!ENTITY Agrave \"&#192;\">\n"
            + "<!ENTITY Aacute \"&#193;\">\n"
            + "<!ENTITY Acirc \"&#194;\">\n"
            + "<!ENTITY Atilde \"&#195;\">\n"
            + "<!ENTITY Auml \"&#196;\">\n"
            + "<!ENTITY Aring \"&#197;\">\n"
            + "<!ENTITY AElig \"&#198;\">\n"
            + "<!ENTITY Ccedil \"&#199;\">\n"
            + "<!ENTITY Egrave \"&#200;\">\n"
            + "<!ENTITY Eacute \"&#201;\">\n"
            + "<!ENTITY Ecirc \"&#202;\">\n"
            + "<!ENTITY Euml \"&#203;\">\n"
            + "<!ENTITY Igrave \"&#204;\">\n"
            + "<!ENTITY Iacute \"&#205;\">\n"
            + "<!ENTITY Icirc \"&#206;\">\n"
            + "<!ENTITY Iuml \"&#207;\">\n"
            + "<!ENTITY ETH \"&#208;\">\n"
            + "<!ENTITY Ntilde \"&#209;\">\n"
            + "<!ENTITY Ograve \"&#210;\">\n"
            + "<!ENTITY Oacute \"&#211;\">\n"
            + "<!ENTITY Ocirc \"&#212;\">\n"
            + "<!ENTITY Otilde \"&#213;\">\n"
            + "<!ENTITY Ouml \"&#214;\">\n"
            + "<!ENTITY times \"&#215;\">\n"
            + "<!ENTITY Oslash \"&#216;\">\n"
            + "<!ENTITY Ugrave \"&#217;\">\n"
            + "<!ENTITY Uacute \"&#218;\">\n"
            + "<!ENTITY Ucirc \"&#219;\">\n"
            + "<!ENTITY Uuml \"&#220;\">\n"
            + "<!ENTITY Yacute \"&#221;\">\n"
            + "<!ENTITY THORN \"&#222;\">\n"
            + "<!ENTITY szlig \"&#223;\">\n"
            + "<!ENTITY agrave \"&#224;\">\n"
            + "<!ENTITY aacute \"&#225;\">\n"
            + "<!ENTITY acirc \"&#226;\">\n"
            + "<!ENTITY atilde \"&#227;\">\n"
            + "<!ENTITY auml \"&#228;\">\n"
            + "<!ENTITY aring \"&#229;\">\n"
            + "<!ENTITY aelig \"&#230;\">\n"
            + "<!ENTITY ccedil \"&#231;\">\n"
            + "<!ENTITY egrave \"&#232;\">\n"
            + "<!ENTITY eacute \"&#233;\">\n"
            + "<!ENTITY ecirc \"&#234;\">\n"
            + "<!ENTITY euml \"&#235;\">\n"
            + "<!ENTITY igrave \"&#236;\">\n"
            + "<!ENTITY iacute \"&#237;\">\n"
            + "<!ENTITY icirc \"&#238;\">\n"
            + "<!ENTITY iuml \"&#239;\">\n"
            + "<!ENTITY eth \"&#240;\">\n"
            + "<!ENTITY ntilde \"&#241;\">\n"
            + "<!ENTITY ograve \"&#242;\">\n"
            + "<!ENTITY oacute \"&#243;\">\n"
            + "<!ENTITY ocirc \"&#244;\">\n"
            + "<!ENTITY otilde \"&#245;\">\n"
            + "<!ENTITY ouml \"&#246;\">\n"
            + "<!ENTITY divide \"&#247;\">\n"
            + "<!ENTITY oslash \"&#248;\">\n"
            + "<!ENTITY ugrave \"&#249;\">\n"
            + "<!ENTITY uacute \"&#250;\">\n"
            + "<!ENTITY ucirc \"&#251;\">\n"
            + "<!ENTITY uuml \"&#252;\">\n"
            + "<!ENTITY yacute \"&#253;\">\n"
            + "<!ENTITY thorn \"&#254;\">\n"
            + "<!ENTITY yuml \"&#255;\">\n"
            + "<!ENTITY OElig \"&#338;\">\n"
            + "<!ENTITY oelig \"&#339;\">\n"
            + "<!ENTITY Scaron \"&#352;\">\n"
            + "<!ENTITY scaron \"&#353;\">\n"
            + "<!ENTITY Yuml \"&#376;\">\n"
            + "<!ENTITY fnof \"&#402;\">\n"
            + "<!ENTITY circ \"&#710;\">\n"
            + "<!ENTITY tilde \"&#732;\">\n"
            + "<!ENTITY Alpha \"&#913;\">\n"
            + "<!ENTITY Beta \"&#914;\">\n"
            + "<!ENTITY Gamma \"&#915;\">\n"
            + "<!ENTITY Delta \"&#916;\">\n"
            + "<!ENTITY Epsilon \"&#917;\">\n"
            + "<!ENTITY Zeta \"&#918;\">\n"
            + "<!ENTITY Eta \"&#919;\">\n"
            + "<!ENTITY Theta \"&#920;\">\n"
            + "<!ENTITY Iota \"&#921;\">\n"
            + "<!ENTITY Kappa \"&#922;\">\n"
            + "<!ENTITY Lambda \"&#923;\">\n"
            + "<!ENTITY Mu \"&#924;\">\n"
            + "<!ENTITY Nu \"&#925;\">\n"
            + "<!ENTITY Xi \"&#926;\">\n"
            + "<!ENTITY Omicron \"&#927;\">\n"
            + "<!ENTITY Pi \"&#928;\">\n"
            + "<!ENTITY Rho \"&#929;\">\n"
            + "<!ENTITY Sigma \"&#931;\">\n"
            + "<!ENTITY Tau \"&#932;\">\n"
            + "<!ENTITY Upsilon \"&#933;\">\n"
            + "<!ENTITY Phi \"&#934;\">\n"
            + "<!ENTITY Chi \"&#935;\">\n"
            + "<!ENTITY Psi \"&#936;\">\n"
            + "<!ENTITY Omega \"&#937;\">\n"
            + "<!ENTITY alpha \"&#945;\">\n"
            + "<!ENTITY beta \"&#946;\">\n"
            + "<!ENTITY gamma \"&#947;\">\n"
            + "<!ENTITY delta \"&#948;\">\n"
            + "<!ENTITY epsilon \"&#949;\">\n"
            + "<!ENTITY zeta \"&#950;\">\n"
            + "<!ENTITY eta \"&#951;\">\n"
            + "<!ENTITY theta \"&#952;\">\n"
            + "<!ENTITY iota \"&#953;\">\n"
            + "<!ENTITY kappa \"&#954;\">\n"
            + "<!ENTITY lambda \"&#955;\">\n"
            + "<!ENTITY mu \"&#956;\">\n"
            + "<!ENTITY nu \"&#957;\">\n"
            + "<!ENTITY xi \"&#958;\">\n"
            + "<!ENTITY omicron \"&#959;\">\n"
            + "<!ENTITY pi \"&#960;\">\n"
            + "<!ENTITY rho \"&#961;\">\n"
            + "<!ENTITY sigmaf \"&#962;\">\n"
            + "<!ENTITY sigma \"&#963;\">\n"
            + "<!ENTITY tau \"&#964;\">\n"
            + "<!ENTITY upsilon \"&#965;\">\n"
            + "<!ENTITY phi \"&#966;\">\n"
            + "<!ENTITY chi \"&#967;\">\n"
            + "<!ENTITY psi \"&#968;\">\n"
            + "<!ENTITY omega \"&#969;\">\n"
            + "<!ENTITY thetasym \"&#977;\">\n"
            + "<!ENTITY upsih \"&#978;\">\n"
            + "<!ENTITY piv \"&#982;\">\n"
            + "<!ENTITY ensp \"&#8194;\">\n"
            + "<!ENTITY emsp \"&#8195;\">\n"
            + "<!ENTITY thinsp \"&#8201;\">\n"
            + "<!ENTITY zwnj \"&#8204;\">\n"
            + "<!ENTITY zwj \"&#8205;\">\n"
            + "<!ENTITY lrm \"&#8206;\">\n"
            + "<!ENTITY rlm \"&#8207;\">\n"
            + "<!ENTITY ndash \"&#8211;\">\n"
            + "<!ENTITY mdash \"&#8212;\">\n"
            + "<!ENTITY lsquo \"&#8216;\">\n"
            + "<!ENTITY rsquo \"&#8217;\">\n"
            + "<!ENTITY sbquo \"&#8218;\">\n"
            + "<!ENTITY ldquo \"&#8220;\">\n"
            + "<!ENTITY rdquo \"&#8221;\">\n"
            + "<!ENTITY bdquo \"&#8222;\">\n"
            + "<!ENTITY dagger \"&#8224;\">\n"
            + "<!ENTITY Dagger \"&#8225;\">\n"
            + "<!ENTITY bull \"&#8226;\">\n"
            + "<!ENTITY hellip \"&#8230;\">\n"
            + "<!ENTITY permil \"&#8240;\">\n"
            + "<!ENTITY prime \"&#8242;\">\n"
            + "<!ENTITY Prime \"&#8243;\">\n"
            + "<!ENTITY lsaquo \"&#8249;\">\n"
            + "<!ENTITY rsaquo \"&#8250;\">\n"
            + "<!ENTITY oline \"&#8254;\">\n"
            + "<!ENTITY frasl \"&#8260;\">\n"
            + "<!ENTITY euro \"&#8364;\">\n"
            + "<!ENTITY image \"&#8465;\">\n"
            + "<!ENTITY weierp \"&#8472;\">\n"
            + "<!ENTITY real \"&#8476;\">\n"
            + "<!ENTITY trade \"&#8482;\">\n"
            + "<!ENTITY alefsym \"&#8501;\">\n"
            + "<!ENTITY larr \"&#8592;\">\n"
            + "<!ENTITY uarr \"&#8593;\">\n"
            + "<!ENTITY rarr \"&#8594;\">\n"
            + "<!ENTITY darr \"&#8595;\">\n"
            + "<!ENTITY harr \"&#8596;\">\n"
            + "<!ENTITY crarr \"&#8629;\">\n"
            + "<!ENTITY lArr \"&#8656;\">\n"
            + "<!ENTITY uArr \"&#8657;\">\n"
            + "<!ENTITY rArr \"&#8658;\">\n"
            + "<!ENTITY dArr \"&#8659;\">\n"
            + "<!ENTITY hArr \"&#8660;\">\n"
            + "<!ENTITY forall \"&#8704;\">\n"
            + "<!ENTITY part \"&#8706;\">\n"
            + "<!ENTITY exist \"&#8707;\">\n"
            + "<!ENTITY empty \"&#8709;\">\n"
            + "<!ENTITY nabla \"&#8711;\">\n"
            + "<!ENTITY isin \"&#8712;\">\n"
            + "<!ENTITY notin \"&#8713;\">\n"
            + "<!ENTITY ni \"&#8715;\">\n"
            + "<!ENTITY prod \"&#8719;\">\n"
            + "<!ENTITY sum \"&#8721;\">\n"
            + "<!ENTITY minus \"&#8722;\">\n"
            + "<!ENTITY lowast \"&#8727;\">\n"
            + "<!ENTITY radic \"&#8730;\">\n"
            + "<!ENTITY prop \"&#8733;\">\n"
            + "<!ENTITY infin \"&#8734;\">\n"
            + "<!ENTITY ang \"&#8736;\">\n"
            + "<!ENTITY and \"&#8743;\">\n"
            + "<!ENTITY or \"&#8744;\">\n"
            + "<!ENTITY cap \"&#8745;\">\n"
            + "<!ENTITY cup \"&#8746;\">\n"
            + "<!ENTITY int \"&#8747;\">\n"
            + "<!ENTITY there4 \"&#8756;\">\n"
            + "<!ENTITY sim \"&#8764;\">\n"
            + "<!ENTITY cong \"&#8773;\">\n"
            + "<!ENTITY asymp \"&#8776;\">\n"
            + "<!ENTITY ne \"&#8800;\">\n"
            + "<!ENTITY equiv \"&#8801;\">\n"
            + "<!ENTITY le \"&#8804;\">\n"
            + "<!ENTITY ge \"&#8805;\">\n"
            + "<!ENTITY sub \"&#8834;\">\n"
            + "<!ENTITY sup \"&#8835;\">\n"
            + "<!ENTITY nsub \"&#8836;\">\n"
            + "<!ENTITY sube \"&#8838;\">\n"
            + "<!ENTITY supe \"&#8839;\">\n"
            + "<!ENTITY oplus \"&#8853;\">\n"
            + "<!ENTITY otimes \"&#8855;\">\n"
            + "<!ENTITY perp \"&#8869;\">\n"
            + "<!ENTITY sdot \"&#8901;\">\n"
            + "<!ENTITY lceil \"&#8968;\">\n"
            + "<!ENTITY rceil \"&#8969;\">\n"
            + "<!ENTITY lfloor \"&#8970;\">\n"
            + "<!ENTITY rfloor \"&#8971;\">\n"
            + "<!ENTITY lang \"&#9001;\">\n"
            + "<!ENTITY rang \"&#9002;\">\n"
            + "<!ENTITY loz \"&#9674;\">\n"
            + "<!ENTITY spades \"&#9824;\">\n"
            + "<!ENTITY clubs \"&#9827;\">\n"
            + "<!ENTITY hearts \"&#9829;\">\n"
            + "<!ENTITY diams \"&#9830;\">\n"
            + "]>";

    /**
     * Passed unchanged to the platform reader's Parse on every parse; this class never interprets
     * it, and the no-argument constructor leaves it 0.
     */
    protected int mFlags;
    /**
     * Set only while StartParsing runs and null otherwise, which is how CancelParsing knows
     * whether there is a parse to stop.
     */
    protected ISaxReader mReader;
    /**
     * Null outside a parse, so events that reach this object then are dropped by the null check in
     * each Event method.
     */
    protected ISaxReaderDelegate mDelegate;
    /**
     * Set by CancelParsing and cleared at the start of every parse, so a cancel issued before
     * StartParsing does not carry over into the next parse.
     */
    protected boolean mCancelled;

    // The elements whose start tag was reported and whose end tag was not yet.
    private final ArrayDeque<otXmlElement> mOpenElements = new ArrayDeque<otXmlElement>();

    public otCoreSaxReader() {
        this(0);
    }

    /**
     * The flags are kept for every later parse made by this instance.
     */
    public otCoreSaxReader(int inFlags) {
        mFlags = inFlags;
    }

    // -------------------------------------------------------------------------
    // Parsing
    // -------------------------------------------------------------------------

    /**
     * Parses the stream, reporting to the delegate; returns when the stream is read or the parse
     * is cancelled. The platform reader comes from the core object graph (otJavaSaxReader when no
     * graph is installed).
     */
    public void StartParsing(RandomAccessStream inStream, ISaxReaderDelegate inDelegate) {
        // IoC.Graph() is read on each parse, so a graph installed after this object was created is
        // still used; with no graph a fresh otJavaSaxReader is built for this parse alone.
        CoreObjectGraph graph = IoC.Graph();
        mReader = graph != null ? graph.getSaxReader() : new otJavaSaxReader();
        mDelegate = inDelegate;
        mCancelled = false;
        // Clearing before as well as after the parse means the new parse starts with no open
        // elements, whatever an earlier call left behind.
        mOpenElements.clear();
        try {
            // The Event methods below are called from inside Parse; any exception it throws
            // reaches the caller, but only after the finally block has run.
            mReader.Parse(inStream, this, mFlags);
        } finally {
            // Dropping the stack, delegate and reader releases them once parsing ends, even on
            // failure; late events then become no-ops, and a late CancelParsing only sets the
            // flag.
            mOpenElements.clear();
            mDelegate = null;
            mReader = null;
        }
    }

    /**
     * Stops the parse; the reader reports no further events after the current one except the end
     * of the document.
     */
    public void CancelParsing() {
        // The flag is set even when no parse is running, but StartParsing clears it, so in that
        // case it has no effect.
        mCancelled = true;
        if (mReader != null) {
            // Forwarding to the reader is what stops the event stream; mReader is non-null only
            // while StartParsing is running.
            mReader.CancelParsing();
        }
    }

    // -------------------------------------------------------------------------
    // Events from the platform reader
    // -------------------------------------------------------------------------

    public void StartDocumentEvent() {
        // Each event is forwarded only when a delegate is set; outside a parse, or when
        // StartParsing was given a null delegate, events are dropped without notice.
        if (mDelegate != null) {
            mDelegate.DidStartDocument(this);
        }
    }

    /**
     * Per CancelParsing, the end of the document is still reported after a cancel, so the delegate
     * gets DidEndDocument on both finished and cancelled parses.
     */
    public void EndDocumentEvent() {
        if (mDelegate != null) {
            mDelegate.DidEndDocument(this);
        }
    }

    public void StartTagEvent(String inName, DefaultValueMap<String, String> inAttributes) {
        // The element carries the tag name and the attribute map as the reader supplied them. It
        // is pushed even when there is no delegate, so the later end tag still pops the matching
        // element.
        otXmlElement element = new otXmlElement(inName, inAttributes);
        mOpenElements.push(element);
        if (mDelegate != null) {
            mDelegate.DidStartTag(this, element);
        }
    }

    /**
     * Traced for <a><b/></a>: start a pushes a, start b pushes b on top of it, end b pops b, end a
     * pops a, so each DidEndTag gets the very object its DidStartTag got. inName is not compared
     * with the popped element's name and is used only when the stack is empty.
     */
    public void EndTagEvent(String inName) {
        // The reader reports well-formed XML, so the end tag closes the innermost open element.
        otXmlElement element = mOpenElements.isEmpty() ? new otXmlElement(inName) : mOpenElements.pop();
        // An end tag with nothing open, which pop would reject with NoSuchElementException, gets a
        // new element that holds only the name, so element is never null here.
        if (mDelegate != null) {
            mDelegate.DidEndTag(this, element);
        }
    }

    /**
     * Character data is passed on unchanged; adjacent text events are neither joined nor trimmed
     * here.
     */
    public void TextEvent(String inText) {
        if (mDelegate != null) {
            mDelegate.DidFindText(this, inText);
        }
    }

    /**
     * CDATA content goes to DidFindCData and not to DidFindText, so the delegate sees which kind
     * of content it is getting.
     */
    public void CDataEvent(String inText) {
        if (mDelegate != null) {
            mDelegate.DidFindCData(this, inText);
        }
    }

    /**
     * The comment text reaches the delegate as a plain string; no otXmlComment node is built here.
     */
    public void CommentEvent(String inComment) {
        if (mDelegate != null) {
            mDelegate.DidFindComment(this, inComment);
        }
    }

    /**
     * Unlike the other delegate calls, ParserError receives only the message and not this reader;
     * nothing here cancels the parse or clears the open elements.
     */
    public void ParserErrorEvent(String inError) {
        if (mDelegate != null) {
            mDelegate.ParserError(inError);
        }
    }
}
