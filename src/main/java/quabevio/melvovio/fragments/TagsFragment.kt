/*
 * Lists the user's tags, and when given a nonzero annotation id lets the user tick which tags
 * apply to that annotation. onCreate seeds mAppliedTags from the annotation's linked items.
 * onResume reloads and sorts all tags off the main thread, checkbox listeners bound per row edit
 * mAppliedTags, and onPause posts that list as a sticky TagChangeEvent. With no annotation id,
 * tapping a tag opens an annotations pager filtered by that tag. Long press offers rename or
 * delete, an EventBus TagCreationEvent adds its tag to the applied set, and the search view
 * filters the cached mTags with cancellable coroutines.
 */
package quabevio.melvovio.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.events.TagChangeEvent
import quabevio.melvovio.events.TagCreationEvent
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.annotations.NewTagFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.collect.Lists
import com.melvovio.bible.adapters.BetterArrayAdapter

import de.greenrobot.event.EventBus

import java.util.Locale
import java.util.Collections
import java.util.Comparator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import unnamed.AppData
import unnamed.OTString
import unnamed.UserTag

/**
 * Serves as list, long-press and popup-menu listener itself, so the handlers below share the
 * fragment's fields directly.
 */
class TagsFragment : OTFragment(), AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    PopupMenu.OnMenuItemClickListener {
    private lateinit var mAdapter: BetterArrayAdapter<UserTag>
    private lateinit var mListView: ListView
    /**
     * Ids of tags ticked for the target annotation; the same list object is edited by row
     * checkboxes and onEvent and handed out in save, so later edits also show in an already posted
     * event.
     */
    private var mAppliedTags: MutableList<Long> = mutableListOf()
    /**
     * Zero means browse mode: no checkboxes, and a tap opens the filtered pager instead of
     * toggling.
     */
    private var mTargetAnnotationId: Long = 0
    /**
     * Last full sorted tag list; filter searches this rather than the adapter, so widening a query
     * after narrowing it brings tags back. It is empty until the first reload finishes, so an
     * early search matches nothing.
     */
    private var mTags: List<UserTag> = listOf()
    private var mFilterJob: Job? = null
    private var mPopupMenu: PopupMenu? = null
    private lateinit var mCreateButton: Button
    /**
     * Row index saved on long press and read back in onMenuItemClick to find the tag the menu acts
     * on.
     */
    private var mSelectedPositionForPopup = 0
    private lateinit var mSearchView: SearchView
    private var isFromDrawer = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration enables onEvent(TagCreationEvent); it is undone in onDestroy.
        EventBus.getDefault().register(this)
        // The arguments bundle must be set; a missing bundle throws here.
        mTargetAnnotationId = arguments!!.getLong("AnnotationId", 0)
        isFromDrawer = arguments!!.getBoolean("is_from_drawer", false)
        mAppliedTags = Lists.newArrayList()
        if (mTargetAnnotationId != 0L) {
            val ann = AppData.getInstance().getAnnotation(mTargetAnnotationId)
            // Any failure while reading linked items is swallowed, leaving mAppliedTags holding
            // whatever ids were added before it.
            try {
                for (linkedEntity in ann.linkedItems) {
                    mAppliedTags.add(linkedEntity.GetObjectId())
                }
            } catch (ignored: Throwable) {

            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.usertag_list, container, false)
        mListView = mRootView!!.findViewById(android.R.id.list)
        mCreateButton = mRootView!!.findViewById(R.id.add_tag)
        mSearchView = mRootView!!.findViewById(R.id.search_view)
        mCreateButton.setOnClickListener { createTag() }
        mListView.onItemClickListener = this
        mListView.onItemLongClickListener = this
        // Must run after mListView is assigned, since initAdapters attaches the adapter to it.
        initAdapters()

        // Set up tool bar at top.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic1
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView!!.findViewById(R.id.back)
        mToolbarBack!!.setOnClickListener { onBackPressed() }
        mToolbarOptions = mToolbarView!!.findViewById(R.id.menu_icon)
        // The options icon starts tag creation, and the overflow image below is given an add icon.
        mToolbarOptions!!.setOnClickListener { createTag() }
        val createItemButton = mToolbarView!!.findViewById<ImageView>(R.id.overflow_icon)
        createItemButton.setImageResource(R.drawable.ic_add_black_24dp)
        val title = mToolbarView!!.findViewById<BaseTextView>(R.id.note_title)
        title.text = getString(R.string.annotations_my_tags)
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            title.setFamilyAndStyle("SourceSansPro", "regular")
        }
        // Both submitting and typing run the filter; returning false leaves the SearchView's own
        // handling in place.
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                filter(newText)
                return false
            }
        })
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so tags created or renamed elsewhere appear; the full list
        // replaces any filtered view.
        reloadList()
    }

    override fun onPause() {
        super.onPause()
        // Posts on every pause, including browse mode, where the event carries annotation id 0.
        save()
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, i: Int, l: Long) {
        val item = mAdapter.getItem(i)
        if (item == null) {
            return
        }

        // Browse mode: push the annotations pager with this tag's id as its filter and the row's
        // title text.
        if (mTargetAnnotationId == 0L) {
            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putString("FilterTag", item.GetObjectId().toString())

            args.putInt("WindowID", mTextEngineId)

            args.putLong("AnnotationTypeId", 273)
            args.putBoolean("Tags", true)
            val label = view.findViewById<TextView>(R.id.titleLabel)
            args.putString("Title", label.text.toString())
            args.putString("fragment_source", javaClass.simpleName)
            args.putBoolean("is_from_drawer", isFromDrawer)
            container.push(AnnotationsPagerFragment::class.java, args, this)
        } else {
            // Toggling fires the change listener set in bindView, which updates mAppliedTags.
            val cbx: CheckBox = view.findViewById(R.id.chkTag)
            cbx.toggle()
        }
    }

    override fun onItemLongClick(parent: AdapterView<*>, view: View, i: Int, l: Long): Boolean {
        showPopupMenu(view, i)
        return true
    }

    /**
     * Shows the popup menu
     *
     * @param anchorView the anchor view
     * @param position the position of the currently selected item
     */
    private fun showPopupMenu(anchorView: View, position: Int) {
        // Kept in a field so onDestroy can dismiss a menu still showing.
        mPopupMenu = PopupMenu(activity, anchorView, Gravity.END)
        mSelectedPositionForPopup = position
        mPopupMenu!!.inflate(R.menu.tags)

        // Setup item click listener.
        mPopupMenu!!.setOnMenuItemClickListener(this)
        mPopupMenu!!.show()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val targetTag = mAdapter.getItem(mSelectedPositionForPopup)
        when (item.itemId) {
            R.id.edit -> {
                val text = EditText(activity)
                text.setHint(R.string.annotations_tag_name)
                text.setText(targetTag!!.name)
                // Rename dialog: OK wraps the entered text in OTString, saves the tag and reloads
                // the list.
                val editDialog = AlertDialog.Builder(activity).setTitle(R.string.annotations_edit_tag)
                    .setView(text)
                    .setPositiveButton(R.string.about_ok) { dialog, which ->
                        val newName = OTString(text.text.toString())
                        targetTag.setName(newName)
                        targetTag.Save()
                        reloadList()
                    }
                    .setNegativeButton(R.string.cancel, null).show()
                editDialog.setOnDismissListener { UIUtils.hideSoftKeyboard(text) }
                // Keeps OK enabled only while the name is non-empty; beforeTextChanged sees the
                // old text, so afterTextChanged sets the final state.
                text.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        val positive = editDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        positive.isEnabled = s != null && s.isNotEmpty()
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        val positive = editDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        positive.isEnabled = s != null && s.isNotEmpty()
                    }
                })
            }
            R.id.delete -> {
                // On confirm the tag is deleted; reloadList runs both inside deleteTag and again
                // here.
                val confirmDialog = ConfirmDialog.newInstance(R.string.delete, R.string.really_delete_question,
                    R.string.delete, R.string.cancel, object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            deleteTag(targetTag)
                            reloadList()
                        }
                    })
                confirmDialog.show(fragmentManager!!, "deleteTagDialog")
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        // Item id 1 is the one onOptionsItemSelected maps to createTag.
        menu.add(0, 1, 1, getString(R.string.annotations_create_new_tag))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> createTag()
            android.R.id.home -> QuabeVioMainActivity.popToRootAndChangeLocation(activity, null, -1)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (mPopupMenu != null) {
            mPopupMenu!!.dismiss()
        }
    }

    private fun createTag() {
        val args = Bundle()
        args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        // The window id argument is added only outside a popup.
        if (!inPopup()) {
            args.putInt("WindowID", 2)
        }
        container.push(NewTagFragment::class.java, args, this)
    }

    private fun deleteTag(tag: UserTag?) {
        AppData.getInstance().deleteTag(tag)
        reloadList()
    }

    private fun initAdapters() {
        // Starts with no data; rows are bound by the fragment's bindView with the tag at that
        // position.
        mAdapter = object : BetterArrayAdapter<UserTag>(activity, R.layout.tag_list_item, null) {
            override fun bindView(view: View, context: Context, position: Int) {
                this@TagsFragment.bindView(view, getItem(position))
            }
        }
        mListView.adapter = mAdapter
    }

    private fun reloadList() {
        // Fetches and sorts on the IO dispatcher, then swaps on Main; e.g. beta, Alpha, apple
        // becomes Alpha, apple, beta. mTags is assigned on Main, so filter reads the same list the
        // adapter shows.
        GlobalScope.launch(Dispatchers.IO) {
            val allTags = AppData.getInstance().allUserTags
            val arrayTags = Lists.newArrayList(allTags)
            Collections.sort(arrayTags, AnnotationUserTagComparator())
            launch(Dispatchers.Main) {
                mAdapter.swapArray(arrayTags)
                mTags = arrayTags
            }
        }

    }

    private fun bindView(view: View, tag: UserTag?) {
        val cbx = view.findViewById<CheckBox>(R.id.chkTag)
        if (mTargetAnnotationId != 0L) {
            // Old listeners are cleared before isChecked is set, so restoring a recycled row's
            // state does not toggle the previous row's id.
            val k = tag!!.GetObjectId()
            cbx.setOnClickListener(null)
            cbx.setOnCheckedChangeListener(null)
            cbx.isChecked = mAppliedTags.contains(k)
            // Flips membership of k rather than reading the new checked state; this stays in step
            // because each check change flips it once.
            cbx.setOnCheckedChangeListener { _, _ ->
                if (mAppliedTags.contains(k)) {
                    mAppliedTags.remove(k)
                } else {
                    mAppliedTags.add(k)
                }
            }
        } else {
            // Browse mode hides the checkbox entirely.
            cbx.visibility = View.GONE
        }
        val label = view.findViewById<TextView>(R.id.titleLabel)
        label.text = tag!!.name.toString()
    }

    private fun save() {
        val tagChangeEvent = TagChangeEvent()
        tagChangeEvent.annotationId = mTargetAnnotationId
        // Passes the live list, not a copy, as the event's tag ids.
        tagChangeEvent.tagIds = mAppliedTags
        EventBus.getDefault().postSticky(tagChangeEvent)
    }

    private fun close() {
        container.pop(this)
    }

    fun onEvent(event: TagCreationEvent) {
        // -1 means no tag was created; the contains check prevents duplicate ids.
        if (event.tagId != -1L && !mAppliedTags.contains(event.tagId)) {
            mAppliedTags.add(event.tagId)
        }
        // Removing the sticky event stops it from being delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
        reloadList()
    }

    /**
     * Orders tags by name lowercased in the default locale; names differing only by case compare
     * equal.
     */
    inner class AnnotationUserTagComparator : Comparator<UserTag> {
        override fun compare(tag: UserTag, tag2: UserTag): Int {
            return tag.name.toString().lowercase(Locale.getDefault())
                .compareTo(tag2.name.toString().lowercase(Locale.getDefault()))
        }
    }

    private fun filter(search: String) {
        // The previous filter is taken and replaced here on the main thread, then cancelled and
        // awaited first, so a stale query cannot swap its results in after a newer one.
        val filterJob = mFilterJob
        // Cancelling the previous outer job also cancels its IO child, whose loop stops at the
        // isActive check.
        mFilterJob = GlobalScope.launch {
            filterJob?.cancelAndJoin()
            launch(Dispatchers.IO) {
                val lowerCase = search.lowercase(Locale.getDefault())
                val filtered: MutableList<UserTag> = mutableListOf()
                // Case-insensitive substring match: query Ap becomes ap, which matches apple but
                // not Alpha.
                for (tag: UserTag in mTags) {
                    if (!isActive) {
                        break
                    }
                    // Tags whose name is null are skipped rather than matched.
                    val currentTag = tag.name?.toString()?.lowercase(Locale.getDefault())
                    if (currentTag != null && currentTag.contains(lowerCase)) {
                        filtered.add(tag)
                    }
                }
                launch(Dispatchers.Main) {
                    mAdapter.swapArray(filtered)
                }
            }
        }

    }

    override fun onBackPressed() {
        close()
    }

    /**
     * Null means no replacement toolbar is supplied.
     */
    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {}
}
