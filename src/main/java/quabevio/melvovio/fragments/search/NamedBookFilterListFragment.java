/*
 * Shows the user's saved book-range search filters in a list, reads them on a background loader
 * and lets the user choose, edit, delete or add a filter. FilterLoader queries the filter table
 * and prepends one fixed entry; mCallbacks hands the result to the adapter, which shows that entry
 * as the whole Bible and tints the row whose id matches mCurrentGlobalFilterId. Tapping a row
 * stores that filter as the override record in SettingsManager, pops this fragment and posts
 * SearchFilterChanged. The overflow popup first sets mSelectedFilter, which the menu handler then
 * acts on. Adding or editing opens BookFilterEditFragment, and onStop saves the SearchOptions
 * defaults.
 */
package quabevio.melvovio.fragments.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.search.events.SearchFilterChanged;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

import unnamed.Base64Codec;
import unnamed.ManagedDataQuery;
import unnamed.MutableString;
import unnamed.LongValue;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.SearchFilter;
import unnamed.SearchOptions;
import unnamed.SettingsManager;
import unnamed.SortableList;
import unnamed.StringUtil;
import unnamed.ValueList;
import unnamed.FetchPredicate;

/**
 * Lists the named book search filters and lets the user pick, edit, delete or add one.
 */
public class NamedBookFilterListFragment extends OTFragment implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Serves both as the loader id passed to restartLoader and as the id of the single options
     * menu item added in onPrepareOptionsMenu.
     */
    private static final int FILTERS = 1;

    private ListView mListView;
    private BetterArrayAdapter<SearchFilter> mAdapter;
    /**
     * Id of the filter held as the override record, or 0 when none is set; bindView compares each
     * row against it to pick the highlight colour.
     */
    private long mCurrentGlobalFilterId;
    private int mSourceWindowId;
    /**
     * Set by showPopupMenu just before the popup opens, so onMenuItemClick and the delete dialog
     * act on the row whose overflow was tapped.
     */
    private SearchFilter mSelectedFilter;
    /**
     * Theme foreground colour, resolved in onCreateView and used for every row that is not the
     * active filter.
     */
    private int mForegroundColor;
    private Button mCreateRange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Defaults to 1 when absent; it is passed on unchanged as SourceWindowID to the editor.
        mSourceWindowId = args.getInt("SourceWindowID", 1);

        SearchFilter filter = SettingsManager.getInstance().getOverrideStore().getObjectRecord();

        if (filter == null) {
            mCurrentGlobalFilterId = 0L;
        } else {
            mCurrentGlobalFilterId = filter.GetObjectId();
        }

        // Starts the background read; the list reaches the adapter later through mCallbacks and
        // updateAdapter.
        reloadList();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.search_range_sectioned_list, container, false);

        mCreateRange = (Button)mRootView.findViewById(R.id.create_search_range);
        mListView = (ListView)mRootView.findViewById(android.R.id.list);

        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        initAdapter();

        Typeface typeface = FontCache.getTypeface(getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        mCreateRange.setTypeface(typeface);

        this.mCreateRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFilter();
            }
        });

        // Keeps a toolbar layout that was already chosen and falls back to the generic toolbar
        // only when none was set.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        BaseTextView titleView = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        titleView.setText(getResources().getString(R.string.set_book_search_range));

        if (inActivity()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);


        TypedValue FOREGROUND_TV = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.otMainForeground, FOREGROUND_TV, true);
        mForegroundColor = FOREGROUND_TV.data;



        // Returns the root wrapped in an otFragmentViewWrapper, which is also kept in the wrapper
        // field.
        return badLayoutMethodThatIWillFix(mRootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so filters created or changed in BookFilterEditFragment show up
        // when the user comes back.
        reloadList();

        // Posting through the list defers the event until the UI thread has finished the resume
        // work in progress.
        mListView.post(new Runnable() {
            @Override public void run() {
                // works around the soft keyboard staying open
                EventBus.getDefault().post(new DismissSoftKeyboardEvent());
            }
        });
    }

    public void onStop() {
        // commit pending search filter changes
        SearchOptions.getInstance().getDefaults().Save();
        super.onStop();
    }

    @Deprecated
    private View badLayoutMethodThatIWillFix(View view){

        wrapper = new otFragmentViewWrapper(getActivity(), this);

        getActivity().getResources();
        UIUtils.isTablet();

        wrapper.addView(view);

        return wrapper;
    }

    private void reloadList() {
        if (getActivity() != null) {
            // restartLoader drops any earlier loader with this id and builds a new FilterLoader,
            // so each call reads the filters again; it is skipped while detached because the
            // loader needs the activity as its context.
            getLoaderManager().restartLoader(FILTERS, null, mCallbacks);
        }
    }

    private void initAdapter() {

        mAdapter = new BetterArrayAdapter<SearchFilter>(getActivity(), R.layout.single_line_list_item_overflow){

            @Override
            public void bindView(View view, Context context, final int position) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                View overflow = view.findViewById(R.id.overflow);

                // Row 0 is the whole-Bible entry: its label comes from resources and its overflow
                // is hidden, so it cannot be edited or deleted.
                if (position == 0) {
                    textView.setText(R.string.whole_bible);
                    overflow.setVisibility(View.GONE);
                } else {
                    textView.setText(getItem(position).getStringAtColumnNamed("filter_title"));
                    overflow.setVisibility(View.VISIBLE);
                }

                // The listener is attached on every bind because list rows are recycled and must
                // capture the current position.
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu(view, getItem(position));
                    }
                });

                SearchFilter filter = getItem(position);
                // A null filter or a non-matching id takes the normal colour; only the else branch
                // resets the background to transparent.
                if (filter != null && filter.GetObjectId() == mCurrentGlobalFilterId) {
                    textView.setTextColor(NamedBookFilterListFragment.this.getResources().getColor(R.color.rg_entry_subtitle));
                } else {
                    textView.setTextColor(NamedBookFilterListFragment.this.mForegroundColor);
                    view.setBackgroundColor(NamedBookFilterListFragment.this.getActivity().getResources().getColor(android.R.color.transparent));
                }
            }
        };

        mListView.setAdapter(mAdapter);
    }

    private void showPopupMenu(View anchor, SearchFilter filter) {
        PopupMenu popupMenu =new PopupMenu(getActivity(), anchor, Gravity.RIGHT);
        mSelectedFilter = filter;
        popupMenu.inflate(R.menu.named_filters);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A null entry (the whole-Bible row when its lookup returns nothing) sets the id to 0 and
        // stores null, which clears the override.
        SearchFilter filter = mAdapter.getItem(i);
        if (filter == null) {
            mCurrentGlobalFilterId = 0L;
        } else {
            mCurrentGlobalFilterId = filter.GetObjectId();
        }

        // The override is stored before the pop and the event, so listeners to SearchFilterChanged
        // read the new choice.
        SettingsManager.getInstance().getOverrideStore().setObjectRecord(filter);
        getContainer().pop(this);
        UXEventBus.getDefault().post(new SearchFilterChanged());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch(menuItem.getItemId())
        {
            case R.id.delete:
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.really_delete_question)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // If the filter being deleted is the current override, the
                                // override is cleared first so it no longer points at a removed
                                // filter.
                                SearchFilter global = SettingsManager.getInstance().getOverrideStore().getObjectRecord();
                                if (global != null && global.GetObjectId() == mSelectedFilter.GetObjectId()) {
                                    SettingsManager.getInstance().getOverrideStore().setObjectRecord((SearchFilter) null);
                                }

                                SearchOptions.getInstance().removeFilter(mSelectedFilter);
                                // The row is removed from the adapter directly rather than through
                                // a reload.
                                mAdapter.remove(mSelectedFilter);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;

            case R.id.edit:
                // Each editor screen gets a fresh UID.
                long id = UidUtil.createUID();
                Bundle args = new Bundle();
                args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
                args.putLong("UID", id);
                args.putLong("searchFilterId", mSelectedFilter.GetObjectId());
                args.putInt("SourceWindowID", mSourceWindowId);

                // Tablets open the editor in the split-window container with WindowID 2, on the
                // popup's own stack when hosted in OTFragmentPopup and otherwise on the shared
                // FragmentStackManager; phones launch a separate OTFragmentActivity with WindowID
                // 1.
                if (UIUtils.isTablet()) {
                    args.putInt("WindowID", 2);
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);

                    FragmentActivity activity = getActivity();

                    if (activity instanceof OTFragmentPopup) {
                        OTFragmentPopup popup = (OTFragmentPopup) activity;
                        popup.push(BookFilterEditFragment.class, args, this);
                    } else {
                        FragmentStackManager.Instance().push(BookFilterEditFragment.class, args, this);
                    }
                } else {
                    args.putInt("WindowID", 1);
                    OTFragmentActivity.launch(getActivity(), BookFilterEditFragment.class, args);
                }
                break;

            default:
                break;
        }



        // Returns false even after handling delete or edit.
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first leaves the menu with exactly one entry, the add item with id FILTERS.
        menu.clear();
        menu.add(Menu.NONE, FILTERS, 2, getString(R.string.add_search_filter));
    }

    /**
     * Builds a unique title, creates an empty filter with it and opens the editor on it. If the
     * last space-separated word of the localized base title is numeric, it seeds the counter and
     * is cut off the base. For a base of "Custom" the loop tries "Custom", then "Custom 2",
     * "Custom 3", and so on until findFilterByTitle returns null.
     */
    protected void addFilter(){
        SearchFilter filter = null;
        MutableString free_title = new MutableString();
        SortableList blank  = new SortableList<>();
        free_title.appendString(getActivity().getString(R.string.my_custom_filter));
        MutableString numeral = new MutableString(free_title.substring(free_title.lastIndexOf(' ') + 1, free_title.buffer.length()));
        numeral.trim();
        int x = 1;
        // Without a numeric trailing word the counter stays at 1, so the first numbered try is 2.
        if(Base64Codec.isNumeric(numeral)){
            x = (int) StringUtil.parseLeadingLong(numeral.buffer);
            free_title.setSubstring(0, free_title.lastIndexOf(' '));
        }

        MutableString test = new MutableString();

        test.setMutable(free_title);

        // append an increasing number until the title is unused
        while(SearchOptions.getInstance().findFilterByTitle(test) != null) {
            x += 1;
            test.setMutable(free_title);
            test.appendChar(' ');
            test.appendInt(x);
        }
        free_title.setMutable(test);

        // The new filter starts with an empty book list.
        filter = SearchOptions.getInstance().createFilter(free_title, blank);

        // Reloads so the new filter is listed even before returning from the editor.
        reloadList();

        getActivity().getApplication();

        long id = UidUtil.createUID();

        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        args.putLong("UID", id);
        // The editor is told which filter to open by its object id.
        args.putLong("searchFilterId", filter.GetObjectId());
        args.putInt("SourceWindowID", mSourceWindowId);

        if (UIUtils.isTablet()) {
            args.putInt("WindowID", 2);
            args.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);

            FragmentActivity activity = getActivity();

            if (activity instanceof OTFragmentPopup) {
                OTFragmentPopup popup = (OTFragmentPopup) activity;
                popup.push(BookFilterEditFragment.class, args, this);
            } else {
                FragmentStackManager.Instance().push(BookFilterEditFragment.class, args, this);
            }
        } else {
            args.putInt("WindowID", 1);
            // Unlike the edit path, the phone path here also targets the main window container.
            args.putInt(FragmentTargetContainers.TargetKey, R.id.main_window_fragment_container);
            OTFragmentActivity.launch(getActivity(), BookFilterEditFragment.class, args);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int i = menuItem.getItemId();
        if (i == FILTERS) {
            addFilter();
        }

        // Returns true for every item, including ones other than FILTERS.
        return true;
    }

    /**
     * Pops this fragment from its container.
     */
    public void onBackPressed() {
        getContainer().pop(this);
    }

    private void updateAdapter(List<SearchFilter> data){
        // Replaces the adapter contents with the loaded list, the whole-Bible entry at position 0
        // included.
        mAdapter.swapArray(data);
    }

    LoaderManager.LoaderCallbacks<List<SearchFilter>> mCallbacks = new LoaderManager.LoaderCallbacks<List<SearchFilter>>() {

        @Override
        public Loader<List<SearchFilter>> onCreateLoader(int i, Bundle bundle) {
            return new FilterLoader(getActivity());

        }

        @Override
        public void onLoadFinished(Loader<List<SearchFilter>> listLoader, List<SearchFilter> searchFilters) {
            updateAdapter(searchFilters);
        }

        // Nothing is cleared on reset; the adapter keeps the last list it received.
        @Override
        public void onLoaderReset(Loader<List<SearchFilter>> listLoader) {
        }
    };

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    /**
     * Reads the filter list off the UI thread: one fixed entry first, then one SearchFilter per id
     * returned by the query.
     */
    static class FilterLoader extends AsyncTaskLoader<List<SearchFilter>> {

        ManagedDataQuery fetcher;

        public FilterLoader(Context context) {
            super(context);
        }

        @Override
        public void onStartLoading() {
            // Forces a load on every start without caching, so each start reruns loadInBackground.
            forceLoad();
        }



        @Override
        public List<SearchFilter> loadInBackground() {
            Thread t = Thread.currentThread();
            String name = t.getName();
            // Renames the worker thread to this class name plus the thread id.
            t.setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

            List<SearchFilter> list = Lists.newArrayList();

            // first entry stands for the whole Bible
            list.add(SearchOptions.getInstance().getFilter(-1879048192L));

            // Row count and rows are read from section 0 of the query; each LongValue holds a
            // filter id that is resolved through SearchOptions.
            for (int i = 0; i < getFetcher().getCountAt(0); i++) {
                LongValue value = getFetcher().getRow(0, i);
                list.add(SearchOptions.getInstance().getFilter(value.getValue()));
            }

            return  list;
        }

        /**
         * Builds the query on the first call and keeps it; later calls on the same loader call
         * onQueryChanged so the next read sees current data. Since restartLoader creates a new
         * loader, that first-call path runs on every reload.
         */
        private ManagedDataQuery getFetcher() {
            if (fetcher == null) {
                fetcher = new ManagedDataQuery(SearchOptions.getInstance(), SearchFilter.tableName());
                final MutableString mutableString = new MutableString();
                mutableString.appendString("user_priority");
                mutableString.appendString(" > ?");
                final ValueList parameters = new ValueList();
                // Binds the placeholder to -1, so only filters whose user_priority is above -1 are
                // returned.
                parameters.appendLong(-1L);
                final FetchPredicate clause = new FetchPredicate(mutableString, parameters);

                fetcher.addWhereClause(clause);

                OTString titleColumn = new OTString("filter_title");

                // turn the known column into an array
                PcList<OTString> columnList = new PcList<OTString>(new OTString[]{titleColumn});

                // unwrap our OTStrings back into java Strings
                String[] columns_to_fetch = new String[]{titleColumn.value};

                // Only the title column is requested; the rows are still read back as ids through
                // getRow.
                fetcher.addFilterColumns(columns_to_fetch);

            } else {
                fetcher.onQueryChanged();

            }
            return fetcher;
        }
    }

}
