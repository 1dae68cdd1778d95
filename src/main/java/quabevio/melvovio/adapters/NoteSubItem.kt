/*
 * Drawer row for one note, looked up by id. It paints the row with theme colours and shows a
 * spinner and a grey placeholder icon until the note is fetched, then shows the note's own icon
 * and title. Loading runs on the IO dispatcher and repaints on the main thread through
 * populateView, which tags the row so a late result can tell whether the row still belongs to this
 * item.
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
import quabevio.melvovio.fragments.NoteEditFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ImageUtils
import quabevio.melvovio.util.UIUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.Annotation
import unnamed.AppData

class NoteSubItem(private val noteId: Long) : DrawerSubItem() {
    /**
     * Null until loadNote's fetch returns; it decides between placeholder and loaded rendering and
     * supplies the id sent on click.
     */
    private var note: Annotation? = null
    override fun populateView(holder: SubItemViewHolder) {
        val value = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, value, true)
        // Read the colour now, because the same TypedValue is reused for the foreground attribute
        // below and gets overwritten.
        val backgroundColor = value.data
        holder.backgroundView.background = DrawerChildHelper.createBackground(backgroundColor)
        holder.borderView.visibility = View.VISIBLE
        populateIcon(holder)
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteForeground, value, true)
        populateTitle(holder, value.data)
        holder.itemView.setOnClickListener { onClick(holder.itemView.context) }
        // The tag marks which item currently owns this recycled row, and loadNote checks it before
        // repainting.
        holder.itemView.tag = this
        // Fetch only while unloaded; the repaint after a successful load sees a non-null note and
        // so starts no further fetch.
        if (note == null) loadNote(holder)
    }

    private fun populateIcon(holder: SubItemViewHolder) {
        if (note != null) {
            holder.iconView.clearColorFilter()
            // Clear the grey tint set by the placeholder branch so the annotation icon shows its
            // own colours.
            holder.iconView.imageTintList = null
            val iconName: String? = note?.displayIcon?.value
            val icon = ImageUtils.getResourceForAnnotation(1L, iconName)
            holder.iconView.setImageResource(icon)
        } else {
            val color = holder.itemView.context.resources.getColor(R.color.med_gray)
            holder.iconView.imageTintList = ColorStateList.valueOf(color)
            holder.iconView.setImageResource(R.drawable.ic_notes_icon_drawer)
        }
    }

    private fun populateTitle(holder: SubItemViewHolder, textColor: Int) {
        if (note != null) {
            holder.progressView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = note?.title
        } else {
            holder.progressView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
        }
        holder.titleView.setTextColor(textColor)
    }

    private fun loadNote(holder: SubItemViewHolder) {
        GlobalScope.launch(Dispatchers.IO) {
            note = AppData.getInstance()
                .getAnnotation(noteId)
            // A null result leaves the spinner showing, and the next populateView call fetches
            // again.
            if (note != null && holder.itemView.context != null) {
                launch(Dispatchers.Main) {
                    // Skip the repaint if the row was rebound to another item while the fetch ran.
                    if (holder.itemView.tag === this@NoteSubItem) populateView(holder)
                }
            }
        }
    }

    override fun onClick(context: Context) {
        val args = Bundle().apply {
            putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            // Falls back to -1 when the row is clicked before the note has loaded.
            putLong("AnnotationId", note?.GetObjectId() ?: -1L)
            putString("AnnotationType", "Note")
            putInt("WindowID", 1)
            putString("fragment_source", "DrawerFragment")
        }
        if (UIUtils.isPhone()) {
            OTFragmentActivity.launch(context as Activity, NoteEditFragment::class.java, args)
        } else {
            OTFragmentBurgerMenu.launch(
                context as Activity,
                NoteEditFragment::class.java,
                args
            )
        }
    }
}
