/*
 * Builds a two-level settings screen for related content inside a NavigationFragment. Once the
 * fragment's view exists it pushes a list controller, and tapping a row presents a detail
 * controller for that section through the default EventBus. Both controllers attach a reorderable
 * RecyclerView to an adapter that also serves as the loader callbacks, and they wait for the
 * list's first layout before starting the loader. The detail controller edits one RCSectionConfig
 * through two switches. Each change saves the section at once and posts a
 * RelatedContentConfigurationChangedEvent notification with a null sender.
 */
package quabevio.melvovio.relatedcontent.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.adapters.ItemClickHandler
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.relatedcontent.adapters.RCConfigAdapter
import quabevio.melvovio.relatedcontent.adapters.RCSectionAdapter

import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCSectionConfig
import core.otRelatedContent.query.IRCQuerySection

import de.greenrobot.event.EventBus

import unnamed.ComparableObject

class RCConfiguration : NavigationFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super.onViewCreated so the fragment's own view setup comes first, and every
        // new view creation pushes a fresh list controller.
        pushController(RCConfigController(this))
    }

    /**
     * Lists all sections. The controller is its own ItemClickHandler, so RCConfigAdapter reports
     * row taps back to onItemClicked below.
     */
    inner class RCConfigController(parent: NavigationFragment) :
        Controller<View, View>(parent, R.layout.nux_toolbar_related_content_settings, R.layout.rc_settings), ItemClickHandler<IRCQuerySection> {

        /**
         * Taken once per controller and reused by restartLoader, so any restart replaces this
         * controller's loader rather than adding another.
         */
        val _reloadId = LoaderCallbacksUtil.generateID()

        init {
            val listView: RecyclerView = contentView.findViewById(android.R.id.list)
            listView.layoutManager = LinearLayoutManager(context)

            val adapter = RCConfigAdapter(context, this)

            adapter.setCanReorder(listView)

            listView.adapter = adapter

            // Loading waits until the list has been laid out once. The listener then restarts the
            // loader with the adapter as its callbacks and removes itself, so later layout passes
            // do not reload the data.
            listView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View,
                                            left: Int,
                                            top: Int,
                                            right: Int,
                                            bottom: Int,
                                            oldLeft: Int,
                                            oldTop: Int,
                                            oldRight: Int,
                                            oldBottom: Int) {
                    _parent.loaderManager.restartLoader(_reloadId, null, adapter)

                    listView.removeOnLayoutChangeListener(this)
                }
            })
        }

        override fun onItemClicked(section: IRCQuerySection) {
            // Only sections that can be viewed as an RCSectionConfig open a detail page. For any
            // other IRCQuerySection, asType gives null and the tap is ignored.
            val config = ComparableObject.asType(section, RCSectionConfig::class.java)
            if (config == null) {
                return
            }

            // The parent is the outer fragment, the same parent this list controller was given in
            // onViewCreated.
            val controller = RCSectionController(this@RCConfiguration, config)

            // Presentation happens through the default EventBus: the PresentEvent carries this
            // controller as the source and the new one to show, and the navigation is done by
            // whichever code subscribes to that event.
            EventBus.getDefault().post(NavigationFragment.PresentEvent(this, controller))
        }
    }

    /**
     * Shows one section. It uses the same deferred-load list as RCConfigController but is fed by
     * RCSectionAdapter, and it adds a title plus two switches that write straight to the section.
     */
    inner class RCSectionController(parent: NavigationFragment, section: RCSectionConfig) : Controller<View, View>(parent, R.layout.nux_toolbar_related_content_subsettings, R.layout.rc_subsettings) {
        val _reloadId = LoaderCallbacksUtil.generateID()

        init {
            val listView: RecyclerView = contentView.findViewById(android.R.id.list)
            listView.layoutManager = LinearLayoutManager(context)

            val adapter = RCSectionAdapter(context, section)

            adapter.setCanReorder(listView)

            listView.adapter = adapter

            // This is the same one-shot layout listener as in RCConfigController, bound to this
            // controller's own loader id.
            listView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View,
                                            left: Int,
                                            top: Int,
                                            right: Int,
                                            bottom: Int,
                                            oldLeft: Int,
                                            oldTop: Int,
                                            oldRight: Int,
                                            oldBottom: Int) {
                    _parent.loaderManager.restartLoader(_reloadId, null, adapter)
                    listView.removeOnLayoutChangeListener(this)
                }
            })

            val firstLine = contentView.findViewById<TextView>(R.id.firstLine)
            // Appends the title to whatever text the layout already gave firstLine. For example, a
            // layout text of "Settings for" and a title "Verses" gives "Settings for Verses".
            val formatted = String.format("%s %s", firstLine.text, section.GetTitle())
            firstLine.text = formatted

            // Each option row holds an inner view with the id checkBox, so the row is found first
            // and the switch is looked up inside it.
            val showSwitch: Switch = contentView.findViewById<View>(R.id.enable_show_related_verses).findViewById(R.id.checkBox)
            showSwitch.isChecked = section.IsEnabled()
            // Every toggle saves the section immediately and posts the change notification, so
            // there is one save per toggle.
            showSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    section.SetEnabled(isChecked)
                    section.Save()

                    // Post a notification that the related content configuration changed
                    otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
                }
            })

            val hidezero: Switch = contentView.findViewById<View>(R.id.enable_hide_zero_results).findViewById(R.id.checkBox)
            // This switch shows the inverse of IsShowEmptyHits, where checked means hide empty
            // results. Turning it on therefore stores SetShowEmptyHits(false).
            hidezero.isChecked = !section.IsShowEmptyHits()
            hidezero.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    section.SetShowEmptyHits(!isChecked)
                    section.Save()

                    // Post a notification that the related content configuration changed
                    otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")

                }
            })

            // When the section opens the book to its first location, the zero-hit row is removed
            // from the layout. Otherwise it keeps whatever visibility the layout gives it.
            if (section.IsOpenBookToFirstLocation()) {
                val zeroHit = contentView.findViewById<View>(R.id.enable_zero_hit)
                zeroHit.visibility = View.GONE
            }
        }
    }
}
