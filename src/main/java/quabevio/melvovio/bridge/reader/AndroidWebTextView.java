/*
 * Connects the core web text view to an Android WebTextEngineFragment. It opens library documents
 * and picks where reading starts, registers the document and the view under the window id, and
 * builds the column and font CSS for the page. Core calls that may throw, such as going back or a
 * full location change, are wrapped so their exceptions are logged to Crashlytics instead of
 * propagating. Location-change notifications are filtered: a one-shot flag drops the next one, and
 * the rest reach the base class only while the fragment is on top of the stack.
 */
package quabevio.melvovio.bridge.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;

import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentStackManager;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.css.otCSSRule;
import core.otFoundation.css.otStylesheet;
import core.otReader.webTextView.otWebTextView;

import java.util.Locale;

import unnamed.BookSettings;
import unnamed.Book;
import unnamed.HistoryManager;
import unnamed.LibraryDocument;
import unnamed.RecentTextLocation;
import unnamed.Location;
import unnamed.TextFont;
import unnamed.CancelToken;
import unnamed.OTString;
import unnamed.SettingsManager;
import unnamed.UsageManager;

public class AndroidWebTextView extends otWebTextView {
    private LibraryDocument mDocument = null;
    private WebTextEngineFragment mWebTextFragment = null;
    /**
     * Set by IgnoreNextLocationChange and cleared by the next LocationChanged call, which then
     * returns without forwarding.
     */
    private boolean ignoreNextLocationChange = false;

    public AndroidWebTextView() {
        super();
        RegisterForNotifications();
    }

    public AndroidWebTextView(WebTextEngineFragment fragment, long window, int windowType) {
        super(window, windowType, UsageManager.getInstance(), HistoryManager.getInstance());
        mWebTextFragment = fragment;
        RegisterForNotifications();
    }

    public void IgnoreNextLocationChange() {
        ignoreNextLocationChange = true;
    }

    public void setFragment(OTFragment fragment) {
        // Any fragment that is not a WebTextEngineFragment makes this cast throw
        // ClassCastException.
        mWebTextFragment = (WebTextEngineFragment) fragment;
    }

    public WebTextEngineFragment getWebFragment() {
        return mWebTextFragment;
    }

    public void GoBack() {
        try {
            super.GoBack();
        } catch (Throwable throwable) {
            CrashlyticsDelegate.Companion.logException(throwable);
        }
    }

    public void openDocument(LibraryDocument pDoc, Location location) {
        // A null document is ignored. Otherwise the document is attached first, so it stays set
        // even when the page-count check below refuses to open it.
        if (pDoc != null) {
            mDocument = pDoc;
            SetDocument(mDocument);

            Book book = mDocument.getBookInfo();
            if (book != null) {
                BookSettings bookSettings = book.getStyle();
                int nPages = 0;
                if (bookSettings != null) {
                    nPages = bookSettings.getPageCount();
                }

                // A page count above one stops the open: the warning is shown on the UI thread and
                // no location is chosen.
                if (nPages > 1) {
                    ActivityManager.Instance().GetAsQuabeVioMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManager.Instance().GetAsQuabeVioMainActivity());
                            builder.setMessage("Opening " + mDocument.GetTitle() + " requires an updated version of the Bible Study app. Please update this app and try again.\n")
                                    .setTitle("Warning");

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });

                    return;
                }
            }

            // With no explicit location, a book with a main catalog resumes the app-wide current
            // location, and any other document resumes its own recent location. With no recent
            // entry, reading starts at word location 1, 1 of the document. A recent entry whose
            // toLocation gives null leaves the location unchanged.
            if (location == null) {
                RecentTextLocation recentLoc = null;

                if (book != null && book.hasMainCatalog()) {
                    recentLoc = RecentTextLocation.getCurrentLocation();
                }
                else {
                    recentLoc = RecentTextLocation.findLocation(pDoc);
                }

                if (recentLoc != null) {
                    Location loc = recentLoc.toLocation();
                    if (loc != null)
                        changeLocation(loc);
                } else {
                    changeLocation(otEPubWordLocation.create(pDoc.GetObjectId(), 1, 1));
                }
            } else {
                changeLocation(location);
            }
        }
    }

    public void ChangeLocation(Location loc, boolean isRefreshing, boolean bUserClicked)
    {
        super.ChangeLocation(loc,isRefreshing,bUserClicked);
    }

    public void _doFullLocationChange(Location loc,CancelToken cancelToken) {
        try {
            super._doFullLocationChange(loc, cancelToken);
        } catch (Throwable throwable) {
            // The diagnostic string starts as "null:window:locale". For a non-null location it is
            // replaced by the verse form and then by the JSON form, so it keeps the last form that
            // did not throw.
            String data = "null";
            data = data+":"+mWindowId+":"+Locale.getDefault();
            try {
                if (loc != null) {
                    data = loc.getVerse() + ":" + mWindowId+":"+Locale.getDefault();
                    data = loc.ToJsonValue().toJsonString() + ":" + mWindowId+":"+Locale.getDefault();
                }
            } catch (Throwable throwableInner) {} // ignore

            // Failures while logging are ignored too, since this code already runs inside the
            // catch.
            try {
                CrashlyticsDelegate.Companion.log("productId:location:window:locale  = " + data);
                CrashlyticsDelegate.Companion.logException(throwable);
            } catch (Throwable throwableInner) {} // ignore
        }
    }

    public void changeLocation(Location location) {
        ChangeLocation(location);
    }

    public void RunJavascriptOnPage(OTString script) {
        mWebTextFragment._runJavascriptOnPage(script.toString());
    }

    public void CustomizeSettingsCSS(otStylesheet stylesheet) {
        LibraryDocument pDoc = GetDocument();
        // When setting 192 is on, bIsBlocked is always true. When it is off, the book's draft flag
        // decides, and with no document it stays false.
        boolean bShowDrafts = SettingsManager.getInstance().getBoolOrDefault(192, false);
        boolean bIsBlocked = false;
        if (!bShowDrafts && pDoc != null) {
            Book book = pDoc.getBookInfo();
            if (book != null) {
                BookSettings bookSettings = book.getStyle();
                if (bookSettings != null) {
                    bIsBlocked = bookSettings.isDraft();
                }
            }
        }
        else if (bShowDrafts) {
            bIsBlocked = true;
        }

        boolean bWithinResourceLimits = (pDoc != null && pDoc.isBookInfoReady());
        boolean bIsLandscape = mWebTextFragment.IsLandscape();

        boolean bIsSplit = (GetWindowType() == 1 || GetWindowType() == 2);
        // The column rule is added when the page is blocked, when the window type is neither 1 nor
        // 2, or when book info is not ready in portrait. Example: window type 3 always gets the
        // rule, while type 1 with ready book info and no block gets none.
        if (bIsBlocked || !bIsSplit || (bWithinResourceLimits == false && !bIsLandscape))
        {
            // Horizontal pages are laid out in one column for static content, otherwise in two
            otCSSRule colRule1 = new otCSSRule("#pageRoot[data-orientation='horizontal'] .bookContentContainer");
            if (IsStaticContent()) {
                colRule1.SetProperty("-webkit-column-count", "1");
            } else {
                colRule1.SetProperty("-webkit-column-count", "2");
            }
            stylesheet.AddRule(colRule1);
        }

        // Font rules need the fragment to be attached; a detached fragment gets only the column
        // rule, if any.
        if (mWebTextFragment.isAdded() == false) {
            return;
        }

        // The greek font family follows the font setting of this window type
        TextFont pFONT = null;
        // Window type 2 reads font setting 161, type 3 reads 162, and every other type, including
        // 1, reads 118. A null font adds no font rules.
        if (mWindowType != 1) {
            if (mWindowType == 2) {
                pFONT = SettingsManager.getInstance().getFont(161, null);
            } else if (mWindowType == 3) {
                pFONT = SettingsManager.getInstance().getFont(162, null);
            } else {
                pFONT = SettingsManager.getInstance().getFont(118, null);
            }
        }
        else {
            pFONT = SettingsManager.getInstance().getFont(118, null);
        }

        if (pFONT != null) {
            otCSSRule fontRule = new otCSSRule("body#pageRoot article .greek");

            String font_face = pFONT.getFace();

            // Only "Cardo" and "NotoSerif" are kept; any other font falls back on NotoSerif
            if (!font_face.equals("Cardo") && !font_face.equals("NotoSerif"))
            {
                font_face = "NotoSerif";
            }
            fontRule.SetProperty("font-family", font_face);

            // The parsing popup uses the same font family
                // Parsing popup header
            otCSSRule classRule = new otCSSRule(" .parsing-popup header");
            classRule.SetProperty("font-family", font_face);
            stylesheet.AddRule(classRule);

                // Parsing popup link buttons
            classRule = new otCSSRule(" .parsing-popup a.link_button");
            classRule.SetProperty("font-family", font_face);
            stylesheet.AddRule(classRule);

            // Finally the greek text in the article
            stylesheet.AddRule(fontRule);
        }
    }

    /**
     * The document is stored locally before the base call. The fragment is told only when one is
     * attached, and both the document and this view are registered under mWindowId.
     */
    public void SetDocument(LibraryDocument doc) {
        mDocument = doc;
        super.SetDocument(doc);
        if (mWebTextFragment != null) {
            mWebTextFragment.setDocumentCalledInCore(doc);
        }
        EPubWindowManager.Instance().put(mWindowId, mDocument);
        EPubWindowManager.Instance().put(mWindowId, this);
    }

    @Override
    public void LocationChanged(otVerseLocation new_loc, otVerseLocation old_loc, int iWindow) {
        // The flag is cleared before the other checks, so it swallows exactly one notification,
        // even one that the split-window check would have dropped anyway.
        if (ignoreNextLocationChange) {
            ignoreNextLocationChange = false;
            return;
        }

        // Split-window notifications are dropped while the split control is closed.
        if (!SplitWindowControl.getInstance().isOpen() && mWindowType == 2)
            return;

        if (FragmentStackManager.Instance().teOnTop(mWebTextFragment))
            super.LocationChanged(new_loc, old_loc, iWindow);
    }

    public String getSelectedText() {
        return mWebTextFragment.GetSelectedText();
    }
}
