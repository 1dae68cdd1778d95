/*
 * An open AppCompatCheckBox that routes font choice through a FontDelegate built by each
 * constructor from the layout attributes. The delegate field is public and mutable, so setting it
 * to another delegate or to null changes what later setFamilyAndStyle calls and type reads do.
 */
package quabevio.melvovio.UXControl

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import quabevio.melvovio.UXControl.util.FontDelegate
import quabevio.melvovio.UXControl.util.SetCustomFont

open class BaseCheckBox : AppCompatCheckBox, SetCustomFont {
    var mFontDelegate: FontDelegate? = null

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
        mFontDelegate = FontDelegate(this, attrs)
    }

    override fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?) {
        // Does nothing while the delegate is null.
        mFontDelegate?.setFamilyAndStyle(this, fontFamily, fontStyle)
    }

    override val type: Int
        get() = if (mFontDelegate != null) mFontDelegate!!.type else 5
}
