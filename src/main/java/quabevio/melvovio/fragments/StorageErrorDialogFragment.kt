/*
 * Dialog shown for a storage error. Its support button opens the help screen with a custom title
 * and CAN_FETCH_CORE_DATA set to false.
 */
package quabevio.melvovio.fragments

import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import quabevio.melvovio.R
import quabevio.melvovio.activities.HelpActivity

class StorageErrorDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        return inflater.inflate(R.layout.storage_error_dialog_fragment, container, false)
    }

    /**
     * The button is wired here because the layout exists only after onCreateView has inflated it.
     */
    override fun onViewCreated(view: View, state: Bundle?) {
        view.findViewById<Button>(R.id.contact_support_button).setOnClickListener {
            val supportBundle = Bundle()
            supportBundle.putBoolean("CAN_FETCH_CORE_DATA", false)
            supportBundle.putString("CUSTOM_TITLE", "Storage Error")

            val intent = Intent(activity, HelpActivity::class.java)
            intent.putExtras(supportBundle)
            startActivity(intent)
        }
    }

    companion object {
        /**
         * Stores the given bundle as the fragment's arguments, the standard way to keep them
         * across re-creation.
         */
        fun newInstance(args: Bundle) =
            StorageErrorDialogFragment().apply {
                arguments = args
            }
    }

}
