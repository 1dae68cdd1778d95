/*
 * Shows a popup that previews the verses selected in a web text engine view and copies them to the
 * clipboard, and can also share them. onCreateView reads the selection's start and end verses from
 * the engine fragment, and the up and down buttons move only the end verse. After each change, and
 * in onResume, the title is rebuilt through createTitle and createCopyTitle, and the body through
 * getSelectedText. The copy button joins the title and body with createCopyText, clears the
 * selection and pops the fragment.
 */
package quabevio.melvovio.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.bridge.reader.AndroidWebTextView
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.util.ShareUtils
import quabevio.melvovio.util.TextUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otBook.location.otVerseLocation

import unnamed.DisplaySettings
import unnamed.HtmlFragmentRenderer
import unnamed.TextCollector
import unnamed.OTString
import unnamed.SettingsManager
import unnamed.VerseResolver

class CopyVersePopupFragment : OTFragment(), View.OnClickListener {

    /**
     * Taken from the "isShared" argument, false when missing. When set, the button and toolbar
     * title read as share, and copying also builds a share intent.
     */
    private var isShared = false

    private lateinit var body: ViewGroup
    private lateinit var up: ImageButton
    private lateinit var down: ImageButton
    private lateinit var copy: Button
    /**
     * This is the only end of the range that the up and down buttons change; mStartLocation keeps
     * the verse read in onCreateView.
     */
    private var mEndLocation: otVerseLocation? = null

    private var mStartLocation: otVerseLocation? = null

    private var mTextEngineFragment: WebTextEngineFragment? = null

    private lateinit var mVerseContent: TextView
    private lateinit var mVerseRange: TextView
    private lateinit var mVerseReference: TextView

    private lateinit var mTitleView: BaseTextView
    private lateinit var mTranslationSwitch: SwitchCompat
    private lateinit var mVerseNumberSwitch: SwitchCompat

    override fun reset() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            isShared = args.getBoolean("isShared", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        body = inflater.inflate(R.layout.copy_dialog, container, false) as ViewGroup
        up = body.findViewById(R.id.up)
        down = body.findViewById(R.id.down)
        copy = body.findViewById(R.id.copy)
        mVerseRange = body.findViewById(R.id.verse_range)
        mVerseNumberSwitch = body.findViewById(R.id.verse_number_switch)
        mVerseReference = body.findViewById(R.id.verse_reference)
        mTranslationSwitch = body.findViewById(R.id.translation_switch)
        mVerseContent = body.findViewById(R.id.verse_content)

        up.setOnClickListener(this)
        down.setOnClickListener(this)
        copy.setOnClickListener(this)

        // The selection positions come from the engine fragment behind the view registered under
        // mTextEngineId, so that view must already exist when this popup is created.
        val textEngineView: AndroidWebTextView = EPubWindowManager.Instance().getView(mTextEngineId.toLong())
        mTextEngineFragment = textEngineView.getWebFragment()
        // Each end is read in its own try, so if one read fails it is logged and only that
        // location stays null.
        try {
            mStartLocation = mTextEngineFragment!!.GetSelectedStartPosition()!!.getVerseLocation()
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
        }

        try {
            mEndLocation = mTextEngineFragment!!.GetSelectedEndPosition()!!.getVerseLocation()
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
        }

        if (isShared) {
            copy.text = getString(R.string.share)
        }

        // A toolbar layout set before this runs is kept; the generic one is used only while
        // mToolbarID is still 0.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        mTitleView = mToolbarView.findViewById(R.id.note_title)
        if (isShared) {
            mTitleView.setText(R.string.share)
        } else {
            mTitleView.setText(R.string.copy_verse)
        }

        val headingsImage = mToolbarView.findViewById<ImageView>(R.id.image)
        headingsImage.setImageResource(R.drawable.ic_close_grey_24dp)
        headingsImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // The switch starts from a stored setting each time the view is created, and
        // getSelectedText reads its live checked state.
        val showHeadings = SettingsManager.getInstance().getBool(1292)
        mVerseNumberSwitch.isChecked = showHeadings
        // Toggling only refreshes the preview; the setting is not written here. This switch
        // drives setShowHeadings in getSelectedText.
        mVerseNumberSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                setTitle(createCopyTitle())
                setContent(getSelectedText(false).toString())
            }
        })

        // This switch decides whether createCopyTitle appends the document's abbreviated title,
        // and on share whether that abbreviation is passed along.
        val includeTranslation = SettingsManager.getInstance().getBool(1293)
        mTranslationSwitch.isChecked = includeTranslation
        mTranslationSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                setTitle(createCopyTitle())
                setContent(getSelectedText(false).toString())
            }
        })

        wrapper = otFragmentViewWrapper(activity, this)

        wrapper.addView(body)
        return wrapper
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.up -> {
                // The result of moveNext is not kept; the title and content that follow are
                // rebuilt from mEndLocation.
                if (mEndLocation != null) {
                    VerseResolver.getInstance().moveNext(mEndLocation!!)
                }
                setTitle(createCopyTitle())
                setContent(getSelectedText(false).toString())
            }

            R.id.down -> {
                // Returns when the start equals the end, so this button cannot move the end back
                // past a one-verse selection.
                if (mStartLocation == null || mEndLocation == null || mStartLocation!!.IsEqual(mEndLocation)) return
                VerseResolver.getInstance().moveToPreviousVerse(mEndLocation!!)
                setTitle(createCopyTitle())
                setContent(getSelectedText(false).toString())
            }

            R.id.copy -> {
                // The clipboard text is the copy title, followed by the rendered body on the next
                // line.
                val selectedText = createCopyText(getSelectedText(false).toString())

                val context = v.context
                TextUtils.copyToClipboard(context, selectedText)

                mTextEngineFragment?.ClearSelection()

                // The share intent gets the plain createTitle and the body without the title. It
                // is built only when both locations were resolved, while the clipboard copy above
                // always happens.
                if (isShared) {
                    val resourceAbbreviation = if (mTranslationSwitch.isChecked()) mTextEngineFragment?.getWebTextView()?.GetDocument()?.getAbbreviatedTitle() ?: "" else ""

                    val startLocation = mStartLocation
                    val endLocation = mEndLocation
                    if (startLocation != null && endLocation != null) {
                        ShareUtils.createShareIntent(
                            context,
                            mTextEngineFragment,
                            false,
                            startLocation,
                            endLocation,
                            createTitle(),
                            resourceAbbreviation,
                            getSelectedText(false).toString()
                        )
                    }
                }

                // The fragment closes after every copy or share, even if the rendered text came
                // back empty.
                container.pop(this)
            }
        }
    }

    /**
     * trimIndent drops the leading blank line and the trailing whitespace-only line, leaving the
     * title on the first line and the text below it.
     */
    private fun createCopyText(text: String): String {
        return "\n${createCopyTitle()}\n${text}\n     ".trimIndent()
    }

    /**
     * Appends " (abbr)" only when the translation switch is on and the document gives a non-empty
     * abbreviation, so with it off the result equals createTitle.
     */
    private fun createCopyTitle(): String {
        var title = createTitle()
        var abbreviatedTitle = if (mTranslationSwitch.isChecked) mTextEngineFragment?.getWebTextView()?.GetDocument()?.getAbbreviatedTitle() else null
        if (abbreviatedTitle == null) {
            abbreviatedTitle = ""
        }
        if (abbreviatedTitle != "") {
            title += " " + "($abbreviatedTitle)"
        }
        return title
    }

    /**
     * A single verse gives formatReference(true) alone. A range gives the two
     * formatReference(false) results joined as "A — B". If the start is null, the call throws and
     * is logged, and "" is returned.
     */
    private fun createTitle(): String {
        var title = ""
        try {
            if (mStartLocation == null || mStartLocation!!.IsEqual(mEndLocation)) {
                return mStartLocation!!.formatReference(true).toString()
            }

            title = mStartLocation!!.formatReference(false).toString()
            title = String.format(
                "%s — %s",
                title,
                mEndLocation!!.formatReference(false).toString()
            )
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
        }
        return title
    }

    /**
     * Refreshes on every resume, so the preview follows the engine selection and switch states
     * once the views exist.
     */
    override fun onResume() {
        super.onResume()
        setTitle(createCopyTitle())
        setContent(getSelectedText(false).toString())
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    /**
     * Both the range label and the reference label get the same string.
     */
    private fun setTitle(title: String) {
        mVerseRange!!.text = title
        mVerseReference!!.text = title
    }

    private fun setContent(content: String) {
        mVerseContent!!.text = content
    }

    /**
     * Every caller in this class passes false, so verse numbers are never shown. Any failure while
     * rendering is logged and gives "".
     */
    private fun getSelectedText(prependVerseReference: Boolean): CharSequence {
        var text = ""
        try {
            var frag = mTextEngineFragment
            val webTextEngineView = frag?.getWebTextView()

            val document = webTextEngineView?.GetDocument()

            // Footnotes and justification are always off, and headings follow mVerseNumberSwitch.
            val formatOptions = DisplaySettings.createDefault()
            formatOptions.setShowVerseNumbers(prependVerseReference)
            formatOptions.setShowFootnotes(false)
            formatOptions.setShowHeadings(mVerseNumberSwitch.isChecked())
            formatOptions.setJustified(false);

            // The extracted verses get a leading newline before they are wrapped in an OTString
            // for the renderer.
            val extractedText = TextCollector.extractVerses(mStartLocation, mEndLocation)
            val frmt = "\n%s"
            val verseText = String.format(frmt, extractedText)
            val span = OTString(verseText)

            // Without a document, -1 is passed as the renderer's document id.
            val docId = document?.GetObjectId() ?: -1L

            val renderer = HtmlFragmentRenderer(docId, span, mStartLocation, mEndLocation, formatOptions)
            text = renderer.render().toString2()

            // The renderer's HTML output becomes plain text here, so the preview and clipboard
            // hold no markup.
            text = Html.fromHtml(text).toString()
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
            text = ""
        }

        return text
    }
}
