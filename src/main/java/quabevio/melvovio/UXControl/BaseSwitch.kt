/*
 * A Switch that builds a FontDelegate in each constructor from its layout attributes, so the
 * family and style given in XML are applied at inflation time. Later calls to setFamilyAndStyle
 * and reads of type go through the same delegate.
 */
package quabevio.melvovio.UXControl

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

import quabevio.melvovio.UXControl.util.FontDelegate
import quabevio.melvovio.UXControl.util.SetCustomFont

class BaseSwitch : Switch, SetCustomFont {
    private var mFontDelegate: FontDelegate? = null

    constructor(context: Context) : super(context) {
        // With no AttributeSet the delegate reads nothing from XML.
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
        mFontDelegate = FontDelegate(this, attrs)
    }

    override fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?) {
        mFontDelegate?.setFamilyAndStyle(this, fontFamily, fontStyle)
    }

    override val type: Int
        get() = if (mFontDelegate != null) mFontDelegate!!.type else 5
}
