/*
 * Renders one annotation category as a drawer row and, when the row is tapped, opens the
 * annotations pager scoped to that category. populateView resolves two theme attributes into
 * colors and paints the rounded background through DrawerChildHelper.createBackground. It then
 * tints the icon and title and binds the row's click to onClick. onClick builds a Bundle that
 * carries the category's object id as the root category, then launches AnnotationsPagerFragment in
 * a full activity on phones or in the burger-menu activity otherwise.
 */
package quabevio.melvovio.adapters

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.UidUtil

import unnamed.AnnotationCategory

class CategorySubItem(private var category: AnnotationCategory) : DrawerSubItem() {

    override fun populateView(holder: SubItemViewHolder) {
        val value = TypedValue()
        // With resolveRefs true, references are followed, and value.data is then used directly as
        // a color int.
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, value, true)
        val backgroundColorResource: Int = value.data
        holder.backgroundView.background = DrawerChildHelper.createBackground(backgroundColorResource)
        holder.borderView.visibility = View.VISIBLE

        //foreground logic
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteForeground, value, true)
        val foregroundColorResource: Int = value.data

        holder.iconView.setImageResource(R.drawable.ic_category_icon_drawer)
        holder.iconView.imageTintList = ColorStateList.valueOf(foregroundColorResource)

        holder.titleView.setTextColor(foregroundColorResource)
        // Visibility is set explicitly because RecyclerView reuses holders, so a holder may arrive
        // with whatever state an earlier bind left.
        holder.progressView.visibility = View.GONE
        holder.titleView.visibility = View.VISIBLE
        holder.titleView.text = category.name

        holder.itemView.setOnClickListener {
            onClick(holder.itemView.context)
        }
        // The tag lets code that holds only the row view get back to this item.
        holder.itemView.tag = this

    }

    override fun onClick(context: Context) {
        val uidInt = UidUtil.createUID()
        val args = Bundle()
        args.putLong("UID", uidInt)
        args.putLong("AnnotationTypeId", 273L)
        args.putLong("RootCategoryId", category.GetObjectId())
        args.putInt("WindowID", 1)
        args.putString("fragment_source", "DrawerFragment")
        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        args.putString("AnnotationType", "Note");

        // The context must be an Activity, or either cast throws ClassCastException. The phone
        // check only chooses which host activity shows the pager.
        if (UIUtils.isPhone())
            OTFragmentActivity.launch(context as Activity, AnnotationsPagerFragment::class.java, args);
        else
            OTFragmentBurgerMenu.launch(context as Activity, AnnotationsPagerFragment::class.java, args);
    }

}
