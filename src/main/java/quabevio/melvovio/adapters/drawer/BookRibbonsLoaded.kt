/*
 * Carries an integer sort code and an ascending flag as immutable values.
 */
package quabevio.melvovio.adapters.drawer

class BookRibbonsLoaded(val sort: Int, val sortAsc: Boolean)
