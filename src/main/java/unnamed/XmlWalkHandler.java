package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * Receives parse events from DocumentParserBase.parse. A handler may call cancel.cancel() from any
 * event to stop parsing early.
 */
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
}
