package quabevio.melvovio.fragments.library.events;

/**
 * The store's books/audio filter changed; filterType is the new filter value.
 */
public class StoreAudioFilterChanged {

    public final int filterType;

    public StoreAudioFilterChanged(int filterType) {
        this.filterType = filterType;
    }
}
