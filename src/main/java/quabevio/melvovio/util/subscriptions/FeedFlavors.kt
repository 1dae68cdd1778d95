package quabevio.melvovio.util.subscriptions

import java.util.TreeMap

object FeedFlavors {
    /** The key => Value mapping of feed flavors to the parsed FeedFlavor object  */
    private val flavors = TreeMap<String, FeedFlavor>()
    /**
     * @return A collection of mapped FeedFlavors
     */
    val all: Collection<FeedFlavor>
        get() {
            // This is a live view of the map, in ascending key order.
            return flavors.values
        }

    /**
     * @param key
     * @return The flavor stored under the given key if found
     */
    operator fun get(key: String): FeedFlavor? {
        return flavors[key]
    }

    /**
     * @param flavor The FeedFlavor object to store
     */
    fun put(key: String, flavor: FeedFlavor) {
        // Replaces any flavor already stored under the same key.
        flavors[key] = flavor
    }
}
