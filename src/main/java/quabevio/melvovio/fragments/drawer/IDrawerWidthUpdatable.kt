/*
 * A one-method contract for anything that can recompute its drawer width.
 */
package quabevio.melvovio.fragments.drawer

interface IDrawerWidthUpdatable {
    fun updateDrawerWidth()
}
