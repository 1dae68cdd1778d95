/*
 * Contract for turning one JSON row into an IStoreRow, or into null when the row is rejected.
 */
package quabevio.melvovio.store.data

import org.json.JSONObject

interface IStoreRowParser {
    fun parseRow(jsonRow: JSONObject): IStoreRow?
}
