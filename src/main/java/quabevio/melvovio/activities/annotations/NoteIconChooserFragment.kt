/*
 * Shows a grid of note icons for one annotation and saves the one tapped. onCreate reads the note
 * id, and onCreateView builds the toolbar and fills a grid from createList, which marks the icon
 * the annotation shows now. A tap calls itemClicked, which stores the icon name on the annotation,
 * posts a sticky modification event and pops the fragment.
 */
package quabevio.melvovio.activities.annotations

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.events.AnnotationModifiedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.EnglishResourceGetter
import quabevio.melvovio.views.util.otFragmentViewWrapper
import de.greenrobot.event.EventBus
import java.util.HashMap
import java.util.Locale
import unnamed.AppData
import unnamed.OTString

class NoteIconChooserFragment : OTFragment(), NoteIconAdapter.Callback {
	/**
	 * Read from the "NoteId" argument in onCreate; every lookup and save uses it.
	 */
	private var mNoteId: Long = 0
	/**
	 * The empty first suffix gives the uncoloured version of each icon.
	 */
	private val colors = listOf("", "_blue", "_gold", "_green", "_pink", "_red", "_silver")
	/**
	 * Used as-is in stored file names and lowercased in drawable names.
	 */
	private val icons = listOf("_Default", "_Checkmark", "_Conversation", "_Favorite", "_Idea", "_Info",
			"_Notepad", "_Pointer", "_Pulpit", "_pushpin", "_Question", "_Speech", "_Star")
	/**
	 * Equal to the number of colours, so each grid row shows one icon in all seven colours.
	 */
	private val columns = 7

	private var mTitleView: BaseTextView? = null
	/**
	 * Keyed by the label in the current locale, holding the English text for that label.
	 */
	private val mapIconTypes = HashMap<String, String>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The `!!` throws if the fragment was created without arguments.
		arguments!!.run {
			mNoteId = getLong("NoteId")
		}
		mapIconTypes[getString(R.string.setting_default)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.setting_default)
		mapIconTypes[getString(R.string.checkmark)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.checkmark)
		mapIconTypes[getString(R.string.conversation)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.conversation)
		mapIconTypes[getString(R.string.favorite)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.favorite)
		mapIconTypes[getString(R.string.idea)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.idea)
		mapIconTypes[getString(R.string.info)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.info)
		mapIconTypes[getString(R.string.notepad)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.notepad)
		mapIconTypes[getString(R.string.pointer)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pointer)
		mapIconTypes[getString(R.string.pulpit)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pulpit)
		mapIconTypes[getString(R.string.pushpin)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.pushpin)
		mapIconTypes[getString(R.string.question)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.question)
		mapIconTypes[getString(R.string.speech)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.speech)
		mapIconTypes[getString(R.string.star)] = EnglishResourceGetter.getInstance().getEnglishTextForID(R.string.star)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflated without attaching, because the wrapper returned below adds it.
		mRootView = inflater.inflate(R.layout.fragment_note_icon_chooser, container, false)

		val recyclerView = mRootView.findViewById<RecyclerView>(niv.quabevio.melvovio.R.id.recycler_view)

		handleToolbar(inflater)
		// Passing this as the callback routes taps to itemClicked.
		val adapter = NoteIconAdapter(createList(), this)

		recyclerView.layoutManager = GridLayoutManager(context, columns)
		recyclerView.adapter = adapter

		return otFragmentViewWrapper(activity, this).apply {
			addView(mRootView)
		}
	}

	private fun handleToolbar(inflater: LayoutInflater) {
		// Falls back to the generic toolbar layout when no layout id was set.
		mToolbarID = if (mToolbarID == 0) R.layout.nux_toolbar_generic1 else mToolbarID
		mToolbarView = inflater.inflate(mToolbarID, null)

		mToolbarBack = mToolbarView.findViewById<View>(R.id.back)
		mToolbarBack.setOnClickListener { onBackPressed() }

		mTitleView = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView
		mTitleView!!.text = getString(R.string.note_icon)
		if (inActivity()) {
			mTitleView!!.run { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f); setFamilyAndStyle("SourceSansPro", "regular") }
		}

		mToolbarOptions = mToolbarView.findViewById<View>(R.id.menu_icon)
		mToolbarOptions.visibility = View.GONE
	}

	private fun createList(): List<NoteIconAdapter.Icon> {
		// Empty when the annotation or its icon is missing, so no entry is marked selected.
		val currentIcon = AppData.getInstance().getAnnotation(mNoteId)
				?.getDisplayIcon()?.value ?: ""
		// Icons are the outer loop, colours the inner one
		return List(colors.size * icons.size) { index ->
			val iconResString = String.format(ICON_DRAWABLE_TEMPLATE, icons[index / colors.size].lowercase(Locale.ROOT), colors[index % colors.size])
			// Example: with seven colours, index 8 takes icons[1] and colors[1], giving
			// "annotation_checkmark_blue_note_icon". The id is null only when context is null, and
			// filterNotNull drops those entries.
			val iconResId = context?.resources?.getIdentifier(iconResString, "drawable", context?.packageName)
			iconResId?.let {
				// Keeps the original case, e.g. "Annotation_Inline_Checkmark_blue_Note_Icon.png",
				// and selection needs an exact match with the current icon.
				val iconName = String.format(ICON_FILENAME_TEMPLATE, icons[index / colors.size], colors[index % colors.size])
				val selected = currentIcon == iconName
				NoteIconAdapter.Icon(iconResId, iconName, selected)
			}
		}.filterNotNull()
	}

	/**
	 * Does nothing when no annotation exists for mNoteId.
	 */
	private fun save(iconString: String) {
		AppData.getInstance().getAnnotation(mNoteId)?.run {
			// Lowercases "Pushpin" to match the "_pushpin" spelling used in icons.
			val formattedIconString = if (iconString.contains("Pushpin")) {
				iconString.replace("Pushpin", "pushpin")
			} else {
				iconString
			}
			this.setIcon(OTString(formattedIconString))
			Save()
			// A sticky post still reaches subscribers that register after it.
			EventBus.getDefault().postSticky(AnnotationModifiedEvent(mNoteId))
		}
	}

	override fun itemClicked(icon: NoteIconAdapter.Icon) {
		// Saves before popping, so the annotation is updated before the chooser leaves.
		save(icon.iconString)
		container.pop()
	}

	override fun onBackPressed() {
		container.pop()
	}

	override fun getOverrideToolBar(): RelativeLayout? = null

	override fun reset() {}
}
