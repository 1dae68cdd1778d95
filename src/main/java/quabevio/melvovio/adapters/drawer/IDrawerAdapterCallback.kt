/*
 * Declares one query, isDrawerOpen, reporting whether the drawer is open.
 */
package quabevio.melvovio.adapters.drawer

interface IDrawerAdapterCallback {
    fun isDrawerOpen(): Boolean
}
