package quabevio.melvovio.fragments.support

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The note editor's scroll view. A caller that is about to move focus or the keyboard sets
 * ignoreNextScroll, and the next scroll that the view would make to bring a child or the cursor
 * on screen is skipped (the flag is then cleared).
 */
class AnnotationScrollViewEdit @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int {
        if (ignoreNextScroll) {
            ignoreNextScroll = false
            return 0
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect)
    }

    companion object {
        @JvmStatic
        var ignoreNextScroll = false
    }
}
