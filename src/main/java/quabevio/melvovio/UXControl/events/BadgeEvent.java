package quabevio.melvovio.UXControl.events;

/**
 * Shows (visible) or hides the main menu badge; unread is the text it shows.
 */
public class BadgeEvent {

    public final boolean visible;
    public final String unread;

    public BadgeEvent(boolean visible, String unread) {
        this.visible = visible;
        this.unread = unread;
    }
}
