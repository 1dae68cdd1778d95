/*
 * Draws a tinted drawable as an underline beneath a character range of a separate TextView. The
 * ends of the range become x positions at layout time, taken from the TextView's text layout, and
 * onDraw stretches the drawable between them over the full view height. textView, startOffset and
 * endOffset must be set before this view lays out; later changes only take effect after another
 * layout.
 */
package quabevio.melvovio.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import quabevio.melvovio.R

class UnderlineView : View {
    var underlineDrawable: Drawable? = null
    /**
     * The x positions are measured from the origin of this TextView's text layout, so the
     * underline lines up only when this view starts where the text does.
     */
    var textView: TextView? = null
    var startOffset = 0
    var endOffset = 0
    var startX = 0
    var endX = 0

    /**
     * This constructor skips init, so no drawable is read from attributes and nothing is drawn
     * until underlineDrawable is assigned.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Applied to the drawable on every draw; white unless it is changed.
     */
    var tint: Int = Color.WHITE

    fun init(attrs: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.UnderlineView, 0, 0)
        try {
            underlineDrawable = a.getDrawable(0)
        } finally {
            a.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Example: offsets 3 and 8 with glyph edges at 30.6 and 84.2 px give startX 30 and endX
        // 84, because the values are truncated.
        startX = findStartX()
        endX = findEndX()
        if (endX <= startX) {
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null || underlineDrawable == null || textView == null) {
            return
        }

        val startX = startX
        val endX = endX
        val height = height

        underlineDrawable!!.setTint(tint)

        underlineDrawable!!.setBounds(startX, 0, endX, height)
        underlineDrawable!!.draw(canvas)
    }

    private fun findStartX(): Int {
        val textView = this.textView ?: return 0
        val layout = textView.layout ?: return 0
        // Without a TextView, or before its layout exists, this gives 0.
        return layout.getPrimaryHorizontal(startOffset).toInt()
    }

    private fun findEndX(): Int {
        val textView = this.textView ?: return 0
        val layout = textView.layout ?: return 0
        return layout.getPrimaryHorizontal(endOffset).toInt()
    }
}
