/*
 * Opens a library document at a location in the web text engine from any related-content
 * controller. Both overloads end in the full one. It builds an argument bundle, stores the
 * document and location in static fields of WebTextEngineFragment, and then picks how to show the
 * fragment: as a popup anchored to a view, pushed onto the parent's container, or in a new
 * activity. The statics are set before any of these launches.
 */
package quabevio.melvovio.relatedcontent.controllers

import android.os.Bundle
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary

import unnamed.LibraryDocument
import unnamed.Location

/**
 * This class serves as a container for common functionality in the rc controllers.
 */
abstract class RCControllerBase<THeaderView : View?, TContentView : View?> protected constructor(
    parent: NavigationFragment,
    headerResource: Int,
    contentResource: Int
) : NavigationFragment.Controller<THeaderView, TContentView>(parent, headerResource, contentResource) {
    /**
     * Looks up the cached document for the location's verse and opens it with no anchor view; -1
     * means no cross-reference source.
     */
    protected fun openDocument(location: Location, withTitle: String) {
        val document = otLibrary.getInstance().getDocumentCached(location.getVerse())
        openDocument(location, withTitle, document, null, -1)
    }

    protected fun openDocument(
        location: Location,
        withTitle: String,
        document: LibraryDocument,
        anchorView: View?,
        crossReferenceSource: Long
    ) {
        // The same id is written as both WindowID and SourceID, chosen by whether the result will
        // show in a popup.
        val windowID = if (_parent.inPopup() || anchorView != null) 11 else 7
        val args = Bundle()
        args.putInt("WindowID", windowID)
        args.putInt("SourceID", windowID)
        args.putInt(FragmentTargetContainers.TargetKey, _parent.getTargetContainer())
        args.putBoolean("rc", true)
        args.putString("Title", withTitle)
        // Any negative value leaves the key out, while 0 is still stored.
        if (crossReferenceSource > -1) {
            args.putLong("cross_reference_source", crossReferenceSource)
        }

        // These are shared static fields, so each open replaces the document and location left by
        // the one before.
        WebTextEngineFragment.mHyperLinkDocument = document
        WebTextEngineFragment.mDefaultBibleLocation = location

        // If the parent is neither in a popup nor in a split and has no anchor, no ToolbarID is
        // put in the bundle.
        if (_parent.inPopup() || anchorView != null) {
            args.putInt("ToolbarID", R.layout.nux_toolbar_related_content_popup_textengine)
        } else if (_parent.inSplit()) {
            args.putInt("ToolbarID", R.layout.nux_toolbar_related_content_split_textengine)
        }

        // A new anchored popup opens only when the parent is not already in a popup; an anchored
        // open from inside a popup is pushed into the current container instead.
        if (anchorView != null && !_parent.inPopup())
        {
            OTFragmentPopup.launch(
                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                WebTextEngineFragment::class.java,
                args,
                anchorView
            )
        } else if (_parent.inSplit() || _parent.inPopup()) {
            _parent.getContainer().push(WebTextEngineFragment::class.java, args, _parent)
        } else {
            // Full-screen case: not in a split or popup, and with no anchor view.
            OTFragmentActivity.launch(_parent.getActivity(), WebTextEngineFragment::class.java, args)
        }
    }
}
