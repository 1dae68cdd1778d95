/*
 * Shows one on/off switch per consent service from the first-run consent manifest, and saves the
 * choices when the user leaves. initMap loads the stored answers into two maps: initialMap keeps
 * the loaded values, and map takes the adapter's edits through setCanUse. Cancel and Save compare
 * the two maps to decide whether to ask first. Saving runs doSave on a worker thread, which posts
 * OnSaved, and onEvent then hides the progress bar and posts OnBackPressed. The fragment must be
 * registered on UXEventBus before a save, so that onEvent receives OnSaved.
 */
package com.melvovio.bible.ui.settings

import android.app.AlertDialog
import android.app.Fragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil

import com.google.common.eventbus.Subscribe
import com.melvovio.bible.adapters.ConsentAdapter
import com.melvovio.bible.adapters.SetCanUse

import unnamed.ConsentDatabase
import unnamed.ConsentManifest
import unnamed.DefaultValueMap

class ConsentSettingsFragment : Fragment(), SetCanUse {

    /**
     * Values as loaded from ConsentDatabase, never changed afterwards, so mapHasChanges can
     * compare against them.
     */
    val initialMap = DefaultValueMap<String, Boolean>(String::class.java)
    /**
     * Starts equal to initialMap and holds the user's current choices; this is what doSave stores.
     */
    val map = DefaultValueMap<String, Boolean>(String::class.java)
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_consent_settings, container, false).apply {

        val cancelButton: View = findViewById(R.id.cancel)
        val saveButton: View = findViewById(R.id.save)
        val recyclerView: RecyclerView = findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        progressBar = findViewById(niv.quabevio.melvovio.R.id.progress)

        // With unchanged answers the screen closes without storing anything; with changes the user
        // is asked to save or discard.
        cancelButton.setOnClickListener {
            if (mapHasChanges()) {
                showCancelDialog()
            } else {
                UXEventBus.getDefault().post(OnBackPressed())
            }
        }
        saveButton.setOnClickListener {
            if (mapHasChanges()) {
                showSaveDialog()
            } else {
                // The answers as shown are stored too (a first run's or an update's unanswered
                // services); doSave leaves the screen once they are.
                doSave()
            }
        }

        // Registered even when the manifest is missing, so onDestroy's unregister always has a
        // matching register.
        UXEventBus.getDefault().register(this@ConsentSettingsFragment)
        // With no manifest the block ends here. The progress bar stays visible and the maps stay
        // empty.
        val consentManifest = FirstRunConsentUtil.consentManifest ?: return@apply
        // Both maps are filled before the adapter is attached, so each service already has a value
        // in each map.
        initMap(consentManifest)
        val adapter = ConsentAdapter(this@ConsentSettingsFragment, consentManifest.groups)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter.notifyDataSetChanged()
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        progressBar.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Announces on the bus that the fragment was created; it carries no data.
        UXEventBus.getDefault().post(OnCreate())
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setCanUse(name: String, canUse: Boolean) {
        // Overwrites any earlier value for the same name, so only the last toggle counts.
        map.put(name, canUse)
    }

    @Subscribe
    fun onEvent(event: OnSaved) {
        // OnSaved is posted from doSave's worker thread, so the view change and navigation are
        // moved onto the UI thread.
        activity.runOnUiThread {
            progressBar.visibility = View.GONE
            UXEventBus.getDefault().post(OnBackPressed())
        }
    }

    private fun initMap(consentManifest: ConsentManifest) {
        for (group in consentManifest.groups) {
            for (service in group.services) {
                // 0 uses the service's preferred value, 2 allows it, anything else denies it
                val canUse = when (ConsentDatabase.getInstance().getServiceConsent(service.key)) {
                    0 -> service.isPreferredValue
                    2 -> true
                    else -> false
                }
                map.put(service.key, canUse)
                initialMap.put(service.key, canUse)
            }
        }
    }


    private fun showCancelDialog() {
        AlertDialog.Builder(activity)
                .setTitle(com.melvovio.core.R.string.app_consent_save_changes)
                .setMessage(com.melvovio.core.R.string.app_consent_offer_save)
                .setPositiveButton(com.melvovio.core.R.string.menu_save, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        // Saving from here goes through the same confirmation as the Save button,
                        // and the screen closes only after OnSaved arrives.
                        showSaveDialog()
                    }
                })
                .setNegativeButton(com.melvovio.core.R.string.app_consent_discard_changes, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        // Discards the edits; map is not stored.
                        UXEventBus.getDefault().post(OnBackPressed())
                    }
                })
                .create().show()
    }

    private fun doSave() {
        // Stays visible until onEvent hides it after the save finishes.
        progressBar.visibility = View.VISIBLE
        Thread(object : Runnable {
            override fun run() {
                // Runs off the UI thread. The worker reads map while it stores it, and OnSaved is
                // posted only after saveConsents returns.
                ConsentDatabase.getInstance().saveConsents(map, TrustRegionHolder.getTrustRegion())
                UXEventBus.getDefault().post(OnSaved())
            }
        }).start()
    }

    private fun showSaveDialog() {
        AlertDialog.Builder(activity)
                .setTitle(com.melvovio.core.R.string.app_consent_settings_updated)
                .setMessage(com.melvovio.core.R.string.app_consent_take_effect_after_restart)
                .setPositiveButton(com.melvovio.core.R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // This is the dialog's only button, and it starts the save.
                        doSave()
                    }
                })
                .create().show()
    }

    /**
     * Stops at the first key whose value differs. For example, if "x" loaded false and was toggled
     * to true, this returns true. Keys found only in initialMap are never checked.
     */
    private fun mapHasChanges(): Boolean {
        val s = map.snapshotKeys()
        for (name in s) {
            val canUse = map.get(name)
            val initialValue = initialMap.get(name)
            if (canUse != initialValue) {
                return true
            }
        }
        return false
    }

    /**
     * Marker events with no fields; only their types are used for posting and subscribing.
     */
    class OnCreate

    class OnBackPressed

    class OnSaved
}
