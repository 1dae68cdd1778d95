/*
 * Builds the overflow popup for a text engine fragment and wires up its two items. Each item reads
 * the current start location and document from the fragment's own window and reopens them
 * elsewhere. The main item reopens them at once in window 1 through openDocument. The split item
 * closes the library, selects the parallel tab and, after a 250 ms delay, opens a secondary window
 * and loads either the saved history parsing item or the document in window 2. Both items clear
 * the popup content and close the drawer before returning.
 */
package quabevio.melvovio.fragments.textEngine;

import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.drawer.DrawerFragment;
import quabevio.melvovio.fragments.split.ParallelHolder;
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent;
import quabevio.melvovio.util.DisplayMapping;

import core.otBook.library.otLibrary;
import core.otReader.webTextView.otWebTextView;

import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.OTString;
import unnamed.ParsingItem;

/**
 * Holds the fragment whose window type, hyperlink fields and split controls the menu actions read
 * and drive.
 */
class PopupClickListener implements View.OnClickListener {
    final WebTextEngineFragment textFragment;

    PopupClickListener(WebTextEngineFragment fragment) { textFragment = fragment; }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the clicked view with right gravity, and a new menu is built
        // and inflated on every click.
        PopupMenu popup = new PopupMenu(textFragment.getActivity(), v, Gravity.RIGHT);
        popup.inflate(R.menu.text_engine_popup);

        Menu menu = popup.getMenu();
        menu.findItem(R.id.main).setOnMenuItemClickListener(menuItem -> {
            otWebTextView tv = EPubWindowManager.Instance().getView(textFragment.mWinType);

            unnamed.Location location = null;
            // Location and document are read in separate try blocks, so a failure in one still
            // lets the other be read; a failed read leaves its value null.
            try {
                location = tv.GetCurrentStartLocation();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            LibraryDocument doc = null;
            try {
                doc = tv.GetDocument();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Falls back to the library's default document for window 1 when the view gave none.
            if (doc == null)
                doc = otLibrary.getInstance().findDefaultDocument(1);

            AndroidWebTextView atv = EPubWindowManager.Instance().getView(1);
            openDocument(textFragment, 1, atv, doc, location);

            OTFragmentPopup.clearContent();
            UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
            // Returning false leaves the click unconsumed, so normal menu handling still runs
            // afterwards.
            return false;
        });
        menu.findItem(R.id.split).setOnMenuItemClickListener(menuItem -> {

            UXEventBus.getDefault().post(new ParallelHolder.CloseLibraryEvent());
            UXEventBus.getDefault().post(new SelectSplitTabEvent(SelectSplitTabEvent.TAB_PARALLEL));
            otWebTextView tv = EPubWindowManager.Instance().getView(textFragment.getmWinType());

            unnamed.Location location = null;
            try {
                location = tv.GetCurrentStartLocation();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            LibraryDocument doc = null;
            try {
                doc = tv.GetDocument();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (doc == null) {
                doc = otLibrary.getInstance().findDefaultDocument(2);
            }

            OTFragmentPopup.clearContent();
            UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());


            // These are final copies for the delayed Runnable. The static history parsing item is
            // captured now, so a later change to it does not affect this open.
            final LibraryDocument resolvedDoc = doc;
            final Location wasSuppliedLocation = location;
            final ParsingItem mHistoryParsingData = WebTextEngineFragment.mHistoryParsingData;

            // The Handler is bound to the current thread's looper, so the Runnable runs on this
            // thread 250 ms later, after the close and tab events above have been posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMapping.Instance().openSecondaryWindow();

                    // A saved history parsing item takes precedence over the resolved document and
                    // location.
                    if (mHistoryParsingData != null) {
                        DelayedLoadTextEngineTwo.Companion.forceParseFragmentInWindow(mHistoryParsingData);
                    } else {
                        DelayedLoadTextEngineTwo.Companion.openDocumentInWindow(resolvedDoc, 2L, wasSuppliedLocation);
                    }

                    UXEventBus.getDefault().post(new SelectSplitTabEvent(SelectSplitTabEvent.TAB_PARALLEL));
                    textFragment.CloseLibrarySplit();
                }
            }, 250);

            return false;

        });
        popup.show();
    }

    /**
     * Opens content in the given view by the first rule that applies. A missing view shows an
     * error toast, if the fragment is still attached, and logs to Crashlytics. A document plus a
     * location opens at that location through the web fragment. Otherwise, hyperlink type 11 with
     * data loads that HTML from the static hyperlink document, or a Strong's fragment changes to
     * the history parsing location. If none of these applies, nothing is loaded.
     */
    private void openDocument(final WebTextEngineFragment thiz,
                              long windowId,
                              otWebTextView tv,
                              LibraryDocument document, Location location) {

        if (document == null)
            document = otLibrary.getInstance().findDefaultDocument(windowId);

        if (tv == null) {
            if (!thiz.isDetached()) {
                Toast.makeText(thiz.getContext(), R.string.unknown_error, Toast.LENGTH_LONG).show();
            }
            CrashlyticsDelegate.Companion.log("Couldn't find window: " + windowId);
            CrashlyticsDelegate.Companion.logException(new NullPointerException());
        } else {
            // The cast to AndroidWebTextView means a non-null view here must be of that type.
            if (document != null && location != null) {
                ((AndroidWebTextView) tv).getWebFragment().OpenDocumentInWindow(document, windowId, location);
            } else {
                if (thiz.mHyperLinkType == 11 && thiz.mHyperLinkData != null) {
                    tv.LoadHTMLFromDocument(WebTextEngineFragment.mHyperLinkDocument, new OTString(thiz.mHyperLinkData));
                } else if(thiz.isStrongs) {
                    tv.ChangeLocation(WebTextEngineFragment.mHistoryParsingData, true, true);
                }
            }
        }
    }


}
