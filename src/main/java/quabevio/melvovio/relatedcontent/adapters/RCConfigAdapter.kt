/*
 * Lists the related-content query sections as rows showing a title, an icon chosen from the title,
 * and an enabled or disabled label. loadAsync takes the sections from the RCUserQueryProvider
 * singleton, createItemView inflates a row, and bindItemView fills it for one section. After the
 * user reorders rows, onMoveComplete stores each section's new position as its sort index and
 * saves it on an IO thread. It then posts RelatedContentConfigurationChangedEvent so that
 * listeners can reload.
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.adapters.ArrayLoaderAdapter
import quabevio.melvovio.adapters.ItemClickHandler
import quabevio.melvovio.util.ReadingModeUtils

import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCSectionConfig
import core.otRelatedContent.config.RCUserQueryProvider
import core.otRelatedContent.query.IRCQuerySection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ComparableObject
import unnamed.TypedArray2

/**
 * Binds [IRCQuerySection]s to [View]s
 */
class RCConfigAdapter(context: Context, clickHandler: ItemClickHandler<IRCQuerySection>) : ArrayLoaderAdapter<IRCQuerySection, View>(context, clickHandler) {


	/**
	 * Returns the provider's collection as is, in the order the provider gives it.
	 */
	override fun loadAsync(): Iterable<IRCQuerySection> {
		val sections: TypedArray2<IRCQuerySection> = RCUserQueryProvider.Instance().GetSections()

		return sections
	}

	override fun createItemView(): View {
		// With a null root, the layout_* attributes on rc_setting's root view are not applied.
		return LayoutInflater.from(_context).inflate(R.layout.rc_setting, null)
	}

	override fun bindItemView(view: View, item: IRCQuerySection) {
		val title = item.GetTitle()
		view.findViewById<TextView>(R.id.firstLine).text = title
		val icon = view.findViewById<ImageView>(R.id.icon)
		// The lowercased title picks the drawable, and unmatched titles fall back to the content
		// icon.
		icon.setImageResource(title.drawableId())

		// Mode 0 clears the tint and mode 1 applies a fixed SRC_IN tint; any other mode leaves the
		// filter the reused view already had.
		when (ReadingModeUtils.getInstance().getReadingMode(_context)) {
			0 -> icon.colorFilter = null
			1 -> icon.setColorFilter(-0x44433c, PorterDuff.Mode.SRC_IN)
		}

		view.findViewById<TextView>(R.id.secondLine).setText(if (item.IsEnabled()) R.string.enabled else R.string.disabled)
	}

	override fun onMoveComplete() {
		// Runs in GlobalScope on the IO dispatcher, so saving is off the main thread and is not
		// tied to any view's lifecycle.
		GlobalScope.launch(Dispatchers.IO) {
			// Advances only for items that cast to RCSectionConfig; for items [config, other,
			// config] the indices saved are 0 and 1.
			var index = 0L
			for (item in this@RCConfigAdapter._items) {
				ComparableObject.asType(item, RCSectionConfig::class.java) ?.let {
					it.SetSortIndex(index++)
					it.Save()
				}
			}

			// Posted from the IO thread only after every save in the loop has returned, with a
			// null sender.
			otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
		}
	}

	/**
	 * Matches the lowercased title exactly, so "Cross References" and "related verses" share one
	 * icon, while "content" and any unknown title both map to the content icon.
	 */
	private fun String.drawableId() =
		when (this.lowercase()) {
			"images" -> R.drawable.rg_images_icon
			"charts" -> R.drawable.rg_charts_icon
			"maps" -> R.drawable.rg_maps_icon
			"videos" -> R.drawable.rg_videos_icon
			"commentaries" -> R.drawable.rg_commentaries_icon
			"cross references", "related verses" -> R.drawable.rg_related_verses_icon
			"introductions" -> R.drawable.rg_introductions_icon
			"people" -> R.drawable.rg_people_icon
			"places" -> R.drawable.rg_places_icon
			"topics" -> R.drawable.rg_topics_icon
			"tags" -> R.drawable.my_stuff_tags_icon
			"my notes" -> R.drawable.my_stuff_notes_icon
			"outlines" -> R.drawable.rg_outlines_icon
			"bibles" -> R.drawable.rg_bibles_icon
			"sermons" -> R.drawable.rg_sermons_icon
			"content" -> R.drawable.rg_content_icon
			else -> R.drawable.rg_content_icon
		}
}
