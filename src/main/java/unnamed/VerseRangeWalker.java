/*
 * Streams the markup between a start verse and an optional end verse to a MarkupHandler, acting as
 * the XmlWalkHandler for a DocumentParserBase. walk resolves the start verse to a word location,
 * opens that block's item in the book, seeks to the block and parses it; events inside body pass
 * through a state machine keyed on data-verse attributes. Before the start, open elements are
 * mirrored on bufferedElements so their starts can be replayed once the range begins; inside the
 * range, open elements are tracked on pendingElements so their ends can be sent when the walk
 * stops. When a block ends before the end verse, closeAll parses the next block.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class VerseRangeWalker extends ComparableObject implements XmlWalkHandler
{
    protected otVerseLocation startVerse;
    /**
     * Null means a single-verse walk: the constructor leaves it null when end is null or equal to
     * start, which sends state straight from 0 to 2.
     */
    protected otVerseLocation endVerse;
    // The verse whose elements are still forwarded in state 2.
    private otVerseLocation lastVerse;
    /**
     * Elements forwarded in states 1 and 2 and not yet closed, innermost on top; img elements are
     * never pushed.
     */
    protected LinkedStack<otXmlElement> pendingElements;
    /**
     * The chain of elements open before the start verse, kept in step by bufferElement and
     * replayElement while state is 0.
     */
    protected LinkedStack<otXmlElement> bufferedElements;
    // 0 = before the start verse, 1 = inside the range, 2 = inside the last verse, 3 = finished
    protected int state;
    /**
     * True between the body start tag and its end tag; elements outside body are neither tracked
     * nor forwarded.
     */
    protected boolean inBody;
    /**
     * Both renderer and handler are set only while walk runs and cleared after it returns.
     */
    protected DocumentParserBase renderer;
    protected MarkupHandler handler;
    /**
     * Leading number of the latest data-block_id attribute, -1 until one is seen; closeAll uses it
     * to find the next block.
     */
    protected long currentBlockId;

    public VerseRangeWalker(otVerseLocation start, otVerseLocation end){
        this.startVerse = start;
        this.endVerse = null;
        if (end != null && !end.IsEqual(start)) {
            this.endVerse = end;
        }
        this.pendingElements = new LinkedStack<otXmlElement>(otXmlElement.class);
        this.bufferedElements = new LinkedStack<otXmlElement>(otXmlElement.class);
        this.state = 0;
        this.inBody = false;
        this.renderer = null;
        this.handler = null;
        this.currentBlockId = -1L;
    }

    /**
     * Only state is reset here; the stacks are cleared per block in emitLocation. A null word
     * location means the handler receives no event at all.
     */
    public final void walk(DocumentParserBase parser, MarkupHandler handler) {
        this.state = 0;
        this.renderer = parser;
        this.handler = handler;
        otEPubWordLocation wordLoc = this.startVerse.findWordLocation();
        emitLocation(wordLoc);
        this.renderer = null;
        this.handler = null;
    }

    /**
     * Returns without parsing when the location, book or block cannot be found or the item does
     * not open. Otherwise the parse starts at the block's offset with the element stack rebuilt
     * from its dom_path, and the stream is disposed in finally.
     */
    private void emitLocation(otEPubWordLocation location) {
        if (location == null) return;
        otLibrary library = otLibrary.getInstance();
        Book book = library.getEpubByProductId(location.getProductId());
        if (book == null) return;
        Block block = book.getSidePart().getById(location.getBook());
        if (block == null) return;
        ManifestItem blockHandle = block.getManifestItem();
        RandomAccessStream stream = book.openItem(blockHandle);
        if (stream == null) {
            if (stream != null) stream.Dispose();
            return;
        }
        try {
            stream.Seek((int)block.getLocation().getOffset(), 0);
            String url = book.getPackage().getEntryPath(blockHandle);
            // Clearing both stacks here means each block, including one reached from closeAll,
            // starts with no tracked elements.
            this.bufferedElements.clear();
            this.pendingElements.clear();
            LinkedStack<otXmlElement> stack = otXmlElement.BuildDOMStackFromString(block.GetString("dom_path"));
            this.renderer.parse(stream, this, stack, url);
        } finally {
            if(stream != null) stream.Dispose();
        }
    }

    @Override
    public final void closeAll(ParserCancellable cancel) {
        // State 1 with an end verse means this block ended before the end verse appeared, so the
        // next block of the same product is parsed by a nested emitLocation call; state stays 1,
        // so that block's content is forwarded from its body onward. With no next block the walk
        // ends here.
        if (this.state == 1 && this.endVerse != null) {
            // The end verse was not reached yet: continue with the next block
            otLibrary library = otLibrary.getInstance();
            Book book = library.getEpubByProductId(this.startVerse.getProductId());
            Block startBlock = book.getSidePart().getById(this.currentBlockId);
            Block nextBlock = startBlock.findNext();
            if (nextBlock != null) {
                otEPubWordLocation nextWordLoc = otEPubWordLocation.create(this.startVerse.getProductId(), nextBlock.GetObjectId(), 0L);
                emitLocation(nextWordLoc);
            }
        } else {
            // Otherwise any elements still on pendingElements get end events, innermost first; it
            // holds no img, so each replayElement call pops and the loop ends.
            while (true) {
                otXmlElement replayElements = this.pendingElements.peek();
                if (replayElements == null) break;
                replayElement(cancel, replayElements);
            }
        }
    }

    @Override
    public final void onElementStart(ParserCancellable cancel, otXmlElement elem) {
        // The body start tag only sets inBody and is not forwarded; every tag before it is
        // ignored.
        if (!this.inBody) {
            this.inBody = elem.IsTagNamed("body");
            return;
        }
        String vs = elem.GetAttr("data-verse");
        if (vs != null) {
            otVerseLocation verse = otVerseLocation.parse(OTString.fromString(vs));
            // Example with start verse 16 and end verse 18: a verse-15 element keeps state 0, the
            // first verse-16 element moves it to 1, a verse-18 element moves it to 2, and the
            // first element of any other verse after that closes the range.
            switch (this.state) {
                case 0:
                    // CompareToObject at or below zero means the start verse is not after this
                    // verse, so the first verse at or beyond the start opens the range even if the
                    // exact start verse is absent.
                    if (this.startVerse == null || this.startVerse.CompareToObject(verse) <= 0L) {
                        this.state = this.endVerse != null ? 1 : 2;
                        this.lastVerse = verse;
                        // Replay the enclosing elements seen before the start verse
                        TypedArray2<otXmlElement> chunk;
                        // Running bufferElement in the new state pushes each ancestor onto
                        // pendingElements and sends its start event; the array is walked from its
                        // last index down to index 0.
                        if ((chunk=this.bufferedElements.toArray()) != null) {
                            for (int j = chunk.Length() - 1; j >= 0; j--) {
                                bufferElement(cancel, chunk.GetAt(j));
                            }
                        }
                    }
                    break;
                case 1:
                    // Only an exact match with the end verse moves on; a later verse without an
                    // equal one keeps the walk in state 1.
                    if (this.endVerse != null && this.endVerse.IsEqual(verse)) {
                        this.state = 2;
                        this.lastVerse = verse;
                    }
                    break;
                case 2:
                    // Further elements of the last verse itself are still forwarded.
                    if (this.lastVerse.IsEqual(verse)) break;
                    // Any other verse ends the walk: every forwarded element still open gets its
                    // end event, the parse is cancelled, and state 3 stops all further forwarding,
                    // including this element.
                    while (true) {
                        otXmlElement pending = this.pendingElements.peek();
                        if (pending == null) break;
                        replayElement(cancel, pending);
                    }
                    cancel.cancel();
                    this.state = 3;
                    break;
            }
        }
        // Read for every element in body, whether or not it has a verse attribute, so
        // currentBlockId follows the latest block marker.
        String idStr = elem.GetAttr("data-block_id");
        if(idStr != null) {
            OTString str = OTString.fromString(idStr);
            this.currentBlockId = StringUtil.parseLeadingLong(str.value);
        }
        // The element itself is handled in the state just computed, so the element that opens the
        // range is forwarded after its replayed ancestors.
        bufferElement(cancel, elem);
    }

    /**
     * In state 0 the element is only remembered; in states 1 and 2 it is tracked and its start
     * sent; in state 3 nothing happens. img elements are forwarded but not tracked, matching
     * replayElement, which does not pop for them.
     */
    private void bufferElement(ParserCancellable cancel, otXmlElement elem) {
        boolean isImage = elem.IsTagNamed("img");
        switch (this.state) {
            case 0:
                if(!isImage) {
                    this.bufferedElements.push(elem);
                }

                break;
            case 1:
            case 2:
                if(!isImage) {
                    this.pendingElements.push(elem);
                }
                this.handler.onElementStart(cancel, elem);
        }
    }

    @Override
    public final void onElementEnd(ParserCancellable cancel, otXmlElement elem) {
        // Ends outside body are dropped, and the body end tag clears inBody so a following body
        // starts fresh.
        if (!this.inBody || elem.IsTagNamed("body")) {
            this.inBody = false;
            return;
        }
        replayElement(cancel, elem);
    }

    /**
     * Mirror of bufferElement: state 0 pops the buffered ancestor, states 1 and 2 pop the pending
     * element and send its end event. The pop takes the top entry, so ends must arrive in reverse
     * order of their starts.
     */
    private void replayElement(ParserCancellable cancel, otXmlElement elem){
        boolean isImage = elem.IsTagNamed("img");
        switch (this.state) {
            case 0:
                if(!isImage) {
                    this.bufferedElements.pop();
                }
                break;
            case 1:
            case 2:
                if(!isImage) {
                    this.pendingElements.pop();
                }
                this.handler.onElementEnd(cancel, elem);
        }
    }

    /**
     * Text, CDATA, block and comment events reach the handler only in states 1 and 2, under the
     * same name mapping StackedXmlHandler uses.
     */
    @Override
    public final void onText(ParserCancellable cancel, String str) {
        switch (this.state) {
            case 1:
            case 2:
                this.handler.onText(cancel, str);
        }
    }

    @Override
    public final void onCdata(ParserCancellable cancel, String data) {
        switch (this.state) {
            case 1:
            case 2:
                this.handler.onRawText(cancel, data);
        }
    }

    @Override
    public final void onEnd(ParserCancellable cancel) {
        switch (this.state) {
            case 1:
            case 2:
                this.handler.onBlockStart(cancel);
        }
    }

    @Override
    public final void onComment(ParserCancellable cancel, String text) {
        switch (this.state) {
            case 1:
            case 2:
                this.handler.onPendingText(cancel, text);
        }
    }

    @Override
    public final void onEndTag(ParserCancellable cancel) {
        switch (this.state) {
            case 1:
            case 2:
                this.handler.onBlockEnd(cancel);
        }
    }

    /**
     * Only inBody is cleared; state, stacks and block id are kept, so a reset between blocks does
     * not end the range.
     */
    @Override
    public final void reset() {
        this.inBody = false;
    }
}
