/*
 * Lets the user step down a tree of contents entries (books, chapters and verses, dictionary
 * entries, or ebook sections) one level at a time in a RecyclerView. Each level's children are
 * loaded in the background by LoadChildrenTask and handed through Callback to load, which stores
 * them in mChildren and rebuilds the adapter in setupAdapter. addNode pushes the current list onto
 * mStack before going down, and onBackPressed pops it back, so the stack size is the current
 * depth; that depth drives header labels, header items, menu options and the back and close
 * buttons. Subclasses supply loadInitial, which runs after the first layout, and openResource,
 * which handles selectable entries. Load and search counters drop results from background tasks
 * that newer ones have replaced.
 */
package quabevio.melvovio.fragments.versechooser;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.data.PlayData;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.util.VerseChooserUtil;
import quabevio.melvovio.fragments.versechooser.adapters.ChooserAdapter;
import quabevio.melvovio.fragments.versechooser.data.ChooserItem;
import quabevio.melvovio.fragments.versechooser.data.Reference;
import quabevio.melvovio.fragments.versechooser.util.VerseChooserCurrentLocationCache;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import unnamed.BookNames;
import unnamed.PageRow;
import unnamed.TocEntry2;
import unnamed.TableOfContents;
import unnamed.Book;
import unnamed.IdentifiedLocation;
import unnamed.HasVerseLocation;
import unnamed.Location;
import unnamed.ContentsSource;
import unnamed.ContentsEntry;
import unnamed.SqliteDataContext;
import unnamed.ComparableObject;
import unnamed.TypedArray2;
import unnamed.OTString;
import unnamed.Localizer;
import unnamed.SettingsManager;

/**
 * Subclasses must implement loadInitial and openResource. Together with the stack depth, the
 * hasVerseData, hasDictionaryData, hasTocData and hasTocFromVerseData flags decide the layout, the
 * item builder and the menu.
 */
public abstract class AbstractChooserFragment extends OTFragment {

    /**
     * Holds the list of each level above the current one. Its size is the depth: 0 at the root, 1
     * after one addNode, and so on.
     */
    protected Stack<TypedArray2<ContentsEntry>> mStack = new Stack<>();

    protected ChooserAdapter mAdapter;

    /**
     * Current book, chapter and verse. The header buttons compare these against getReference to
     * find where to jump; each starts at 1.
     */
    protected int mBook = 1;
    protected int mChapter = 1;
    protected int mVerse = 1;

    protected View mClose;
    protected View mBack;
    protected View mOverflow;
    protected BaseTextView mLableHeader;
    protected RecyclerView mRecyclerView;

    protected View mHeader;
    protected TextView mHeaderBook;
    protected View mHeaderChapter;
    protected View mHeaderVerse;
    protected TextView mLabelChapter;
    protected TextView mLabelVerse;

    public boolean hasVerseData;
    protected boolean hasDictionaryData;
    protected boolean hasTocData;
    protected boolean hasTocFromVerseData;
    protected boolean isBible;
    /**
     * Set from the first root entry in createDictionaryItems when that entry is a ContentsSource.
     * Each search query runs against it.
     */
    protected ContentsSource mParentDictionaryNode;
    protected SearchView mSearchView;

    /**
     * List shown at the current level. addNode pushes it onto mStack before load replaces it.
     */
    protected TypedArray2<ContentsEntry> mChildren;
    protected long mProductId;

    // Only the most recently started load or search may update the list.
    private int mLoadGeneration = 0;
    /**
     * Each request increments its counter and captures the new value. A callback whose captured
     * value no longer matches returns without touching the list.
     */
    private int mSearchGeneration = 0;

    public PlayData mPlayData;

    protected static final String AUDIO_LAST_PLAYED_LOCATION = "AUDIO_LAST_PLAYED_LOCATION";
    protected static final String AUDIO_LAST_PLAYED_BCV = "AUDIO_LAST_PLAYED_BCV";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the cached current location for this text engine to -1 for book, chapter and
        // verse each time the fragment is created.
        VerseChooserCurrentLocationCache.getInstance().setLocation(-1, -1, -1, mTextEngineId);
    }

    /**
     * Called once after the root view's first layout and again by restart. It is expected to
     * supply the root list.
     */
    protected abstract void loadInitial();
    /**
     * Called by addNode instead of a child load when the entry is selectable.
     */
    protected abstract void openResource(final ContentsEntry entry);

    /**
     * Reads every view from mRootView, so the root view must exist first. Close and back both go
     * to onBackPressed, overflow opens showMenu, and the two header buttons jump from any depth
     * straight to the chapter or verse level. Each keystroke in the search box runs a background
     * search.
     */
    protected void initializeViews() {

        mLableHeader = (BaseTextView) mRootView.findViewById(R.id.lable);

        mClose = mRootView.findViewById(niv.quabevio.melvovio.R.id.close);
        mBack = mRootView.findViewById(R.id.back);
        mOverflow = mRootView.findViewById(R.id.overflow);
        mHeader = mRootView.findViewById(R.id.chooser_header);
        mHeaderBook = (TextView) mRootView.findViewById(R.id.header_book);
        mHeaderChapter = mRootView.findViewById(R.id.button_chapter);
        mHeaderVerse = mRootView.findViewById(R.id.button_verse);
        mLabelChapter = (TextView) mRootView.findViewById(R.id.label_chapter);
        mLabelVerse = (TextView) mRootView.findViewById(R.id.label_verse);

        mRecyclerView = (RecyclerView) mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);
        mLableHeader = (BaseTextView) mRootView.findViewById(R.id.lable);
        mSearchView = (SearchView) mRootView.findViewById(R.id.search_view);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Back starts hidden at the root. setupAdapter shows it after addNode, and onBackPressed
        // hides it again once the stack is empty.
        mBack.setVisibility(View.GONE);

        mOverflow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // Swallow clicks so they do not reach views underneath
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The root load waits for the first layout, so the RecyclerView has a width when
        // createGridLayoutManager computes its span count. The listener removes itself, so it
        // fires only once.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                loadInitial();
            }
        });

        mHeaderChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping until the stack is empty leaves mChildren holding the bottom entry,
                // which is the root list. The jump therefore starts from the book level whatever
                // the current depth.
                while (!mStack.isEmpty()) {
                    mChildren = mStack.pop();
                }
                if (mChildren != null) {
                    for (ContentsEntry entry : mChildren) {
                        Reference reference = getReference(entry);
                        // Only the first root entry whose book equals mBook is entered. addNode
                        // pushes the root list and loads that book's chapters.
                        if (reference.book == mBook) {
                            addNode(entry);

                            break;
                        }
                    }
                } else {
                    // A null root list cannot be searched, so the product and position are logged
                    // with a NullPointerException and the click does nothing.
                    CrashlyticsDelegate.Companion.log("ProductId: " + mProductId
                            + ", book: " + mBook + ", chapter: " + mChapter);
                    CrashlyticsDelegate.Companion.logException(new NullPointerException());
                }
            }
        });


        mHeaderVerse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                while (!mStack.isEmpty()) {
                    mChildren = mStack.pop();
                }
                if (mChildren != null) {
                    for (ContentsEntry entry : mChildren) {
                        Reference reference = getReference(entry);
                        if (reference.book == mBook) {
                            addNode(entry);
                            // mChildren is set to the book's children at once, so the next loop
                            // can search them for the chapter. The second addNode then pushes this
                            // list, giving depth 2, and bumps mLoadGeneration. As a result, only
                            // the chapter's verse list reaches load, and the book's chapter load
                            // is discarded.
                            mChildren = entry.getChildren();
                            break;
                        }
                    }
                    for (ContentsEntry entry : mChildren) {
                        Reference reference = getReference(entry);
                        // A chapter entry is taken only when it is not selectable, so an entry
                        // that would open a resource is passed over in favour of one that lists
                        // verses.
                        if (reference.chapter == mChapter && !entry.isSelectable()) {
                            addNode(entry);
                            mChildren = entry.getChildren();
                            break;
                        }
                    }
                }else {

                    CrashlyticsDelegate.Companion.log("ProductId: " + mProductId
                            + ", book: " + mBook + ", chapter: " + mChapter);
                    CrashlyticsDelegate.Companion.logException(new NullPointerException());
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each keystroke starts a new search. For example, typing "ab" starts searches 1
                // and 2; if search 1 finishes last, its result is dropped because 1 no longer
                // equals mSearchGeneration.
                final int searchGeneration = ++mSearchGeneration;
                loadChildrenForSearch(new AbstractChooserFragment.Callback() {
                    @Override
                    public void onChildrenLoaded(TypedArray2<ContentsEntry> result) {

                        if (searchGeneration != mSearchGeneration) {
                            return;
                        }

                        // A null search result clears the list, so stale matches are not left on
                        // screen.
                        if(result == null && mAdapter != null) {
                            mAdapter.swapList(mStack.size(), new ArrayList<ChooserItem>());
                            return;
                        }
                        List<ChooserItem> items = new ArrayList<>(result.Length());

                        for (ContentsEntry entry : result) {
                            items.add(new ChooserItem(entry));
                        }

                        if (mAdapter != null) {
                            mAdapter.swapList(mStack.size(), items);
                        }
                    }
                }, mParentDictionaryNode, newText);

                // Returning false leaves SearchView to carry out its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Builds the overflow menu fresh on each tap. Items are removed or hidden by grid style, then
     * verse data, then the ordering setting, then depth. A later rule can hide what an earlier
     * rule left visible.
     */
    protected void showMenu() {

        final PopupMenu menu = new PopupMenu(getContext(), mOverflow, Gravity.RIGHT);
        menu.inflate(R.menu.verse_chooser);
        final Menu m = menu.getMenu();

        MenuItem shade = m.findItem(R.id.allow_shading);
        MenuItem grid = m.findItem(R.id.menu_grid);
        MenuItem list = m.findItem(R.id.menu_list);
        MenuItem alpha = m.findItem(R.id.alphabetical);
        MenuItem canon = m.findItem(R.id.canonical);

        // The shading title names the action a tap will take: disable when shading is on, enable
        // when it is off.
        shade.setTitle(VerseChooserUtil.shaded(getActivity()) ? R.string.browse_disable_shading :
                R.string.browse_enable_shading);
        shade.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                VerseChooserUtil.toggleShaded(getActivity());
                // Setting the same adapter again makes the RecyclerView rebind every view holder,
                // so the new shading setting shows on all items.
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                return false;
            }
        });

        boolean isGrid = VerseChooserUtil.isGrid(getContext());

        // Grid style offers the switch to list plus shading. List style offers the switch to grid
        // plus the two ordering choices.
        if (isGrid) {
            m.removeItem(R.id.menu_grid);
            m.removeItem(R.id.alphabetical);
            m.removeItem(R.id.canonical);
        } else {
            m.removeItem(R.id.allow_shading);
            m.removeItem(R.id.menu_list);
        }

        // The listeners are attached to MenuItem references fetched before any removal. A removed
        // item is not shown, so its listener cannot be triggered.
        grid.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                VerseChooserUtil.setChooserStyle(getContext(), "grid");
                // A style change rebuilds from the root, because setupAdapter picks the layout
                // manager and item builder from the style.
                restart();
                return false;
            }
        });
        list.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                VerseChooserUtil.setChooserStyle(getContext(), "list");
                restart();
                return false;
            }
        });
        // Setting 1244: whether the chooser uses canonical (true) or alphabetical (false) order
        alpha.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SettingsManager.getInstance().setBool(1244, false, true);
                restart();
                return false;
            }
        });
        canon.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SettingsManager.getInstance().setBool(1244, true, true);
                restart();
                return false;
            }
        });

        // Without verse data, the style, shading and ordering options are all removed.
        if (!hasVerseData) {
            m.removeItem(R.id.menu_grid);
            m.removeItem(R.id.menu_list);
            m.removeItem(R.id.allow_shading);
            m.removeItem(R.id.alphabetical);
            m.removeItem(R.id.canonical);
        }

        // Only the ordering that differs from the current one is offered. With the setting unset,
        // it counts as canonical, so only alphabetical shows.
        if (SettingsManager.getInstance().getBoolOrDefault(1244, true)) {
            canon.setVisible(false);
        } else {
            alpha.setVisible(false);
        }

        // Ordering choices are hidden below the root and in grid style. This matches shouldSort,
        // which sorts only the root list in list style.
        if (mStack.size() != 0 || isGrid) {
            canon.setVisible(false);
            alpha.setVisible(false);
        }

        menu.show();
    }

    /**
     * Returns to depth 0 by emptying the stack, then reloads the root. mChildren is left for
     * loadInitial to replace.
     */
    void restart() {
        while (mStack.size() > 0) {
            mStack.pop();
        }
        loadInitial();
    }

    /**
     * The current list is pushed before anything else, so the stack already has the new depth when
     * the label is picked and when the callback builds items. A selectable entry goes to
     * openResource, but its parent list has still been pushed at that point.
     */
    protected void addNode(final ContentsEntry entry) {

        mStack.push(mChildren);

        if (entry.isSelectable()) {
            openResource(entry);
        } else {
            if (hasVerseData) {
                // After the push, depth 1 shows a book's chapters and depth 2 a chapter's verses.
                // At greater depths the label stays as it was.
                switch (mStack.size()) {
                    case 0:
                        mLableHeader.setText(R.string.browse_choose_book);
                        break;
                    case 1:
                        mLableHeader.setText(R.string.browse_choose_chapter);
                        break;
                    case 2:
                        mLableHeader.setText(R.string.browse_choose_verse);
                        break;
                }
            }

            // Tells setupAdapter to swap close for back and hide the header once this level's
            // items are built. setupAdapter then clears it.
            addnode = true;
            // For example, two quick taps set the counter to 1 and then 2. When the first
            // callback, holding 1, arrives, it returns without calling load.
            final int loadGeneration = ++mLoadGeneration;
            loadChildren(new Callback() {
                @Override
                public void onChildrenLoaded(TypedArray2<ContentsEntry> result) {
                    if (loadGeneration != mLoadGeneration) {
                        return;
                    }
                    load(result);

                }
            }, entry);
        }
    }

    protected boolean addnode = false;
    /**
     * Every new list passes through here, whether from a load callback or from onBackPressed with
     * a popped list. It replaces mChildren and builds a new adapter.
     */
    protected void load(TypedArray2<ContentsEntry> children) {

        mChildren = children;
        setupAdapter();
    }

    /**
     * Each call creates a new ChooserAdapter. The flags choose layout and items: verse plus TOC
     * data gives versified items in a grid or ebook items in a list; verse data alone gives
     * versified items in either layout; dictionary data gives dictionary items in a list; anything
     * else gives ebook items in a list.
     */
    private void setupAdapter() {

        mAdapter = new ChooserAdapter(getContext(), hasVerseData, mTextEngineId);
        mRecyclerView.setAdapter(mAdapter);
        List<ChooserItem> items;

        boolean isGrid = VerseChooserUtil.isGrid(getContext());

        if (hasVerseData && hasTocData) {
            if (isGrid) {
                RecyclerView.LayoutManager layoutManager = createGridLayoutManager();
                mRecyclerView.setLayoutManager(layoutManager);

                items = createVersifiedItems(mChildren);
            } else {
                RecyclerView.LayoutManager layoutManager = createListLayoutManager();
                mRecyclerView.setLayoutManager(layoutManager);
                items = createEbookItems(mChildren);
            }

        } else if (hasVerseData) {
            RecyclerView.LayoutManager layoutManager = isGrid ?  createGridLayoutManager() : createListLayoutManager();
            mRecyclerView.setLayoutManager(layoutManager);
            items = createVersifiedItems(mChildren);

        } else if (hasDictionaryData) {
            // The dictionary search box appears once below the root. onBackPressed hides it again
            // on the way back to the root.
            if (mStack.size() > 0) {
                mSearchView.setVisibility(View.VISIBLE);
            }
            RecyclerView.LayoutManager layoutManager = createListLayoutManager();
            mRecyclerView.setLayoutManager(layoutManager);
            items = createDictionaryItems(mChildren);

        } else {
            RecyclerView.LayoutManager layoutManager = createListLayoutManager();
            mRecyclerView.setLayoutManager(layoutManager);
            items = createEbookItems(mChildren);
        }

        // The depth is passed to the adapter together with the new items.
        mAdapter.swapList(mStack.size(), items);

        // The buttons and header change only after a forward step. A list shown by onBackPressed
        // leaves them to that method.
        if (addnode) {
            mClose.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            mHeader.setVisibility(View.GONE);
            addnode = false;
        }
    }

    private RecyclerView.LayoutManager createGridLayoutManager() {
        // The span count is how many 48 dp cells fit across the width. For example, 1080 px at 3
        // px per dp gives 144 px cells, and 1080 / 144 = 7.5 truncates to 7 columns.
        int spanCount = (int) (mRecyclerView.getWidth() / UIUtils.convertDpToPixels(48.0F));
        // The view may not have a width yet; a grid needs at least one column
        if(spanCount <= 0){
            spanCount = 1;
        }
        // Copied into a final local because the anonymous lookup below captures it.
        final int finalSpanCount = spanCount;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position past the adapter's current size is logged with the product id and
                // given a single span instead of reading a missing item.
                if (position >= mAdapter.getItemCount()) {
                    CrashlyticsDelegate.Companion.log("Index out of bounds, returning span of 1."
                            + " Position: " + position + ", Adapter Size: " + mAdapter.getItemCount() + ", ProductId: " + mProductId);
                    CrashlyticsDelegate.Companion.logException(new IndexOutOfBoundsException());
                    return 1;
                }

                // Header item types take a full row
                switch (mAdapter.getItem(position).getType()) {
                    case 5:
                    case 6:
                        // With 7 columns, a type 5 or 6 item takes all 7 cells, while every other
                        // item takes one.
                        return finalSpanCount;
                    default:
                        return 1;
                }
            }
        });
        return layoutManager;
    }

    private RecyclerView.LayoutManager createListLayoutManager() {

        return new LinearLayoutManager(getContext());
    }

    /**
     * Returns an empty list when the fragment is detached or has no context, since getString needs
     * one. When not sorting, it inserts a type 5 header before the first entry of books 1 to 39
     * and before the first of books 40 to 66, each at most once per list.
     */
    private List<ChooserItem> createVersifiedItems(TypedArray2<ContentsEntry> children) {

        Context context = getContext();
        if (isDetached() || context == null) {
            return new ArrayList<>();
        }
        
        // A null list is logged and a toast is shown; the level then appears empty.
        if (children == null) {
            CrashlyticsDelegate.Companion.log("List of children is null, product id=" + mProductId + ", stack size=" + mStack.size());
            CrashlyticsDelegate.Companion.logException(new NullPointerException());

            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show();
            return new ArrayList<>();
        } else {
            List<ChooserItem> items = new ArrayList<>(children.Length());

            // These flags ensure each testament header is added only once per list.
            boolean sW = false;
            boolean sNT = false;
            for (ContentsEntry entry : children) {

                IdentifiedLocation location = entry.GetLocation();

                if (location instanceof HasVerseLocation) {
                    otVerseLocation vLoc = ((HasVerseLocation) location).getVerseLocation();
                    int book = vLoc.getBook();
                    int chapter = vLoc.getChapter();
                    String bookText = BookNames.getBookName(book, false);

                    // With alphabetical sorting, books from both ranges are mixed, so no headers
                    // are inserted.
                    if (!shouldSort()) {
                        // An entry at chapter 220 gets an introduction header of its own. This
                        // does not set either flag, so a later book can still get its header.
                        if (chapter == 220) {
                            items.add(new ChooserItem(5,
                                    getString(R.string.introduction), true));
                        } else if (!sW && book > 0 && book <= 39) {

                            // The header text depends on depth: the testament name at the root,
                            // the book name at depth 1, and the book name with the chapter at
                            // depth 2.
                            switch (mStack.size()) {
                                case 0:
                                    items.add(new ChooserItem(5,
                                            getString(R.string.old_testament), "OLDTESTAMENT"));
                                    break;
                                case 1:
                                    items.add(new ChooserItem(5,
                                            bookText, true));
                                    break;
                                case 2:
                                    // For chapter 3, the header becomes the book name followed by
                                    // " 3".
                                    bookText += " " + chapter;
                                    items.add(new ChooserItem(5,
                                            bookText, true));
                                    break;
                            }

                            sW = true;
                        } else if (!sNT && book > 39 && book <= 66) {

                            switch (mStack.size()) {
                                case 0:
                                    items.add(new ChooserItem(5,
                                            getString(R.string.new_testament), "NEWTESTAMENT"));
                                    break;
                                case 1:
                                    items.add(new ChooserItem(5,
                                            bookText, true));
                                    break;
                                case 2:
                                    bookText += " " + chapter;
                                    items.add(new ChooserItem(5,
                                            bookText, true));
                                    break;
                            }

                            sNT = true;

                        }
                    }
                }
                // At depth 1, a selectable entry is labelled with the go string and skips the
                // plain item below.
                if (mStack.size() == 1 && entry.isSelectable())  {
                    items.add(new ChooserItem(entry, getString(R.string.go)));
                    continue;
                }
                items.add(new ChooserItem(entry));
            }
            return items;
        }
    }

    /**
     * At the root, the first entry is the dictionary source. It is saved for search and shown
     * between two type 6 title rows without a divider, followed by the other entries from index 1.
     * If the first entry is not a ContentsSource, the root list comes back empty. Below the root,
     * every child is listed as it is.
     */
    private List<ChooserItem> createDictionaryItems(TypedArray2<ContentsEntry> children) {
        if (children == null || children.Length() <= 0) {
            return new ArrayList<>();
        } else {
            List<ChooserItem> items = new ArrayList<>(children.Length());

            if (mStack.size() == 0) {

                ContentsEntry entry = children.GetAt(0L);
                if (entry instanceof ContentsSource) {
                    mParentDictionaryNode = (ContentsSource) entry;

                    items.add(new ChooserItem(6,
                            getString(R.string.dictionary_dictionary)));

                    ChooserItem chItem = new ChooserItem(entry);
                    chItem.setHasDivider(false);
                    items.add(chItem);

                    items.add(new ChooserItem(6,
                            getString(R.string.dictionary_dictionary)));

                    for (int i = 1; i < children.Length(); i++) {
                        ContentsEntry itemEntry = children.GetAt(i);
                        items.add(new ChooserItem(itemEntry));
                    }
                }

            } else {
                for (ContentsEntry entry : children) {
                    items.add(new ChooserItem(entry));
                }
            }

            return items;
        }
    }

    /**
     * Builds one item per child in order. Each item gets a page label from getPageNumber by its
     * index, or null when no label can be made.
     */
    private List<ChooserItem> createEbookItems(TypedArray2<ContentsEntry> children) {

        List<ChooserItem> items = new ArrayList<>(children.Length());

        for (int i = 0; i < children.Length(); i++) {

            ContentsEntry entry = children.GetAt(i);

            ChooserItem chItem = new ChooserItem(entry);
            // The page number is looked up by the same index i among the section loader's
            // top-level children at the root, and among the current list below it.
            chItem.setPageNumber(getPageNumber(i));
            items.add(chItem);
        }

        return items;
    }

    /**
     * Falls back to book 1, chapter 1, verse 1 when the entry has no verse location. For example,
     * an entry without one matches the header buttons only while mBook is 1.
     */
    public static Reference getReference(final ContentsEntry entry) {

        Reference reference = new Reference(1, 1, 1);

        IdentifiedLocation location = entry.GetLocation();

        if (location instanceof HasVerseLocation) {
            otVerseLocation vLoc = ((HasVerseLocation) location).getVerseLocation();

            if (vLoc != null) {
                reference = new Reference(vLoc.getBook(), vLoc.getChapter(), vLoc.getVerseNumber());
            }
        }

        return reference;
    }

    /**
     * True only at the root with verse data. It then needs either grid style or, in list style, no
     * dictionary data plus a TOC built from verse data.
     */
    public boolean shouldShowHeader() {
        if (mStack.size() == 0 && hasVerseData) {


            if (VerseChooserUtil.getChooserStyle(getContext()).equals("grid")) {
                return true;
            } else if (!hasDictionaryData && hasTocFromVerseData) {
                return true;
            }

        }

        return false;
    }

    /**
     * Returns null as soon as any step fails: no book info, no section reader, no page rows, no
     * section loader, no children, an index out of range, or a missing word location. Otherwise it
     * reads the page of the word location found from the entry's location and of the entry's first
     * word location. Equal pages use the single-page pattern; different pages, such as 12 and 15,
     * use the range pattern.
     */
    private String getPageNumber(final int tocOffset) {

        Book book = otLibrary.getInstance().getDocumentCached(mProductId).getBookInfo();
        if (book == null) {
            return null;
        }

        TableOfContents reader = book.getSectionReader();
        if (reader == null) {
            return null;
        }

        // The query only checks whether the page table has any row, and it runs once per item
        // because createEbookItems calls this method for each index.
        String sqlNextEr = String.format("SELECT * FROM %1$s", PageRow.tableName());

        boolean hasPageMappings = reader.database.Query(sqlNextEr, SqliteDataContext.Any).booleanValue();

        if (!hasPageMappings) {
            return null;
        }

        ContentsEntry tocFragment = book.getSectionLoader();
        if (tocFragment == null) {
            return null;
        }

        TypedArray2<ContentsEntry> children = mStack.size() == 0 ? tocFragment.getChildren() : mChildren;
        if (children == null) {
            return null;
        }

        // An index at or past the list length yields no label, so lists of different lengths at
        // the root cannot read out of range.
        if (tocOffset >= children.Length()) {
            return null;
        }

        ContentsEntry aFragment = children.GetAt(tocOffset);
        TocEntry2 currentEr = aFragment instanceof TocEntry2
                ? ComparableObject.asType(aFragment, TocEntry2.class)
                : null;
        String pagination = null;
        if (null != currentEr) {
            final otEPubWordLocation currentEpwl =
                    ComparableObject.asType(currentEr.GetLocation(), Location.class) == null
                            ? null
                            : ComparableObject.asType(currentEr.GetLocation(),
                                  Location.class)
                            .findWordLocation();

            if (null != currentEpwl) {

                otEPubWordLocation nextWordLocation = currentEr.getFirstWordLocation();

                if (null != currentEpwl && null != nextWordLocation) {
                    String pageTok = reader.getPageNumber(currentEpwl);
                    String pageMax = reader.getPageNumber(nextWordLocation);

                    // A null or empty page on either side leaves the label null. Pages are
                    // compared by value, so two equal strings count as a single page.
                    if (null != pageTok && pageTok.length() > 0
                            && null != pageMax && pageMax.length() > 0) {

                        if (pageTok == pageMax || StringUtils.equals(pageTok, pageMax)) {

                            pagination = OTString.formatPattern(
                                            Localizer.localize("page_single"),
                                            new Object[] { pageTok });
                        } else {

                            pagination = OTString.formatPattern(
                                            Localizer.localize("page_range"),
                                            new Object[] { pageTok, pageMax });
                        }
                    }
                }
            }
        }

        return pagination;
    }

    /**
     * Goes up one level by showing the popped parent list again without a background load. At the
     * root, it asks the container to remove this fragment instead.
     */
    @Override
    public void onBackPressed() {

        if (mStack.size() == 1) {
            // Leaving depth 1 returns to the root, where the search box is not shown.
            mSearchView.setVisibility(View.GONE);
        }

        if (mStack.size() > 0) {
            load(mStack.pop());

            // Header visibility is recomputed after the pop, so shouldShowHeader sees the new
            // depth.
            int VIS = shouldShowHeader() ? View.VISIBLE : View.GONE;
            mHeader.setVisibility(VIS);

            // Back at the root, close replaces back: the reverse of what setupAdapter does after
            // addNode.
            if (mStack.size() == 0) {
                mClose.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.GONE);
            }
            if (hasVerseData) {
                switch (mStack.size()) {
                    case 0:
                        mLableHeader.setText(getResources().getString(R.string.browse_choose_book));
                        break;
                    case 1:
                        mLableHeader.setText(getResources().getString(R.string.browse_choose_chapter));
                        break;
                    case 2:
                        mLableHeader.setText(getResources().getString(R.string.browse_choose_verse));
                        break;
                }
            }
        } else {
            OTFragmentContainerInterface container = getContainer();
            if (container != null) {
                container.pop(this);
            }
        }
    }

    /**
     * Receives a loaded list. A search can deliver null, which the search callback handles.
     */
    public interface Callback {
        void onChildrenLoaded(TypedArray2<ContentsEntry> result);
    }

    /**
     * Passes the query text, so the task searches the entry when it is a ContentsSource. Sorting
     * is off for searches.
     */
    public void loadChildrenForSearch(final Callback callback, final ContentsEntry entry, final String s) {
        new LoadChildrenTask(callback, s, false, mProductId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
    }

    public void loadChildren(final Callback callback, final ContentsEntry entry) {
        // The sort choice is computed now, from the current style, setting and depth, and is not
        // rechecked in the background.
        new LoadChildrenTask(callback, shouldSort(), mProductId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
    }

    /**
     * Alphabetical sorting applies only to the root list, in list style, with verse data and
     * canonical order turned off. For example, at depth 1 chapters keep their source order.
     */
    private boolean shouldSort() {
        boolean isGrid = VerseChooserUtil.isGrid(getContext());
        boolean shouldUseCanonical = SettingsManager.getInstance()
                .getBoolOrDefault(1244, true);

        return hasVerseData && !isGrid && !shouldUseCanonical && mStack.size() == 0;
    }

    /**
     * A static nested class, so it reaches the fragment only through the callback it was given.
     */
    static class LoadChildrenTask extends AsyncTask<ContentsEntry, Void, TypedArray2<ContentsEntry>> {

        private AbstractChooserFragment.Callback mCallback;
        private boolean mShouldSort;
        private String mSearchText;
        private long mProductID;

        public LoadChildrenTask(final AbstractChooserFragment.Callback callback, final boolean shouldSort, long productID) {
            mCallback = callback;
            mShouldSort = shouldSort;
            mProductID = productID;
        }

        /**
         * Setting search text makes doInBackground search instead of loading children.
         */
        public LoadChildrenTask(final AbstractChooserFragment.Callback callback, final String searchText, final boolean shouldSort, long productID) {
            mCallback = callback;
            mSearchText = searchText;
            mShouldSort = shouldSort;
            mProductID = productID;
        }

        @Override
        protected TypedArray2<ContentsEntry> doInBackground(final ContentsEntry... object) {

            // A search runs only when there is text and the first argument is a ContentsSource.
            // Otherwise the task falls through to a plain child load.
            if (null != mSearchText && object[0] instanceof ContentsSource) {
                return ((ContentsSource) object[0]).search(mSearchText);
            }

            // Starts as an empty array, so a missing argument yields an empty list rather than
            // null.
            TypedArray2<ContentsEntry> array = new TypedArray2<>(ContentsEntry.class, new ContentsEntry[0]);

            if (object != null && object.length > 0 && object[0] != null) {
                try {
                    array = object[0].getChildren();
                }
                catch (Throwable t) {
                    CrashlyticsDelegate.Companion.log("productId:" + mProductID);
                    CrashlyticsDelegate.Companion.logException(t);
                    return array;
                }

                if (mShouldSort) {
                    array = sortAlphabetical(array);
                }
            }

            return array;
        }

        @Override
        protected void onPostExecute(TypedArray2<ContentsEntry> children) {

            mCallback.onChildrenLoaded(children);
        }

        /**
         * Copies the entries into a list, sorts them, and copies them into a new array of the same
         * size. Titles compare with String.compareTo, so capitals sort before lower case. An entry
         * with a null title compares equal to every other entry.
         */
        private TypedArray2<ContentsEntry> sortAlphabetical(TypedArray2<ContentsEntry> unsorted) {

            List<ContentsEntry> sortedList = new ArrayList<>(unsorted.Length());

            for (ContentsEntry entry : unsorted) {
                sortedList.add(entry);
            }

            Collections.sort(sortedList, (lhs, rhs) -> {
                if (null == lhs || null == lhs.GetTitle()) {
                    return 0;
                }
                if (null == rhs || null == rhs.GetTitle()) {
                    return 0;
                }

                if (null != lhs && null != rhs) {
                    return (lhs.GetTitle()).compareTo(rhs.GetTitle());
                }

                return 0;
            });

            TypedArray2<ContentsEntry> sorted = TypedArray2.newArray(ContentsEntry.class, sortedList.size());

            for (int i = 0; i < sortedList.size(); i++) {

                sorted.setAt(i, sortedList.get(i));
            }

            return sorted;
        }
    }

    @Override
    public void configurationChanged(Configuration newConfig) {

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                setupAdapter();
            }
        });
    }
}
