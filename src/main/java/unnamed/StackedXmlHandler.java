/*
 * Forwards parser events to a MarkupHandler while mirroring open elements on a stack, so it can
 * stop the parse once the outermost element it saw has closed and can emit end events for anything
 * still open. Event names map one to one: CDATA goes to onRawText, onEnd to onBlockStart, comments
 * to onPendingText and onEndTag to onBlockEnd.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class StackedXmlHandler extends ComparableObject implements XmlWalkHandler
{
    protected MarkupHandler target;
    protected LinkedStack<otXmlElement> elementStack;

    public StackedXmlHandler(MarkupHandler target) {
        this.target = target;
        this.elementStack = new LinkedStack<otXmlElement>(otXmlElement.class);
    }

    @Override
    public final void reset() {
    }

    /**
     * Sends an end event for every still-open element, innermost first, leaving the stack empty.
     */
    @Override
    public final void closeAll(ParserCancellable cancel) {
        while (this.elementStack.count > 0) {
            otXmlElement elem = this.elementStack.pop();
            this.target.onElementEnd(cancel, elem);
        }
    }

    @Override
    public final void onElementStart(ParserCancellable cancel, otXmlElement elem) {
        this.elementStack.push(elem);
        this.target.onElementStart(cancel, elem);
    }

    /**
     * An end arriving with an empty stack is ignored. The end event goes out before the pop, and
     * the parse is cancelled as soon as the element that was pushed first has closed.
     */
    @Override
    public final void onElementEnd(ParserCancellable cancel, otXmlElement elem) {
        if (this.elementStack.count > 0) {
            this.target.onElementEnd(cancel, elem);
            this.elementStack.pop();
            // Stop once the outermost element has been closed
            if (this.elementStack.count == 0) {
                cancel.cancel();
            }
        }
    }

    @Override
    public final void onText(ParserCancellable cancel, String text) {
        this.target.onText(cancel, text);
    }

    @Override
    public final void onCdata(ParserCancellable cancel, String data) {
        this.target.onRawText(cancel, data);
    }

    @Override
    public final void onEnd(ParserCancellable cancel) {
        this.target.onBlockStart(cancel);
    }

    @Override
    public final void onComment(ParserCancellable cancel, String text) {
        this.target.onPendingText(cancel, text);
    }

    @Override
    public final void onEndTag(ParserCancellable cancel) {
        this.target.onBlockEnd(cancel);
    }
}
