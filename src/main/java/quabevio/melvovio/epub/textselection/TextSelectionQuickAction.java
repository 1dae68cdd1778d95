/*
 * Builds the popup of actions offered for a text selection in the web reading view, and runs
 * whichever action the user taps. The constructor first closes any earlier popup held in the
 * static weak reference. It then records the selection's start and end word locations, registers
 * itself with the text-engine fragment and creates one action item per command, each with its own
 * click listener. Most listeners cache the selected text in the shared selection cache, dismiss
 * the popup and then launch an editor, search or lookup screen, passing a Bundle of window IDs and
 * the query or annotation type. If anything fails while the items are built, dismissal is posted
 * through a Handler instead.
 */
package quabevio.melvovio.epub.textselection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.epub.quickaction.ActionItem;
import quabevio.melvovio.epub.quickaction.QuickAction;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.annotations.HighlightChooserFragment;
import quabevio.melvovio.fragments.annotations.HighlightPopupFragment;
import quabevio.melvovio.fragments.search.ChooseWordToSearchFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.relatedcontent.DefaultEntityDbCallback;
import quabevio.melvovio.relatedcontent.LookupFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ShareUtils;
import quabevio.melvovio.util.TextSelectionCache;
import quabevio.melvovio.util.TextUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

import unnamed.DisplaySettings;
import unnamed.HtmlFragmentRenderer;
import unnamed.TextCollector;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.TypedArray2;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.SettingsManager;
import unnamed.SelectionInfo;

/**
 * Popup showing choices for the current text
 */
public class TextSelectionQuickAction extends QuickAction {
    /**
     * Handler behind killme. Its no-argument constructor binds it to the looper of the thread that
     * creates the popup, so a posted dismissal runs later on that thread's message queue.
     */
    TextSelectionQuickAction.DismissHandler dismiss_handler = new TextSelectionQuickAction.DismissHandler();
    /**
     * Fragment that owns the selection. Every action reads its selected text, positions, window
     * type and document from here, and clears the selection through it.
     */
    WebTextEngineFragment mWebViewFragment = null;
    /**
     * View the popup is attached to. Launched popups reuse it as their anchor, and the phone
     * search path casts its context to the main activity.
     */
    View mAnchor = null;
    View mAssociatedView;
    boolean is_a_text_selection;

    /**
     * Word locations of the selection's ends, resolved in the constructor. They stay null if
     * resolving throws, and then getSelectedText falls back to the selection info and createTitle
     * returns an empty string.
     */
    private otEPubWordLocation mStartLocation;
    private otEPubWordLocation mEndLocation;

    /**
     * When true, only the Copy item is added to the popup.
     */
    boolean mCopyOnly = false;
    /**
     * Selection info supplied by the caller. If its highlightIds holds at least one id, an Edit
     * item is built.
     */
    SelectionInfo mSelectionInfo;

    /**
     * Most recently constructed popup, held weakly so that a popup which has been closed can still
     * be garbage collected. Each new popup dismisses the one stored here before replacing it,
     * which keeps at most one of these popups open through this path.
     */
    static WeakReference<TextSelectionQuickAction> last;

    /**
     * Full menu without selection info, so no Edit item is offered.
     */
    public TextSelectionQuickAction(View anchor, WebTextEngineFragment sourceText,
                                    View arrowView) {
        this(anchor, sourceText, arrowView, false, null);
    }

    public TextSelectionQuickAction(final View anchor, final WebTextEngineFragment sourceText,
                                    final View arrowView, boolean mCopyOnly, SelectionInfo sel) {
        super(anchor);

        // Close the previous popup before this one takes its place in last.
        if( last != null && last.get() != null )
            last.get().dismiss();

        last = new WeakReference<>(this);

        // Store reference to associated view
        mAssociatedView = arrowView;

        // Store reference to the webview fragment
        this.mWebViewFragment = sourceText;

        // Store reference to anchor view
        this.mAnchor = anchor;

        this.mCopyOnly = mCopyOnly;
        this.mSelectionInfo = sel;

        try{
            // Any failure here is swallowed and leaves both locations null. The later code checks
            // for null before using them.
            mStartLocation = sourceText.GetSelectedStartPosition().findWordLocation();
            mEndLocation = sourceText.GetSelectedEndPosition().findWordLocation();
        } catch (Throwable nop) {}

        try {
            // Lets the fragment reach this popup while it is showing.
            sourceText.setTextSelectionQuickAction(this);

            ActionItem copy = new ActionItem();

            // context is not declared in this class, so it is the field inherited from
            // QuickAction.
            copy.setTitle(context.getString(R.string.copy));
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - Copy selection");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Preference read with a default of false. When it is true, the copied text is
                    // prefixed with the reference line from getCopyTitle.
                    boolean includeTranslation = prefs.getBoolean(context.getString(R.string.copy_settings_include_translation), false);

                    // Two candidates are built: the text rendered from the word locations (null
                    // becomes "") and the fragment's text with options. The options text wins only
                    // if it is strictly longer. For example, 40 options characters against 52
                    // rendered characters keeps the rendered text, and a tie also keeps the
                    // rendered text.
                    CharSequence selected = getSelectedText(false);
                    String otxt = selected != null ? selected.toString() : "";
                    String text = sourceText.GetSelectedTextWithOptions();

                    if (text.length() <= otxt.length())
                        text = otxt;

                    text = "<div>" + text + "</div>";

                    //Fix for <br> showing up in clipboard
                    String textHtml = TextUtils.stripTags(text);
                    // Html.fromHtml turns the tag-stripped markup into plain text, decoding
                    // entities along the way.
                    String textPlain = Html.fromHtml(textHtml).toString();

                    // With the preference on, the clipboard holds the reference title, a newline
                    // and then the text. Otherwise it holds the text alone.
                    if (includeTranslation)
                        TextUtils.copyToClipboard(context, getCopyTitle() + "\n" + textPlain);
                    else
                        TextUtils.copyToClipboard(context, textPlain);

                    dismiss();

                    // If previously selected, clear selection
                    sourceText.ClearSelection();

                    // The toast and its string both use the fragment's context, not the popup's.
                    String toastText = sourceText.getContext().getString(R.string.copied_text_to_clipboard);
                    Toast.makeText(sourceText.getContext(), toastText, Toast.LENGTH_SHORT).show();
                }
            });

            ActionItem highlight = new ActionItem();

            highlight.setTitle(context.getString(R.string.highlight));
            highlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - add highlight");

                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    // The text was cached above before the popup closes. The highlight popup is
                    // then anchored on the same view.
                    dismiss();

                    final View anchor = mAnchor;

                    Bundle arguments = new Bundle();
                    // -1 is passed where the Edit action passes the id of an existing highlight.
                    arguments.putLong("AnnotationId", -1);
                    arguments.putString("AnnotationType", "Highlight");
                    arguments.putBoolean("isRecordOffset", true);
                    // Tells the launched fragment which window type the selection came from. The
                    // Note, Save and Edit items set the same key.
                    arguments.putInt("WindowID", mWebViewFragment.getmWinType());
                    OTFragmentPopup.launch(
                            ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                            HighlightPopupFragment.class, arguments, anchor);
                }
            });

            ActionItem edit = null;
            // Edit exists only when the selection covers at least one highlight. The first id is
            // captured up front for the single-highlight case.
            if( sel != null ) {
                final TypedArray2 highlightIds = sel.highlightIds;
                if(  highlightIds != null && highlightIds.Length() > 0 ) {
                    // GetAt returns an object that is cast to Long and unboxed, so the array must
                    // hold Long values.
                    final long theHighlightId = (Long) highlightIds.GetAt(0L);
                    edit = new ActionItem();

                    edit.setTitle(context.getString(R.string.edit));
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View anchor = mAnchor;

                            Bundle arguments = new Bundle();
                            arguments.putString("AnnotationType", "Highlight");

                            // Overlapping highlights open a chooser with every id. For example,
                            // ids 7 and 12 become long[]{7, 12}. A single id opens the annotation
                            // editor directly.
                            if (highlightIds.Length() > 1) {

                                long[] ids = new long[highlightIds.Length()];

                                for (int i = 0; i < highlightIds.Length(); i++)
                                    ids[i] = (Long) highlightIds.GetAt(i);

                                arguments.putLongArray("HighlightIds", ids);

                                OTFragmentPopup.launch(
                                        ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                        HighlightChooserFragment.class,
                                        arguments,
                                        anchor);
                            } else {
                                arguments.putLong("AnnotationId", theHighlightId);
                                arguments.putBoolean("isRecordOffset", true);
                                arguments.putInt("WindowID", mWebViewFragment.getmWinType());
                                OTFragmentPopup.launch(
                                        ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                        AnnotationEditFragment.class,
                                        arguments,
                                        anchor);
                            }

                            // Unlike the other items, Edit dismisses the popup after launching its
                            // fragment.
                            dismiss();
                        }
                    });
                }
            }

            final ActionItem edit_f = edit;

            ActionItem note = new ActionItem();
            note.setTitle(context.getString(R.string.note));
            note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - add note");

                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    dismiss();

                    Bundle arguments = new Bundle();
                    arguments.putLong("AnnotationId", -1);
                    arguments.putString("AnnotationType", "Note");
                    arguments.putBoolean("isRecordOffset", true);
                    arguments.putInt("WindowID", mWebViewFragment.getmWinType());
                    // Tablets show the note editor as a popup on the anchor, while phones open it
                    // as a full activity.
                    if (UIUtils.isTablet()) {

                        final View anchor = mAnchor;

                        OTFragmentPopup.launch(
                                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                NoteEditFragment.class, arguments, anchor);
                    } else {
                        OTFragmentActivity.launch(
                                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                NoteEditFragment.class, arguments);
                    }
                }
            });

            ActionItem bookmark = new ActionItem();
            // The Save item creates a Bookmark annotation through AnnotationEditFragment, using
            // the same tablet popup or phone activity split as Note.
            bookmark.setTitle("Save");
            bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - add bookmark");

                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    dismiss();

                    Bundle arguments = new Bundle();
                    arguments.putLong("AnnotationId", -1);
                    arguments.putString("AnnotationType", "Bookmark");
                    arguments.putBoolean("isRecordOffset", true);
                    arguments.putInt("WindowID", mWebViewFragment.getmWinType());
                    if (UIUtils.isTablet()) {

                        final View anchor = mAnchor;

                        OTFragmentPopup.launch(
                                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                AnnotationEditFragment.class, arguments, anchor);
                    } else {
                        OTFragmentActivity.launch(
                                ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                AnnotationEditFragment.class, arguments);
                    }
                }
            });

            ActionItem share = new ActionItem();
            share.setTitle(context.getString(R.string.share));
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - Share Selection");

                    // Read once and reused for the cache, the clipboard and the share intent, so
                    // clearing the selection afterwards does not affect them.
                    String selectedText = mWebViewFragment.GetSelectedText();

                    // Cache the text
                    TextSelectionCache.getInstance().putText(selectedText);
                    dismiss();

                    // Clear selection
                    sourceText.ClearSelection();

                    // Sharing also places the plain selected text on the clipboard.
                    TextUtils.copyToClipboard(context, selectedText);

                    String title = "";
                    SettingsManager setMngr = SettingsManager.getInstance();
                    // Setting 1293: append the document's abbreviated title
                    boolean appendPreference = setMngr.getBoolOrDefault(1293, false);
                    // The title stays empty unless setting 1293 is on, and it is then handed to
                    // the share intent.
                    if(appendPreference == true){
                        title = mWebViewFragment.getWebTextView().GetDocument().getAbbreviatedTitle();
                    }
                    ShareUtils.createShareIntent(context, mWebViewFragment, true, null, null, "", title, selectedText);
                }
            });


            ActionItem search_quick = new ActionItem();
            search_quick.setTitle(context.getString(R.string.search));
            search_quick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Action List - search");

                    // Cache text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    // Dismiss current popup
                    dismiss();

                    ActivityManager.Instance().GetAsQuabeVioMainActivity();

                    // The query is read before the selection is cleared on the next step.
                    String queryTemp = mWebViewFragment.GetSelectedText();

                    //clear selection
                    mWebViewFragment.ClearSelection();

                    if(UIUtils.isTablet()) {
                        Bundle b = new Bundle();
                        // Search opens in window 2 on tablets and window 1 on phones.
                        // SourceWindowID records where the selection came from.
                        b.putInt("WindowID", 2);
                        int sourceWindowId = TextSelectionQuickAction.this.mWebViewFragment.getmWinType();
                        b.putInt("SourceWindowID", sourceWindowId);
                        b.putString("query", queryTemp);

                        Class searchFragmentToLoad;
                        // Splitting is on spaces only. "living water" gives two tokens and opens
                        // the word chooser with the raw query. One token, or zero for an empty
                        // selection, goes to the search fragment with a normalized query.
                        StringTokenizer strToks = new StringTokenizer(queryTemp, " ");
                        if (strToks.countTokens() > 1) {
                            searchFragmentToLoad = ChooseWordToSearchFragment.class;
                        } else {
                            //Only word selected
                            String selectedWord = queryTemp;
                            MutableString ms = new MutableString(selectedWord);
                            ms.applyCharTransform(false);
                            ms.trim();
                            ms.trimSymbols();
                            // Overwrites the raw query stored earlier with the transformed,
                            // trimmed word.
                            b.putString("query", ms.buffer.toString());
                            searchFragmentToLoad = SearchFragment.class;
                        }
                        mAnchor.getContext();
                        final View anchor = TextSelectionQuickAction.this.mAnchor;
                        OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                                searchFragmentToLoad, b, anchor);
                    }
                    else {
                        Bundle b = new Bundle();
                        b.putInt("WindowID", 1);
                        int sourceWindowId = TextSelectionQuickAction.this.mWebViewFragment.getmWinType();
                        b.putInt("SourceWindowID", sourceWindowId);
                        b.putString("query", queryTemp);

                        Class searchFragmentToLoad;
                        StringTokenizer strToks = new StringTokenizer(queryTemp, " ");
                        // This cast requires the anchor view to belong to QuabeVioMainActivity;
                        // any other context throws ClassCastException.
                        QuabeVioMainActivity activity = (QuabeVioMainActivity) mAnchor.getContext();
                        // Same split as on tablets, but both branches open full activities on the
                        // main activity.
                        if (strToks.countTokens() > 1) {
                            searchFragmentToLoad = ChooseWordToSearchFragment.class;
                            OTFragmentActivity.launch(activity, searchFragmentToLoad, b);
                        } else {
                            searchFragmentToLoad = SearchFragment.class;
                            //Only word selected
                            String selectedWord = queryTemp;
                            MutableString ms = new MutableString(selectedWord);
                            ms.applyCharTransform(false);
                            ms.trim();
                            ms.trimSymbols();
                            b.putString("query", ms.buffer.toString());
                            OTFragmentActivity.launch(activity, searchFragmentToLoad, b);
                        }
                    }
                }

            });

            ActionItem lookup = new ActionItem();
            lookup.setTitle(context.getString(R.string.look_up));
            lookup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Text - lookup");
                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    dismiss();
                    // The download check runs first. The callback is given onLookupClicked as its
                    // action and holds the anchor's context only weakly.
                    FirstRunUtil.Companion.checkDownloads(
                            new DefaultEntityDbCallback(
                                    new WeakReference<>(anchor.getContext()),
                                    () -> onLookupClicked()
                            )
                    );
                }
            });

            ActionItem define_quick = new ActionItem();
            define_quick.setTitle("Define");
            define_quick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    dismiss();

                    UidUtil.createUID();
                    mWebViewFragment.GetSelectedText();
                }
            });

            ActionItem go_to = new ActionItem();
            go_to.setTitle(context.getString(R.string.move_to_top));
            go_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryDelegate.Companion.logEvent("Action List - start page at word");

                    // Cache the text
                    TextSelectionCache.getInstance().putText(mWebViewFragment.GetSelectedText());

                    dismiss();

                    // The start position is captured before the selection is cleared, and the view
                    // then moves so that it starts at that location.
                    Location theLoc = mWebViewFragment.GetSelectedStartPosition();

                    // Clear selection
                    mWebViewFragment.ClearSelection();
                    mWebViewFragment.getWebTextView().changeLocation(theLoc);
                }
            });


            // Copy is always first. All other items appear only outside copy-only mode, in this
            // order, with Edit directly after Highlight when it exists.
            addActionItem(copy);
            if (!mCopyOnly) {
                addActionItem(bookmark);
                addActionItem(highlight);
                if (edit_f != null) addActionItem(edit_f);
                addActionItem(note);
                addActionItem(search_quick);
                addActionItem(lookup);
                addActionItem(share);
                addActionItem(go_to);
            }
        }catch ( Throwable e ) {
            // A failure anywhere in building the items prints the trace and posts dismissal
            // through the handler rather than dismissing inside the constructor.
            e.printStackTrace();
            killme();
        }
    }

    /**
     * Get title for copied text.  Includes the document's abbreviated title if preference set in settings.
     * @return Verse reference, followed by the abbreviated title of the document if enabled.
     */
    private String getCopyTitle() {
        String chapter = createTitle();
        String bookTitle = "";

        SettingsManager setMngr = SettingsManager.getInstance();
        boolean appendPreference = setMngr.getBoolOrDefault(1293, false);
        if (appendPreference == true) {
            bookTitle = mWebViewFragment.getWebTextView().GetDocument().getAbbreviatedTitle();
        }

        // The parenthesised title is appended only when it is non-empty. For example, reference R
        // and title T give "R (T)".
        if (!bookTitle.equals("")) {
            chapter += " (" + bookTitle + ")";
        }
        return chapter;
    }

    /**
     * Returns the formatted verse reference of the selection start, or an empty string when the
     * start location or its verse location is missing.
     */
    private String createTitle() {
        if (mStartLocation == null)
            return "";

        otVerseLocation loc = mStartLocation.getVerseLocation();
        if (loc == null)
            return "";


        return loc.formatReference(true).toString();
    }

    /**
     * Prefers rendering the exact word range to HTML and then to plain text. Despite its name, the
     * flag only decides whether verse numbers are shown, and Copy passes false. It returns null
     * when neither the locations nor the selection info yield text.
     */
    private CharSequence getSelectedText(boolean stripTags) {
        final SelectionInfo sel = this.mWebViewFragment.getSelectionInfo();

        if (mStartLocation != null && mEndLocation != null) {

            MutableString selText = TextCollector.extractWords(mStartLocation, mEndLocation);
            // The extracted words are given a leading newline before rendering.
            String text = String.format("\n%s", selText);
            LibraryDocument document = mWebViewFragment.getWebTextView().GetDocument();

            DisplaySettings settings = DisplaySettings.createDefault();
            settings.setShowVerseNumbers(stripTags);
            settings.setShowFootnotes(false);
            // Setting 1292 decides whether headings appear in the rendered text. Footnotes are
            // always off and the text is never justified.
            settings.setShowHeadings(SettingsManager.getInstance().getBoolOrDefault(1292, false));
            settings.setJustified(false);

            // The renderer needs the document's object id together with both word locations to
            // produce the HTML for exactly that range.
            HtmlFragmentRenderer renderer = new HtmlFragmentRenderer(document.GetObjectId(), new OTString(text), mStartLocation, mEndLocation, settings);
            OTString html = renderer.render();


            return Html.fromHtml(html.value).toString();

        } else if (sel != null && sel.selectedText != null) {
            // Used when either word location could not be resolved, taking the text from the
            // fragment's selection info.
            return sel.selectedText.value;
        }

        return null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Posts a message instead of dismissing directly, so the popup closes on the handler's thread
     * after the current call returns.
     */
    public void killme(){
        dismiss_handler.sendEmptyMessage(0);
    }



    /**
     * Opens the lookup fragment for the selected text as a popup on the anchor. It is reached only
     * through the callback created by the Look Up item.
     */
    private void onLookupClicked(){
        // Read only on the phone path, as the "rc" value. The tablet path puts true directly.
        boolean mUseResultsQuick = true;

        String processed = mWebViewFragment.GetSelectedText();

        mWebViewFragment.ClearSelection();

        MutableString ms = new MutableString(processed);

        ActivityManager.Instance().GetAsQuabeVioMainActivity();
        // A fresh UID is created for each lookup and passed in the bundle.
        long UID = UidUtil.createUID();

        if(UIUtils.isTablet()) {

            Bundle theBundle = new Bundle();
            theBundle.putLong("UID", UID);
            // Tablet lookups use window 3. Phone lookups use window 2 with SourceWindowID 2.
            theBundle.putInt("WindowID", 3);
            theBundle.putString("TOPIC", processed);
            theBundle.putBoolean("rc", true);



            // Split on spaces, as in search: several words keep the full topic, and one word gets
            // a normalized form.
            StringTokenizer toks = new StringTokenizer(processed, " ");

            //For multiple words, open lookup fragment with complete query.
            //For one word, pass the normalized word.
            if (toks.countTokens() > 1) {
                final View anchor = mAnchor;

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        LookupFragment.class, theBundle, anchor);
            } else {
                // Unlike search, the character transform runs with true, and normalize is applied
                // as well.
                ms.applyCharTransform(true);
                ms.normalize();
                ms.trim();
                ms.trimSymbols();
                // replaceAll drops everything from the first space onward, so at most one word
                // remains even if the transforms produce a space.
                theBundle.putString("TOPIC", ms.toString().replaceAll(" .*", ""));
                final View anchor = mAnchor;

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        LookupFragment.class, theBundle, anchor);
            }
        }
        else {
            String key = processed;

            Bundle b2 = new Bundle();

            b2.putLong("UID", UID);
            b2.putInt("WindowID", 2);
            b2.putInt("SourceWindowID", 2);
            b2.putBoolean("rc", mUseResultsQuick);

            b2.putString("TOPIC", key);

            StringTokenizer toks = new StringTokenizer(key, " ");

            //For multiple words, open lookup fragment with complete query.
            //For one word, pass the normalized word.
            if (toks.countTokens() > 1) {
                final View anchor = mAnchor;

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        LookupFragment.class, b2, anchor);
            } else {
                ms.applyCharTransform(true);
                ms.normalize();
                ms.trim();
                ms.trimSymbols();
                b2.putString("TOPIC", ms.toString().replaceAll(" .*", ""));
                final View anchor = mAnchor;

                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        LookupFragment.class, b2, anchor);
            }
        }

        // Clears the fragment's text selection once the lookup has launched, after the earlier
        // ClearSelection.
        mWebViewFragment.ClearTextSelection();

    }


    /**
     * Handler class for dismissal.
     *
     */
    class DismissHandler extends Handler {
        /**
         * Private constructor, so only this popup creates its handler.
         */
        private DismissHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored, and any message dismisses the popup.
            dismiss();
        }
    }
}
