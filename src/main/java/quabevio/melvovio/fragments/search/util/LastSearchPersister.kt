/*
 * Process-wide holder for the last clicked index and location, where -1 means none.
 */
package quabevio.melvovio.fragments.search.util

import unnamed.Location

object LastSearchPersister {
    var lastClickedIndex = INDEX_NONE
    var lastClickedLocation: Location? = null

    const val INDEX_NONE = -1
}
