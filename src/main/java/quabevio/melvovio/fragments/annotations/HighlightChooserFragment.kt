/*
 * Shows a list of highlight annotations whose ids come in the fragment arguments, and opens the
 * edit screen for the one tapped. onCreateView binds a RecyclerView to the adapter, fills it
 * through reload and builds the toolbar. reload rebuilds the whole list from the argument ids
 * through AppData. It runs again on every AnnotationDeleted or AnnotationModifiedEvent. The
 * fragment subscribes to both buses in onCreate and leaves them in onDestroy.
 */
package quabevio.melvovio.fragments.annotations

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.adapters.Highlight
import quabevio.melvovio.adapters.HighlightChooserAdapter
import quabevio.melvovio.events.AnnotationDeleted
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.fragments.AnnotationEditFragment
import quabevio.melvovio.fragments.OTFragment

import de.greenrobot.event.EventBus

import unnamed.AppData

class HighlightChooserFragment : OTFragment(), HighlightChooserAdapter.Callback {

    /**
     * Created with the fragment, so reload can swap lists into it with or without a view; the
     * fragment itself receives its click callbacks.
     */
    val adapter = HighlightChooserAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_annotations_chooser, container, false)
        val recyclerView = mRootView.findViewById<RecyclerView>(niv.quabevio.melvovio.R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        reload()
        setupToolbar(inflater)
        return mRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UXEventBus.getDefault().register(this)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun reload() {
        val highlights = getHighlights()
        adapter.swapList(highlights)
    }

    private fun getHighlights(): List<Highlight> {
        // A missing bundle or key gives an empty array, so the list simply shows no rows.
        val ids = arguments?.getLongArray("HighlightIds") ?: LongArray(0)
        val list = ArrayList<Highlight>(0)
        for (id in ids) {
            // Ids whose annotation no longer exists are skipped, so after a deletion event the
            // removed entry drops out of the rebuilt list.
            val annotation = AppData.getInstance().getAnnotation(id) ?: continue
            val color = annotation.highlighter.color.toArgb()
            val title = annotation.title.toString()
            list.add(Highlight(id, color, title))
        }
        return list
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // Keeps a toolbar layout already chosen (nonzero id) and falls back to the generic one
        // otherwise.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }
        val title = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        title.setText(getString(R.string.highlights))
    }

    /**
     * Deletions and modifications both trigger a full rebuild from the argument ids rather than an
     * incremental update.
     */
    fun onEvent(event: AnnotationDeleted) {
        reload()
    }

    fun onEvent(event: AnnotationModifiedEvent) {
        reload()
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    /**
     * The edit screen receives the tapped highlight's id and the type tag "Highlight" through this
     * bundle.
     */
    override fun highlightClicked(highlight: Highlight) {
        var b = Bundle()
        b.putLong("AnnotationId", highlight.id)
        b.putString("AnnotationType", "Highlight")
        container.push(AnnotationEditFragment::class.java, b, this)
    }

    override fun reset() {
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
}
