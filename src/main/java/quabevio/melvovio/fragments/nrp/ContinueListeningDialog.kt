/*
 * Shows a modal dialog with two buttons, each of which reports to the caller's Callback and then
 * dismisses the dialog. The continue button looks up the plan's next template day at the moment it
 * is tapped, not when the dialog is built, and hands that day to onContinueClicked.
 */
package quabevio.melvovio.fragments.nrp

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import quabevio.melvovio.R

import unnamed.ReadingPlan as IReadingPlan
import unnamed.TemplateDay

class ContinueListeningDialog {
    interface Callback {
        fun onContinueClicked(day: TemplateDay)
        fun onDoneClicked()
    }

    companion object {
        fun showDialog(context: Context, plan: IReadingPlan, callback: Callback) {
            val layoutInflater = LayoutInflater.from(context)
            val root = layoutInflater.inflate(R.layout.continue_listening_dialog, null, false)
            val continueButton = root.findViewById<TextView>(R.id.continue_reading)
            val doneButton = root.findViewById<TextView>(R.id.done)

            // The dialog is created before the listeners are attached so that both click handlers
            // can capture it and dismiss it after notifying the callback.
            val dialog = AlertDialog.Builder(context).setView(root).create()

            continueButton.setOnClickListener(View.OnClickListener {
                val plannedDay = plan.findNextTemplateDay()
                callback.onContinueClicked(plannedDay)
                dialog.dismiss()
            })

            doneButton.setOnClickListener(View.OnClickListener {
                callback.onDoneClicked()
                dialog.dismiss()
            })

            dialog.show()
        }
    }
}
