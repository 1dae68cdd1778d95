/*
 * Drawer row for one reading-history event, built from the event's location, product id and
 * timestamp. populateView styles the row from theme attributes and builds the title at once, so
 * the progress view stays hidden. The title prefers a verse reference, then a chapter title, each
 * paired with the book's abbreviation, and otherwise falls back to the localized unknown string.
 * getSectionTitle groups rows by day. A tap opens the location in window 1 and then posts events
 * that close the toolbar, study bar and drawer.
 */
package quabevio.melvovio.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.drawer.DrawerFragment
import core.otBook.library.otLibrary
import java.text.SimpleDateFormat
import java.util.Date
import unnamed.HistoryEvent

class HistorySubItem(private val historyEvent: HistoryEvent) : DrawerSubItem() {

    override fun populateView(holder: SubItemViewHolder) {
        val otStyledBackground = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otStyledBackground, otStyledBackground, true)
        holder.backgroundView.background = DrawerChildHelper.createBackground(otStyledBackground.data)
        holder.borderView.visibility = View.GONE

        // The same background-contrast colour tints both the icon and the title text.
        val otBlackOrWhiteBackground = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, otBlackOrWhiteBackground, true)
        holder.iconView.setImageResource(R.drawable.ic_history_icon_drawer)
        holder.iconView.imageTintList = ColorStateList.valueOf(otBlackOrWhiteBackground.data)

        holder.titleView.text = getTitle(holder.itemView.context)
        holder.titleView.setTextColor(otBlackOrWhiteBackground.data)

        holder.progressView.visibility = View.GONE
        holder.itemView.setOnClickListener { onClick(holder.itemView.context) }
    }

    private fun getTitle(context: Context): String {
        val location = historyEvent.location
        val verseRef = location?.verseLocation?.formatReference(false)?.toString2()
        // If the cached lookup finds no book, bookAbbrev is null, both titled branches fail, and
        // the unknown string is returned.
        val book = otLibrary.getInstance().getDocumentCached(historyEvent.productId)
        val bookAbbrev = book?.abbreviatedTitle

        // Both parts must be non-empty; for example, reference "R" with abbreviation "A" gives "R
        // A".
        if (verseRef?.isNotEmpty() == true && bookAbbrev?.isNotEmpty() == true) {
            return "$verseRef $bookAbbrev"
        }

        // Fallback: the title of the last section item before the word location, giving for
        // example "C - A".
        val chapterTitle = book?.bookInfo?.sectionReader?.findLastItemBefore(location?.wordLocation)?.GetTitle()
        if (chapterTitle?.isNotEmpty() == true && bookAbbrev?.isNotEmpty() == true) {
            return "$chapterTitle - $bookAbbrev"
        }

        return context.getString(R.string.unknown)
    }

    override fun onClick(context: Context) {
        navToHistoryEvent()
    }

    override fun getSectionTitle(context: Context): String {
        val relativeDate = historyEvent.timestampObject
        // The timestamp is in seconds, hence the × 1000 for Date, so 86400 becomes 86,400,000 ms;
        // days other than today or yesterday use the default locale's short date-time format.
        return when {
            relativeDate.isToday() -> context.getString(R.string.today)
            relativeDate.isYesterday() -> context.getString(R.string.history_yesterday)
            else -> SimpleDateFormat.getInstance().format(Date(historyEvent.timestamp * 1000L))
        }
    }

    private fun navToHistoryEvent() {
        val location = historyEvent.location
        if (location != null) {
            // Nothing happens unless both the document and the web fragment of window 1 are found.
            val book = otLibrary.getInstance().getDocumentCached(location.verse)
            val bibleWindow = EPubWindowManager.Instance().getView(1L)
            val bibleFragment = bibleWindow?.webFragment
            if (book != null && bibleFragment != null) {
                bibleFragment.OpenDocumentInWindow(book, 1L, location)
                // The close events are posted only after the document has been opened in the
                // window.
                UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
                UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
            }
        }
    }
}
