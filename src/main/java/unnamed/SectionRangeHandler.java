package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Walks an EPUB XHTML body and passes on only the content between a start and an optional end location.
 */
public final class SectionRangeHandler extends ComparableObject implements XmlWalkHandler {

    /**
     * States only move forward, from before-start to copying to past-end. Only parseChapter sets
     * the state back to before-start.
     */
    private static final int STATE_BEFORE_START = 0;
    private static final int STATE_COPYING = 1;
    private static final int STATE_PAST_END = 2;

    /**
     * startRange is the product id used to look up the book, both here and again in closeAll when
     * moving to the next block.
     */
    protected long startRange;
    protected long startBookVerse;
    protected long startWordIndex;
    protected long endBookVerse;
    protected long endWordIndex;

    /**
     * Words ended since the last element with data-block_id. It is reset to 0 there and raised in
     * onEndTag, so it holds the index of the word about to start.
     */
    protected long wordOffset;
    protected int state;
    /**
     * Stays -1 until the first element that carries data-block_id.
     */
    protected long currentBlockId;

    /** Start tags buffered while before the start location. Replayed when the start is reached. */
    protected LinkedStack<otXmlElement> pendingStartTags;
    /** Elements opened while copying. Closed when the end location is reached or in closeAll. */
    protected LinkedStack<otXmlElement> pendingEndTags;

    /**
     * True between the body start and end tags. reset() clears it at every document start, so each
     * document in a multi-block run drops its head again.
     */
    private boolean inBody;

    /** Document parser, set only during parseChapter. */
    protected DocumentParserBase parseCallback;

    /** Output target, set only during parseChapter. */
    protected MarkupHandler contentSink;

    public SectionRangeHandler(otEPubWordLocation aRange, otEPubWordLocation anotherRange) {
        if (aRange == null) {
            throw new otArgumentNullException("start");
        }

        startRange = aRange.getId();
        startBookVerse = aRange.getBlockId();
        startWordIndex = aRange.wordIndex;

        // advanceState only looks for an end when endBookVerse > 0. So no end location, or an end
        // block id of 0, copies until the content runs out.
        endBookVerse = -1;
        endWordIndex = -1;
        if (anotherRange != null) {
            endBookVerse = anotherRange.getBlockId();
            endWordIndex = anotherRange.wordIndex;
        }

        state = STATE_BEFORE_START;
        currentBlockId = -1;
        pendingStartTags = new LinkedStack<>(otXmlElement.class);
        pendingEndTags = new LinkedStack<>(otXmlElement.class);
        inBody = false;

        parseCallback = null;

        contentSink = null;
    }

    // -------------------------------------------------------------------------
    //  Convenience
    // -------------------------------------------------------------------------

    /**
     * Parses from the start location with {@code parser}, passing the content in range to {@code target}.
     * Not reentrant.
     */
    public final void parseChapter(DocumentParserBase parser, MarkupHandler target) {
        state = STATE_BEFORE_START;
        parseCallback = parser;
        contentSink = target;

        otEPubWordLocation loc = otEPubWordLocation.create(startRange, startBookVerse, startWordIndex);
        loadLocation(loc);

        // Cleared only after parse returns. Any following blocks that closeAll loads run inside
        // this call, so the fields stay set for them too.
        parseCallback = null;
        contentSink = null;
    }

    // -------------------------------------------------------------------------
    //  loadLocation
    // -------------------------------------------------------------------------

    /**
     * Opens the book that contains {@code location}, seeks to the block at that location
     * and parses from there with {@code parseCallback}.
     * Builds a DOM stack from the block's dom_path so the parse starts inside the enclosing elements.
     * Does nothing if the book or the block cannot be found.
     */
    private void loadLocation(otEPubWordLocation location) {
        otLibrary library = otLibrary.getInstance();
        Book ePub = library.getEpubByProductId(location.getId());
        if (ePub == null) {
            return;
        }

        BlockRepository sp = ePub.getSidePart();
        Block startBlock = sp.getById(location.getBlockId());
        if (startBlock == null) {
            return;
        }

        ManifestItem path = startBlock.getManifestItem();
        RandomAccessStream s = ePub.openItem(path);
        if (s == null) {
            if (s != null) {
                s.Dispose();
            }
            return;
        }

        try {
            int filepos = (int) startBlock.getLocation().getOffset();
            s.Seek(filepos, 0);
            String baseUrl = ePub.getPackage().getEntryPath(path);

            // Reset stitching state for the new parse run
            currentBlockId = -1;
            // Each run starts with empty tag stacks. The enclosing elements come back as start
            // tags through the dom_path prefix that parse writes before the body.
            pendingStartTags.clear();
            pendingEndTags.clear();

            // The stream starts at the block's offset in the middle of a file. The dom_path
            // elements are opened first so the parser sees the block inside its real nesting.
            LinkedStack<otXmlElement> domStack = otXmlElement.BuildDOMStackFromString(startBlock.GetString("dom_path"));
            parseCallback.parse(s, this, domStack, baseUrl);
        } finally {
            if (s != null) {
                s.Dispose();
            }
        }
    }

    /**
     * Moves from before-start to copying once the start location is reached, and from copying
     * to past-end once the end location is reached, cancelling the parse.
     * Returns the resulting state.
     */
    private int advanceState(ParserCancellable cancellable) {
        switch (state) {
            case STATE_BEFORE_START:
                // Reached at the start block from the start word on, or anywhere in a later block.
                // With start block 12, word 3, copying begins at the fourth word of block 12 and
                // covers all of block 13.
                try {
                    // Transition to COPYING when we reach or exceed the start block/word
                    if (currentBlockId == startBookVerse && wordOffset >= startWordIndex
                            || currentBlockId > startBookVerse) {
                        state = STATE_COPYING;

                        // Replay buffered start tags from before the start location
                        TypedArray2<otXmlElement> arr = pendingStartTags.toArray();
                        // The buffered tags are replayed from the last array entry to the first,
                        // the same order parse uses for the DOM stack. handleStartElement sees the
                        // copying state by now, so each tag is pushed on pendingEndTags and sent
                        // to the sink.
                        if (arr != null) {
                            for (int i = arr.Length() - 1; i >= 0; i--) {
                                handleStartElement(cancellable, arr.GetAt(i));
                            }
                        }
                    }
                } catch (otException e) {
                    // ignored
                }
                break;

            case STATE_COPYING:
                try {
                    // Transition to PAST_END when we reach or exceed the end block/word
                    if (endBookVerse > 0) {
                        // The end word itself is not copied. With end block 20, word 5, words 0 to
                        // 4 of block 20 are copied and copying stops when the sixth word starts.
                        if (endBookVerse < currentBlockId
                                || endBookVerse == currentBlockId && endWordIndex <= wordOffset) {
                            // Close the elements still open in the range
                            otXmlElement element;
                            // handleEndElement pops while the state is copying, so this loop
                            // empties the stack. Elements that were not pushed are never closed
                            // here.
                            while ((element = pendingEndTags.peek()) != null) {
                                try {
                                    handleEndElement(cancellable, element);
                                } catch (otException e) {
                                    // ignored
                                }
                            }

                            // The state changes only after the closing loop, so the end tags above
                            // still reach the sink.
                            cancellable.cancel();
                            state = STATE_PAST_END;
                        }
                    }
                } catch (otException e) {
                    // ignored
                }
                break;

            case STATE_PAST_END:
                break;
        }

        return state;
    }

    @Override
    public final void reset() {
        inBody = false;
    }

    /**
     * Called at the end of a document. While copying towards an end location, parsing continues
     * with the block after the current one. Otherwise the elements still open in the range are
     * closed through {@code contentSink}.
     */
    @Override
    public final void closeAll(ParserCancellable cancellable) {
        // While copying towards an end, the next block is parsed from inside this callback. Call
        // depth grows by one parse per block crossed, and the open elements are not closed here.
        if (state == STATE_COPYING && endBookVerse > 0) {
            // Find next block to continue stitching
            Book ePub = otLibrary.getInstance().getEpubByProductId(startRange);
            Block nextLocation = null;
            Block currentBlock = ePub.getSidePart().getById(currentBlockId);
            // No current or next block ends the range quietly, without closing the open elements.
            if (currentBlock != null) {
                nextLocation = currentBlock.findNext();
            }
            if (nextLocation != null) {
                // Word 0 starts the next block at its beginning.
                otEPubWordLocation nextRange = otEPubWordLocation
                        .create(startRange, nextLocation.GetObjectId(), 0);
                loadLocation(nextRange);
            }
            return;
        }

        // Close the elements still open in the range
        otXmlElement element;
        while ((element = pendingEndTags.peek()) != null) {
            handleEndElement(cancellable, element);
        }
    }

    // -------------------------------------------------------------------------
    //  XmlWalkHandler callbacks
    // -------------------------------------------------------------------------

    @Override
    public final void onElementStart(ParserCancellable cancellable, otXmlElement element) {
        if (!inBody) {
            // Discard everything before <body>
            inBody = element.IsTagNamed("body");
        } else {
            // The block id is switched before handleStartElement, so the state check for this tag
            // already uses the new block with wordOffset 0.
            String blockIdStr = element.GetAttr("data-block_id");
            if (blockIdStr != null) {
                currentBlockId = StringUtil.parseLeadingLong(OTString.fromString(blockIdStr).value);
                wordOffset = 0;
            }

            handleStartElement(cancellable, element);
        }
    }

    private void handleStartElement(ParserCancellable cancellable, otXmlElement element) {
        // Image tags are kept off both stacks. handleEndElement skips the pop for them as well, so
        // pushes and pops stay paired.
        boolean isImage = element.IsTagNamed("img");

        // Every start tag can begin or end the range, because a new block id changes the position
        // before the tag is handled.
        switch (advanceState(cancellable)) {
            case STATE_BEFORE_START:
                // Buffer start tags (except <img>) until the start location is reached
                if (!isImage) {
                    pendingStartTags.push(element);
                }
                break;

            case STATE_COPYING:
                // Track nesting so open elements can be closed later
                if (!isImage) {
                    pendingEndTags.push(element);
                }
                contentSink.onElementStart(cancellable, element);
                break;

            case STATE_PAST_END:
                // Discard everything after end
                break;
        }
    }

    @Override
    public final void onElementEnd(ParserCancellable cancellable, otXmlElement element) {
        if (!inBody) {
            // Ignoring content before body start
            return;
        }

        // The body tag itself is never forwarded. Events after it are dropped until the next body
        // start.
        if (!element.IsTagNamed("body")) {
            handleEndElement(cancellable, element);
        } else {
            inBody = false;
        }
    }

    private void handleEndElement(ParserCancellable cancellable, otXmlElement element) {
        boolean isImage = element.IsTagNamed("img");

        switch (state) {
            case STATE_BEFORE_START:
                // Drop the buffered start tag of the element that ended before the start location
                if (!isImage) {
                    // This pops the start tag pushed for the same element, which only holds for
                    // well-nested input.
                    pendingStartTags.pop();
                }
                break;

            case STATE_COPYING:
                // Pass through end tags while copying
                if (!isImage) {
                    pendingEndTags.pop();
                }
                contentSink.onElementEnd(cancellable, element);
                break;

            case STATE_PAST_END:
                // Discard
                break;
        }
    }

    @Override
    public final void onText(ParserCancellable cancellable, String text) {
        // Text, CDATA and comments only read the state. Only element starts and word starts move
        // it.
        if (state == STATE_COPYING) {
            contentSink.onText(cancellable, text);
        }
    }

    @Override
    public final void onCdata(ParserCancellable cancellable, String text) {
        if (state == STATE_COPYING) {
            contentSink.onRawText(cancellable, text);
        }
    }

    /**
     * Called at the start of a word.
     */
    @Override
    public final void onEnd(ParserCancellable cancellable) {
        // A word start can trigger the move into or out of copying, including the cancel at the
        // end location.
        if (advanceState(cancellable) == STATE_COPYING) {
            contentSink.onBlockStart(cancellable);
        }
    }

    @Override
    public final void onComment(ParserCancellable cancellable, String text) {
        if (state == STATE_COPYING) {
            contentSink.onPendingText(cancellable, text);
        }
    }

    /**
     * Called at the end of a word.
     */
    @Override
    public final void onEndTag(ParserCancellable cancellable) {
        // Raised in every state, so words before the start location count towards the start word
        // index.
        ++wordOffset;

        if (state == STATE_COPYING) {
            contentSink.onBlockEnd(cancellable);
        }
    }

}
