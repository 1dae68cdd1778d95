package unnamed;

/**
 * Display fields for an item: name, subtitle and image URL.
 */
public interface ItemInfo extends Listener
{
    String getName();
    String getSubtitle();
    String getImageUrl();
}
