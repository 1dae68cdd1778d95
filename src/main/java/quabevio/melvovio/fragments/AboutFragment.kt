/*
 * Builds the about screen. onCreateView inflates the layout, wires the legal, support and back
 * buttons, and fills four text views with HTML made from localized strings and link patterns,
 * shown via Html.fromHtml so the links respond to taps. After the first layout pass, the header
 * image gets a height derived from its width. onClick leaves closing to a set Listener before
 * going back.
 */
package quabevio.melvovio.fragments

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.BuildConfig
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import core.otFoundation.application.otApplication
import java.util.Calendar
import unnamed.MutableString
import unnamed.OTString

class AboutFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Divisor from the header image's width to its height, shared by all instances.
         */
        var ratio = 1.8787f;
        fun newInstance(): AboutFragment {
            val aboutFragment = AboutFragment()
            // Keeps this fragment instance across activity re-creation rather than building a new
            // one.
            aboutFragment.retainInstance = true
            return aboutFragment
        }
    }

    private var mListener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val layout = inflater.inflate(R.layout.fragment_about, container, false)

        // These casts are unchecked: if fragment_about lacks one of these ids or holds another
        // view type, this throws.
        val imageView = layout.findViewById<View>(R.id.image_view) as ImageView
        val buttonLegal = layout.findViewById<View>(R.id.button_legal) as View
        val buttonSupportEmail = layout.findViewById<View>(R.id.button_support_email) as View
        val textView1 = layout.findViewById<View>(R.id.branded_copy1) as TextView
        val textView2 = layout.findViewById<View>(R.id.branded_copy2) as TextView
        val textView3 = layout.findViewById<View>(R.id.branded_copy3) as TextView
        val textView4 = layout.findViewById<View>(R.id.branded_copy4) as TextView

        buttonLegal.setOnClickListener {
            // findNavController needs this fragment inside a navigation host whose current
            // destination defines the action, or navigation throws.
            findNavController().navigate(R.id.about_to_legal)
        }
        buttonSupportEmail.setOnClickListener {
            findNavController().navigate(R.id.about_to_email_support)
        }

        handleToolbar(layout)

        var string = getAppsParagraph()
        // Without this movement method, the link spans from fromHtml render but ignore taps.
        textView1.movementMethod = LinkMovementMethod.getInstance()
        textView1.text = Html.fromHtml(string)

        string = getSocialParagraph()
        textView2.movementMethod = LinkMovementMethod.getInstance()
        textView2.text = Html.fromHtml(string)

        string = getSupportParagraph()
        textView3.movementMethod = LinkMovementMethod.getInstance()
        textView3.text = Html.fromHtml(string)

        string = getFooterString()
        textView4.movementMethod = LinkMovementMethod.getInstance()
        textView4.text = Html.fromHtml(string)

        //Ensures clicking outside of a text view does nothing
        layout.setOnClickListener {

        }

        layout.addOnLayoutChangeListener(object: View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removes itself first so the resize runs once; setting layoutParams causes
                // another layout pass that would call it again.
                layout.removeOnLayoutChangeListener(this)
                // Example: a 940-pixel-wide image gives 940 / 1.8787 ≈ 500.3, and toInt truncates
                // that to a height of 500.
                val iheight = (imageView.width/ratio)
                val lp = imageView.layoutParams
                lp.height = iheight.toInt()
                // Reassigning layoutParams is what requests the new layout; changing lp in place
                // alone does not.
                imageView.layoutParams = lp
                imageView.invalidate()
            }
        })



        return layout
    }

    private fun handleToolbar(layout: View) {
        layout.findViewById<View>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }
        layout.findViewById<BaseTextView>(R.id.note_title).text = getString(R.string.my_stuff_about_bible)
    }

    private fun getFooterString():String {
        // Print build information to the about screen
        val quabeVioActivity = activity
        val build = otApplication.Instance().GetBuildId()
        // build!! throws when GetBuildId returns null. removeSuffix drops one trailing ".0", so
        // "5.2.0" shows as "5.2" and "5.2" stays as it is.
        val str = build!!.version.toString2()
        val suffix = ".0"
        val fixed = str.removeSuffix(suffix)

        var packageName: String
        var versionName: String? = null
        // activity!! throws if the fragment is detached, and that is not caught here. A missing
        // package leaves versionName null and shows the localized unknown text.
        try {
            packageName = quabeVioActivity!!.packageManager.getPackageInfo(
                quabeVioActivity.packageName, 0
            ).packageName
            versionName = quabeVioActivity.packageManager.getPackageInfo(
                quabeVioActivity.packageName, 0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            packageName = resources.getString(R.string.unknown)
        }

        val packageNameMutableString = MutableString(packageName)
        val mutableString = MutableString()
        val versionName2 = MutableString(build!!.version)
        mutableString.appendString("<p style=\"text-align: center;\">")
        mutableString.appendString(getString(R.string.product_version))
        mutableString.appendString(": ")
        mutableString.appendString(fixed)
        mutableString.appendString(" ")
        mutableString.appendString(getString(R.string.build))
        mutableString.appendString(": ")
        // These build and reader values are fixed literals, not taken from the build id.
        mutableString.appendString("602")
        mutableString.appendString("<br>")
        mutableString.appendString(getString(R.string.reader_version))
        mutableString.appendString(": ")
        mutableString.appendString("3523a392a")
        // The check is case-sensitive; only package names containing "beta" get the extra build
        // entry.
        if (packageName.contains("beta")) {
            mutableString.appendString(" ")
            mutableString.appendString(getString(R.string.build))
            mutableString.appendString(": ")
            if (versionName == null) {
                mutableString.appendMutable(versionName2)
            } else {
                mutableString.appendString(versionName)
            }
        }
        mutableString.appendString("<br>")
        mutableString.appendString(getString(R.string.build_id))
        mutableString.appendString(": ")
        mutableString.appendMutable(packageNameMutableString)


        // Appended via toString, so the shown format is whatever that value's type prints.
        val dateString = BuildConfig.buildTime

        mutableString.appendString("<br>")

        mutableString.appendString(dateString.toString())

        val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        mutableString.appendString("<br>")

        mutableString.appendString(getString(R.string.about_info_copyright) + " &copy; " + "1998" + "-" + currentYear + " Example Publisher Inc.")
        mutableString.appendString("</p>")

        val versionInfo = mutableString.toString()
        return versionInfo
    }

    /**
     * The url_* strings are format patterns; String.format inserts the visible link text into
     * them. The other paragraph methods do the same.
     */
    private fun getAppsParagraph():String {
        // OTString.formatted puts the branded name into the localized line; the link text follows
        // after one space.
        val brandedName = OTString(getString(R.string.niv_branded_app_name))
        val line02 = OTString.formatted(getString(R.string.about_line_02_branded), brandedName)
        val line02String = line02.toString2()
        val otbrLink = getString(R.string.url_olive_tree_bible_app)
        val text = String.format(otbrLink, getString(R.string.about_see_all_apps))

        return "$line02String $text"
    }

    private fun getSocialParagraph():String {
        // Gives "line a, b, and c!"; punctuation and spacing are fixed here, so translations
        // control only the words.
        val line04 = getString(R.string.about_line_04)
        val facebook = getString(R.string.url_facebook)
        val social1 = String.format(facebook, getString(R.string.about_social_facebook))
        val twitter = getString(R.string.url_twitter)
        val social2 = String.format(twitter, getString(R.string.about_social_twitter))
        val and = getString(R.string.sub_and)
        val instagram = getString(R.string.url_instagram)
        val social3 = String.format(instagram, getString(R.string.about_social_instagram))
        return "$line04 $social1, $social2, $and $social3!"
    }

    private fun getSupportParagraph():String {
        val line05 = getString(R.string.about_line_05)
        val support = getString(R.string.url_support)
        val email = String.format(support, getString(R.string.about_line_06))
        return "$line05 $email ${getString(R.string.about_line_07)}"
    }

    /**
     * A set listener fully replaces going back. Without one, back goes through the activity's
     * dispatcher, and nothing happens when the fragment is detached.
     */
    override fun onClick(v: View) {
        // Notify our listener.
        val listener = mListener
        if (listener != null) {
            listener.onClose()
            return
        }
        // Pop backstack.
        val activity = activity
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Replaces any earlier listener; the parameter is non-null, so this setter cannot clear it.
     */
    fun setListener(listener: Listener) {
        mListener = listener
    }

    interface Listener {
        fun onClose()
    }
}
