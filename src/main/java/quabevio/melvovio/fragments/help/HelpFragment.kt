/*
 * Shows a help menu as a list of four rows, each an icon and a label, and sends each tap to a
 * navigation destination. onCreateView inflates the layout, builds the rows with getItems, binds
 * them through HelpAdapter and installs the click listener. The listener maps the tapped position
 * to a HelpAdapterItems constant by ordinal, so the row order built in getItems must match the
 * enum order. Each destination gets a Bundle holding WindowID 4, the target container id and a
 * Title string, and the toolbar's back button defers to the host activity.
 */
package quabevio.melvovio.fragments.help

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.R
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

class HelpFragment : Fragment() {
    /**
     * Assigned in onCreateView only when a context is available; it is lateinit, so reading it
     * before then throws.
     */
    private lateinit var mAdapter: HelpAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nux_help_layout, container, false)

        // With no context, the inflated layout is returned without adapter, click listener or
        // toolbar setup.
        val context = context ?: return view

        val listView = view.findViewById<ListView>(R.id.help_list)
        mAdapter = HelpAdapter(context, getItems())
        listView.adapter = mAdapter

        listView.requestFocus()

        // Add Click Listener
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>, view: View?,
                position: Int, id: Long
            ) {

                val args = Bundle()

                // Positions are compared against enum ordinals: 0 is Articles, 1 RequestHelp, 2
                // About and 3 Diagnostics, matching item1 to item4 in getItems.
                if (position == HelpAdapterItems.Articles.ordinal) {
                    // Every branch puts the same WindowID and target container into the Bundle;
                    // only the Title and the navigation action differ.
                    args.putInt("WindowID", 4)
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
                    // The articles title uses a different string on phones than on tablets, chosen
                    // by UIUtils.isPhone.
                    if (UIUtils.isPhone()) {
                        args.putString("Title", getString(R.string.setting_help_articles_for_phone))
                    } else {
                        args.putString(
                            "Title",
                            getString(R.string.setting_help_articles_for_tablet)
                        )
                    }
                    findNavController().navigate(
                        R.id.help_to_help_articles,
                        args
                    )

                } else if (position == HelpAdapterItems.RequestHelp.ordinal) {
                    args.putInt("WindowID", 4)
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
                    args.putString("Title", getString(R.string.about_info_email_support))
                    findNavController().navigate(R.id.help_to_email_support, args)
                } else if (position == HelpAdapterItems.About.ordinal) {
                    args.putInt("WindowID", 4)
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
                    args.putString("Title", getString(R.string.my_stuff_about_bible))
                    findNavController().navigate(R.id.help_to_about, args)
                } else if (position == HelpAdapterItems.Diagnostics.ordinal) {
                    args.putInt("WindowID", 4)
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
                    args.putString("Title", getString(R.string.setting_bible_diagnostics))
                    findNavController().navigate(R.id.help_to_diagnostics, args)
                }
            }
        }

        handleToolbar(view)

        return view
    }

    /**
     * Row model holding the label text and a drawable resource id resolved from the theme. It is
     * not a data class, so its toString is the default object string.
     */
    class DataType(val label: String, val iconResourceID: Int)

    /**
     * The order of the constants matters, because their ordinals are the list positions the click
     * listener compares against.
     */
    enum class HelpAdapterItems {
        Articles,
        RequestHelp,
        About,
        Diagnostics
    }

    private fun getItems(): Array<DataType> {
        val context = context ?: return emptyArray()

        // One TypedValue is reused for all four lookups. Each resourceId is read right after its
        // own resolveAttribute call, before the next call overwrites it.
        val typedValue = TypedValue()

        var style = R.attr.otHelpOnlineIcon
        // Passing true follows references, so resourceId holds the resource the theme attribute
        // finally points to.
        context.theme.resolveAttribute(style, typedValue, true)
        val string = context.resources.getString(R.string.online_help)
        val item1 = DataType(string, typedValue.resourceId)

        style = R.attr.otHelpRequestIcon
        context.theme.resolveAttribute(style, typedValue, true)
        val string2 = context.resources.getString(R.string.about_info_email_support)
        val item2 = DataType(string2, typedValue.resourceId)

        style = R.attr.otHelpAboutIcon
        context.theme.resolveAttribute(style, typedValue, true)
        val string3 = context.resources.getString(R.string.my_stuff_about_bible)
        val item3 = DataType(string3, typedValue.resourceId)

        style = R.attr.otHelpDiagnosticsIcon
        context.theme.resolveAttribute(style, typedValue, true)
        val string4 = context.resources.getString(R.string.setting_bible_diagnostics)
        val item4 = DataType(string4, typedValue.resourceId)

        // Returned in the same order as HelpAdapterItems; reordering either one changes which
        // screen a row opens.
        return arrayOf(item1, item2, item3, item4)
    }

    private fun handleToolbar(view: View) {
        val titleView = view.findViewById<TextView>(R.id.note_title)
        titleView.text = getString(R.string.help)
        val closeButton = view.findViewById<View>(R.id.back)
        // Closes the screen through the host activity's back handling; it does nothing while the
        // fragment is detached.
        closeButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Each row is inflated from nux_help_item, and text_label is the text field ArrayAdapter fills
     * by default.
     */
    class HelpAdapter(
        context: Context,
        items: Array<DataType>
    ) : ArrayAdapter<DataType>(
        context,
        R.layout.nux_help_item,
        R.id.text_label,
        items
    ) {
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // super.getView inflates or reuses the row and writes item.toString() into text_label.
            // The label is overwritten below because DataType's default toString is not the label
            // text.
            val view = super.getView(position, convertView, parent)

            val imageView = view.findViewById<ImageView>(R.id.image_view)
            // The items array holds no nulls, so getItem at a valid position returns a value.
            val item = getItem(position)!!
            imageView.setImageResource(item.iconResourceID)

            val textLabel = view.findViewById<TextView>(R.id.text_label)
            textLabel.text = item.label

            return view
        }
    }
}
