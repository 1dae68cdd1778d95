package quabevio.melvovio.fragments.nrp

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent

/**
 * Wraps a [TimePickerDialog] to show in a DialogFragment
 */
class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * This is set in onCreateDialog and sent back with the picked time, so results map to the
     * right reminder.
     */
    private var reminderId: Long = 0

    /**
     * Create a TimePickerDialog to allow the user to select a time in the device's preferred format.
     * If the time is already set, prepopulate its value.
     * The hour, minute and reminder id are read from the fragment's arguments.
     *
     * @return A dialog displaying a time picker
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing Hour or Minute defaults to 0, so the picker opens at 00:00.
        val hour = arguments!!.getInt("Hour", 0)
        val minute = arguments!!.getInt("Minute", 0)
        // A missing ReminderId reads as 0.
        reminderId = arguments!!.getLong("ReminderId")

        // The 12 or 24 hour layout follows the device setting.
        return TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
    }

    /**
     * Send an event that carries the picked time and the reminder id.
     *
     * @param view      The view caller
     * @param hourOfDay The hour the user selected
     * @param minute    The minute the user selected
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) =
            EventBusRP.getDefault().post(TimePickedEvent(hourOfDay, minute, reminderId))

    companion object {
        // The args should hold Hour, Minute and ReminderId, and they are read when the dialog is
        // created.
        fun newInstance(args: Bundle): TimePickerFragment {
            val fragment = TimePickerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
