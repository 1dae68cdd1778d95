/*
 * Shows a form for naming a category under the parent whose id comes in the "ParentCategoryId"
 * argument, placed inside a wrapper view with a toolbar on top. Save looks up the typed name
 * through AppData, links the category it finds to that parent, stores it and posts a
 * CategoryModifiedEvent. Save, Cancel, the toolbar back button and the system back button all end
 * in close, which notifies the listener and pops the fragment.
 */
package quabevio.melvovio.fragments.annotations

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
import quabevio.melvovio.events.CategoryModifiedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import de.greenrobot.event.EventBus

import unnamed.AppData
import unnamed.OTString

class CategoryCreationFragment : OTFragment() {
    private lateinit var mNameTextBox: EditText
    private lateinit var mCancel: BaseTextView
    private lateinit var mSaveCategory: BaseTextView
    /**
     * Optional; close only calls finished when a listener has been set.
     */
    private var mListener: Listener? = null
    private var mParentCategoryId: Long = 0

    fun setListener(listener: Listener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once, at creation. The !! throws when the fragment has no arguments, and a missing
        // key reads as 0.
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
        mRootView = inflater.inflate(R.layout.category_create, container, false)
        mNameTextBox = mRootView.findViewById<View>(R.id.titleBox) as EditText
        mCancel = mRootView.findViewById<View>(R.id.cancel) as BaseTextView
        mSaveCategory = mRootView.findViewById<View>(R.id.save_category) as BaseTextView

        // Hide keyboard on lost focus.
        mNameTextBox.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                UIUtils.hideSoftKeyboard(view)
            }
        }

        mSaveCategory.setOnClickListener(View.OnClickListener {
            save()
            // save runs before close, so the event is posted while the fragment is still on the
            // container.
            close()
        })

        mCancel.setOnClickListener(View.OnClickListener { close() })

        // Keeps a toolbar layout that was already chosen (any nonzero id) and otherwise uses the
        // generic one with no options.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { close() }
        // The empty listener makes the root clickable, so taps on blank areas are consumed here
        // and do not reach the views underneath.
        mRootView.setOnClickListener { }

        val titleTextView = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView
        titleTextView.text = resources.getString(R.string.annotations_category)
        // The smaller 16sp size and the font family are applied only when inActivity is true;
        // otherwise the layout defaults stay.
        if (inActivity()) {
            titleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                16f
            )
            titleTextView.setFamilyAndStyle(
                "SourceSansPro",
                "regular"
            )
        }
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

    private fun close() {
        // Order on exit: the listener is told first, then the keyboard tied to the name box is
        // hidden, then the fragment leaves its container.
        mListener?.finished()
        UIUtils.hideSoftKeyboard(mNameTextBox)
        container.pop(this)
    }

    private fun save() {
        val name = OTString(mNameTextBox.text.toString())
        // The !! throws when no category matches the typed name. The category that is found gets
        // the parent id; no new object is created here.
        val newCategory = AppData.getInstance().findCategory(name)!!
        newCategory.setParentCategoryId(mParentCategoryId)
        newCategory.Save()
        // The event carries the saved category's own object id, so subscribers can check whether
        // it is the category they show.
        EventBus.getDefault().post(CategoryModifiedEvent(newCategory.GetObjectId()))
    }

    override fun reset() {}

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    interface Listener {
        fun finished()
    }
}
