/*
 * An open Button that gives its font handling to a FontDelegate built in each of its four
 * constructors. The delegate applies any family and style from layout attributes when the view is
 * created. Later font changes and the type value go through it, and subclasses can reach it
 * through the protected field.
 */
package quabevio.melvovio.UXControl

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import quabevio.melvovio.UXControl.util.FontDelegate
import quabevio.melvovio.UXControl.util.SetCustomFont

open class BaseButton : Button, SetCustomFont {
    protected var mFontDelegate: FontDelegate? = null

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

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Built after the superclass constructor returns, so the delegate sees the fully
        // constructed view.
        mFontDelegate = FontDelegate(this, attrs)
    }

    override fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?) {
        mFontDelegate?.setFamilyAndStyle(this, fontFamily, fontStyle)
    }

    override val type: Int
        get() = if (mFontDelegate != null) mFontDelegate!!.type else 5
}
