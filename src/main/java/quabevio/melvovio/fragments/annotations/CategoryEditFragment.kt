/*
 * Edits one category (rename, change parent or delete), taking its id from the "CategoryId"
 * argument and its parent's id from "ParentCategoryId". When CategoryId is 0 the parent row is
 * hidden and save returns at once, so Save only closes. The parent row pushes
 * AnnotationMoveFragment with the id in transit. While the fragment is registered on the default
 * EventBus (from onCreateView until onDestroy), a CategoryModifiedEvent for this id refreshes the
 * parent label. Delete first counts direct subcategories and linked annotations with two queries
 * to word its warning, then deletes, posts CategoryDeletedEvent on UXEventBus and closes.
 */
package quabevio.melvovio.fragments.annotations

import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.CategoryDeletedEvent
import quabevio.melvovio.events.CategoryModifiedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.eventbus.Subscribe

import de.greenrobot.event.EventBus

import unnamed.AnnotationCategory
import unnamed.Annotation
import unnamed.AppData
import unnamed.AnnotationsTable
import unnamed.ManagedDataQuery
import unnamed.ManagedDataSet
import unnamed.ValueList
import unnamed.FetchPredicate

class CategoryEditFragment : OTFragment() {
    private lateinit var mNameTextBox: EditText
    private lateinit var mCancel: BaseTextView
    private lateinit var mParentCategory: View
    private lateinit var mParentLabel: BaseTextView
    private lateinit var mSaveCategory: BaseTextView
    private lateinit var mTitleView: BaseTextView
    private var mListener: Listener? = null
    private var mCategoryId: Long = 0
    private var mParentCategoryId: Long = 0
    /**
     * Holds the most recent subcategory query; a new one is built each time the delete text is
     * created.
     */
    private var mCategoryFetch: ManagedDataQuery? = null
    /**
     * Holds the most recent linked-annotation query, replaced in the same way as mCategoryFetch.
     */
    private var mAnnoFetch: AnnotationsTable? = null

    fun setListener(listener: Listener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mParentCategoryId = arguments!!.getLong("ParentCategoryId")
    }

    override fun onBackPressed() {
        close()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.category_edit, container, false)
        mNameTextBox = mRootView.findViewById<View>(R.id.titleBox) as EditText
        mCancel = mRootView.findViewById<View>(R.id.cancel) as BaseTextView
        mParentCategory = mRootView.findViewById(R.id.parent_category)
        mParentLabel = mRootView.findViewById<View>(R.id.parent_category_label) as BaseTextView
        mSaveCategory = mRootView.findViewById<View>(R.id.save_category) as BaseTextView

        // 0 means there is no category to edit; any other id must resolve through getCategory, or
        // the !! on the next line throws.
        mCategoryId = arguments!!.getLong("CategoryId")
        if (mCategoryId != 0L) {
            val category = AppData.getInstance().getCategory(mCategoryId)
            mNameTextBox.setText(category!!.name)
        } else {
            mParentCategory.visibility = View.GONE
        }

        mNameTextBox.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                UIUtils.hideSoftKeyboard(view)
            }
        }

        val rootCategoryName = AppData
            .getInstance()
            .getCategory(mParentCategoryId)
        // Falls back to the "none" string when the parent id matches no category or its name is
        // empty, for example when ParentCategoryId is 0 at the top level.
        if (rootCategoryName != null && rootCategoryName.name.length > 0) {
            mParentLabel.text = rootCategoryName.name.toString2()
        } else {
            mParentLabel.text = getString(R.string.setting_none)
        }

        // onMoveCategory
        mParentCategory.setOnClickListener(View.OnClickListener { onMoveCategory() })
        mCancel.setOnClickListener(View.OnClickListener { close() })

        // onSaveCategory
        mSaveCategory.setOnClickListener(View.OnClickListener { onSaveCategory() })

        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_edit_category
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { close() }
        mTitleView = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView
        mTitleView.text = resources.getString(R.string.annotations_category)
        if (inActivity()) {
            mTitleView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                16f
            )
            mTitleView.setFamilyAndStyle(
                "SourceSansPro",
                "regular"
            )
        }
        // The toolbar's menu icon is the delete control for this screen.
        mToolbarView.findViewById<View>(R.id.menu_icon)
            .setOnClickListener(View.OnClickListener { onDeleteCategory() })
        mRootView.setOnClickListener { }
        // Paired with the unregister in onDestroy; onEvent only receives events between these two
        // calls.
        EventBus.getDefault().register(this)
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(
            mRootView,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        return wrapper
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun onMoveCategory() {
        val bundle = Bundle()
        // On tablets this target key is overwritten with the split-window container, so the move
        // screen opens in the split pane instead of this fragment's own container.
        bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
        // Passes the id of the category being moved; 0 when this screen has no category to edit.
        bundle.putLong("CategoryInTransit", mCategoryId)
        if (UIUtils.isTablet()) {
            bundle.putInt(
                "WindowID",
                2
            )
            bundle.putInt(
                FragmentTargetContainers.TargetKey,
                R.id.split_window_fragment_container
            )
        }
        container.push(
            AnnotationMoveFragment::class.java,
            bundle,
            this
        )
    }

    fun onSaveCategory() {
        save()
        close()
    }

    private fun onDeleteCategory() {
        val detailText = createDetailText()
        // An empty detail text means no subcategories or linked annotations were found, so the
        // plain warning is used. Otherwise the counts are filled into the non-empty warning.
        val warningMsg: String = if (detailText.isEmpty()) {
            getString(R.string.category_delete)
        } else {
            String.format(
                resources.getString(R.string.category_nonempty_delete),
                detailText
            )
        }
        UIUtils.showConfirmDialog(
            activity, warningMsg,
            DialogInterface.OnClickListener { _, _ ->
                delete()
                // Runs only when the user confirms, and only after delete has posted its event.
                close()
            })
    }

    @Subscribe
    fun onEvent(event: CategoryModifiedEvent) {
        // Events for other categories are ignored. The label is rebuilt from the category's
        // current parent, so a move made on the pushed screen shows up here once a matching event
        // is posted.
        if (event.id == mCategoryId) {
            val parent = AppData.getInstance()
                .getCategory(mCategoryId)!!
                .parent
            val name = if (parent != null) {
                parent.name.toString2()
            } else {
                getString(R.string.setting_none)
            }
            mParentLabel.text = name
        }
    }

    override fun reset() {}

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    private fun close() {
        mListener?.finished()
        UIUtils.hideSoftKeyboard(mNameTextBox)
        container.pop(this)
    }

    private fun save() {
        // A new category (id 0) has nothing to rename, so nothing is stored and no event is
        // posted.
        if (mCategoryId == 0L) {
            return
        }
        val category = AppData.getInstance().getCategory(mCategoryId)
        category.setName(mNameTextBox.text.toString())
        category.Save()
        // Posted after Save, so subscribers that read the category again see the new name.
        EventBus.getDefault().post(CategoryModifiedEvent(mCategoryId))
    }

    private fun delete() {
        val category = AppData.getInstance().getCategory(mCategoryId)
        if (category != null) {
            AppData.getInstance().deleteCategory(category)
        }
        // Posted even when no category was found, so listeners always hear that this screen's
        // delete ran.
        UXEventBus.getDefault().post(CategoryDeletedEvent())
    }

    private fun createFetchControllerForCategory(): ManagedDataQuery {
        mCategoryFetch = ManagedDataQuery(
            AppData.getInstance() as ManagedDataSet,
            AnnotationCategory.getTableNameValue()
        )
        val values = ValueList()
        values.appendLong(mCategoryId)
        // Matches the categories whose parent is this one, which means direct children only.
        val whereClause = FetchPredicate("parent_category_id = ?", values)
        mCategoryFetch?.addWhereClause(whereClause)
        mCategoryFetch?.addFilterColumns("name")
        // Called after the filter and columns are set and before createDetailText reads the rows.
        mCategoryFetch?.onQueryChanged()
        return mCategoryFetch as ManagedDataQuery
    }

    private fun createAnnotationFetchController(): AnnotationsTable {
        mAnnoFetch = AnnotationsTable(AppData.getInstance())
        val linkColName = Annotation.getDocumentLinkColumn().toString()
        val values = ValueList()
        // annotation type bit mask
        values.appendLong(273L)
        values.appendLong(mCategoryId)
        // Values bind in order: the mask for the & test first, then mCategoryId for the link
        // column. So a row matches when its type shares a bit with the mask and it links to this
        // category.
        val whereClause = FetchPredicate(
            "annotation_type_id & ? AND $linkColName = ?",
            values
        )
        mAnnoFetch?.addWhereClause(whereClause)
        mAnnoFetch?.onQueryChanged()
        return mAnnoFetch as AnnotationsTable
    }

    private fun createDetailText(): String {
        val detailText = StringBuilder()
        val res = activity?.resources
        val countCategoryFetch = createFetchControllerForCategory()

        // Only the first result page, index 0, is counted.
        val categoryRows = countCategoryFetch.getRows(0)
        if (categoryRows != null && categoryRows.size() > 0) {
            // Builds the count text from each nonzero count, e.g. 2 subcategories and 3
            // annotations give "2 " + the subcategory plural + " and 3 " + the annotation plural;
            // with 0 subcategories only the annotation part remains.
            detailText.append(categoryRows.size()).append(' ').append(
                res?.getQuantityString(
                    R.plurals.subcategory,
                    categoryRows.size()
                )
            )
        }

        val countAnnoFetch = createAnnotationFetchController()
        val annoRows = countAnnoFetch.getRows(0)
        if (annoRows != null && annoRows.size() > 0) {
            // The joiner is added only when the subcategory part already exists, so no text ever
            // starts with " and ".
            if (detailText.isNotEmpty()) {
                detailText.append(" and ")
            }
            detailText.append(annoRows.size()).append(' ').append(
                res?.getQuantityString(
                    R.plurals.annotation,
                    annoRows.size()
                )
            )
        }
        return detailText.toString()
    }

    interface Listener {
        fun finished()
    }
}
