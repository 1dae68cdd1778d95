package quabevio.melvovio.events;

/**
 * Event for when searchText text is updated
 */
public class AnnotationsFilterEvent {
    /**
     * Both fields are public and mutable; searchText is kept as given, null included.
     */
    public String searchText;
    public int windowId;

    public AnnotationsFilterEvent(String searchText, int windowId) {
        this.searchText = searchText;
        this.windowId = windowId;
    }
}
