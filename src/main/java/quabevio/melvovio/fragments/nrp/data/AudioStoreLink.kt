/*
 * A PreferredBible list entry with the audio-list string as its title, product id -1 and not
 * selected. It opens a store list screen, in its own activity, for a store category URL filtered
 * to audio products.
 */
package quabevio.melvovio.fragments.nrp.data

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreListFragment

import unnamed.ServiceUrls

class AudioStoreLink(context: Context) : PreferredBible(context.getString(R.string.dr_list_with_an_audio_bible), -1L, false) {
    fun showAudioStoreLink(activity: FragmentActivity) {
        // The "?productForms=audio" suffix is appended to the category URL, and the result is
        // passed to StoreListFragment under the "url" key.
        val storeUrl: String = ServiceUrls.categoryUrl(262.toLong()) + "?productForms=audio"
        val bundle = Bundle()
        bundle.putInt(FragmentTargetContainers.TargetKey, 0)
        bundle.putString("url", storeUrl)
        bundle.putInt("WindowID", 1)
        bundle.putBoolean("HIDE_TABS", true)
        // A FragmentActivity is already an Activity, so this cast always succeeds.
        OTFragmentActivity.launch(activity as Activity, StoreListFragment::class.java, bundle)
    }
}
