package unnamed;

import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * Base class for EPUB document parsers that fire XmlWalkHandler events.
 */
public abstract class DocumentParserBase extends ComparableObject
        implements ISaxReaderDelegate, ParserCancellable {

    /** The parser, non-null only during active parsing. */
    protected otCoreSaxReader reader = null;

    /** The XML walk handler receiving parsed element events, non-null only during active parsing. */
    protected XmlWalkHandler handler = null;

    /** The chapter identifier this document handler is parsing content for. */
    protected long chapterId;

    /** Base URL for resolving relative URLs in the current document, non-null only during active parsing. */
    protected OTString baseUrl;

    /**
     * Set only by cancel(). Nothing in this class clears it.
     */
    protected boolean cancelled;

    /**
     * Factory: returns the appropriate DocumentParserBase subclass for the given book.
     */
    public static DocumentParserBase create(Book book) {

        long chapterId = book.getBookId();

        // hasDictionary alone decides which parser class is returned.
        if (book.hasDictionary()) {
            return new DrmTextParser(chapterId, book);
        } else {
            return new WordBreakingHandler(chapterId);
        }
    }

    public DocumentParserBase(long chapterId) {
        this.chapterId = chapterId;
        this.baseUrl = null;
        cancelled = false;
    }

    public final long getChapterId() {
        return chapterId;
    }

    /**
     * Resolve a possibly-relative URL against the current base URL.
     */
    public final String resolveUrl(String src) {
        OTString sResult = OTString.fromString(src);

        // Leave absolute URLs and external URLs untouched
        if (baseUrl != null && sResult.value.length() != 0 && !sResult.startsWithIgnoreCase("/", false)
                && !sResult.startsWithIgnoreCase("http://", false)
                && !sResult.startsWithIgnoreCase("https://", false)
                && !sResult.startsWithIgnoreCase("ot://", false)) {
            // A fragment is appended to the full base, so "text/ch1.xhtml" with "#n1" gives
            // "text/ch1.xhtml#n1".
            if (sResult.startsWithIgnoreCase("#", false)) {
                sResult = OTString
                        .format("%1$s%2$s", baseUrl.value, sResult.value);
            } else {
                // Count and strip leading "../" segments
                int levelsUp = 0;
                int pos = 0;
                // Counts consecutive leading "../" segments. For "../../img/a.png", levelsUp is 2
                // and pos is 6.
                while (sResult.indexOfFrom(pos, "../") == pos) {
                    ++levelsUp;
                    pos += 3;
                }

                // Walk backwards in the base URL to find the "/" at the appropriate level.
                int baseIdx = baseUrl.value.length();
                // The loop runs levelsUp + 1 times, each time moving to an earlier "/". For base
                // "OEBPS/text/ch1.xhtml" and "../img/a.png", it stops at index 5, giving
                // "OEBPS/img/a.png".
                do {
                    --baseIdx;
                    baseIdx = StringUtil.lastIndexOf(baseUrl.value, "/", OTString.min(baseIdx,baseUrl.value.length()), false);
                    // With no "/" left the prefix is empty, so base "ch1.xhtml" and "a.png" give
                    // "/a.png".
                    if (baseIdx < 0) {
                        baseIdx = 0;
                        break;
                    }
                } while (levelsUp-- > 0);

                String sPrefix = sResult.substring2(pos, sResult.value.length()).value;
                sResult = OTString
                        .format("%1$s/%2$s", baseUrl.substring2(0, baseIdx).value, sPrefix);
            }
        }

        return sResult.value;
    }

    /** Parse the given body. */
    public final void parse(
            RandomAccessStream body,
            XmlWalkHandler handler,
            LinkedStack<otXmlElement> domStack,
            String baseUrl) {

        // Clean up.
        this.handler = null;

        // Set the handler and the base URL.
        this.handler = handler;
        this.baseUrl = null;
        this.baseUrl = new OTString(baseUrl);

        // Create the DTD preamble for the input stream.
        String[] docDefParts = {"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                otCoreSaxReader.XHtmlEntityDTD};
        MutableString docDef = MutableString.of(OTString.joinStrings("\n", docDefParts));

        // Re-open the enclosing elements from the DOM stack.
        if (domStack != null) {
            // The enclosing elements are written as start tags after the DTD, from the last array
            // entry to the first. No end tags are added, so the body is read as if inside them.
            TypedArray2<otXmlElement> elements = domStack.toArray();
            int domElemCnt = (elements != null ? elements.Length() : 0);
            for (int domElemIdx = domElemCnt - 1; domElemIdx >= 0; --domElemIdx) {
                otXmlElement dom = elements.GetAt(domElemIdx);
                dom.AppendStartTagString(docDef);
            }
        }

        // Merge the body with the DTD preamble.
        PrependedInputStream stream = new PrependedInputStream(body, docDef.buffer.toString());
        try {
            // Parse the combined XHTML.
            reader = null;
            reader = new otCoreSaxReader();
            // reader is set only for the length of this call, which is the only time cancel() is
            // valid.
            reader.StartParsing(stream, this);
            reader = null;

            // Clean up.
            this.baseUrl = null;
            this.handler = null;
        } finally {
            stream.Dispose();
        }
    }

    // -------------------------------------------------------------------------
    //  ParserCancellable
    // -------------------------------------------------------------------------

    /**
     * Stops the underlying SAX2 parser and marks this parser as cancelled.
     * Does not notify the current handler.
     */
    @Override
    public final void cancel() {
        // reader is null outside parse.
        otCoreSaxReader r = reader;
        if (r != null) {
            r.CancelParsing();
        }
        this.cancelled = true;
    }

    // -------------------------------------------------------------------------
    //  ISaxReaderDelegate
    // -------------------------------------------------------------------------

    @Override
    public void DidStartDocument(otCoreSaxReader saxReader) {
        handler.reset();
    }

    @Override
    public void DidEndDocument(otCoreSaxReader saxReader) {
        handler.closeAll(this);
    }

    @Override
    public void DidFindCData(otCoreSaxReader saxReader, String text) {
        // not used
    }

    @Override
    public void DidFindComment(otCoreSaxReader saxReader, String text) {
        // not used
    }

    @Override
    public void ParserError(String error) {
        // Not used.
    }

}
