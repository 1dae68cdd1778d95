package unnamed;

import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * SAX2 pipeline for extracting elements from an XHTML string.
 * Wraps otCoreSaxReader to pass each XML event to an XmlWalkHandler.
 * Prepends an XML declaration and the XHTML entity DTD to the input.
 * <p>
 * Not thread-safe; not reentrant.
 * Do not nest calls on the same instance.
 */
public final class XHtmlStringParser extends ComparableObject implements ISaxReaderDelegate, ParserCancellable {

    /** The SAX2 parser, non-null only while parsing is active. */
    protected otCoreSaxReader parser = null;

    /** The XmlWalkHandler, non-null only while parsing is active. */
    protected XmlWalkHandler handler = null;

    /**
     * Execute the SAX2 parse pipeline.
     * The handler must not be null.
     */
    public final void parse(String xmlHtml, XmlWalkHandler handler) {
        this.handler = handler;

        // Create the DTD preamble for the input stream.
        String[] docDefParts = {"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
                otCoreSaxReader.XHtmlEntityDTD};
        // The DTD is read before the input so the reader has the entity declarations when it meets
        // entity references in the string.
        MutableString docDef = MutableString.of(OTString.joinStrings("\n", docDefParts));

        // Create a wrapper stream that prepends the DTD preamble.
        ByteArrayReadStream baris = new ByteArrayReadStream(xmlHtml);
        try {
            PrependedInputStream stream = new PrependedInputStream(baris, docDef.buffer.toString());
            try {
                parser = new otCoreSaxReader();
                parser.StartParsing(stream, this);
                // parser is non-null only during StartParsing, so cancel may only be called from
                // handler callbacks.
                parser = null;

                // Clean up.
                this.handler = null;
            } finally {
                stream.Dispose();
            }
        } finally {
            baris.Dispose();
        }
    }

    // -------------------------------------------------------------------------
    //  ParserCancellable
    // -------------------------------------------------------------------------

    @Override
    public final void cancel() {
        // Valid only while parse is running. parser is null before and after.
        parser.CancelParsing();
    }

    // -------------------------------------------------------------------------
    //  delegate
    // -------------------------------------------------------------------------

    @Override
    public final void DidStartDocument(otCoreSaxReader reader) {
        handler.reset();
    }

    @Override
    public final void DidEndDocument(otCoreSaxReader reader) {
        handler.closeAll(this);
    }

    @Override
    public final void DidStartTag(otCoreSaxReader reader, otXmlElement element) {
        handler.onElementStart(this, element);
    }

    @Override
    public final void DidEndTag(otCoreSaxReader reader, otXmlElement element) {
        handler.onElementEnd(this, element);
    }

    @Override
    public final void DidFindText(otCoreSaxReader reader, String text) {
        // Character data goes to onComment, the same callback WordBreakingHandler uses for text
        // inside a word.
        handler.onComment(this, text);
    }

    @Override
    public final void DidFindCData(otCoreSaxReader reader, String text) { /* no-op */ }

    @Override
    public final void DidFindComment(otCoreSaxReader reader, String text) { /* no-op */ }

    @Override
    public final void ParserError(String errorMessage) { /* no-op */ }

}
