package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * The plain text of a range of a book: its words with the whitespace and punctuation between them,
 * without markup. The range is read from the book whose product id the start location carries.
 */
public final class TextCollector extends ComparableObject implements MarkupHandler
{
    protected MutableString text = new MutableString();

    /** The text of the verses from start to end; empty when the book cannot be read. */
    public static String extractVerses(otVerseLocation start, otVerseLocation end)
    {
        TextCollector collector = new TextCollector();
        Book book = start == null ? null : otLibrary.getInstance().getEpubByProductId(start.getId());
        if (book != null)
            new VerseRangeWalker(start, end).walk(DocumentParserBase.create(book), collector);
        return collector.text.buffer.toString();
    }

    /** The text of the words from start to end; empty when the book cannot be read. */
    public static MutableString extractWords(otEPubWordLocation start, otEPubWordLocation end)
    {
        TextCollector collector = new TextCollector();
        Book book = start == null ? null : otLibrary.getInstance().getEpubByProductId(start.getId());
        if (book != null)
            new SectionRangeHandler(start, end).parseChapter(DocumentParserBase.create(book), collector);
        return collector.text;
    }

    @Override
    public final void onElementStart(ParserCancellable state, otXmlElement e) { }

    @Override
    public final void onElementEnd(ParserCancellable state, otXmlElement e) { }

    @Override
    public final void onBlockStart(ParserCancellable state) { }

    @Override
    public final void onPendingText(ParserCancellable state, String text)
    {
        if (text != null)
            this.text.appendString(text);
    }

    @Override
    public final void onBlockEnd(ParserCancellable state) { }

    @Override
    public final void onText(ParserCancellable state, String text)
    {
        if (text != null)
            this.text.appendString(text);
    }

    @Override
    public final void onRawText(ParserCancellable state, String text)
    {
        if (text != null)
            this.text.appendString(text);
    }
}
