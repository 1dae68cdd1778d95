/*
 * An empty class whose only content is its type; it holds no data.
 */
package quabevio.melvovio.fragments.drawer

class DrawerWasOpened
