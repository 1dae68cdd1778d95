/*
 * Carries category, highlighter and type ids plus a sort code and direction.
 */
package quabevio.melvovio.adapters.drawer

class CategoryLoaded(val categoryId: Long, val highlighterId: Long, val typeId: Long, val sort: Int, val sortAscending: Boolean)
