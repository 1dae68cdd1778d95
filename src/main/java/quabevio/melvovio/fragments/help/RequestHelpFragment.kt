/*
 * Collects a help request from three text fields and hands it to an email app. The send button
 * launches promptEmail on a main-thread coroutine scope that onCreateView creates and
 * onDestroyView cancels. promptEmail shows a loading dialog while SupportEmailUtil builds the
 * email intent, then opens a chooser and leaves the screen. Whether diagnostics are included comes
 * from the fragment arguments and defaults to true.
 */
package quabevio.melvovio.fragments.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.SupportEmailUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/// Bundle key telling whether diagnostics are included (defaults to true)
const val KEY_SEND_DIAGNOSTICS = "KEY_SEND_DIAGNOSTICS"

class RequestHelpFragment : Fragment() {

	/**
	 * Bound in onCreateView; their texts are passed to the message builder in this order.
	 */
	private lateinit var edit1: EditText
	private lateinit var edit2: EditText
	private lateinit var edit3: EditText

	// true if we include diagnostics
	private var sendDiagnostics: Boolean = true

	/**
	 * Replaced with a new scope in every onCreateView, because onDestroyView cancels it and a
	 * cancelled scope starts no new coroutines.
	 */
	private var uiScope = MainScope()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.nux_request_help, container, false)
		uiScope = MainScope()

		edit1 = view.findViewById(R.id.help_input_1)
		edit2 = view.findViewById(R.id.help_input_2)
		edit3 = view.findViewById(R.id.help_input_3)

		// Check for bundle
		sendDiagnostics = arguments?.getBoolean(KEY_SEND_DIAGNOSTICS, true) ?: true

		val send = view.findViewById<Button>(R.id.send_button)
		send.setOnClickListener {
			// Starts the request only while the fragment is attached to an activity.
			activity?.let {
				uiScope.launch(Dispatchers.Main) {
					promptEmail()
				}
			}
		}

		handleToolbar(view)

		return view
	}

	override fun onDestroyView() {
		// Cancels any request coroutine still running when the view is torn down.
		uiScope.cancel()
		super.onDestroyView()
	}

	private fun handleToolbar(view: View) {
		val closeButton = view.findViewById<View>(R.id.back)
		closeButton.setOnClickListener {
			activity?.onBackPressed()
		}

		val titleView = view.findViewById<BaseTextView>(R.id.note_title)
		titleView.setText(R.string.about_info_email_support)
	}

	suspend fun promptEmail() {
		val activity = getActivity() ?: return

		val progressDialog = SupportEmailUtil.createLoadingDialog(activity)
		progressDialog.show()

		val array = arrayOf(edit1.text.toString(), edit2.text.toString(), edit3.text.toString())
		// The finally block dismisses the loading dialog whether building the intent succeeds or
		// throws; an exception still propagates out of promptEmail.
		val emailIntent = try {
			SupportEmailUtil.startBuildMessageTask(activity, array, true, sendDiagnostics)
		} finally {
			progressDialog.cancel()
		}

		val chooser = Intent.createChooser(emailIntent, "Request Help\u2026")

		// Verify the intent will resolve to at least one activity
		if (chooser.resolveActivity(activity.packageManager) != null) {
			startActivity(chooser)
			// Once the chooser has started, this screen is popped through the back dispatcher.
			activity.onBackPressedDispatcher.onBackPressed()
		} else {
			// No app can handle the email, so an error toast is shown and the screen stays open.
			Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
		}
	}
}
