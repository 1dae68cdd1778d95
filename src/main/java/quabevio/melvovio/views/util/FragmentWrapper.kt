/*
 * A vertical LinearLayout that, when built, paints itself with a solid color read from the theme
 * attribute of whichever fragment container FragmentContainerTracker reports as current. All three
 * constructors run the same steps, so the color is fixed when the view is inflated and does not
 * follow later container changes. With no current container, no background is set.
 */
package quabevio.melvovio.views.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

import quabevio.melvovio.fragments.containers.FragmentContainerTracker

class FragmentWrapper : LinearLayout {
    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        val currentType = FragmentContainerTracker.currentContainer()
        currentType?.let {
            val typedValue = TypedValue()
            // With resolveRefs true the attribute is followed to its final value, and that value's
            // data is used as an ARGB color, so the attribute must resolve to a color.
            getContext().theme.resolveAttribute(it.backgroundAttribute, typedValue, true)
            background = ColorDrawable(typedValue.data)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        val currentType = FragmentContainerTracker.currentContainer()
        currentType?.let {
            val typedValue = TypedValue()
            getContext().theme.resolveAttribute(it.backgroundAttribute, typedValue, true)
            background = ColorDrawable(typedValue.data)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        val currentType = FragmentContainerTracker.currentContainer()
        currentType?.let {
            val typedValue = TypedValue()
            getContext().theme.resolveAttribute(it.backgroundAttribute, typedValue, true)
            background = ColorDrawable(typedValue.data)
        }
    }
}
