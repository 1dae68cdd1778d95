/*
 * Lets the user view and edit one note annotation. onCreateView inflates the layout and wires the
 * handlers, then loads the annotation on an IO coroutine: an existing one by id, or a new one made
 * from the text window's selection or current location. The fields are filled on the main thread
 * once it is loaded. ParserDelegate turns verse references in the note text into clickable
 * ReferenceSpans; the spans are removed while the editor has focus and parsed again when it loses
 * focus or the fragment resumes, and tapping one opens a verse popup. save() writes the title and
 * content back on icon choice, pause, destroy and back. EventBus and KeyBoardEventBus deliver the
 * onEvent methods between the registration in onCreate and the unregistration in onDestroy.
 */
package quabevio.melvovio.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.TextView
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.BottomBarControl
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.NoteEditCallback
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.activities.annotations.NoteIconChooserFragment
import quabevio.melvovio.bridge.font.AndroidFontManager
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.events.NavigateToVerseEvent
import quabevio.melvovio.events.TagChangeEvent
import quabevio.melvovio.fragments.annotations.AnnotationMoveFragment
import quabevio.melvovio.fragments.annotations.AnnotationsFragment
import quabevio.melvovio.fragments.annotations.NoteTitleFragment
import quabevio.melvovio.fragments.split.ParallelHolder
import quabevio.melvovio.fragments.support.AnnotationScrollViewEdit
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ClickableMovementMethod
import quabevio.melvovio.util.ImageUtils
import quabevio.melvovio.util.TextUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.images.AsyncTask
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent
import quabevio.melvovio.views.FlowLayout
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.collect.Lists
import com.melvovio.bible.util.AnnotationUtils

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.font.otFontManager

import de.greenrobot.event.EventBus
import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.Annotation
import unnamed.AnnotationCategory
import unnamed.AppData
import unnamed.LibraryDocument
import unnamed.Location
import unnamed.OTString
import unnamed.ReferenceParser
import unnamed.SettingsManager
import unnamed.UserTag
import unnamed.VerseReferenceListener

class NoteEditFragment : OTFragment() {

    /**
     * Read from the "isRecordOffset" argument; when true, createNote always takes the
     * location-based branch, even if both ends resolve to verses.
     */
    private var isRecordOffset: Boolean = false
    internal var mTitleView: BaseTextView? = null
    internal var mProgressSpinner: View? = null
    private var mIconButton: ImageView? = null
    private var mIconButtonLayout: View? = null
    private var mTagLayout: FlowLayout? = null
    private var mVerseLabel: TextView? = null
    /**
     * Ids of the tags linked to the annotation; getAppliedTagIds appends to it after loading, and
     * a TagChangeEvent replaces the whole list.
     */
    private var mAppliedTagIds: MutableList<Long>? = null
    private var mOverflowIcon: ImageView? = null
    internal var mContentEditText: EditText? = null
    private var mUpdated: TextView? = null
    private var mCreated: TextView? = null
    private var mCategoryButton: View? = null
    private var mCategoryView: BaseTextView? = null
    /**
     * Null until the background load completes, and null again after delete(), so most methods
     * guard with let or a null check.
     */
    var mAnnotation: Annotation? = null
    private var mTagsButton: Button? = null
    /**
     * Takes focus in onResume, onPause and editTitle so the note editor loses it, which fires the
     * editor's focus listener and reparses the references.
     */
    internal var mDummy: View? = null
    private var mPopupMenu: PopupMenu? = null
    /**
     * Kept so that a focus change can cancel a pending delayed span removal before scheduling
     * another one or reparsing.
     */
    private var mRemovalTask: SpanRemovalTask? = null
    /**
     * Stays -1 until onCreateView reads "WindowID", which defaults to 1.
     */
    private var mwindowID = -1L

    private var mScrollView: ScrollView? = null
    /**
     * Scroll position captured by handleTouch just before a span click; ReferenceSpan.onClick
     * restores it 10 ms later, after re-enabling the editor.
     */
    private var mCachedScrollViewY = 0

    override fun getOverrideToolBar(): RelativeLayout? = null

    /**
     * Caps the editor's total text length at max characters and shows an alert whenever input is
     * refused or shortened.
     */
    inner class CustomLengthFilter(val max: Int) : InputFilter {

        /**
         * Returns "" to refuse the insertion, null to accept it unchanged, or a shortened prefix
         * of source. Example: with max 10, dest of length 8 and no selection, typing 5 characters
         * gives diff = 10 - 8 = 2, which is less than 5, so only the first 2 characters are kept
         * and the alert is shown.
         */
        override fun filter(source: CharSequence, start: Int, end: Int,
                            dest: Spanned, dstart: Int, dend: Int): CharSequence? {

            //dstart and dend is the selection
            val diff = max - (dest.length - (dend - dstart))//remaining characters

            //dend - dstart is the selected amount of text
            //dest.length is the total length of the entered text

            if (diff <= 0) {
                // No room is left even after the selected text is replaced, so the whole insertion
                // is dropped.
                showAlert()
                return ""
            } else if (diff >= end - start) {
                // The whole insertion fits; null tells the framework to use source as is.
                return null
            } else {
                // End of the prefix that exactly fills the remaining room.
                var last = start + diff
                // do not cut a surrogate pair in half
                if (Character.isHighSurrogate(source[last - 1])) {
                    // Backing up one char keeps the high half of a pair out of the result; if that
                    // leaves nothing, the empty result is returned without an alert.
                    last--
                    if (last == start) {
                        return ""
                    }
                }
                showAlert()
                return source.subSequence(start, last)
            }
        }
    }

    /**
     * Receives ReferenceParser callbacks, one per reference found, and attaches a ReferenceSpan to
     * the Editable for each. Attached spans are tracked in spans; detached ones wait in oldSpans
     * so getSpan can reuse them instead of allocating.
     */
    inner class ParserDelegate : VerseReferenceListener {
        internal var mContents: Editable? = null
        internal var spans: MutableList<ReferenceSpan> = Lists.newArrayList()
        internal var oldSpans: MutableList<ReferenceSpan> = Lists.newArrayList()

        fun getSpans(): List<ReferenceSpan> {
            return spans
        }

        /**
         * Old spans are removed first so repeated parses do not stack duplicates. mContents must
         * be set before parsing because the callbacks read it.
         */
        fun parse(contents: Editable) {
            removeSpans(contents)
            mContents = contents
            ReferenceParser.getInstance().parse(contents.toString(), 0, this)
        }

        /**
         * Detached spans move into the oldSpans pool rather than being discarded; spans is empty
         * afterwards.
         */
        fun removeSpans(contents: Editable) {
            oldSpans.addAll(spans)
            for (span in spans) {
                contents.removeSpan(span)
            }
            spans.clear()
        }

        /**
         * Reuses the oldest pooled span, retargeting its event at the new reference, or creates a
         * new span when the pool is empty.
         */
        private fun getSpan(startBook: Int, startChapter: Int, startVerse: Int): ReferenceSpan {
            if (oldSpans.size != 0) {
                val span = oldSpans.removeAt(0)
                span.setReference(startBook, startChapter, startVerse)
                return span
            }
            return ReferenceSpan(startBook, startChapter, startVerse)
        }

        /**
         * The span covers [startOffsetInString, end - 1), with end pulled back past trailing
         * spaces and periods. Example: start 4, end 15, chars 12 and 13 being '6' and '.': index
         * 13 is '.', so end becomes 14; index 12 is '6', so the loop stops and the span covers
         * indices 4 to 12.
         */
        override fun DidFindVerseReference(startBook: Int, startChapter: Int, startVerse: Int, endBook: Int, endChapter: Int, endVerse: Int, startOffsetInString: Int, endOffsetInString: Int) {
            val span = getSpan(startBook, startChapter, startVerse)
            var end = endOffsetInString
            if (mContents != null) {
                // trim trailing spaces and periods from the reference
                while (mContents != null && (mContents!![end - 2] == ' ' || mContents!![end - 2] == '.')) {
                    end--
                }

                // Only references that still have length after trimming get a span; size is
                // clamped so the array length is never negative.
                if (end > startOffsetInString) {
                    var size = end - startOffsetInString - 1
                    if (size < 0) {
                        size = 0
                    }
                    val chars = CharArray(size)
                    // Copies the span's characters into its display string.
                    mContents!!.getChars(startOffsetInString, end - 1, chars, 0)
                    span.setString(String(chars))

                    span.setLocationInString(startOffsetInString, end - 1)
                    spans.add(span)
                    // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span. The
                    // clickable movement method is needed for the editor to dispatch span clicks.
                    mContents!!.setSpan(span, startOffsetInString, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    mContentEditText!!.movementMethod = ClickableMovementMethod.getInstance()
                }
            }
        }
    }

    /**
     * Waits 250 ms off the main thread, then strips all reference spans on the main thread. It is
     * started when the editor gains focus and cancelled if focus is lost first.
     */
    inner class SpanRemovalTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg nothing: Void): Void? {
            try {
                Thread.sleep(250)
            } catch (e: InterruptedException) {
            }

            return null
        }

        override fun onPostExecute(nothing: Void?) {
            sParserDelegate.removeSpans(mContentEditText!!.text)
        }
    }

    /**
     * Same 250 ms delay, then reparses the editor text and reattaches spans; started from
     * onResume.
     */
    inner class SpanInsertTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg nothing: Void): Void? {
            try {
                Thread.sleep(250)
            } catch (e: InterruptedException) {
            }

            return null
        }

        override fun onPostExecute(nothing: Void?) {
            sParserDelegate.parse(mContentEditText!!.text)
        }
    }

    /**
     * Clickable verse reference holding a NavigateToVerseEvent for its target and the text offsets
     * used to compute its on-screen rectangle. The offsets stay -1 until setLocationInString is
     * called.
     */
    inner class ReferenceSpan(book: Int, chapter: Int, verse: Int) : ClickableSpan() {
        private val mEvent: NavigateToVerseEvent
        private var startOffsetInString = -1
        private var endOffsetInString = -1
        private var spanString: String? = null

        /** The editor this span belongs to. */
        val fragment: NoteEditFragment
            get() = this@NoteEditFragment

        init {
            mEvent = NavigateToVerseEvent(book, chapter, verse, 1L)
        }

        fun setString(spanString: String) {
            this.spanString = spanString
        }

        fun setLocationInString(start: Int, end: Int) {
            startOffsetInString = start
            endOffsetInString = end
        }

        /**
         * Updates the existing event in place, so a recycled span points at its new verse.
         */
        fun setReference(book: Int, chapter: Int, verse: Int) {
            mEvent.setLocation(otVerseLocation(book, chapter, verse))
        }

        /**
         * Hides the keyboard and briefly disables the editor, then re-enables it 10 ms later and
         * restores the scroll position cached by handleTouch. The target document is looked up by
         * the location's getVerse() value when nonzero, falling back to the library's first
         * document. Its product id is set on the location, and the verse popup is anchored at the
         * span's screen rectangle.
         */
        override fun onClick(widget: View) {
            val rect = getScreenRect(widget)
            UIUtils.hideSoftKeyboard(mContentEditText!!)
            mContentEditText!!.clearFocus()
            mContentEditText!!.isEnabled = false
            Handler().postDelayed({
                mContentEditText!!.isEnabled = true
                mScrollView!!.scrollTo(0, mCachedScrollViewY)
            }, 10)

            val location: Location = mEvent.getCoreLocation()
            var document: LibraryDocument? = null
            if (location.getVerse() != 0L) {
                document = otLibrary.getInstance().getDocumentCached(location.getVerse())
            }

            if (document == null) {
                document = otLibrary.getInstance().getFirstDocument()
            }
            location.setId(document!!.getProductId())

            val args = Bundle()
            popupVerse(location, rect)

        }

        /**
         * Span bounds in the TextView's own coordinates. The x values come from
         * getPrimaryHorizontal at the start and end offsets, and the vertical bounds from the
         * start offset's line only, each shifted by compound padding and scroll. handleTouch
         * compares these bounds against raw touch positions.
         */
        fun getViewRect(widget: View): Rect {
            val tv = widget as TextView?
            val layout = tv!!.layout
            val lineForOffset = layout.getLineForOffset(startOffsetInString)
            val frame = Rect()
            layout.getLineBounds(lineForOffset, frame)
            val startX = layout.getPrimaryHorizontal(startOffsetInString).toInt() + tv.compoundPaddingLeft - tv.scrollX
            val endX = layout.getPrimaryHorizontal(endOffsetInString).toInt() + tv.compoundPaddingLeft - tv.scrollX
            val top = frame.top - tv.scrollY + tv.compoundPaddingTop
            val bottom = frame.bottom - tv.scrollY + tv.compoundPaddingTop
            return Rect(startX, top, endX, bottom)
        }

        /**
         * Same as getViewRect, but shifted by the view's location on screen so the popup can be
         * anchored to it.
         */
        fun getScreenRect(widget: View): Rect {
            val tv = widget as TextView?
            val layout = tv!!.layout
            val lineForOffset = layout.getLineForOffset(startOffsetInString)
            val frame = Rect()
            layout.getLineBounds(lineForOffset, frame)
            val xy = intArrayOf(0, 0)
            tv.getLocationOnScreen(xy)
            val startX = (xy[0] + layout.getPrimaryHorizontal(startOffsetInString)).toInt() + tv.compoundPaddingLeft - tv.scrollX
            val endX = (xy[0] + layout.getPrimaryHorizontal(endOffsetInString)).toInt() + tv.compoundPaddingLeft - tv.scrollX
            val top = frame.top + xy[1] - tv.scrollY + tv.compoundPaddingTop
            val bottom = frame.bottom + xy[1] - tv.scrollY + tv.compoundPaddingTop
            return Rect(startX, top, endX, bottom)
        }

    }

    /**
     * One delegate per fragment, shared by the delayed tasks, the focus listener and the touch
     * handler.
     */
    private val sParserDelegate = ParserDelegate()

    /**
     * Both bus registrations are undone in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)
        KeyBoardEventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_note_edit, container, false)

        mScrollView = mRootView.findViewById(niv.quabevio.melvovio.R.id.scroll_view) as ScrollView
        mContentEditText = mRootView.findViewById(R.id.note_view) as EditText
        mProgressSpinner = mRootView.findViewById(R.id.progress_spinner)
        mVerseLabel = mRootView.findViewById(R.id.verse_ref_label) as TextView
        mTagLayout = mRootView.findViewById(R.id.tag_layout) as FlowLayout
        mTagsButton = mRootView.findViewById(R.id.btn_add_tag) as Button
        mIconButtonLayout = mRootView.findViewById(R.id.icon_button_layout)
        mIconButton = mRootView.findViewById(R.id.iconButton) as ImageView
        mDummy = mRootView.findViewById(R.id.dummy_focus_view)
        mCreated = mRootView.findViewById(R.id.created_text_view) as TextView
        mUpdated = mRootView.findViewById(R.id.updated_text_view) as TextView
        mCategoryButton = mRootView.findViewById(R.id.category_container)
        mCategoryView = mRootView.findViewById(R.id.category_text_view) as BaseTextView

        mContentEditText!!.customSelectionActionModeCallback = NoteEditCallback()

        mIconButtonLayout!!.setOnClickListener { chooseNoteIcon() }

        val args = arguments
        // WindowID falls back to 1 both when the key is absent and when there are no arguments.
        mwindowID = if (args != null) args.getInt("WindowID", 1).toLong() else 1L

        isRecordOffset = args?.getBoolean("isRecordOffset") ?: false

        // -1 means no existing annotation, so a new one is created from the window's selection or
        // location.
        createNoteFromAnnotationId(args?.getLong("AnnotationId", -1L) ?: -1L)

        mTagsButton!!.setOnClickListener { editTags() }
        mCategoryButton!!.setOnClickListener { moveAnnotation() }

        // Assigned after the load is launched. The load's main-thread continuation that reads this
        // list is posted to the main looper, so it runs only after this method returns.
        mAppliedTagIds = ArrayList()

        // Must run before the focus listener can fire, because the listener uses mOverflowIcon,
        // which setupToolbar assigns.
        setupToolbar(inflater)
        updateNotesFont()
        mContentEditText!!.setOnTouchListener(handleTouch)

        // Gaining focus schedules delayed span removal and shows the check icon. Losing focus
        // cancels any pending removal, reparses immediately and restores the overflow icon.
        mContentEditText!!.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    mRemovalTask?.cancel(true)
                    mRemovalTask = SpanRemovalTask()
                    mRemovalTask!!.execute()
                    val typedValue = TypedValue()
                    context!!.theme.resolveAttribute(R.attr.otCheckIcon, typedValue, true)
                    mOverflowIcon!!.setImageResource(typedValue.resourceId)
                } else {
                    mRemovalTask?.cancel(true)
                    sParserDelegate.parse(mContentEditText!!.text)
                    val typedValue = TypedValue()
                    context!!.theme.resolveAttribute(R.attr.otPrimaryOverflowIcon, typedValue, true)
                    mOverflowIcon!!.setImageResource(typedValue.resourceId)
                }
            }

        }

        if (this.container is OTFragmentPopup) {
            FlurryDelegate.logEvent("Text - show note in popup")
        }

        // Limits the note to 48000 characters; showAlert formats the same number into its message.
        val filterArray = kotlin.arrayOfNulls<InputFilter>(1)
        filterArray[0] = CustomLengthFilter(48000)
        mContentEditText!!.setFilters(filterArray)

        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)

        // Clears any selection in the originating text window.
        val view = EPubWindowManager.Instance().getView(mwindowID)
        if (view != null) {
            val textFragment = view.webFragment
            textFragment?.ClearSelection()
        }
        return wrapper
    }

    /**
     * Saves first so the current edits are stored before the icon chooser is pushed.
     */
    private fun chooseNoteIcon() {
        save()
        mAnnotation?.let { annotation ->
            val bundle = Bundle()
            bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            bundle.putLong("NoteId", annotation.GetObjectId())
            bundle.putBoolean("popTree", true)
            bundle.putInt("WindowID", mwindowID.toInt())

            container.push(NoteIconChooserFragment::class.java, bundle, this@NoteEditFragment)

            mContentEditText!!.clearFocus()
            UIUtils.hideSoftKeyboard(mContentEditText!!)
        }
    }

    /**
     * Runs on Dispatchers.IO. A non-negative id loads that annotation; otherwise a note is created
     * from the selection if one exists, or else from the current location. The result is then
     * assigned on the main thread, the views are refreshed and the spinner is hidden.
     */
    private fun createNoteFromAnnotationId(annotationId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            val annotation: Annotation? = if (annotationId != -1L) {
                Annotation(annotationId, AppData.getInstance())
            } else if (EPubWindowManager.Instance().getView(mwindowID)?.GetSelectedStartPosition() != null) {
                createNoteFromSelection()
            } else {
                createNoteFromLocation()
            }
            withContext(Dispatchers.Main) {
                mAnnotation = annotation
                getAppliedTagIds()
                updateFields()
                updateDateFields()
                mProgressSpinner!!.visibility = View.GONE
            }
        }
    }

    /**
     * Creates a zero-length note at the window's current start location; the window must exist, or
     * the !! throws.
     */
    internal fun createNoteFromLocation(): Annotation? {
        val view = EPubWindowManager.Instance().getView(mwindowID)!!
        val textFragment = view.webFragment
        val startLoc = view.GetCurrentStartLocation()
        return createNote(startLoc, startLoc)
    }

    internal fun createNoteFromSelection(): Annotation? {
        val view = EPubWindowManager.Instance().getView(mwindowID)
        val annotation: Annotation?
        annotation = createNote(view!!.GetSelectedStartPosition(), view.GetSelectedEndPosition())
        return annotation
    }

    /**
     * Called on the IO thread. When both ends resolve to verses and offsets are not recorded,
     * addNewNote creates a verse-range note; otherwise addNote stores the raw locations and
     * document, with a title built from verses when both resolve. A created note updates mTitle
     * and posts AnnotationModifiedEvent.
     */
    private fun createNote(startLoc: Location?, endLoc: Location?): Annotation? {
        val args = arguments!!
        isRecordOffset = args.getBoolean("isRecordOffset")
        val document: LibraryDocument? = EPubWindowManager.Instance().getDocument(mwindowID)

        val myAnnotation: Annotation?
        if (startLoc?.findVerseLocation() != null && endLoc?.findVerseLocation() != null && !isRecordOffset) {
            val verseStart = startLoc.findVerseLocation()
            val verseEnd = endLoc.findVerseLocation()
            mTitle = AnnotationUtils.getAnnotationTitle(mwindowID, verseStart!!, verseEnd!!, false)
            myAnnotation = AppData.getInstance().addNewNote(verseStart, verseEnd)
            val title = AnnotationUtils.getAnnotationTitle(mwindowID, verseStart, verseEnd, false)
            myAnnotation!!.setTitle(OTString(title))
        } else {
            myAnnotation = AppData.getInstance().addNote(startLoc, endLoc,
                    OTString(AnnotationUtils.getAnnotationTitle(mwindowID, true)), document)

            val verseStart = startLoc?.findVerseLocation()
            val verseEnd = endLoc?.findVerseLocation()
            val title: String
            if (verseStart != null && verseEnd != null) {
                title = AnnotationUtils.getAnnotationTitle(mwindowID, verseStart, verseEnd, true)
            } else {
                title = AnnotationUtils.getAnnotationTitle(mwindowID, true)
            }
            myAnnotation?.setTitle(OTString(title))
        }

        if (myAnnotation != null) {
            mTitle = myAnnotation.title!!.toString2()
            EventBus.getDefault().post(AnnotationModifiedEvent(myAnnotation.GetObjectId()))
        }

        return myAnnotation
    }

    /**
     * Appends without clearing the list first.
     */
    internal fun getAppliedTagIds() {
        val linkedTags = mAnnotation?.linkedItems
        if (linkedTags != null) {
            for (tag in linkedTags) {
                mAppliedTagIds!!.add(tag.GetObjectId())
            }
        }
    }

    /**
     * Returns early, leaving the editor's font unchanged, when no font setting exists. The size is
     * applied through textSize, which Android treats as sp.
     */
    private fun updateNotesFont() {
        var notesFont = SettingsManager.getInstance().getFont(1231) ?: return
        // Gentium is replaced by the default notes font
        if (notesFont.face == "Gentium") {
            notesFont = (otFontManager.Instance() as AndroidFontManager).GetDefaultNotesFont()
        }

        val typeFace = (otFontManager.Instance() as AndroidFontManager).getTypeFace(notesFont.face!!)
        mContentEditText!!.setTypeface(typeFace)
        mContentEditText!!.textSize = notesFont.size.toFloat()
    }

    /**
     * Cancels pending croutons so repeated refusals do not queue up alerts.
     */
    private fun showAlert() {
        val message = String.format(getString(R.string.note_reached_hard_limit), 48000)

        Crouton.cancelAllCroutons()
        Crouton.makeText(activity!!, message, Style.ALERT).show()
    }

    /**
     * Saves after leaving the buses and dismisses the last popup menu if one was shown.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
        KeyBoardEventBus.getDefault().unregister(this)

        save()
        mPopupMenu?.dismiss()
    }

    /**
     * Refreshes the fields, schedules span insertion and moves focus to the dummy view so the
     * editor does not start focused.
     */
    override fun onResume() {
        super.onResume()

        if (mAnnotation != null) {
            updateFields()
        }

        SpanInsertTask().execute()
        applyTheme()

        onShow()

        mContentEditText!!.clearFocus()
        mDummy!!.requestFocus()
    }

    /**
     * Saves, then drops focus and hides the keyboard, which also triggers the focus listener's
     * reparse.
     */
    override fun onPause() {
        super.onPause()

        save()

        mContentEditText!!.clearFocus()
        mDummy!!.requestFocus()
        UIUtils.hideSoftKeyboard(mContentEditText!!)
    }

    override fun reset() {

    }

    /**
     * Runs when the annotation is null or has a real id. The menu is replaced by a single item
     * with id 292 that jumps to the note's start verse; with a null annotation or no verse
     * location, the menu is left empty. onOptionsItemSelected handles id 292.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (mAnnotation == null || mAnnotation!!.GetObjectId() != -1L) {
            menu.clear()
            var alertText: String? = null
            val location = mAnnotation?.startLocation
            val verseLocation: otVerseLocation? = location?.verseLocation
            if (verseLocation != null) {
                alertText = getString(R.string.go_to) + verseLocation.formatReference(false).toString()
            }
            if (alertText != null) {
                menu.add(0, 292, 1, alertText)
            }
        }
    }

    /**
     * Opens NoteTitleFragment in a DialogActivity for the current annotation id.
     */
    internal fun editTitle() {
        mDummy!!.requestFocus()
        mAnnotation?.let { annotation ->
            val args = Bundle()
            args.putLong("AnnotationID", annotation.GetObjectId())
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            DialogActivity.launch(activity, NoteTitleFragment::class.java, args)
        }
    }

    /**
     * The stored dates are in seconds, so they are multiplied by 1000 for Date; 60 becomes 60000
     * ms. Locale.US fixes English month names regardless of device locale.
     */
    internal fun updateDateFields() {
        mAnnotation?.let { annotation ->
            val formatter = SimpleDateFormat("MMMM d, yyyy 'at' h:mm a", Locale.US)

            mCreated!!.text = formatter.format(Date(annotation.createdDate * 1000))
            mUpdated!!.text = formatter.format(Date(annotation.modifiedDate * 1000))
        }
    }

    /**
     * Pushes TagsFragment for this annotation; a resulting TagChangeEvent is handled in onEvent.
     */
    internal fun editTags() {
        mAnnotation?.let { annotation ->
            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putInt("WindowID", mwindowID.toInt())
            args.putLong("AnnotationId", annotation.GetObjectId())
            container.push(TagsFragment::class.java, args, this)
        }
    }

    /**
     * Falls back to the generic toolbar layout when no toolbar id is set. Tapping the title opens
     * the title editor; the options icon opens the popup menu.
     */
    private fun setupToolbar(inflater: LayoutInflater) {
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic1
        mToolbarView = inflater.inflate(mToolbarID, null)

        mToolbarBack = mToolbarView!!.findViewById(R.id.back)
        mTitleView = mToolbarView!!.findViewById(R.id.note_title) as BaseTextView
        mOverflowIcon = mToolbarView!!.findViewById(R.id.overflow_icon) as ImageView
        mToolbarOptions = mToolbarView!!.findViewById(R.id.menu_icon)

        mToolbarBack.setOnClickListener { onBackPressed() }

        mTitleView!!.setBackgroundResource(R.drawable.generic_clicked_background)
        mTitleView!!.setOnClickListener { editTitle() }
        // Inside an activity, the title uses a fixed 16sp regular font.
        if (inActivity()) {
            mTitleView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mTitleView!!.setFamilyAndStyle("SourceSansPro", "regular")
        }

        mToolbarOptions!!.setOnClickListener(ToolbarOptionsClickListener(this@NoteEditFragment))
    }

    /**
     * Builds a new PopupMenu on every click and stores it in mPopupMenu so onDestroy can dismiss
     * the latest one.
     */
    internal inner class ToolbarOptionsClickListener(noteEditFragment: NoteEditFragment) : View.OnClickListener {
        private val mFragment: NoteEditFragment = noteEditFragment

        override fun onClick(v: View) {
            mPopupMenu = PopupMenu(mFragment.activity!!, v)
            mPopupMenu!!.inflate(R.menu.annotation_note_menu)
            mPopupMenu!!.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.share -> shareNote()
                    R.id.move -> moveAnnotation()
                    R.id.delete -> deleteAnnotation()
                }
                true
            }

            mPopupMenu!!.show()
        }
    }

    /**
     * Copies the note text to the clipboard and also offers it through the system share chooser.
     */
    internal fun shareNote() {
        FlurryDelegate.logEvent("Note - Share Note Text")
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse")
        val textToShare = mContentEditText!!.text.toString()
        share.putExtra(Intent.EXTRA_TEXT, textToShare)
        TextUtils.copyToClipboard(activity!! as Context, textToShare)
        activity!!.startActivity(Intent.createChooser(share, "Share Note"))
    }

    /**
     * On confirmation, deletes and closes. delete() nulls mAnnotation first, so close posts -1 as
     * the id.
     */
    internal fun deleteAnnotation() {
        UIUtils.showConfirmDialog(activity as Context?, R.string.annotation_delete, DialogInterface.OnClickListener { _, _ ->
            delete()
            close()
        })
    }

    /**
     * On tablets the move screen is given WindowID 2.
     */
    internal fun moveAnnotation() {
        mAnnotation?.let { annotation ->
            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putLong("AnnotationInTransit", annotation.GetObjectId())
            if (UIUtils.isTablet()) {
                args.putInt("WindowID", 2)
            }
            container.push(AnnotationMoveFragment::class.java, args, this@NoteEditFragment)
        }
    }

    /**
     * Uses the event's document, or otherwise the cached document for the id stored under setting
     * 1252. It sets the shared default location, then either opens the verse in the text window
     * (switching bottom-bar tab and closing the library holder) or pushes a WebTextEngineFragment.
     */
    private fun navigateToAndClose(e: NavigateToVerseEvent) {

        var document: LibraryDocument? = e.getDocument()
        val defaultBibleID: Long
        if (document != null) {
            defaultBibleID = document.getProductId()
        } else {
            defaultBibleID = SettingsManager.getInstance().getLong(1252)
            document = otLibrary.getInstance().getDocumentCached(defaultBibleID)
        }

        WebTextEngineFragment.mDefaultBibleLocation = e.getCoreLocation()


        val targetContainer = targetContainer
        // The notes-holder container opens the verse in the existing window; any other container
        // pushes a new text fragment.
        if (targetContainer == R.id.notes_holder_fragment_container) {
            BottomBarControl.getInstance().setTab(1)
            val view = EPubWindowManager.Instance().getView(mwindowID)
            view!!.webFragment.OpenDocumentInWindow(document, 2L, e.getCoreLocation())
            UXEventBus.getDefault().post(ParallelHolder.CloseLibraryEvent())

        } else {
            val args = Bundle()
            args.putInt("WindowID", mwindowID.toInt())
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putBoolean("annotationedit", true)

            // When the document has no title, a null title is stored and the shared default
            // location also gets defaultBibleID as its id.
            if (document?.GetTitle() != null)
                args.putString("Title", document.GetTitle())
            else if (document != null) {
                args.putString("Title", document.GetTitle())
                WebTextEngineFragment.mDefaultBibleLocation.setId(defaultBibleID)
            }
            container.push(WebTextEngineFragment::class.java, args, this@NoteEditFragment)
        }
    }

    /**
     * Id 292 is the go-to-verse item added in onPrepareOptionsMenu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        mContentEditText!!.clearFocus()
        val id = item.itemId
        when (id) {
            292 -> {
                val e = NavigateToVerseEvent(1L, mAnnotation?.startLocation)
                navigateToAndClose(e)
                return true
            }
            android.R.id.home -> {
                close()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Posts DismissSoftKeyboardEvent on the default EventBus.
     */
    override fun onStop() {
        super.onStop()

        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }

    /**
     * Posts sticky so subscribers that register later still receive the modification, then pops
     * this fragment.
     */
    private fun close() {
        EventBus.getDefault().postSticky(AnnotationModifiedEvent(mAnnotation?.GetObjectId() ?: -1L))
        container.pop(this@NoteEditFragment)
    }

    /**
     * Takes the title from the toolbar view and the content from the editor; does nothing when
     * there is no annotation.
     */
    private fun save() {
        mAnnotation?.let { annotation ->
            mTitle = mTitleView!!.text.toString()
            val content = mContentEditText!!.text.toString()
            annotation.setTitle(OTString(mTitle))
            annotation.setContent(OTString(content))
            annotation.Save()
        }
    }

    /**
     * Nulling mAnnotation turns later save() and updateFields() calls into no-ops.
     */
    private fun delete() {
        mAnnotation?.let { annotation ->
            AppData.getInstance().deleteAnnotation(annotation)
            mAnnotation = null
        }
    }

    /**
     * Fills the verse label, content, tags, icon, title and category from the annotation. The
     * verse label and its navigate click apply only to book numbers 1 to 199. setText replaces the
     * editor's text, so attached spans are not carried over; the next parse adds them again.
     */
    internal fun updateFields() {
        val annotation: Annotation? = mAnnotation
        if (annotation == null) {
            return
        }

        val location = annotation.startLocation

        if (location != null) {
            val verseLocation: otVerseLocation? = location.verseLocation
            if (verseLocation != null) {
                if (verseLocation.getBook() > 0 && verseLocation.getBook() < 200) {
                    val verseLabel: String
                    verseLabel = getString(R.string.annotations_verse_reference) + " - " + verseLocation.formatReference(true).toString()
                    mVerseLabel!!.text = verseLabel
                    mVerseLabel!!.setOnClickListener {
                        val e = NavigateToVerseEvent(1L, location)
                        navigateToAndClose(e)
                    }
                }
            } else {
                mVerseLabel!!.text = getString(R.string.note)
            }
        } else {
            mVerseLabel!!.text = getString(R.string.note)
        }

        // A missing content value shows as an empty note.
        val content = annotation.content?.toString() ?: ""
        mContentEditText!!.setText(content)
        updateTags()
        mIconButton!!.setImageResource(ImageUtils.getResourceForAnnotation(1L, annotation.icon.toString()))

        val title: OTString? = annotation.title
        if (title != null) {
            mTitleView!!.text = title.toString2()
        }
        val category: AnnotationCategory? = annotation.note
        // A missing category shows the "none" string.
        val categoryName = if (category == null) getString(R.string.setting_none) else category.name.toString2()
        mCategoryView!!.text = categoryName
    }

    /**
     * On ACTION_UP inside a span's rectangle, the last matching span wins. The handler caches the
     * scroll position, runs the span's click, and flags the scroll view to ignore its next scroll.
     * Returning found consumes only span taps; every other touch reaches the EditText.
     */
    private val handleTouch = View.OnTouchListener { v, event ->
        var found = false
        var tempSpan: ReferenceSpan? = null
        for (span in sParserDelegate.getSpans()) {
            val rect = span.getViewRect(mContentEditText!!)
            if (rect.contains(event.x.toInt(), event.y.toInt()) && event.action == MotionEvent.ACTION_UP) {
                found = true
                tempSpan = span
            }
        }
        if (event.action == MotionEvent.ACTION_UP && found) {
            mCachedScrollViewY = mScrollView!!.scrollY
            tempSpan!!.onClick(mContentEditText!!)
            AnnotationScrollViewEdit.ignoreNextScroll = true
        }
        found
    }

    /**
     * Rebuilds the tag buttons from the annotation's linked items; mAnnotation must be non-null.
     * Each button opens AnnotationsFragment filtered by that tag's id. The layout is made visible
     * only when at least one tag exists.
     */
    private fun updateTags() {
        mTagLayout!!.removeAllViews()

        val linkedTags = mAnnotation!!.linkedItems
        if (linkedTags != null && linkedTags.size() > 0) {
            val numOfTags = linkedTags.size()
            for (i in 0 until numOfTags) {
                val tag = linkedTags[i.toLong()]

                val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layout = inflater.inflate(R.layout.tag_button, mTagLayout, false)
                val tagButton = layout as BaseButton
                tagButton.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View) {
                        val b = Bundle()
                        b.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                        b.putString("FilterTag", tag.GetObjectId().toString())
                        b.putLong("AnnotationTypeId", 273L)
                        b.putBoolean("Tags", true)
                        b.putString("Title", " title ...")
                        val tagString = tagButton.text?.toString()
                        // Overwrites the placeholder title above with the button's text.
                        b.putString("Title", tagString)
                        if (UIUtils.isTablet()) {
                            b.putInt("WindowID", 2)
                        }
                        CrashlyticsDelegate.setString("ANNOTATIONS_FRAGMENT_PARENT", this@NoteEditFragment.javaClass.simpleName)
                        container.push(AnnotationsFragment::class.java, b, this@NoteEditFragment)
                    }
                })

                tagButton.text = tag.name
                mTagLayout!!.addView(tagButton)
                mTagLayout!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resolves the document the same way ReferenceSpan.onClick does. It sets the shared default
     * location, then launches a WebTextEngineFragment popup with WindowID 3 and the Note flag,
     * anchored at rect.
     */
    private fun popupVerse(verseLocation: Location?, rect: Rect) {
        if (verseLocation != null) {
            var document: LibraryDocument? = null
            if (verseLocation.getVerse() != 0L) {
                document = otLibrary.getInstance().getDocumentCached(verseLocation.getVerse())
            }

            if (document == null) {
                document = otLibrary.getInstance().getFirstDocument()
            }
            verseLocation.setId(document!!.getProductId())

            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putInt("WindowID", 3)
            args.putBoolean("Note", true)

            WebTextEngineFragment.mDefaultBibleLocation = verseLocation
            OTFragmentPopup.launch(activity, WebTextEngineFragment::class.java, args, rect)

        }
    }

    /**
     * Refreshes the fields only when the modified annotation is the one being edited.
     */
    fun onEvent(e: AnnotationModifiedEvent) {
        val id = e.id
        if (mAnnotation != null && id == mAnnotation!!.GetObjectId()) {
            updateFields()
        }
    }

    /**
     * The sticky event is removed so it is not delivered again. For a matching annotation, the
     * applied ids are replaced and a UserTag is linked for each id. The tag buttons are rebuilt in
     * every case.
     */
    fun onEvent(e: TagChangeEvent) {
        EventBus.getDefault().removeStickyEvent(e)

        val annotationId = e.annotationId
        if (mAnnotation != null && annotationId == mAnnotation!!.GetObjectId()) {
            mAppliedTagIds = e.tagIds
            val allTags = AppData.getInstance().getAllUserTags()
            val numOfTags = allTags.size()
            for (i in 0 until numOfTags) {
                val userTag = allTags[i.toLong()]
                mAnnotation!!.hasLink(userTag)
            }

            val previousTagLinks = mAnnotation!!.linkedItems

            val newTagLinks = mAnnotation!!.linkedItems
            val numOfLinkedTags = mAppliedTagIds!!.size
            for (i in 0 until numOfLinkedTags) {
                val tagId = mAppliedTagIds!![i]
                val tag = UserTag(tagId, AppData.getInstance())
                if (mAnnotation!!.isLinkedTo(tag)) {
                    mAnnotation!!.hasLink(tag)
                }
                mAnnotation!!.linkTo(tag)
            }
        }

        updateTags()
    }

    /**
     * When the keyboard hides, the editor drops focus, which reattaches the reference spans
     * through the focus listener.
     */
    fun onEvent(e: KeyBoardStateChangeEvent) {
        if (e.isHidden) {
            mContentEditText!!.clearFocus()
        }
    }

    /**
     * Saves before closing, so the sticky modification event is posted after the data is written.
     */
    override fun onBackPressed() {
        save()
        close()
    }
}
