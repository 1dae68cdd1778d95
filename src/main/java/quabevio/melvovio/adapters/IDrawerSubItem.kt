/*
 * Contract for drawer rows: bind a holder, handle taps, name a section.
 */
package quabevio.melvovio.adapters

import android.content.Context

interface IDrawerSubItem {
    fun populateView(holder: SubItemViewHolder)
    fun onClick(context: Context)
    fun getSectionTitle(context: Context): String
}
