/*
 * DrawerLayout that turns off its touch interception for touches over one registered RecyclerView.
 * The hit test runs in screen coordinates on every intercept call, so the list keeps its own
 * scrolling and taps.
 */
package quabevio.melvovio.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

class MainDrawerLayout : DrawerLayout {
    /**
     * Must be assigned for the exclusion to work; while it is null, no touch counts as inside.
     */
    var drawerChildRecyclerView: RecyclerView? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Touches inside the drawer's RecyclerView are left to the RecyclerView.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return false
        } else if (touchInRecyclerView(ev.rawX.toInt(), ev.rawY.toInt())) {
            return false
        }

        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Compares the touch's raw screen position with the list's on-screen bounds, edges included.
     * With no list, the location stays (0,0) and right and bottom become -1, so any on-screen
     * point fails the test.
     */
    private fun touchInRecyclerView(x: Int, y: Int): Boolean {
        val locOnScreen = IntArray(2)
        drawerChildRecyclerView?.getLocationOnScreen(locOnScreen)

        val left = locOnScreen[0]
        val right = left + (drawerChildRecyclerView?.width ?: -1)
        val top = locOnScreen[1]
        val bottom = top + (drawerChildRecyclerView?.height ?: -1)

        return left <= x && right >= x && top <= y && bottom >= y
    }
}
