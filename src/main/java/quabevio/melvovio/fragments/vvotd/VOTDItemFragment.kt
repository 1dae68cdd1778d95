/*
 * Shows one day's verse, with a square image that Picasso loads and a text and reference looked up
 * by month and day. Call reload after onCreateView, because it stores the date fields and uses the
 * lateinit views. shareVerse builds its link from the month and day that the last reload stored.
 */
package quabevio.melvovio.fragments.vvotd

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import java.util.Calendar
import java.util.Date

import unnamed.ServiceUrls
import unnamed.VerseOfDayManager

class VOTDItemFragment : Fragment() {
    private var mTimestamp: Long = 0
    /**
     * These stay -1 until reload runs, so calling shareVerse before reload passes -1 for both.
     */
    private var mDayOfMonth = -1
    private var mMonth = -1

    private lateinit var mImageView: ImageView
    private lateinit var mVerseContent: BaseTextView
    private lateinit var mVerseReference: BaseTextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_votd_item, container, false)

        mImageView = v.findViewById<View>(R.id.image_view) as ImageView
        mVerseContent = v.findViewById<View>(R.id.verse_content) as BaseTextView
        mVerseReference = v.findViewById<View>(R.id.verse_reference) as BaseTextView
        return v
    }


    fun reload(timestamp: Long, translation: Int) {
        mTimestamp = timestamp

        val date = Date(mTimestamp)
        val cal = Calendar.getInstance()
        cal.time = date

        mDayOfMonth = cal[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH counts from zero, so March (2) becomes 3, which matches the one-based
        // lookup keys.
        mMonth = cal[Calendar.MONTH] + 1

        if (!this.isDetached && this.context != null) {
            // Make the image square
            val size = mImageView.measuredWidth
            // measuredWidth comes from the last measure pass, so it is 0 if the view has not been
            // laid out yet.
            mImageView.layoutParams.height = size

            val url = VerseOfDayManager.getInstance().getImageUrl(mMonth, mDayOfMonth, translation)
            val requestCreator: RequestCreator = Picasso.get().load(url)

            requestCreator.into(mImageView)

            updateVerseContent(translation)
        }
    }

    private fun updateVerseContent(translation: Int) {
        // Month 3 and day 7 give the key "3.7", with no zero padding.
        val key = String.format("%d.%d", mMonth, mDayOfMonth)

        val result = VerseOfTheDayUtil.Instance()[
            key, translation.toString()
        ]

        // The !! throws a NullPointerException when the lookup has no entry for this key and
        // translation.
        mVerseContent.setText(result!!.text)
        mVerseReference.setText(result.verses)
    }

    fun shareVerse(translation: Int) {

        // If no URL exists for this date and translation, nothing is shared.
        val url = ServiceUrls.votdUrl(mMonth, mDayOfMonth, translation) ?: return

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        sendIntent.type = "text/plain"

        val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share))
        // The chooser starts only while the fragment is attached and has a context.
        if (!this.isDetached && this.context != null) activity!!.startActivity(shareIntent)
    }

    companion object {
        fun newInstance(args: Bundle): VOTDItemFragment {
            val itemFragment = VOTDItemFragment()
            itemFragment.arguments = args

            return itemFragment
        }
    }
}
