package unnamed;

/**
 * One message from the messaging service, as shown in the message list and the detail view.
 * markRead reports the read level back to the service.
 */
public interface MessageItem extends Listener {
    String getId();

    String getTitle();

    String getUrl();

    DateValue getDisplayDate();

    String getVideoUrl();

    String getImageUrl();

    boolean isRead();

    void markRead(int level);

    String getText();

    String getHtmlText();

    JsonValue getAttribute(String name);
}
