/*
 * An EditText whose typeface comes from a FontDelegate. Each constructor runs init after super, so
 * the delegate is built from the view's XML attributes; setFamilyAndStyle and type both go through
 * that delegate.
 */
package quabevio.melvovio.UXControl

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import quabevio.melvovio.UXControl.util.FontDelegate
import quabevio.melvovio.UXControl.util.SetCustomFont

class BaseEditText : EditText,
    SetCustomFont {
    private var mFontDelegate: FontDelegate? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // attrs is null for the code-only constructor, so the delegate then gets no XML
        // attributes.
        mFontDelegate = FontDelegate(this, attrs)
    }

    override fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?) {
        mFontDelegate?.setFamilyAndStyle(this, fontFamily, fontStyle)
    }

    /**
     * Without a delegate, 5 is returned instead of the delegate's type.
     */
    override val type: Int
        get() = if (mFontDelegate != null) mFontDelegate!!.type else 5
}
