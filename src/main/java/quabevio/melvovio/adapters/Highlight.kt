/*
 * Immutable value for one highlight choice: id, color int and title.
 */
package quabevio.melvovio.adapters

data class Highlight(val id: Long, val color: Int, val title: String)
