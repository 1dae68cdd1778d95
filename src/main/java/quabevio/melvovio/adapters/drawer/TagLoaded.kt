/*
 * Holds a tag's id, type id, sort value and ascending flag as read-only properties.
 */
package quabevio.melvovio.adapters.drawer

class TagLoaded(val tagId: Long, val  typeId: Long, val sort: Int, val sortAscending: Boolean) {
}
