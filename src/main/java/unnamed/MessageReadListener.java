package unnamed;

/**
 * Defines an object that can mark messages as read on the server.
 */
public interface MessageReadListener extends Listener {
    /**
     * Reports to the server that a message was read at a level.
     */
    public void markMessageRead(String messageId, int readLevel);
}
