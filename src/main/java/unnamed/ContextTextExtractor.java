package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * The text around one word of a book: up to contextSize words of the word's block, centred on the
 * word, with the whitespace and punctuation between them, and the number of verses it touches.
 */
public final class ContextTextExtractor extends ComparableObject implements MarkupHandler
{
    /** Longest text getText gives. */
    private static final int MAX_TEXT_LENGTH = 126;

    private final int contextSize;
    private final MutableString text = new MutableString();
    private int wordCount;
    private int verseCount = 1;

    private ContextTextExtractor(int contextSize)
    {
        this.contextSize = contextSize;
    }

    /**
     * Reads the context of location from the book with the given product id. A missing book,
     * block or location gives an empty context.
     */
    public static ContextTextExtractor createContext(long productId, otEPubWordLocation location, int contextSize)
    {
        ContextTextExtractor extractor = new ContextTextExtractor(contextSize);
        if (location == null || contextSize <= 0)
            return extractor;
        Book book = otLibrary.getInstance().getEpubByProductId(productId);
        if (book == null)
            return extractor;
        long blockId = location.getBlockId();
        long first = Math.max(0L, location.wordIndex - contextSize / 2);
        otEPubWordLocation start = otEPubWordLocation.create(productId, blockId, first);
        otEPubWordLocation end = otEPubWordLocation.create(productId, blockId, first + contextSize);
        new SectionRangeHandler(start, end).parseChapter(DocumentParserBase.create(book), extractor);
        return extractor;
    }

    /** The context text, trimmed and cut at a word boundary to stay under 127 characters. */
    public final OTString getText()
    {
        String s = this.text.buffer.toString().trim();
        if (s.length() > MAX_TEXT_LENGTH) {
            int cut = s.lastIndexOf(' ', MAX_TEXT_LENGTH);
            s = (cut > 0 ? s.substring(0, cut) : s.substring(0, MAX_TEXT_LENGTH)).trim();
        }
        return new OTString(s);
    }

    /** The verses the context touches: 1, plus one for every verse that starts inside it. */
    public final int getVerseCount()
    {
        return this.verseCount;
    }

    @Override
    public final void onElementStart(ParserCancellable state, otXmlElement e)
    {
        if (this.wordCount > 0 && this.wordCount < this.contextSize && e.GetAttr("data-verse") != null)
            this.verseCount++;
    }

    @Override
    public final void onElementEnd(ParserCancellable state, otXmlElement e)
    {
    }

    @Override
    public final void onBlockStart(ParserCancellable state)
    {
        if (this.wordCount >= this.contextSize)
            state.cancel();
    }

    @Override
    public final void onPendingText(ParserCancellable state, String text)
    {
        if (this.wordCount < this.contextSize && text != null)
            this.text.appendString(text);
    }

    @Override
    public final void onBlockEnd(ParserCancellable state)
    {
        this.wordCount++;
    }

    @Override
    public final void onText(ParserCancellable state, String text)
    {
        if (this.wordCount > 0 && this.wordCount < this.contextSize && text != null)
            this.text.appendString(text);
    }

    @Override
    public final void onRawText(ParserCancellable state, String text)
    {
        if (this.wordCount > 0 && this.wordCount < this.contextSize && text != null)
            this.text.appendString(text);
    }
}
