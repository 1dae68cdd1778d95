/*
 * A clickable text span that draws its text in a theme-resolved color with an underline and opens
 * the Settings activity when tapped. The context is held only weakly, so the span does not keep it
 * alive.
 */
package quabevio.melvovio.messaging

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View

import quabevio.melvovio.R

import com.melvovio.bible.ui.settings.Settings

import java.lang.ref.WeakReference

class SettingsSpan(contextRef: WeakReference<Context>) : ClickableSpan() {
    private val contextRef: WeakReference<Context>


    override fun updateDrawState(textPaint: TextPaint) {
        // If the context has been collected, the paint is left unchanged.
        val context = contextRef.get()
        if (context != null) {
            val value = TypedValue()
            context.theme.resolveAttribute(R.attr.otStyledBackground, value, true)
            textPaint.color = value.data
            textPaint.isUnderlineText = true
        }
    }

    override fun onClick(widget: View) {
        // Uses the clicked view's context, not the weak reference, so clicks still work after that
        // context is gone.
        val intent = Intent(widget.context, Settings::class.java)
        widget.context.startActivity(intent)
    }

    init {
        this.contextRef = contextRef
    }
}
