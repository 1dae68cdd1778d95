/*
 * Carries a submitted search query from the command screen to subscribers of the UX event bus.
 */
package quabevio.melvovio.fragments.search

class SearchCommandEvent(val query: String)
