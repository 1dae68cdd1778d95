/*
 * Builds one horizontally scrolling row of reading templates, with a title and a view-all link,
 * and routes taps to a ReadingTemplatesCallback. The view stays empty until init is called.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.adapters.ReadingTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.ElementRoot

class ReadingTemplatesView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each call inflates a fresh row and appends it, so calling init twice shows two rows.
     */
    fun init(callback: ReadingTemplatesCallback, layoutType: ReadingTemplatesAdapter.Type, elementRoot: ElementRoot) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_reading_templates, this, false)
                .let { view ->
                    val recyclerView = view.findViewById<RecyclerView>(niv.quabevio.melvovio.R.id.recycler_view)
                    val textView = view.findViewById<TextView>(R.id.text_view)
                    val viewAll = view.findViewById<TextView>(R.id.view_all)
                    // The list is horizontal and not reversed.
                    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    val adapter = ReadingTemplatesAdapter(callback, layoutType)
                    // Elements are handed to the adapter before it is attached to the list.
                    adapter.swapArray(elementRoot.elements)
                    recyclerView.adapter = adapter
                    textView.text = elementRoot.title
                    // View-all passes the whole root together with its own title.
                    viewAll.setOnClickListener {callback.viewAllClicked(elementRoot, elementRoot.title)}
                    // The layout was inflated with attachToRoot false, so it is attached here
                    // explicitly.
                    this.addView(view)
                }
    }
}
