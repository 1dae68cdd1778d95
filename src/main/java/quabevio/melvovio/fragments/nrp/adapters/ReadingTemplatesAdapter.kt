/*
 * Displays a list of Element items as image-and-title cards in one of two layouts chosen at
 * construction. Each bind loads the image with Picasso and sets the title. It then counts the
 * element's incomplete plans on a background thread to show or hide a repeat ribbon. Tapping a
 * card looks up an unfinished plan built from that template and routes to showPlan, or to
 * showCreatePlan if there is none. swapArray must be called before the adapter is queried; it only
 * stores the reference and triggers no refresh.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.nrp.ReadingTemplatesCallback
import quabevio.melvovio.fragments.nrp.data.Element

import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DailyReadingManager

class ReadingTemplatesAdapter(private val mCallback: ReadingTemplatesCallback, private val mType: ReadingTemplatesAdapter.Type) : RecyclerView.Adapter<ReadingTemplatesAdapter.ViewHolder>() {

    /**
     * The type picks both the row layout and the image variant: Hero uses the carousel image and
     * Portrait uses the portrait image.
     */
    enum class Type {
        Hero,
        Portrait
    }

    /**
     * Stays null until swapArray runs, and getItemCount and onBindViewHolder both dereference it
     * with !!.
     */
    private var mElements: List<Element>? = null

    fun swapArray(elements: List<Element>?) {
        mElements = elements
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                when (mType) {
                    ReadingTemplatesAdapter.Type.Hero -> LayoutInflater.from(parent.context).inflate(R.layout.readingplans_template_item, parent, false)
                    ReadingTemplatesAdapter.Type.Portrait -> LayoutInflater.from(parent.context).inflate(R.layout.readingplans_template_portrait_item, parent, false)
                }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val element = mElements!![position]
        val imageURL = when (mType) {
            ReadingTemplatesAdapter.Type.Hero -> element.getImageURL(Element.IMAGE_TYPE_CAROUSEL)
            ReadingTemplatesAdapter.Type.Portrait -> element.getImageURL(Element.IMAGE_TYPE_PORTRAIT)

        }

        // fit() scales the image to the ImageView bounds, and both types show the same landscape
        // placeholder while loading.
        Picasso.get()
                .load(imageURL)
                .fit()
                .placeholder(context.getDrawable(R.drawable.ic_rp_template_landscape_placeholder)!!)
                .into(holder.imageView)
        holder.textView.text = element.title
        handleRepeatCount(holder, element)

        // The plan lookup runs when the card is tapped, so it reflects the plans as they are at
        // tap time rather than at bind time.
        holder.container.setOnClickListener { v ->
            val templateId = element.id
            val planId = getPlanIdForTemplate(templateId)
            if (planId != -1L)
                mCallback.showPlan(planId, element)
            else
                mCallback.showCreatePlan(element)
        }
    }

    override fun getItemCount() = mElements!!.size

    /**
     * Returns the object id of the first plan that is not completed and whose template id matches,
     * else -1; a null plan list or only completed matches also give -1. For example, template 7
     * with one completed plan and one active plan with id 42 returns 42.
     */
    private fun getPlanIdForTemplate(templateId: Long): Long {
        val list = DailyReadingManager.getInstance().plans
        if (list != null) {
            for (plan in list) {
                val info = plan.template
                if (info != null) {
                    if (info.id == templateId && !plan.isCompleted)
                        return plan.GetObjectId()
                }
            }
        }
        return -1
    }

    private fun handleRepeatCount(holder: ViewHolder, element: Element) {
        // The tag records which element this recycled row currently shows, so the delayed result
        // can be checked against it.
        holder.itemView.tag = element.id
        GlobalScope.launch(Dispatchers.IO) {
            val repeatCount = DailyReadingManager.getInstance().countIncompletePlans(element.id)

            launch(Dispatchers.Main) {
                // If the row was rebound to another element while counting ran, this stale result
                // is dropped.
                if (holder.itemView.tag != element.id) return@launch
                // For example, a count of 3 shows "3x" with the blue ribbon, a count of 1 or 2
                // shows the default ribbon, and 0 hides the ribbon.
                if (repeatCount > 0) {
                    holder.completed.text = repeatCount.toString() + "x"
                    holder.ribbon.visibility = View.VISIBLE
                    if (repeatCount > 2) {
                        holder.ribbonIcon.setImageResource(R.drawable.ic_completion_ribbon_blue)
                    } else {
                        holder.ribbonIcon.setImageResource(R.drawable.ic_completion_ribbon)
                    }
                } else {
                    holder.ribbon.visibility = View.GONE
                }
            }

        }

    }

    /**
     * Views are looked up once per inflated row, so both layouts must contain all five ids.
     */
    inner class ViewHolder internal constructor(var container: View) : RecyclerView.ViewHolder(container) {
        var imageView: ImageView = container.findViewById(R.id.image_view)
        var textView: BaseTextView = container.findViewById(R.id.text_view)
        var ribbon: View = container.findViewById(R.id.ribbon)
        var ribbonIcon: ImageView = container.findViewById(R.id.ribbon_icon)
        var completed: BaseTextView = container.findViewById(R.id.completed)

    }

}
