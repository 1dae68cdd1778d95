/*
 * Inflates a toolbar layout chosen by an XML attribute, then sizes and styles it from whatever
 * container config FragmentContainerTracker reports at that moment, using fixed defaults when none
 * is registered. Each constructor calls init once, and init inflates, attaches and styles the
 * toolbar in that order.
 */
package quabevio.melvovio.fragments.containers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.UIUtils

class FragmentToolbar : FrameLayout {
    constructor(context: Context) : super(context) {
        init(null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.FragmentToolbar,
            0, 0
        ).apply {
            try {
                // Index 0 of the obtained attributes picks the layout, with the generic no-options
                // toolbar as the fallback. Inflating with attachToRoot false lets addView do the
                // attaching.
                val toolbar = LayoutInflater.from(context)
                    .inflate(
                        getResourceId(0, R.layout.nux_toolbar_generic_no_options), this@FragmentToolbar, false
                    )
                addView(toolbar)
                styleToolbar(toolbar)
            } finally {
                // Releases the TypedArray even if inflation throws.
                recycle()
            }
        }
    }

    private fun styleToolbar(toolbar: View) {
        // Read only at init, so a container registered later won't restyle this toolbar.
        val currentStyleCfg = FragmentContainerTracker.currentContainer()
        (toolbar.findViewById<BaseTextView>(R.id.note_title)).apply {
            textSize = (currentStyleCfg?.titleFontSizeSp?.toFloat()) ?: 16f
            setFamilyAndStyle("SourceSansPro", if (currentStyleCfg?.shouldBoldTitle == true) "bold" else "regular")
        }
        // With no container registered, the height is 56 dp, converted to pixels and truncated to
        // an Int.
        toolbar.layoutParams.height = UIUtils.convertDpToPixels(currentStyleCfg?.toolbarHeightDp?.toFloat() ?: 56f).toInt()
        // Assigning the same params object back makes the view apply the changed height.
        toolbar.layoutParams = toolbar.layoutParams
    }
}
