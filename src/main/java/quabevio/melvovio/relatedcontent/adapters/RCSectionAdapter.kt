/*
 * Shows the books of one related-content section as rows with a cover thumbnail, a title and an
 * on/off switch. The base adapter drives it: `loadAsync` supplies the books, `createItemView`
 * inflates a row and `bindItemView` fills it. Flipping a switch saves that book's enabled flag at
 * once. After the user reorders rows, `onMoveComplete` saves each book's position from `_items` as
 * its sort index on a background thread. Both kinds of change end by posting
 * "RelatedContentConfigurationChangedEvent".
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.adapters.ArrayLoaderAdapter

import com.squareup.picasso.Picasso

import core.otFoundation.application.otNotificationCenter
import core.otRelatedContent.config.RCBookConfig
import core.otRelatedContent.query.IRCQueryBook
import core.otRelatedContent.query.IRCQuerySection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.AppFolders
import unnamed.ComparableObject

class RCSectionAdapter(context: Context, private val _section: IRCQuerySection) : ArrayLoaderAdapter<IRCQueryBook, View>(context) {
    /**
     * The rows are exactly what the section's GetBooks returns, with no filtering or sorting here.
     */
    override fun loadAsync(): Iterable<IRCQueryBook> {
        return _section.GetBooks()
    }

    override fun createItemView(): View {
        // With a null root, the row's own layout_ attributes are not applied until the list
        // attaches it.
        var v = LayoutInflater.from(_context).inflate(R.layout.rc_subsetting, null)
        return v
    }

    override fun bindItemView(view: View, item: IRCQueryBook) {
        val folder = AppFolders.getCommonFolder()
        // The thumbnail is looked up as "<productId>.jpg" in the common folder, so product id 42
        // maps to "42.jpg".
        val thumb = folder.createFile(String.format("%s.jpg", item.GetProductId()))
        val icon = view.findViewById<View>(R.id.icon) as ImageView

        // Scale the cover down to the toolbar height.
        val dim = _context.resources.getDimensionPixelSize(R.dimen.toolbar_height)
        if (thumb != null) {
            // The image is resized into a dim × dim box; centerInside keeps its aspect ratio, and
            // the placeholder shows while it loads.
            Picasso.get().load(thumb.getFile())
                .placeholder(R.drawable.generic_missing_book_cover)
                .resize(dim, dim)
                .centerInside()
                .into(icon)
        } else {
            icon.setImageResource(R.drawable.generic_missing_book_cover)
        }
        val firstLine = view.findViewById<View>(R.id.firstLine) as TextView
        firstLine.text = item.GetTitle()
        val checkBox = view.findViewById<View>(R.id.checkBox) as Switch
        // A recycled row still carries the listener for its previous book, so it is cleared before
        // isChecked is set; otherwise setting the state would save it onto the wrong book.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = item.IsEnabled()
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                // Only items that are RCBookConfig are saved; for any other item the switch moves
                // but nothing is stored or posted.
                val rcBookConfig = ComparableObject.asType(item, RCBookConfig::class.java) ?: return
                rcBookConfig.SetEnabled(b)
                rcBookConfig.Save()
                otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
            }
        })
    }

    override fun onMoveComplete() {
        // Saving runs on the IO dispatcher so the writes stay off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // The index counts only config items, so skipped items leave no gaps: for [A config, B
            // not, C config], A gets 0 and C gets 1.
            var i = 0L
            for (item in _items) {
                val rcBookConfig = ComparableObject.asType(item, RCBookConfig::class.java)
                if (rcBookConfig == null) {
                    continue
                }
                rcBookConfig.SetSortIndex(i++)
                rcBookConfig.Save()
            }
            // Posted once, after every save in the loop, from the background thread.
            otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent")
        }
    }
}
