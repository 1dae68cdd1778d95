/*
 * Lets the user choose plain-text or morphology search, storing the choice as
 * overrideStore.databaseType, where 0 means plain text and 1 means morphology. onCreateView wires
 * both option rows to buttonPressed, checks the radio matching the stored type, and builds a
 * toolbar whose back button pops the fragment. buttonPressed writes the new type first, then sets
 * both radios so exactly one is checked.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import de.greenrobot.event.EventBus

import unnamed.SettingsManager

class SearchOptionsFragment : OTFragment() {

    /**
     * Clicks go to the row views; the radio buttons inside them only display state. All four
     * fields are assigned in onCreateView, and the !! reads elsewhere rely on that having run.
     */
    private var mButtonPlainText : View? = null
    private var mRadioPlainText : RadioButton? = null
    private var mButtonMorphology : View? = null
    private var mRadioMorphology : RadioButton? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {

        mRootView = inflater.inflate(R.layout.search_options, container, false)

        mButtonPlainText = mRootView.findViewById(R.id.plain_text)
        mRadioPlainText = mRootView.findViewById(R.id.search_search_on_plain_text) as RadioButton
        mButtonMorphology = mRootView.findViewById(R.id.morphology)
        mRadioMorphology = mRootView.findViewById(R.id.search_search_on_morphology) as RadioButton

        mButtonPlainText!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                buttonPressed(R.id.plain_text)
            }
        })

        mButtonMorphology!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                buttonPressed(R.id.morphology)
            }
        })


        // 1 = morphology search, 0 = plain text search
        val type = SettingsManager.getInstance().overrideStore.databaseType

        // A stored type other than 0 or 1 leaves both radios in their layout defaults.
        if (type == 1) {
            mRadioMorphology!!.setChecked(true)
            mRadioPlainText!!.setChecked(false)

        } else if (type == 0) {
            mRadioPlainText!!.setChecked(true)
            mRadioMorphology!!.setChecked(false)
        }


        // create the toolbar
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic1
        // The layout chosen just above is inflated without a parent, so it carries no layout
        // params from this fragment's container.
        mToolbarView = inflater.inflate(mToolbarID, null)

        // configure the back button
        mToolbarBack = mToolbarView!!.findViewById(R.id.back) as View
        mToolbarBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // configure the label
        val titleView = mToolbarView!!.findViewById(R.id.note_title) as BaseTextView
        // The title string is set on every view creation, overriding whatever text the toolbar
        // layout holds.
        titleView.setText(getResources().getString(R.string.set_book_search_range));
        if(inActivity()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            titleView.setFamilyAndStyle("SourceSansPro", "regular")
        }
        mToolbarOptions = mToolbarView!!.findViewById(R.id.menu_icon)
        // The toolbar's menu icon is hidden on this screen.
        mToolbarOptions!!.visibility = View.GONE

        wrapper =  otFragmentViewWrapper(getActivity(), this)

        wrapper.addView(mRootView)

        return wrapper
    }

    override fun reset() {
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume posts DismissSoftKeyboardEvent on the default EventBus so any subscriber can
        // close the keyboard.
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }


    override fun getOverrideToolBar() : RelativeLayout? {
        return null
    }

    private fun buttonPressed(id : Int) {

        val os  = SettingsManager.getInstance().overrideStore

        // Any id other than the two rows changes neither the stored type nor the radios.
        when(id) {

            R.id.plain_text -> {

                os.databaseType = 0
                mRadioPlainText!!.setChecked(true)
                mRadioMorphology!!.setChecked(false)

            }
            R.id.morphology -> {

                os.databaseType = 1
                mRadioMorphology!!.setChecked(true)
                mRadioPlainText!!.setChecked(false)

            }
        }
    }
}
