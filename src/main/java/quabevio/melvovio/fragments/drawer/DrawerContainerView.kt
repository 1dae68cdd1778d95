/*
 * A FrameLayout that sets its own layout width to the drawer width computed by DrawerLayoutUtil
 * when asked.
 */
package quabevio.melvovio.fragments.drawer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class DrawerContainerView : FrameLayout, IDrawerWidthUpdatable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    override fun updateDrawerWidth() {
        // Needs layoutParams to be already set; only the field is changed, with no explicit
        // relayout call.
        layoutParams.width = DrawerLayoutUtil.calculateDrawerWidth().toInt()
    }
}
