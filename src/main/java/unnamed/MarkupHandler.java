package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Receives the markup of a passage from the walkers (StackedXmlHandler, WordRangeWalker,
 * VerseRangeWalker, SectionRangeHandler): element starts and ends, words (onBlockStart, word text
 * through onPendingText, onBlockEnd), whitespace through onText and punctuation through onRawText.
 */
public interface MarkupHandler
{
    void onElementStart(ParserCancellable state, otXmlElement e);

    void onElementEnd(ParserCancellable state, otXmlElement e);

    /** A word begins. */
    void onBlockStart(ParserCancellable state);

    /** Text of the current word. */
    void onPendingText(ParserCancellable state, String text);

    /** The current word ends. */
    void onBlockEnd(ParserCancellable state);

    /** Whitespace between words. */
    void onText(ParserCancellable state, String text);

    /** Punctuation between words. */
    void onRawText(ParserCancellable state, String text);
}
