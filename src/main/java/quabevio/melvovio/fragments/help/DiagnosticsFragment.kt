/*
 * Shows a diagnostics menu of four rows and sends each tap either to an email flow or to a
 * navigation action. onCreateView builds the list from the items getter through HelpAdapter. It
 * also sets a click listener that compares the tapped row's position with HelpAdapterItems
 * ordinals, so the enum order and the items array order must stay aligned. The email row first
 * shows a confirmation AlertDialog. Its positive button launches promptEmail on the main
 * dispatcher, which builds a support email intent and opens a chooser.
 */
package quabevio.melvovio.fragments.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.SupportEmailUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DiagnosticsFragment : Fragment() {
    private var mAdapter: HelpAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.nux_help_layout, container, false)
        // If the fragment has no context yet, the bare layout is returned with no adapter, no
        // click listener and no toolbar setup.
        val context = context ?: return view
        val listView = view.findViewById<ListView>(R.id.help_list)

        mAdapter = HelpAdapter(context, R.layout.nux_help_item, R.id.text_label, items)
        listView.adapter = mAdapter
        listView.requestFocus()

        // Rows are matched only by position. Tapping the second row gives position 1, which equals
        // SyncLog.ordinal, so it navigates to the sync info screen. A position matching no enum
        // entry does nothing.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position == HelpAdapterItems.EmailDiagnostics.ordinal) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
                builder.setTitle(R.string.settings_send_diagnostics)
                builder.setMessage(R.string.settings_support_email_msg)
                builder.setPositiveButton(R.string.settings_continue) { dialog, _ ->
                    dialog.dismiss()
                    // promptEmail is a suspend function, so it runs in a coroutine on the main
                    // dispatcher after the confirmation dialog is dismissed.
                    GlobalScope.launch(Dispatchers.Main) { promptEmail() }
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                builder.show()
            } else if (position == HelpAdapterItems.SyncLog.ordinal) {
                findNavController().navigate(R.id.diagnostics_to_sync_info)
            }
            else if( position == HelpAdapterItems.SupportCommands.ordinal){
                findNavController().navigate(R.id.diagnostics_to_support_commands)
            } else if( position == HelpAdapterItems.AnnotationUpdater.ordinal){
            findNavController().navigate(R.id.diagnostics_to_annotation_updater)
            }
        }

        handleToolbar(view)
        return view
    }

    private fun handleToolbar(view: View) {
        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener { activity?.onBackPressed() }
        val title = view.findViewById<BaseTextView>(R.id.note_title)
        title.text = getString(R.string.setting_bible_diagnostics)
    }

    /**
     * Rebuilt from string resources on every read, in the same order as HelpAdapterItems. Reading
     * it needs the fragment to be attached so resources resolve.
     */
    private val items: Array<String>
        get() {
            return arrayOf(
                    resources.getString(R.string.setting_email_diagnostic_info),
                    resources.getString(R.string.sync_log),
                    resources.getString(R.string.support_commands),
                    resources.getString(R.string.my_stuff_annotation_updater)
            )
        }

    suspend fun promptEmail() {
        // Returns without doing anything if the fragment is no longer attached to an activity.
        val activity = activity ?: return
        val dialog = SupportEmailUtil.createLoadingDialog(activity)
        dialog.show()
        val text: Array<String> = arrayOf("\n", "\n", "\n")

        // The loading dialog stays on screen while SupportEmailUtil builds the intent from the
        // three newline strings and the true flag. It is dismissed before the chooser opens.
        val intent = SupportEmailUtil.startBuildMessageTask(activity, text, true)

        dialog.dismiss()
        val intentChooser = Intent.createChooser(intent, "Request Help…")
        // The chooser is started only if some activity can handle it; otherwise nothing is shown
        // to the user.
        if (intentChooser.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intentChooser)
        }
    }

    private class HelpAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {
        /**
         * Uses ArrayAdapter's row inflation and recycling, then hides each row's image view so
         * diagnostics rows show only their label text.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemView = super.getView(position, convertView, parent)
            val textView = itemView.findViewById<TextView>(R.id.text_label)
            val img = itemView.findViewById<View>(R.id.image_view)
            img.visibility = View.GONE
            textView.text = getItem(position)
            return itemView
        }
    }

    /**
     * Entry order is the contract with the items array and list positions. Reordering or inserting
     * an entry here without matching the array changes which row triggers which action.
     */
    enum class HelpAdapterItems {
        EmailDiagnostics, SyncLog, SupportCommands, AnnotationUpdater
    }
}
