/*
 * Holds the ordered, mutable list of parsed rows for the store home.
 */
package quabevio.melvovio.store.data

class StoreHomeData {
    val rows: MutableList<IStoreRow> = ArrayList<IStoreRow>()
}
