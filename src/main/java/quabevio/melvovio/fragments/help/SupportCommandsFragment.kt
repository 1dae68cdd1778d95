/*
 * Lets the user type a support command and run it through OTCommandUtils.executeCommand, either
 * with the keyboard's Go action or with the Go button. Input is forced to upper case as it is
 * typed. Both paths hide the soft keyboard afterwards, but only the button clears the field.
 */
package quabevio.melvovio.fragments.help

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.OTCommandUtils
import quabevio.melvovio.util.UIUtils

/**
 * Support commands
 */
class SupportCommandsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nux_support_commands, container, false)

        val commandEditText = view.findViewById<EditText>(R.id.command_input_1)
        val goButton = view.findViewById<BaseButton>(R.id.go_button)

        // Shows a Go action on the soft keyboard, which the editor listener below reacts to.
        commandEditText.imeOptions = EditorInfo.IME_ACTION_GO
        // AllCaps turns letters into upper case as they are entered, so commands always reach
        // executeCommand in capitals.
        commandEditText.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        commandEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                OTCommandUtils.executeCommand(activity, commandEditText)
                UIUtils.hideSoftKeyboard(commandEditText);
            }
            // Returning false leaves the action unconsumed, so the widget's default editor-action
            // handling still runs.
            false
        }
        goButton.setOnClickListener {

            OTCommandUtils.executeCommand(activity, commandEditText)
            // Cleared after running so the next command starts empty; the keyboard path keeps the
            // text instead.
            commandEditText.setText("")
            UIUtils.hideSoftKeyboard(commandEditText);
        }

        handleToolbar(view)

        return view
    }

    private fun handleToolbar(view: View) {
        val closeButton = view.findViewById<View>(R.id.back)
        closeButton.setOnClickListener {
            // Defers to the host activity's back handling; nothing happens while the fragment is
            // detached.
            activity?.onBackPressed()
        }

        val titleView = view.findViewById<BaseTextView>(R.id.note_title)
        titleView.text = getString(R.string.support_commands)
    }
}
