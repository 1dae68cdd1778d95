package unnamed;

import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * Feeds SAX2 text into QueryParser2 word breaking and emits XmlWalkHandler events,
 * deferring tags that occur inside a word until the next word boundary.
 */
public final class WordBreakingHandler extends DocumentParserBase implements WordBreakListener {

    /** Word breaker that tokenizes character data into words. */
    protected QueryParser2 wordBreaker = null;

    protected MutableString wordBuffer = new MutableString();
    /**
     * True between a word start and a word end callback. While it is true, tags are deferred
     * rather than passed on.
     */
    protected boolean inWord;
    /**
     * Tags found while inside a word, or after such a tag, replayed at the next word boundary
     * or block element.
     */
    protected SortableList<TaggedElement> pendingElements = new SortableList<>();

    public WordBreakingHandler(long chapterId) {
        super(chapterId);
    }

    // -------------------------------------------------------------------------
    //  ISaxReaderDelegate
    // -------------------------------------------------------------------------

    @Override
    public final void DidStartDocument(otCoreSaxReader reader) {
        // Each document gets a new breaker with a word already begun. The endWord in
        // DidEndDocument pairs with it.
        wordBreaker = new QueryParser2();
        wordBreaker.setListener(this);
        wordBreaker.beginWord();
        inWord = false;

        super.DidStartDocument(reader);
    }

    @Override
    public final void DidEndDocument(otCoreSaxReader reader) {
        // Ending the word before super.DidEndDocument lets the last word's callbacks reach the
        // handler before closeAll.
        wordBreaker.endWord();
        wordBreaker = null;

        super.DidEndDocument(reader);
    }

    @Override
    public final void DidStartTag(otCoreSaxReader reader, otXmlElement element) {

        startElement(this, element, false);
    }

    private void startElement(WordBreakingHandler callback, otXmlElement element, boolean dequeuing){
        // Word-breaking state is only managed for elements that are not being replayed.
        if(!dequeuing) {
            // The word ends before the tag and a new word begins after it, so text on either side
            // is never joined into one word.
            if (otPubBuilder.IsWordBreakElement(element)) {
                wordBreaker.endWord();
            }

            // Deferred tags are replayed before a block element's own start tag is handled or
            // queued.
            if (otPubBuilder.IsBlockElement(element)) {
                this.flushPendingElements();
            }
        }

        // Once one tag is deferred, every later tag is queued too, so the order of the tags is
        // kept.
        if(!dequeuing) {
            if (otPubBuilder.IsWordBreakElement(element)) {
                wordBreaker.beginWord();
            }

            // defer the tag when inWord or when there are pending elements already
            if (inWord || pendingElements.size() > 0) {
                // enqueue the tag
                pendingElements.add(TaggedElement.startTag(element));
                return;
            }
        }

        // Replayed tags skip the word and queue handling and go straight to the handler.
        handler.onElementStart(callback, element);
    }

    @Override
    public final void DidEndTag(otCoreSaxReader reader, otXmlElement element) {

        endElement(this, element, false);
    }

    /**
     * End tags follow the same deferral rule. A replayed end tag with data-verse does not break
     * the word, because the verse check runs only when the tag is not being replayed.
     */
    private void endElement(WordBreakingHandler callback, otXmlElement element, boolean dequeuing) {
        // defer the tag when inWord or when there are pending elements already
        if (!dequeuing && (inWord || pendingElements.size() > 0)) {
            // enqueue the tag
            pendingElements.add(TaggedElement.endTag(element));
            return;
        }

        if(!dequeuing) {
            // End the word at verse markers so text on either side is not joined
            if (element.GetAttr("data-verse") != null) {
                wordBreaker.endWord();
                wordBreaker.beginWord();
            }
        }

        handler.onElementEnd(callback, element);
    }

    @Override
    public final void DidFindText(otCoreSaxReader reader, String text) {
        OTString otText = new OTString(text);
        // The listener methods below run during this call and may replay tags deferred earlier.
        wordBreaker.addText(otText); // fires the word-breaking callbacks
    }

    private void flushPendingElements() {
        // Replay the tags deferred during word breaking
        int size = pendingElements.size();
        // Replay calls pass dequeuing=true, which never adds to the list, so the size taken here
        // stays valid until clear.
        for (int i = 0; i < size; i++) {
            TaggedElement te = pendingElements.getAt(i);
            otXmlElement element = te.element;

            switch (te.tag) {
                case TaggedElement.TAG_START:

                    startElement(this, element, true);

                    break;
                case TaggedElement.TAG_END:

                    endElement(this, element, true);

                    break;
            }
        }

        pendingElements.clear();
    }

    // -------------------------------------------------------------------------
    //  QueryParser2.WordBreakListener delegate
    // -------------------------------------------------------------------------

    @Override
    public final void DidStartWordAtOffsetInString(QueryParser2 wordBreaker, int offset, OTString string,
                                                   AttributeMap opcodeValues) {
        if(offset >= 0) { // replay deferred tags before the token
            this.flushPendingElements();
        }

        // cancelled is set when the handler calls cancel from inside one of these events, for
        // example at the end location. The breaker keeps delivering tokens, so every callback
        // checks the flag.
        if(cancelled) {
            // don't emit further calls to the handler
            return;
        }

        handler.onEnd(this);

        this.inWord = true;
    }

    @Override
    public final boolean DidFindTextInWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString,
                                                           AttributeMap opcodeValues) {
        if(offset >= 0) { // replay deferred tags before the token
            this.flushPendingElements();
        }

        if(cancelled) {
            // don't emit further calls to the handler
            return false;
        }

        handler.onComment(this, string.value);

        return true;
    }

    @Override
    public final void DidEndWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString,
                                                 SortableList<AttributeMap> wordOffsets) {
        if(offset >= 0) { // replay deferred tags before the token
            this.flushPendingElements();
        }

        if(cancelled) {
            // don't emit further calls to the handler
            return;
        }

        handler.onEndTag(this);

        this.inWord = false;
    }

    @Override
    public final void DidFindWhitespaceAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString,
                                                        AttributeMap opcodeValues) {
        if(offset >= 0) { // replay deferred tags before the token
            this.flushPendingElements();
        }

        if(cancelled) {
            // don't emit further calls to the handler
            return;
        }

        // Whitespace goes to onText and punctuation goes to onCdata.
        handler.onText(this, string.value);
    }

    @Override
    public final void DidFindPunctuationAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString,
                                                         AttributeMap opcodeValues) {
        if(offset >= 0) { // replay deferred tags before the token
            this.flushPendingElements();
        }

        if(cancelled) {
            // don't emit further calls to the handler
            return;
        }

        handler.onCdata(this, string.value);
    }

    @Override
    public final String TextForDecryptWordId(QueryParser2 wordBreaker, int wordId, OTString resourceString,
                                             AttributeMap opcodeValues) {
        // no decoding
        return null;
    }
}
