/*
 * An open TextView that creates a FontDelegate in each of its four constructors from the XML
 * attributes, so a family and style set in layout take effect at inflation. Later font changes and
 * type reads go through that delegate, which is public and can be replaced or cleared from
 * outside.
 */
package quabevio.melvovio.UXControl

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import quabevio.melvovio.UXControl.util.FontDelegate
import quabevio.melvovio.UXControl.util.SetCustomFont

open class BaseTextView : TextView, SetCustomFont {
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

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        mFontDelegate = FontDelegate(this, attrs)
    }

    override fun setFamilyAndStyle(fontFamily: String?, fontStyle: String?) {
        // Silently ignored if the delegate has been set to null.
        mFontDelegate?.setFamilyAndStyle(this, fontFamily, fontStyle)
    }

    override val type: Int
        get() = if (mFontDelegate != null) mFontDelegate!!.type else 5
}
