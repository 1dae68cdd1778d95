package unnamed;

/**
 * Lets an XmlWalkHandler stop the parse that feeds it.
 */
public interface ParserCancellable extends Listener {

    /**
     * Called from within a handler callback while the parse is running.
     */
    public void cancel();
}
