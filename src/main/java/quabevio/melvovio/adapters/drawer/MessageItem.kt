package quabevio.melvovio.adapters.drawer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.BadgeEvent
import quabevio.melvovio.util.NavUtils

/**
 * Drawer row that opens the messages. It has no sub-list; the row is badged while the main menu
 * badge reports unread messages.
 */
class MessageItem(
    context: Context,
    subItemCallback: ISubItemCallback?,
    private val index: Int
) : DrawerListItem(subItemCallback), IDrawerItem {
    override fun getIndex() = index
    private val title = context.getString(R.string.messages)
    private val icon = context.getDrawable(R.drawable.ic_messages_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Last state of the main menu badge; read at the next bind.
     */
    private var badged = false

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        populateView(holder, title, icon, badged)
        val listHolder = holder as DrawerListViewHolder
        handleArrowVisibility(listHolder)
        listHolder.subTitleView.visibility = View.GONE
        holder.rootView.setOnClickListener {
            NavUtils.handleMessages()
        }
        holder.itemTopDivider.visibility = View.GONE
    }

    override fun load() { }

    fun onEvent(event: BadgeEvent) {
        badged = event.visible
    }

    fun onEvent(event: CategoryLoaded) { }
}
