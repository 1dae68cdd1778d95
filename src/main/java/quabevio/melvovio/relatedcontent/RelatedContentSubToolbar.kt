/*
 * Builds a section sub-toolbar by inflating the rc_subtoolbar layout into this RelativeLayout and
 * showing a title in its fragmentTitle text view. Each constructor does the same setup: it casts
 * the context and fragment, inflates the layout, looks up the child views, wires the back button
 * to onClick, sets the title, and only then adds the inflated view. The constructors differ in
 * three ways: the first takes a caller-supplied title, hides the goto and open buttons, and paints
 * a themed background. The second uses the resource_guide string and also hides both buttons. The
 * third uses the same string but keeps both buttons at their layout visibility and sends their
 * clicks to onClick.
 */
package quabevio.melvovio.relatedcontent

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.OTFragmentInterface

/**
 * Each constructor must assign every lateinit field below before anything reads it, or an
 * UninitializedPropertyAccessException is thrown.
 */
class RelatedContentSubToolbar : RelativeLayout, View.OnClickListener {
    /**
     * Hidden in the first two constructors and click-enabled in the third.
     */
    private lateinit var _open: ImageButton
    private lateinit var _goto: ImageButton
    internal var downloadButton: ImageButton? = null

    /**
     * Set once per constructor from the fragment passed in.
     */
    private lateinit var mFragment: Fragment
    private lateinit var mContainer: OTFragmentContainerInterface
    private lateinit var myContext: Activity

    private lateinit var mFragmentTitle: TextView
    private lateinit var mIconLayout: LinearLayout
    private lateinit var mBackButton: LinearLayout
    private lateinit var mToolBarView: RelativeLayout


    constructor(context: Context, f: Fragment, title: String) : super(context) {
        // Throws ClassCastException if the context is not an Activity, for example an application
        // context.
        myContext = context as Activity
        // The fragment must implement OTFragmentInterface or this cast throws, and its container
        // is read only once, here.
        mContainer = (f as OTFragmentInterface).container
        mFragment = f

        // Passing this as parent with attachToRoot false lets the root's layout_* attributes
        // resolve as RelativeLayout params without attaching it yet; addView attaches it later.
        this.mToolBarView = myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { (it as LayoutInflater).inflate(R.layout.rc_subtoolbar, this, false) } as RelativeLayout
        mBackButton = mToolBarView.findViewById<LinearLayout>(R.id.go_back_one)
        mIconLayout = mToolBarView.findViewById<LinearLayout>(R.id.iconLayout)
        mFragmentTitle = mToolBarView.findViewById<TextView>(R.id.fragmentTitle)

        this._goto = mToolBarView.findViewById<ImageButton>(R.id.toolbar_goto)
        // GONE rather than INVISIBLE, so the hidden button takes no space in the icon row.
        _goto.visibility = View.GONE
        this._open = mToolBarView.findViewById<ImageButton>(R.id.toolbar_open)
        _open.setVisibility(View.GONE)

        mBackButton.setOnClickListener(this)

        // Must follow the fragmentTitle lookup, because setToolBarTitle writes to that view.
        setToolBarTitle(title)

        this.addView(mToolBarView)

        // With resolveRefs true a theme reference is followed to its final value; if
        // otStyledBackground is absent, tv.data stays 0 and the background becomes transparent.
        var tv: TypedValue = TypedValue()
        //replace the background styling
        this.context.theme.resolveAttribute(R.attr.otStyledBackground, tv, true)
        this.setBackgroundColor(tv.data)
    }

    /**
     * Unlike the first constructor, this one leaves the view's background untouched.
     */
    internal constructor(context: Context, f: Fragment) : super(context) {
        val title = context.getString(R.string.resource_guide)
        myContext = context as Activity
        mContainer = (f as OTFragmentInterface).container
        mFragment = f

        this.mToolBarView = myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { (it as LayoutInflater).inflate(R.layout.rc_subtoolbar, this, false) } as RelativeLayout
        mBackButton = mToolBarView.findViewById<LinearLayout>(R.id.go_back_one)
        mIconLayout = mToolBarView.findViewById<LinearLayout>(R.id.iconLayout)
        mFragmentTitle = mToolBarView.findViewById<TextView>(R.id.fragmentTitle)

        this._goto = mToolBarView.findViewById(R.id.toolbar_goto)
        _goto.visibility = View.GONE
        _open = mToolBarView.findViewById<ImageButton>(R.id.toolbar_open)
        _open.visibility = View.GONE


        mBackButton.setOnClickListener(this)

        setToolBarTitle(title)

        addView(this.mToolBarView)
    }

    /**
     * Unlike the other constructors, this one does not hide goto and open, and registers this as
     * their click listener.
     */
    internal constructor(context: Context, f: Fragment, buttons: Boolean) : super(context) {

        val title = context.getString(R.string.resource_guide)
        myContext = context as Activity
        mContainer = (f as OTFragmentInterface).container
        mFragment = f

        this.mToolBarView = myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { (it as LayoutInflater).inflate(R.layout.rc_subtoolbar, this, false) } as RelativeLayout

        mBackButton = mToolBarView.findViewById<LinearLayout>(R.id.go_back_one)
        mIconLayout = mToolBarView.findViewById<LinearLayout>(R.id.iconLayout)
        mFragmentTitle = mToolBarView.findViewById<TextView>(R.id.fragmentTitle)

        this._goto = mToolBarView.findViewById(R.id.toolbar_goto)
        _goto.setOnClickListener(this)
        this._open = mToolBarView.findViewById(R.id.toolbar_open)
        _open.setOnClickListener(this)


        mBackButton.setOnClickListener(this)

        setToolBarTitle(title)

        addView(this.mToolBarView)
    }

    /**
     * Only writes the text view, so it is valid only after mFragmentTitle has been assigned.
     */
    private fun setToolBarTitle(title: String) {
        mFragmentTitle.text = title
    }

    override fun onClick(v: View) {
    }

    companion object {
        private val isDownLoading = false
    }
}
