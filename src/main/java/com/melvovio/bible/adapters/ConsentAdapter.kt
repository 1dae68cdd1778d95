/*
 * Builds a RecyclerView list with one row per consent group, followed by a single footer row. The
 * constructor turns the groups into Item entries tagged with a type. getItemViewType reads that
 * tag, and onCreateViewHolder and onBindViewHolder use it to choose the layout and the binding.
 * Category rows hand their group and the shared SetCanUse callback to a ConsentView, and the
 * footer shows consent text with a clickable privacy-policy phrase.
 */
package com.melvovio.bible.adapters

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.util.PrivacySpan
import quabevio.melvovio.views.settings.ConsentView

import java.util.Locale

import unnamed.ConsentGroup
import unnamed.IndexedIterable

class ConsentAdapter(val callback: SetCanUse, categories: IndexedIterable<ConsentGroup>) :
    RecyclerView.Adapter<ConsentAdapter.ViewHolder>() {

    /**
     * Filled only in init and never changed afterward, so item count and positions stay fixed for
     * the adapter's life.
     */
    private val list: ArrayList<Item> = ArrayList<Item>()

    /**
     * One holder class serves both layouts, so each lookup is null when the inflated layout lacks
     * that id, and binding uses safe calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val consentView: ConsentView? = view.findViewById(R.id.consent_view)
        val footerText: TextView? = view.findViewById(R.id.text_view)
    }

    class Item(val type: Int, val category: ConsentGroup?) {}

    init {
        for (each in categories) {
            list.add(Item(TYPE_CATEGORY, each))
        }

        // The footer always comes last: with three groups, positions 0–2 are categories and 3 is
        // the footer; with no groups, the list holds only the footer.
        list.add(Item(TYPE_FOOTER, null))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            if (viewType == TYPE_CATEGORY) {
                LayoutInflater.from(parent.context).inflate(R.layout.consent_view, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.consent_view_footer, parent, false)
            }
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_CATEGORY) {
            // The category is non-null here because init creates TYPE_CATEGORY items only from
            // iterated groups.
            holder.consentView?.setup(list[position].category!!, callback)
        } else if (viewType == TYPE_FOOTER) {
            setFooterText(holder.footerText)
        }
        // Marks the holder as not recyclable, so RecyclerView will not reuse this row's views for
        // another position.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int = list[position].type

    // Makes the privacy policy phrase inside the footer text clickable.
    private fun setFooterText(textView: TextView?) {
        val context: Context? = textView?.context
        val privacyPolicy: String? = context?.getString(com.melvovio.core.R.string.privacy_policy)
        val appConsentPrivacyPolicy: String? =
            context?.getString(com.melvovio.core.R.string.app_consent_privacy_policy)
        // Matching ignores case: for the text "Read our Privacy Policy." and the phrase "privacy
        // policy", start is 9 and end is 9 + 14 = 23.
        val startIndex: Int = appConsentPrivacyPolicy?.lowercase(Locale.getDefault())
            ?.indexOf(privacyPolicy?.lowercase(Locale.getDefault()) ?: "") ?: 0
        val endIndex: Int = startIndex + (privacyPolicy?.length ?: 0)
        // indexOf returns -1 when the phrase is absent, which makes startIndex negative, so the
        // text is shown without a span.
        if (startIndex < 0 || endIndex < 0) {
            textView?.text = appConsentPrivacyPolicy
        } else {
            val spannableString =
                SpannableString.valueOf(appConsentPrivacyPolicy)
            val privacySpan = PrivacySpan(context)
            spannableString.setSpan(privacySpan, startIndex, endIndex, 0)
            textView?.text = spannableString
            textView?.movementMethod = LinkMovementMethod()
        }
    }

    companion object {
        private const val TYPE_CATEGORY: Int = 1
        private const val TYPE_FOOTER: Int = 2
    }
}
