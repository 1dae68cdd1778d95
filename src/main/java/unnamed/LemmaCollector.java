/*
 * Collects the lemmas for a book range. SectionRangeHandler walks the chapter markup and calls
 * this handler's callbacks. Pending text between a block start and block end builds up in word,
 * and each non-empty block becomes one entry in words. collectLemmas then looks up each entry in
 * LemmaMapper and keeps the results in a LinkedHashSet, which drops duplicates but keeps
 * first-seen order. The element, onText and onRawText callbacks do nothing.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * The lemmas of the words in a range of a book, through LemmaMapper: each lemma once, in the order
 * the words come, separated by spaces.
 */
public final class LemmaCollector extends ComparableObject implements MarkupHandler
{
    protected otLocationRange range;
    protected MutableString word = new MutableString();
    protected TypedList<String> words = new TypedList<String>(String.class);

    public LemmaCollector(otLocationRange range)
    {
        this.range = range;
    }

    /** The lemmas, or null when the range cannot be read from its book. */
    public final OTString collectLemmas()
    {
        Location start = this.range == null ? null : this.range.getStart();
        Location end = this.range == null ? null : this.range.getEnd();
        otEPubWordLocation startWord = start == null ? null : start.findWordLocation();
        if (startWord == null)
            return null;
        // A null end word is passed to SectionRangeHandler as it is.
        otEPubWordLocation endWord = end == null ? null : end.findWordLocation();
        Book book = otLibrary.getInstance().getEpubByProductId(startWord.getProductId());
        if (book == null)
            return null;

        // The list is reset so that a second call does not keep words from an earlier collection.
        this.words = new TypedList<String>(String.class);
        new SectionRangeHandler(startWord, endWord).parseChapter(DocumentParserBase.create(book), this);

        java.util.LinkedHashSet<String> lemmas = new java.util.LinkedHashSet<String>();
        LemmaMapper mapper = LemmaMapper.getInstance();
        for (int i = 0; i < this.words.Length(); i++) {
            TypedArray2<String> found = mapper.lookupLemmas(this.words.GetAt(i));
            for (int j = 0; found != null && j < found.Length(); j++)
                lemmas.add(found.GetAt(j));
        }
        // If two words both map to the same lemma, it appears only once. When no lemma is found,
        // the result is an empty string, not null.
        return new OTString(String.join(" ", lemmas));
    }

    @Override
    public final void onElementStart(ParserCancellable state, otXmlElement e) { }

    @Override
    public final void onElementEnd(ParserCancellable state, otXmlElement e) { }

    @Override
    public final void onBlockStart(ParserCancellable state)
    {
        // Text that arrives between one block's end and the next block's start is discarded here.
        this.word.clear();
    }

    @Override
    public final void onPendingText(ParserCancellable state, String text)
    {
        if (text != null)
            this.word.appendString(text);
    }

    @Override
    public final void onBlockEnd(ParserCancellable state)
    {
        // An empty block adds no entry, so empty strings are never looked up.
        if (this.word.buffer.length() > 0)
            this.words.Append(this.word.buffer.toString());
        this.word.clear();
    }

    @Override
    public final void onText(ParserCancellable state, String text) { }

    @Override
    public final void onRawText(ParserCancellable state, String text) { }
}
