/*
 * Receives a parser's element, text, CDATA, comment and block events, each with a
 * ParserCancellable that can stop the parse, plus reset and closeAll. The default methods route
 * DrmTextParser-style callbacks onto these events.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public interface XmlWalkHandler extends Listener {
    void reset();
    void closeAll(ParserCancellable cancel);
    void onElementStart(ParserCancellable cancel, otXmlElement element);
    void onText(ParserCancellable cancel, String text);
    void onEnd(ParserCancellable cancel);
    void onElementEnd(ParserCancellable cancel, otXmlElement element);
    void onCdata(ParserCancellable cancel, String data);
    void onEndTag(ParserCancellable cancel);
    void onComment(ParserCancellable cancel, String data);

    // The same events under the names DrmTextParser calls them by.
    default void onStartTag(ParserCancellable cancel, otXmlElement element) { onElementStart(cancel, element); }
    /**
     * Overloads onEndTag: the form taking an element ends that element, while the abstract form
     * without one is a separate event.
     */
    default void onEndTag(ParserCancellable cancel, otXmlElement element) { onElementEnd(cancel, element); }
    default void onSpaceText(ParserCancellable cancel, String text) { onText(cancel, text); }
    default void onPunctuationText(ParserCancellable cancel, String text) { onCdata(cancel, text); }
    /**
     * beforeWord, onWord and afterWord map to onEnd, onComment and onEndTag, so word text reaches
     * implementations through onComment.
     */
    default void beforeWord(ParserCancellable cancel) { onEnd(cancel); }
    default void onWord(ParserCancellable cancel, String word) { onComment(cancel, word); }
    default void afterWord(ParserCancellable cancel) { onEndTag(cancel); }
}
