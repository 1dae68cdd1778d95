/*
 * Drawer row contract: bind a holder, load data, report the row's index.
 */
package quabevio.melvovio.adapters.drawer

interface IDrawerItem {
    fun populateView(holder: DrawerViewHolder, position: Int)

    fun load()

    fun getIndex(): Int
}
