/*
 * Builds and binds the drawer rows in a RecyclerView. refresh rebuilds dataSet in a fixed order,
 * may insert a subscription marketing widget, registers the rows as lifecycle observers, then
 * reads a stored setting on IO and applies it to the VOTD row on the main thread. Each row picks
 * one of two layouts by whether it is a DrawerListItem. Rows call back through ISubItemCallback to
 * read the drawer width, layout and selection, and to ask for redraws. setSelectedIndex must run
 * before refreshListItem so that the previously open list can be collapsed.
 */
package quabevio.melvovio.adapters.drawer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.MainDrawerLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SettingsManager

class DrawerAdapter(private val callback: IDrawerAdapterCallback) : RecyclerView.Adapter<DrawerViewHolder>(), ISubItemCallback {

    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder.
     */
    val LIST = 0
    val EXPANDED = 1
    
    var dataSet: MutableList<IDrawerItem> = mutableListOf()

    private var drawerWidth: Int = 0

    private var mDrawerLayout: MainDrawerLayout? = null

    fun setDrawerWidth(drawerWidth: Int) {
        this.drawerWidth = drawerWidth
    }

    fun setDrawerLayout(drawerLayout: MainDrawerLayout) {
        mDrawerLayout = drawerLayout
    }

    fun refresh(context: Context, owner: LifecycleOwner) {

        dataSet = mutableListOf()

        // Each row is given its own position, which must match its place in dataSet because
        // getIndex is later passed to notifyItemChanged.
        dataSet.add(RibbonItem(context, this, 0))
        dataSet.add(HistoryItem(context, this, 1))

        dataSet.add(NotesItem(context, this, 2))
        dataSet.add(HighlightsItem(context, this, 3))
        dataSet.add(SavedPassagesItem(context, this, 4))
        dataSet.add(TagsItem(context, this, 5))

        dataSet.add(MessageItem(context, this, 6))
        dataSet.add(StoreItem(context, this, 7))
        dataSet.add(VOTDItem(context, this, 8))

        // Help's index follows the widget: it is 9 without the widget and 10 with it.
        val subscriptionIndex = 9
        var subscriptionPos = subscriptionIndex

        val marketingProvider = SubscriptionMarketingFeed.mainMenuProvider
        val sub = marketingProvider?.createWidget(context, this, subscriptionIndex)
        // The widget is created before these checks, but it is only added when the toggle is
        // active, the provider wants it shown and creation returned non-null.
        if (SubscriptionMarketingToggle.isActive() && marketingProvider != null
            && marketingProvider.shouldShowWidget(context) && sub != null) {
            sub.updatePaintSplash(context)

            marketingProvider.writeTimestampIfFirstViewing(context)

            dataSet.add(sub)
            subscriptionPos++
        }

        dataSet.add(HelpItem(context, this, subscriptionPos))

        // Only DrawerItem rows observe the lifecycle; the safe cast skips all other rows.
        val drawerItems: List<DrawerItem> = dataSet.mapNotNull { it as? DrawerItem }
        drawerItems.forEach { owner.lifecycle.addObserver(it) }

        GlobalScope.launch(Dispatchers.IO) {
            val votd = SettingsManager.getInstance().getLong(1353, 17562)
            // Adapter notifications are posted back on Main because views may only be touched on
            // the UI thread.
            launch(Dispatchers.Main) {
                setVOTDTranslation(votd)
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerViewHolder {
        if (viewType == LIST) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_drawer_listed, parent, false)
            return DrawerListViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_drawer_expanded, parent, false)
            return DrawerExpandedViewHolder(view)
        }


    }

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(holder: DrawerViewHolder, position: Int) {
        // Each row draws itself and receives its own position.
        dataSet[position].populateView(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // The holder created for this type must match what the row expects in populateView.
        return if (dataSet[position] is DrawerListItem) {
            LIST
        } else {
            EXPANDED
        }
    }

    private fun setVOTDTranslation(productId: Long) {
        // Stops at the first VOTDItem; if there is none, nothing changes.
        for (i in 0 until dataSet.size) {
            val item = dataSet[i]
            if (item is VOTDItem) {
                item.translation = productId
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Loads the selected row and every expanded row, so a selected expanded row is loaded twice.
     * With selectedIndex at -1, only expanded rows load.
     */
    fun drawerOpened() {
        this.dataSet.forEachIndexed { index, drawerItem ->
            if (index == selectedIndex) {
                drawerItem.load()
            }
            if (drawerItem is DrawerExpandedItem) {
                drawerItem.load()
            }
        }
    }

    override fun isDrawerOpen(): Boolean {
        return callback.isDrawerOpen()
    }

    /**
     * -1 means no row has been selected yet.
     */
    private var selectedIndex: Int = -1
    private var previousIndex: Int = -1

    override fun setSelectedIndex(index: Int) {
        // Keeps the old selection so that refreshListItem can collapse that row.
        previousIndex = selectedIndex
        selectedIndex = index
    }

    override fun getDrawerWidth(): Int {
        return this.drawerWidth
    }

    override fun getDrawerLayout(): MainDrawerLayout? {
        return this.mDrawerLayout
    }

    override fun getSelectedIndex(): Int {
        return this.selectedIndex
    }

    override fun refreshListItem(activeItem: DrawerListItem) {
        // The list is shown only when it has entries; a null or empty list leaves showList as it
        // was.
        if (!activeItem.list.isNullOrEmpty()) {
            activeItem.showList = true
            notifyItemChanged(activeItem.getIndex())
        }
        // Collapses the previously selected row and clears its list, but only when that row is a
        // list row other than the active one.
        if (previousIndex >= 0 && previousIndex != activeItem.getIndex()) {
            val previousItem = dataSet[previousIndex]
            if (previousItem is DrawerListItem) {
                previousItem.list = emptyList()
                previousItem.showList = false
                notifyItemChanged(previousIndex)
            }
        }
    }

    override fun notifyItemChanged(item: DrawerExpandedItem) {
        for (i in 0 until this.dataSet.size) {
            // Rows are matched by class simple name, so the first row of the same class is redrawn
            // even if it is a different instance.
            if (dataSet[i].javaClass.simpleName == item.javaClass.simpleName) {
                notifyItemChanged(i)
                break
            }
        }
    }

}
