/*
 * Adapts a list of chooser items for a RecyclerView, showing each as a collapsible header, a
 * dictionary section header, a grid cell or a list row. swapList must be called to supply the
 * items and the depth level, and it decides whether non-header rows use grid mode; getItemViewType
 * and onCreateViewHolder then pick a layout, and onBindViewHolder fills it. Rows with verse
 * locations are titled by level (book, chapter or verse), and audio rows show a track runtime
 * cached in length_map. Tapping a header flips the visibility flag on the items of type 2 after
 * it, which later binds turn into a row height of 0 or 46dp. Taps and long-press menu picks post
 * events on the library bus and on the default bus.
 */
package quabevio.melvovio.fragments.versechooser.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.util.VerseChooserUtil;
import quabevio.melvovio.fragments.versechooser.data.ChooserItem;
import quabevio.melvovio.fragments.versechooser.util.VerseChooserCurrentLocationCache;
import quabevio.melvovio.util.UIUtils;

import core.otBook.location.otVerseLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.AudioBook;
import unnamed.BookNames;
import unnamed.AudioLocation;
import unnamed.HasAudioLocation;
import unnamed.IdentifiedLocation;
import unnamed.HasVerseLocation;
import unnamed.LocatableMarker;
import unnamed.Location;
import unnamed.ContentsEntry;

public class ChooserAdapter extends RecyclerView.Adapter<ChooserAdapter.ViewHolder> {

    /**
     * Grid cells at level 1 whose chapter equals this value show a shortened node title instead of
     * a chapter number.
     */
    public static final int CHAPTER_TYPE_NON_NUMBER = 220;

    /**
     * Track number mapped to duration in milliseconds, filled by handleAudioView and cleared by
     * swapList.
     */
    Map<Long, Long> length_map = new HashMap<>();
    /**
     * Set to the application instance when the constructor gets a null context, so later string,
     * colour, theme and popup lookups have a context to use.
     */
    private Context mContext;
    /**
     * Chooses between the two list-row layouts and is required for grid mode in swapList.
     */
    private boolean isVersified;
    private String mBrowseDictionaryLabel;
    private String mTableOfContentsLabel;
    /**
     * Key for the current-location lookup in handleVersifiedView.
     */
    private int mWindowId;
    /**
     * Changed only in swapList, so a change to the grid setting takes effect on the next swap.
     */
    private boolean isGrid;
    /**
     * Depth shown by versified rows: 0 gives book titles, 1 chapter titles and 2 verse titles; any
     * other value leaves the cleared title empty.
     */
    private int mLevel = 0;
    /**
     * Replaced in swapList; expand taps change the visibility flags of its items in place.
     */
    private List<ChooserItem> mDataset = new ArrayList<>();

    /**
     * View type codes, returned by getItemViewType and compared with ChooserItem.getType().
     */
    public static final int ITEM_TYPE_LIST = 4;
    public static final int ITEM_TYPE_HEADER = 5;
    public static final int ITEM_TYPE_DICTIONARY_HEADER = 6;
    public static final int ITEM_TYPE_GRID = 3;

    public static final int LIST_TYPE_DEFAULT = 15;
    public static final int LIST_TYPE_VERSIFIED = 16;
    public static final int LIST_TYPE_DICTIONARY_LOOKUP = 17;

    public ChooserAdapter(Context context, boolean versified, int windowId) {
        isVersified = versified;
        if (context != null) {
            mContext = context;
        } else {
            mContext = QuabeVioApplication.getInstance();
        }
        // Both labels are resolved once here, so binding dictionary headers needs no string
        // lookups.
        mBrowseDictionaryLabel = mContext.getString(R.string.browse_dictionary);
        mTableOfContentsLabel = mContext.getString(R.string.toc_table_of_contents);
        mWindowId = windowId;
    }

    // Create new RecyclerView ViewHolders
    @Override
    public ChooserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater mInflator = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_HEADER) {
            v = mInflator.inflate(R.layout.audio_chooser_expandable, parent, false);
        } else if (viewType == ITEM_TYPE_DICTIONARY_HEADER) {
            v = mInflator.inflate(R.layout.audio_chooser_dictionary_header, parent, false);
        } else if (viewType == ITEM_TYPE_GRID) {
            v = mInflator.inflate(R.layout.audio_chooser_item_grid, parent, false);
        } else {
            // Rows that are neither headers nor grid cells get one of two list layouts, depending
            // on versification.
            if (isVersified) {
                v = mInflator.inflate(R.layout.audio_chooser_item_list, parent, false);
            } else {
                v = mInflator.inflate(R.layout.audio_chooser_item_list_ext, parent, false);
            }
        }
        return new ViewHolder(v);
    }

    // Bind ViewHolder objects with data at specified position
    @Override
    public void onBindViewHolder(final ChooserAdapter.ViewHolder holder, final int position) {
        // A null entry binds nothing.
        final ChooserItem item = mDataset.get(position);
        if (item == null) {
            return;
        }


        // handle ui specifics
        if (holder.pageNumber != null) {
            handlePageNumber(holder, item);
        }
        if (holder.duration != null) {
            holder.duration.setText("");
        }
        if (holder.title != null) {
            holder.title.setText("");
        }


        // The header icon reflects the header's current visibility flag.
        if (item.getType() == ChooserAdapter.ITEM_TYPE_HEADER) {
            //It is a header!
            if (item.isVisible()) {
                holder.expand.setImageResource(R.drawable.ic_expand_more_med_gray_24dp);
            } else {
                holder.expand.setImageResource(R.drawable.ic_expand_less_med_gray_24dp);
            }
            holder.title.setText(item.getTitle());
            // The listener uses the position from the time of binding. It flips the header flag,
            // redraws the header, then sets and redraws each type-2 item that follows it.
            holder.expand.setOnClickListener(
                    (View v) -> {
                        // toggle visibility
                        boolean isVisible = item.isVisible();
                        item.setVisible(!isVisible);
                        notifyItemChanged(position);
                        applyVisibilityToAdjacentItems(position + 1, !isVisible);
                    });
            holder.expand.setVisibility(!item.isHideExpand() ? View.VISIBLE : View.INVISIBLE);

            //Check if the following cells need to be visible or not
            applyVisibilityToAdjacentItemsInline(position + 1, item.isVisible());
        } else if (item.getType() == ChooserAdapter.ITEM_TYPE_DICTIONARY_HEADER) {
            // Only positions 0 and 2 get a label; a dictionary header anywhere else keeps the
            // empty title set above.
            if (position == 0) {
                holder.title.setText(mBrowseDictionaryLabel);
            } else if (position == 2) {
                holder.title.setText(mTableOfContentsLabel);
            }
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so leaf and non-leaf titles line
            // up.
            int visibility = item.getNode().isLeaf() ? View.INVISIBLE : View.VISIBLE;
            if (holder.arrow != null) {
                holder.arrow.setVisibility(visibility);
            }

            IdentifiedLocation il = item.getNode().GetLocation();


            // Only grid mode gives verse locations the level-based treatment; in list mode they
            // show the node title like the other location types. A location matching none of these
            // branches leaves the title empty.
            if (il instanceof HasVerseLocation) {
                if (isGrid) {
                    otVerseLocation hasLocation = ((HasVerseLocation) il).getVerseLocation();
                    handleVersifiedView(item.getNode(), hasLocation, holder, item);
                } else {
                    // Unescaping turns HTML entities into characters, for example "&amp;" into
                    // "&".
                    holder.title.setText(StringEscapeUtils.unescapeHtml4(item.getNode().GetTitle()));
                }
            } else if (il instanceof HasAudioLocation) {
                handleAudioView((HasAudioLocation) il, il.getProductId(), holder);
                holder.title.setText(StringEscapeUtils.unescapeHtml4(item.getNode().GetTitle()));
            } else if (il instanceof LocatableMarker) {
                holder.title.setText(StringEscapeUtils.unescapeHtml4(item.getNode().GetTitle()));
            } else if (il == null) {
                holder.title.setText(StringEscapeUtils.unescapeHtml4(item.getNode().GetTitle()));
            }

            // A tap posts the node on the library bus, then asks for the soft keyboard to be
            // dismissed on the default bus.
            holder.container.setOnClickListener((View v) -> {
                EventBusLibrary.getDefault().post(new AudioItemClicked(item.getNode()));
                EventBus.getDefault().post(new DismissSoftKeyboardEvent());
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    displayLongPressPopup(v, item);
                    return true;
                }
            });

            if (holder.divider != null) {
                if (item.hasDivider() == false) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }


            // hide/show cell based on parent's visibility
            int height = 0;
            if (item.isVisible()) {
                height = (int) UIUtils.convertDpToPixels(46);
            }
            holder.container.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            holder.container.invalidate();

        }
    }

    /**
     * The menu gets a single entry, the formatted verse reference, only when the node's location
     * is a Location that has a location; otherwise the menu is shown empty. Choosing the entry
     * posts a GotoEvent for the node and dismisses the keyboard.
     */
    private void displayLongPressPopup(View holderView, ChooserItem item) {
        ContentsEntry node = item.getNode();
        PopupMenu popup = new PopupMenu(mContext, holderView);
        IdentifiedLocation il = node.GetLocation();
        if (il instanceof Location) {
            Location l = (Location) il;
            if (l.hasLocation()) {
                otVerseLocation locId = l.getVerseLocation();
                locId.toDisplayString();
                popup.getMenu().add(locId.formatReference(true));
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                EventBusLibrary.getDefault().post(new GotoEvent(node));
                EventBus.getDefault().post(new DismissSoftKeyboardEvent());
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header types take priority over grid mode; in grid mode every other item becomes a grid
        // cell.
        ChooserItem item = mDataset.get(position);

        if (item.getType() == ITEM_TYPE_HEADER) {
            return ITEM_TYPE_HEADER;
        } else if (item.getType() == ITEM_TYPE_DICTIONARY_HEADER) {
            return ITEM_TYPE_DICTIONARY_HEADER;
        } else if (isGrid) {
            return ITEM_TYPE_GRID;
        }
        return ITEM_TYPE_LIST;
    }

    /**
     * A null page number hides the view with GONE, so it takes no space in the row.
     */
    private void handlePageNumber(ViewHolder holder, ChooserItem item) {
        if (item.getPageNumber() != null) {
            holder.pageNumber.setText(item.getPageNumber());
            holder.pageNumber.setVisibility(View.VISIBLE);
        } else {
            holder.pageNumber.setVisibility(View.GONE);
        }
    }

    /**
     * The first bind of a track reads its length from the audio book found by product id and
     * stores it under the track number; later binds use the stored value. The length is formatted
     * as hours:minutes:seconds and a leading "00:" is dropped. For example, 3,725,000 ms gives 1
     * h, 62 % 60 = 2 min and 5 s, so "01:02:05"; 125,000 ms gives "00:02:05", shown as "02:05".
     */
    private void handleAudioView(HasAudioLocation il, long book, ViewHolder holder) {
        AudioBook audioBook = AudioUtil.GetAudioBook(book);
        AudioLocation loc = il.getAudioLocation();
        Long trackLength = length_map.get(loc.getTrack());

        if (trackLength != null) {
            long millis = trackLength;
            String runtime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
            if (runtime.startsWith("00:")) {
                runtime = runtime.substring(3);
            }
            holder.duration.setText(runtime);
        } else {
            long millis = audioBook.getTrack(loc.getTrack()).getLength();

            // The key is the track number only, so the cache holds only within one list; swapList
            // clears it.
            length_map.put(loc.getTrack(), millis);
            String runtime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

            if (runtime.startsWith("00:")) {
                runtime = runtime.substring(3);
            }
            holder.duration.setText(runtime);
        }

    }

    /**
     * Reads the current location stored for this window, using -1 for each part when none is
     * cached, so no row matches. The text colour is set first (a per-book colour when shaded,
     * otherwise the theme foreground). A matching grid cell then overrides it with white and shows
     * the indicator, so this order must be kept.
     */
    private void handleVersifiedView(ContentsEntry node, otVerseLocation hasLocation, ViewHolder holder, ChooserItem item) {
        int book = hasLocation.getBook();
        int chapter = hasLocation.getChapter();
        int verse = hasLocation.getVerseNumber();
        VerseChooserCurrentLocationCache.CachedVerseLocation location = VerseChooserCurrentLocationCache.getInstance().getLocation(mWindowId);

        int mCurBook = -1;
        int mCurChapter = -1;
        int mCurVerse = -1;
        if (location != null) {
            mCurBook = location.getBook();
            mCurChapter = location.getChapter();
            mCurVerse = location.getVerse();
        }

        final TypedValue backgroundTypedValue = new TypedValue();
        if (VerseChooserUtil.shaded(mContext)) {
            holder.title.setTextColor(mContext.getResources().getColor(VerseChooserUtil.getColorForBook(book, mContext)));
        } else {
            mContext.getTheme().resolveAttribute(R.attr.otDisplaySettingsForeground, backgroundTypedValue, true);

            holder.title.setTextColor(backgroundTypedValue.data);
        }

        // Level 0 marks the current book. Grid cells show the book abbreviation and list rows the
        // full name.
        if (mLevel == 0) {
            holder.indicator.setVisibility(View.INVISIBLE);
            if (isGrid && mCurBook == book) {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            if (isGrid) {
                holder.title.setText(BookNames.getBookAbbreviation(book));
            } else {
                holder.title.setText(BookNames.getBookName(book, false));
            }
        } else if (mLevel == 1) {
            // Level 1 marks a cell only when both book and chapter match the current location.
            holder.indicator.setVisibility(View.INVISIBLE);
            //Select the correct cells, if they belong
            if (isGrid && mCurBook == book && mCurChapter == chapter) {
                // it is this chapter... display indicator.
                holder.indicator.setVisibility(View.VISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            if (isGrid) {
                // Such titles are cut to five characters, for example "Introduction" becomes
                // "Intro"; a null title is set as null.
                if (chapter == CHAPTER_TYPE_NON_NUMBER) {
                    String s = node.GetTitle();
                    if (s != null && s.length() > 5) {
                        s = s.substring(0, 5);
                    }
                    holder.title.setText(s);
                } else {
                    // The item's own title wins; the chapter number is used only when it is null.
                    String chapterTitle = item.getTitle();
                    if (chapterTitle != null) {
                        chapterTitle = item.getTitle();
                    } else {
                        chapterTitle = String.valueOf(chapter);
                    }
                    holder.title.setText(chapterTitle);
                }

            } else {
                // List rows read as the localized chapter word plus the number, for example
                // "Chapter 3".
                String chapterString = String.format("%s %d", holder.container.getContext().getString(R.string.chapter), chapter);
                holder.title.setText(chapterString);
            }
        } else if (mLevel == 2) {
            holder.indicator.setVisibility(View.INVISIBLE);
            // Level 2 needs book, chapter and verse to all match before the verse cell is marked.
            if (isGrid && mCurBook == book && mCurChapter == chapter && mCurVerse == verse) {
                // it is this verse... display indicator.
                holder.indicator.setVisibility(View.VISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            if (isGrid) {
                holder.title.setText(String.valueOf(verse));
            } else {
                String chapterString = String.format("%s %d", holder.container.getContext().getString(R.string.verse), verse);
                holder.title.setText(chapterString);
            }
        }
    }

    public ChooserItem getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * Must be called before the adapter shows anything, since the dataset starts empty. It clears
     * the runtime cache because track numbers in a new list may repeat, recomputes grid mode, then
     * redraws everything.
     */
    public void swapList(int level, List<ChooserItem> dataset) {
        mLevel = level;
        mDataset = dataset;
        length_map.clear();
        isGrid = VerseChooserUtil.isGrid(mContext) && isVersified;
        notifyDataSetChanged();
    }

    // Sets the visibility of the items of type 2 that follow a header and notifies each change.
    private void applyVisibilityToAdjacentItems(int position, final boolean isVisible) {
        // A start past the end does nothing. The loop stops at the first item whose type is not 2
        // or at the end of the list.
        if (position >= mDataset.size()) {
            return;
        }
        ChooserItem item = mDataset.get(position);
        while (item.getType() == 2) {
            item.setVisible(isVisible);
            this.notifyItemChanged(position);
            position = position + 1;
            if (mDataset.size() > position) {
                item = mDataset.get(position);
            } else {
                break;
            }
        }
    }

    /**
     * Special method to handle the header drop down and initial populating
     * Similar to the other method except for calling the notifyItemChanged
     */
    private void applyVisibilityToAdjacentItemsInline(int position, final boolean isVisible) {
        // Walks the same run of type-2 items as applyVisibilityToAdjacentItems.
        if (position >= mDataset.size()) {
            return;
        }
        ChooserItem item = mDataset.get(position);
        while (item.getType() == 2) {
            item.setVisible(isVisible);
            position = position + 1;
            if (mDataset.size() > position) {
                item = mDataset.get(position);
            } else {
                break;
            }
        }
    }

    /**
     * Bus object.  Other activitys/fragments can register to this and be notified when a item is
     * clicked in the list
     */
    public static class AudioItemClicked {
        public final ContentsEntry node;

        public AudioItemClicked(ContentsEntry node) {
            this.node = node;
        }
    }

    /**
     * Posted on the library bus when the long-press menu entry for a node is chosen.
     */
    public static class GotoEvent {
        public final ContentsEntry node;

        public GotoEvent(ContentsEntry node) {
            this.node = node;
        }
    }

    /**
     * Android ViewHolder class
     */
    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public View container;
        public BaseTextView pageNumber;
        public BaseTextView title;
        public ImageView expand;
        public BaseTextView duration;
        public View selected;
        public View divider;
        public ImageView arrow;
        public View indicator;

        /**
         * Each view is looked up once; a field stays null when the inflated layout lacks that id,
         * which is why binding checks page number, duration, title, arrow and divider before use.
         */
        public ViewHolder(View view) {
            super(view);
            container = view;

            selected = view.findViewById(R.id.selected_background);
            title = view.findViewById(R.id.title);
            pageNumber = view.findViewById(R.id.page_number);
            expand = view.findViewById(R.id.expand);
            duration = view.findViewById(R.id.duration);
            divider = view.findViewById(R.id.divider);
            arrow = view.findViewById(R.id.arrow);
            indicator = view.findViewById(R.id.indicator);
        }

    }
}
