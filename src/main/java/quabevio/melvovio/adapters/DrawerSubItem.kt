/*
 * Base for drawer sub-items that gives each an empty section title unless overridden.
 */
package quabevio.melvovio.adapters

import android.content.Context

abstract class DrawerSubItem() : IDrawerSubItem {

    override fun getSectionTitle(context: Context): String {
        return ""
    }
}
