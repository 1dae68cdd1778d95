/*
 * Shows the legal notice screen. The layout's text view gets HTML built by getLicenseHtml, and the
 * toolbar gets a title and a back button.
 */
package quabevio.melvovio.fragments

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import unnamed.MutableString

class LegalFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_legal, container, false)

        val tvCopy = view.findViewById<View>(R.id.branded_copy1) as TextView
        // Without LinkMovementMethod the anchor in the HTML would render but not respond to taps.
        tvCopy.movementMethod = LinkMovementMethod.getInstance()
        tvCopy.text = Html.fromHtml(getLicenseHtml())

        handleToolbar(view)

        return view
    }

    private fun handleToolbar(view: View) {
        (view.findViewById<View>(R.id.note_title) as BaseTextView).text = getString(R.string.about_info_legal)
        // Does nothing once the fragment is detached from its activity.
        view.findViewById<View>(R.id.back).setOnClickListener { activity?.onBackPressed() }
    }

    /** @return license html
     */
    private fun getLicenseHtml(): String {
        // Builds a resource message followed by an anchor to the license page.
        val str = MutableString()
        str.appendString("<p>" + getString(R.string.color_picker_license_message)
                + " <a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">Apache License</a></p>"
                + "\u0000")
        return str.toString()
    }

}
