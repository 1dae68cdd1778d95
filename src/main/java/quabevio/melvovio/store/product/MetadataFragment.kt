/*
 * Shows a product's publisher, narrators or authors, audio length, abridgement, language and
 * release date in the product screen's metadata panel. onViewCreated binds the TextViews, and
 * later the parent hands in a ProductDetail through loadFinished, which stores it and runs
 * updateUI. Because updateUI reads the lateinit views, loadFinished must come after onViewCreated.
 * updateUI shows the narrator line with length and abridgement for audio products, shows the
 * author line with those rows hidden for anything else, and always hides the language and release
 * date rows.
 */
package quabevio.melvovio.store.product

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.data.ProductDetail

import java.util.Locale

class MetadataFragment : Fragment() {
    /**
     * Last product passed to loadFinished. It stays null until then, and updateUI force-unwraps
     * it, so updateUI must only run after a product has been stored.
     */
    var mProductDetail: ProductDetail? = null

    private lateinit var mPublisher: TextView

    /**
     * Despite its name, this view holds either the bold "narrated by" line or the bold authors
     * line, depending on the product type.
     */
    private lateinit var mNarratorLabel: TextView

    private lateinit var mLengthLabel: TextView
    private lateinit var mLength: TextView
    private lateinit var mUnabridged: TextView

    private lateinit var mReleaseDateLabel: TextView
    private lateinit var mReleaseDate: TextView

    private lateinit var mLanguageLabel: TextView
    private lateinit var mLanguage: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_metadata, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPublisher = view.findViewById(R.id.publisher_name)

        mNarratorLabel = view.findViewById(R.id.narrator_label)

        mLengthLabel = view.findViewById(R.id.length_label)
        mLength = view.findViewById(R.id.length_name)
        mUnabridged = view.findViewById(R.id.unabridged_label)

        mReleaseDateLabel = view.findViewById(R.id.release_date_label)
        mReleaseDate = view.findViewById(R.id.release_date_name)

        mLanguageLabel = view.findViewById(R.id.language_label)
        mLanguage = view.findViewById(R.id.language_name)
    }

    /**
     * Entry point from the parent once the detail has loaded. It replaces any earlier product and
     * redraws every field from the new one.
     */
    fun loadFinished(productDetail: ProductDetail) {
        this.mProductDetail = productDetail
        updateUI()
    }

    private fun updateUI() {
        mPublisher.text = mProductDetail?.publisher

        // One view shows either the abridged or the unabridged string. Its visibility is set
        // below, per product type.
        mUnabridged.setText(if (mProductDetail!!.isAbridged) R.string.abridged else R.string.unabridged)

        if (mProductDetail?.isAudio == true) {
            updateNarratorsText()

            mLengthLabel.visibility = View.VISIBLE
            mLength.visibility = View.VISIBLE
            // A missing duration falls back to 0, which formats as 00:00:00.
            mLength.text = formatLength(mProductDetail?.audioDuration ?: 0L)

            mUnabridged.visibility = View.VISIBLE
        } else {
            updateAuthorsText()

            mLengthLabel.visibility = View.GONE
            mLength.visibility = View.GONE
            mUnabridged.visibility = View.GONE
        }

        // The language and release date rows are hidden for every product, whatever the detail
        // holds.
        mLanguageLabel.visibility = View.GONE
        mLanguage.visibility = View.GONE

        mReleaseDateLabel.visibility = View.GONE
        mReleaseDate.visibility = View.GONE
    }

    /**
     * Builds "<label> <names>" and bolds only the first label.length characters. The label stays
     * bold while the names from LibraryUtil.createAuthorLabel stay regular.
     */
    private fun updateNarratorsText() {
        val label = getString(R.string.library_narrated_by)
        val narrated = String.format(
            "%s %s",
            label,
            LibraryUtil.createAuthorLabel(mProductDetail?.narrators)
        )
        val text = SpannableStringBuilder(narrated)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mNarratorLabel.text = text
    }

    private fun updateAuthorsText() {
        val label = getString(R.string.store_authors_colon)
        val narrated = String.format(
            "%s %s",
            label,
            LibraryUtil.createAuthorLabel(mProductDetail?.authors)
        )
        val text = SpannableStringBuilder(narrated)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mNarratorLabel.text = text

        // Unlike the narrator path, the author line is hidden when the authors list is null or
        // empty, so no bare label is shown.
        val authors: List<*>? = mProductDetail?.authors
        mNarratorLabel.visibility = if (authors == null || authors.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Converts milliseconds to HH:MM:SS by integer division, dropping leftover milliseconds. For
     * example, 3,725,500 ms gives 3725 s, which is 5 seconds, 62 minutes, 2 minutes past the hour
     * and 1 hour, so "01:02:05". Hours are not capped, so 90,000,000 ms reads 25:00:00.
     */
    private fun formatLength(durationInMilliseconds: Long): String {
        val totalSeconds = durationInMilliseconds / 1000
        val seconds = totalSeconds % 60
        val totalMinutes = totalSeconds / 60
        val minutes = totalMinutes % 60
        val hours = totalMinutes / 60

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }
}
