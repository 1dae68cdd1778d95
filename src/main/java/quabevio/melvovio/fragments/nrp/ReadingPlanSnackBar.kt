/*
 * Shows a long Snackbar whose message is drawn in white and whose action button, tinted with
 * R.color.action_text, only dismisses it.
 */
package quabevio.melvovio.fragments.nrp

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import quabevio.melvovio.R

import com.google.android.material.snackbar.Snackbar

class ReadingPlanSnackBar {
    companion object {
        fun show(root: View, text: String, buttonText: String) {
            val snackbar = Snackbar.make(root, getColoredText(text), Snackbar.LENGTH_LONG)
            snackbar.setActionTextColor(root.context.resources.getColor(R.color.action_text))
            snackbar.setAction(buttonText) { snackbar.dismiss() }
            snackbar.show()
        }

        private fun getColoredText(text: String): Spannable {
            val spanned = SpannableStringBuilder()
            spanned.append(text)
            // The span runs from 0 to the text's length, covering the whole message; exclusive
            // bounds keep any text appended later uncolored.
            spanned.setSpan(ForegroundColorSpan(0xFFFFFFFF.toInt()), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanned
        }
    }
}
