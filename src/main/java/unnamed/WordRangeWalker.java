/*
 * Streams the markup of a run of blocks, picked by their data-block_id numbers, to a MarkupHandler
 * while acting as the XmlWalkHandler for a DocumentParserBase. walk opens the item holding the
 * start block, seeks to it and parses from there; events inside body are forwarded only while
 * state is 1. The range opens at the first element whose block id is at least startWord and closes
 * at the first element past endWord, or past startWord when no end was given. closeAll chains into
 * the next block while the end lies ahead.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class WordRangeWalker extends ComparableObject implements XmlWalkHandler
{
    protected long bookId;
    protected long startWord;
    /**
     * -1 when no end was given; then only elements of the start block itself are forwarded.
     */
    protected long endWord;
    // 0 = before the range, 1 = inside the range, 3 = past the range
    protected int state;
    /**
     * Latest data-block_id number seen, reset to -1 at the start of each block; elements without
     * the attribute inherit it.
     */
    protected long currentWord;
    private boolean inBody;
    protected DocumentParserBase renderer;
    protected MarkupHandler handler;

    public WordRangeWalker(long bookId, LongValue startWord, LongValue endWord){
        // The start id must be positive, otherwise otArgumentNullException is thrown.
        if (startWord == null || startWord.getValue() <= 0L) throw new otArgumentNullException("start");
        this.bookId = bookId;
        this.startWord = startWord.getValue();
        this.endWord = endWord != null ? endWord.getValue() : -1L;
        if (-1L == this.startWord) this.endWord = -1L;
        this.state = 0;
        this.currentWord = -1L;
        this.inBody = false;
        this.renderer = null;
        this.handler = null;
    }

    public final void walk(DocumentParserBase parser, MarkupHandler handler) {
        this.state = 0;
        this.renderer = parser;
        this.handler = handler;
        otEPubWordLocation loc = otEPubWordLocation.create(this.bookId, this.startWord, 0L);
        emitLocation(loc);
        this.renderer = null;
        this.handler = null;
    }

    /**
     * Returns without parsing if the book or block is missing or the item does not open; the
     * stream is disposed in finally.
     */
    private void emitLocation(otEPubWordLocation location) {
        otLibrary library = otLibrary.getInstance();
        Book book = library.getEpubByProductId(location.getProductId());
        if (book == null) return;
        Block block = book.getSidePart().getById(location.getBook());
        if (block == null) return;
        ManifestItem blockHandle = block.getManifestItem();
        RandomAccessStream stream = book.openItem(blockHandle);
        if (stream == null) {
            if(stream != null) stream.Dispose();
            return;
        }
        try {
            stream.Seek((int)block.getLocation().getOffset(), 0);
            String url = book.getPackage().getEntryPath(blockHandle);
            // Reset per block so the state checks use only ids from the block being parsed.
            this.currentWord = -1L;
            LinkedStack<otXmlElement> stack = otXmlElement.BuildDOMStackFromString(block.GetString("dom_path"));
            this.renderer.parse(stream, this, stack, url);
        } finally {
            if (stream != null) stream.Dispose();
        }
    }

    @Override
    public final void reset() {
        this.inBody = false;
    }

    @Override
    public final void closeAll(ParserCancellable cancel) {
        // Chains only inside the range with an end still ahead: with endWord 7 and a last seen id
        // of 5, the block after block 5 is parsed next; with no end, or once id 7 has been seen,
        // nothing more is parsed.
        if (this.state == 1) {
            if (this.endWord > 0L && this.endWord > this.currentWord) {
                // Continue with the block following the current one
                Block block = otLibrary.getInstance().getEpubByProductId(this.bookId).getSidePart().getById(this.currentWord).findNext();
                if(block != null) {
                    otEPubWordLocation loc = otEPubWordLocation.create(this.bookId, block.GetObjectId(), 0L);
                    emitLocation(loc);
                }
            }
        }
    }

    @Override
    public final void onElementStart(ParserCancellable cancel, otXmlElement elem) {
        if (!this.inBody) {
            this.inBody = elem.IsTagNamed("body");
            return;
        }
        String idStr = elem.GetAttr("data-block_id");
        if (idStr != null) {
            OTString str = OTString.fromString(idStr);
            this.currentWord = StringUtil.parseLeadingLong(str.value);
        }
        // Example with startWord 5 and endWord 7: id-4 elements are skipped, the first id-5
        // element opens the range and is forwarded, ids 6 and 7 follow, and the first id-8 element
        // cancels the parse without being forwarded. With no end, the first id-6 element stops it.
        if(this.state == 0){
            if(this.currentWord >= this.startWord){
                this.state = 1;
            }
        } else if(this.state == 1) {
            if(this.endWord >= 0L && this.currentWord > this.endWord || (this.endWord < 0L && this.currentWord > this.startWord)) {
                cancel.cancel();
                this.state = 3;
                return;
            }
        }
        if (this.state == 1) {
            this.handler.onElementStart(cancel, elem);
        }
    }

    @Override
    public final void onElementEnd(ParserCancellable cancel, otXmlElement elem) {
        // Ends outside body are dropped and the body end tag clears inBody; end events reach the
        // handler only in state 1.
        if (!this.inBody || elem.IsTagNamed("body")) {
            this.inBody = false;
            return;
        }
        if (this.state == 1) {
            this.handler.onElementEnd(cancel, elem);
        }
    }

    /**
     * Text, CDATA, block and comment events pass through only in state 1.
     */
    @Override
    public final void onText(ParserCancellable cancel, String text) {
        if (this.state == 1) {
            this.handler.onText(cancel, text);
        }
    }

    @Override
    public final void onCdata(ParserCancellable cancel, String data) {
        if (this.state == 1) {
            this.handler.onRawText(cancel, data);
        }
    }

    @Override
    public final void onEnd(ParserCancellable cancel) {
        if (this.state == 1) {
            this.handler.onBlockStart(cancel);
        }
    }

    @Override
    public final void onComment(ParserCancellable cancel, String text) {
        if (this.state == 1) {
            this.handler.onPendingText(cancel, text);
        }
    }

    @Override
    public final void onEndTag(ParserCancellable cancel) {
        if (this.state == 1) {
            this.handler.onBlockEnd(cancel);
        }
    }
}
