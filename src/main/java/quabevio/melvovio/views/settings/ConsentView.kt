package quabevio.melvovio.views.settings

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.melvovio.bible.adapters.SetCanUse
import unnamed.ConsentDatabase
import unnamed.ConsentGroup

/**
 * One consent category: its name and purpose, then a switch for each of its services. A switch
 * starts from the stored consent (or the service's preferred value) and reports changes to the
 * callback by service key. Strictly necessary services stay on.
 */
class ConsentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setup(group: ConsentGroup, callback: SetCanUse) {
        removeAllViews()

        val title = TextView(context)
        title.text = group.name
        title.setTypeface(title.typeface, Typeface.BOLD)
        addView(title)

        val purpose = TextView(context)
        purpose.text = group.purpose
        addView(purpose)

        for (service in group.services ?: return) {
            val switch = SwitchCompat(context)
            switch.text = service.name
            switch.isChecked = when (ConsentDatabase.getInstance().getServiceConsent(service.key)) {
                0 -> service.isPreferredValue
                2 -> true
                else -> false
            }
            if (group.isStrictlyNecessary) {
                switch.isChecked = true
                switch.isEnabled = false
            }
            switch.setOnCheckedChangeListener { _, isChecked ->
                callback.setCanUse(service.key, isChecked)
            }
            addView(switch)
        }
    }
}
