/*
 * Immutable result holding the storage entries for the device and for the library, plus a total,
 * read through public final fields.
 */
package quabevio.melvovio.audio.data;

import java.util.List;

public class StorageManagerData {

    public final List<StorageViewItem> deviceItems;
    public final List<StorageViewItem> libraryItems;
    public final long total;

    public StorageManagerData(List<StorageViewItem> deviceItems, List<StorageViewItem> libraryItems, long total) {
        this.deviceItems = deviceItems;
        this.libraryItems = libraryItems;
        this.total = total;
    }
}
