/*
 * Lets the user choose which books of the document open in a source window belong to a search
 * filter, with one checkable row per book. onCreate loads the filter named by the arguments and
 * the book id list from that window's document, and the adapter methods build rows from that list,
 * checking a row when any of the filter's stored ranges contains its book. A tap on a row adds or
 * removes the book when the filter is editable; otherwise a dialog offers copyFilter, which
 * creates a new filter with a unique numbered title and applies the tap to the copy. The typed
 * title is saved in onPause, and onStop marks the override store changed.
 */
package quabevio.melvovio.fragments.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.search.events.SearchFilterChanged;
import quabevio.melvovio.sectionedLists.SectionedListAdapter;
import quabevio.melvovio.sectionedLists.SectionedListFragment;
import quabevio.melvovio.views.CheckableTextListItem;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import de.greenrobot.event.EventBus;

import unnamed.EPubVerseIndex;
import unnamed.Book;
import unnamed.LibraryDocument;
import unnamed.SearchFilter;
import unnamed.SearchRangeFilter;
import unnamed.SearchOptions;
import unnamed.IntBlockData;
import unnamed.StringUtil;
import unnamed.LongValue;
import unnamed.MutableString;
import unnamed.Base64Codec;
import unnamed.PcList;
import unnamed.SortableList;
import unnamed.OTString;
import unnamed.SettingsManager;

/**
 * Fragment to do editing of book filter range.
 */
public class BookFilterEditFragment extends SectionedListFragment implements SectionedListAdapter {

	public final int SEARCH_ALL = -1; 
	
	/**
	 * Filter being edited; stays null when the arguments carry id 0, is replaced by copyFilter and
	 * is cleared after a delete.
	 */
	private SearchFilter mSearchFilter = null;
	private EditText mTitle = null;
	private int mSourceWindowId;
	private LibraryDocument doc = null;
	private Button mClearFilters;
	
	/**
	 * Book ids indexed by row position; stays null when the window, its document, book info or
	 * header part is missing, and getRowCount then reports no rows.
	 */
	private IntBlockData mBooksInCurrentBible;
	private int mTextColor;
	/**
	 * True when the edited filter is the override store's current filter, so row edits also flag
	 * that store as changed.
	 */
	private boolean mFilterIsActiveGlobalFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSectionedListAdapter(this);
		Bundle extras = getArguments();
		mSourceWindowId = extras.getInt("SourceWindowID", 1);
		
		// getLong gives 0 for a missing argument, and 0 means no filter is loaded.
		long filterId = extras.getLong("searchFilterId");
		if (filterId!=0) {
			mSearchFilter = SearchOptions.getInstance().getFilter(filterId);			
		}
		
		SearchFilter activeFilter = SettingsManager.getInstance().getOverrideStore().getObjectRecord();
		mFilterIsActiveGlobalFilter = (activeFilter != null && activeFilter.GetObjectId() == filterId);
		
		// Each step of this chain may return null, and any null leaves mBooksInCurrentBible unset.
		otWebTextView currentWTV = otWebTextViewManager.Instance().GetWebTextViewForID(mSourceWindowId);
		if(null != currentWTV)
		{
			doc = currentWTV.GetDocument();
			if( null != doc )
			{
				Book book = doc.getBookInfo();
				if (book != null) {
					EPubVerseIndex toc = book.getHeaderPart();
					if (toc != null) {
						mBooksInCurrentBible = toc.getVerses();
					}
				}
			}
		}
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.titled_list, container, false);
		
		// Clear filters button
		mClearFilters = (Button) mRootView.findViewById(R.id.clear_filters);
	
		mTitle = (EditText) mRootView.findViewById(R.id.listTitle);		
		// Runs before the title color is applied; it shows or hides the editor and fills it from
		// the filter's stored title.
		updateTitleVisibility();
		
		TypedValue tv = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.otMainForeground, tv, true);
		// tv.data holds the resolved theme color, which getView also applies to every row.
		mTextColor = tv.data;
		mTitle.setTextColor(mTextColor);
		
		// Set font used for clear filters button
		mClearFilters.setTypeface(FontCache.getTypeface(getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf"));
		mClearFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Read-only filters are left untouched and the fragment stays open. Any
					// failure in this block, including a null filter, is ignored, and the list is
					// still refreshed and the fragment closed.
					if (!isEditable()) return;
					SearchFilter filter = mSearchFilter;
					// Deletes every stored range of the filter, then saves, so the filter ends up
					// with no books.
					PcList<LongValue> rranges = filter.queryRangeRows();
					for (int i=0; i<rranges.size(); i++) {
						LongValue ref = rranges.getAt(i);
						SearchRangeFilter range = filter.database.getBookRange(ref.getValue());
						if (range != null) {
							filter.database.removeBookRange(range);
						}
					}
					mSearchFilter.Save();
				} catch (Throwable t) {
				}
				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetInvalidated();
				getContainer().pop(BookFilterEditFragment.this);
			}
		});
		// Uses the generic toolbar unless a toolbar layout was already chosen.
		mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
		mToolbarView = inflater.inflate(mToolbarID, null);
		mToolbarBack = mToolbarView.findViewById(R.id.back);
		mToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }
		);
		BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
		String text = getResources().getString(R.string.set_book_search_range);
		title.setText(text);
		if (inActivity()) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
			title.setFamilyAndStyle("SourceSansPro", "regular");
		}
		mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
		ImageView overflowIcon = (ImageView)mToolbarView.findViewById(R.id.overflow_icon);
		// This toolbar button shows an add icon and calls copyFilter with no row view, so it only
		// creates the copy and toggles no book.
		overflowIcon.setImageResource(R.drawable.ic_add_black_24dp);
		mToolbarOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					copyFilter(0, null); 
				} catch (Throwable t) { 
					t.printStackTrace();
				}
			}
		});
		this.wrapper = new otFragmentViewWrapper(getActivity(), this);
		wrapper.addView(mRootView);
		return wrapper;
	}

	/**
	 * The title editor is visible only for filters that hasTitle accepts, but its text is filled
	 * whenever a filter exists.
	 */
	private void updateTitleVisibility() {
		if (hasTitle()) {
			mTitle.setVisibility(View.VISIBLE);
		} else {
			// Hide
			mTitle.setVisibility(View.GONE);
		}
		if (mSearchFilter != null) {
			mTitle.setText((mSearchFilter.getStringAtColumnNamed("filter_title")).toString());
		}
	}
	
	/**
	 * A title is shown only for a filter that has a positive id and does not have the default
	 * unique id.
	 */
	private boolean hasTitle() {
		return mSearchFilter != null && !mSearchFilter.hasDefaultUniqueId() && mSearchFilter.GetObjectId() > 0;
	}

	/**
	 * A filter is editable when it lacks the default unique id or has a negative id; mSearchFilter
	 * must be non-null here.
	 */
	private boolean isEditable() {
		return !mSearchFilter.hasDefaultUniqueId() || mSearchFilter.GetObjectId()<0;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// onPause detaches the adapter, so it is attached again here.
		setSectionedListAdapter(this);
		EventBus.getDefault().post(new DismissSoftKeyboardEvent());
	}
	

	@Override
	public void onPause() {
		// Stores the edited title text in the filter_title column and saves before the adapter is
		// detached.
		if (mTitle != null && mSearchFilter != null) {
			OTString title = new OTString(mTitle.getText().toString());
			mSearchFilter.putStringAtColumnNamed("filter_title", title);
			mSearchFilter.Save();
		}
		// The cast selects the ListAdapter overload of setListAdapter.
		setListAdapter((android.widget.ListAdapter) null);
		super.onPause();
	}
	

	@Override
	public void onStop() {
		// Runs on every stop, whether or not anything was edited.
		SettingsManager.getInstance().getOverrideStore().setChanged(true); 
		super.onStop();
	}


	/**
	 * Copies the current filter's title and range verses into a new filter, or starts from a
	 * default title when there is no filter. A trailing positive number is split off and counting
	 * starts from it. The loop tries the bare title first, then adds " 2", " 3" and so on until no
	 * filter has that title. For example, "Study 3" gives the base "Study", tries "Study", then
	 * "Study 4". When v is a row, the tap is applied to the new filter.
	 */
	private void copyFilter(int pos, View v) {
		MutableString titleBuffer = new MutableString();
		SortableList priorityBuffer = new SortableList<>();
		if (mSearchFilter != null) {
			titleBuffer.appendOtString(mSearchFilter.getStringAtColumnNamed("filter_title"));
			priorityBuffer.addAll(mSearchFilter.getRangeVerses());
		} else {
			titleBuffer.appendChars("My Custom Filter".toCharArray());
		}
		mSearchFilter = null;
		// Title is of a form "xxx yyy" where "yyy" is an integer used to
		// make the filter title unique.
		MutableString pbuf = new MutableString(titleBuffer.substring2(titleBuffer.lastIndexOf(' ')+1, titleBuffer.buffer.length()));
		pbuf.trim();
		int uniqueId = 1;
		MutableString cbuf = new MutableString();
		// Needs a space in the title so that a one-word title is never cut. When the last word
		// does not parse as a positive number, the whole title is the base and uniqueId stays 1,
		// so a taken "My Custom Filter" becomes "My Custom Filter 2".
		if (titleBuffer.lastIndexOf(' ') >= 0 && !Base64Codec.isBlank(pbuf) && StringUtil.parseLeadingLong(pbuf.buffer) > 0) {
			uniqueId = (int)StringUtil.parseLeadingLong(pbuf.buffer);
			titleBuffer.setSubstring(0, titleBuffer.lastIndexOf(' '));
		}
		for (cbuf.setMutable(titleBuffer); 
				SearchOptions.getInstance().findFilterByTitle(cbuf) != null; ) {
			uniqueId++;
			cbuf.setMutable(titleBuffer); 
			cbuf.appendChars(" ".toCharArray());
			cbuf.appendInt(uniqueId);
		}
		titleBuffer.setMutable(cbuf);
		// Get full title buffer here
		mSearchFilter = SearchOptions.getInstance().createFilter(titleBuffer, priorityBuffer);
		// Only the row dialog passes a view; the same check toggle as in onListItemClick is then
		// applied to the copy.
		if (v != null) {
			int bookId = (int)getItemId(pos);
			if (v instanceof CheckableTextListItem) {
				CheckableTextListItem item = (CheckableTextListItem)v;
				if (item.isChecked()) {
					item.setChecked(false);
					mSearchFilter.removeRangesForBook(bookId);
				} else {
					item.setChecked(true);
					mSearchFilter.setUserPriority(bookId);
				}
			}
		}
		// Refreshes the title editor and the rows so they show the new filter.
		updateTitleVisibility();
		getListView().invalidateViews();
	}
	

	
	@Override
	public void onListItemClick(ListView l, final View v, final int position, long id) {
		if (!isEditable()) {
			// Clone dialog
			new AlertDialog.Builder(getActivity())
	        .setMessage(getString(R.string.this_filter_cannot_be_edited))
	        .setPositiveButton(getString(R.string.save_as_new_filter), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int id) {
		            try {
						copyFilter(position, v); 
					} catch (Throwable t) {
					}
	            }
	        })
	        .setNegativeButton(getString(R.string.cancel), null)
	        .show();
		} else {		
			// Maps the row position to its book id through mBooksInCurrentBible.
			int bookId = (int)getItemId(position);
			if (v instanceof CheckableTextListItem) {
				CheckableTextListItem item = (CheckableTextListItem)v;
				// The row's current check state decides the action: checked rows lose every range
				// for the book, and unchecked rows get the book through setUserPriority.
				if (item.isChecked()) {
					item.setChecked(false);
					mSearchFilter.removeRangesForBook(bookId);
				} else {
					item.setChecked(true);
                    mSearchFilter.setUserPriority(bookId);
				}
			}
			if (mFilterIsActiveGlobalFilter) {
				SettingsManager.getInstance().getOverrideStore().setChanged(true);
			}
		}
		UXEventBus.getDefault().post(new SearchFilterChanged());
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on each prepare; item 1 is always present, and the delete item 2 is added only
		// for titled filters, with a lower order value so it is listed first.
		menu.clear(); 
		menu.add(0, 1, 2, getString(R.string.add_search_filter));
		if (hasTitle()) {
			menu.add(0, 2, 1, getString(R.string.delete));
		} 
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 1 and 2 match the items added in onPrepareOptionsMenu; every id, known or not,
		// reports the event as handled.
		switch (item.getItemId()) {
		case 1: { // Copy
            try {
				copyFilter(0, null); 
			} catch (Throwable t) {
			}
			return true;
		}
		case 2: { // Delete
			new AlertDialog.Builder(getActivity())
            .setMessage(getString(R.string.really_delete_question))
            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
        			SearchFilter curFilter = SettingsManager.getInstance().getOverrideStore().getObjectRecord(); 
        			// When the deleted filter is the override store's current one, the store is
        			// cleared first so it no longer points to the removed filter.
        			if (curFilter != null && curFilter.GetObjectId()==mSearchFilter.GetObjectId()) {
        				// The current search filter we're deleting, so remove filter from current override store
        				SettingsManager.getInstance().getOverrideStore().setObjectRecord((SearchFilter)null);
        			}
        			SearchOptions.getInstance().removeFilter(mSearchFilter);
    				mSearchFilter = null;
    				getContainer().pop(BookFilterEditFragment.this);
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .show();
			return true;
		}
		default:
			break;
		}
		
		return true;
	}
	

	@Override
	public void onBackPressed() {
		getContainer().pop(this);
	}
	
	public @Override void reset() {
	}

	public @Override int getSectionCount() {
		return 0;
	}


	public @Override String getSectionTitle(int section) {
		return null;
	}


	/**
	 * With no book list, the window id and document id are logged to Crashlytics with a
	 * NullPointerException, and the list shows as empty.
	 */
	public @Override int getRowCount(int section) {
		if (mBooksInCurrentBible == null) {
			NullPointerException t = new NullPointerException();
			
			CrashlyticsDelegate.Companion.log("mSourceWindowId: " + mSourceWindowId +  ", doc: " + ((null == doc) ? "null" : doc.GetObjectId()));
			CrashlyticsDelegate.Companion.logException(t);
			
			t.printStackTrace();
			return 0;
		}
		return mBooksInCurrentBible.getLength();
	}


	/**
	 * Needs mBooksInCurrentBible to be set, which holds whenever rows exist.
	 */
	public long getItemId(int position) {
		// Maps the position to the bookId in the current bible text 
		return mBooksInCurrentBible.getInt(position);
	}


	public @Override Object getItem(int section, int position) {
		return null;
	}


	public @Override int getViewTypeCount() {
		return 3;
	}

	public @Override int getItemViewType(int section, int position) {
		return 1;
	}

	
	/**
	 * Rows are recycled, so the color, text and check state are set again on every call. Here doc
	 * and its header part are non-null, because rows exist only when onCreate found them.
	 */
	public @Override View getView(int section, int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = new CheckableTextListItem(getActivity(),5);
		}
		// position is index in range
		int bookId = (int)getItemId(position);
		// Force set this every time as getView is called to reuse recycled rows so old settings may be set on them	
		CheckableTextListItem cti = (CheckableTextListItem)convertView;
		cti.setTextColor(mTextColor);
		EPubVerseIndex toc = doc.getBookInfo().getHeaderPart();
		String bookName = toc.getBookName(bookId, false);
		cti.setText(bookName);
		if (mSearchFilter != null) {
			try {
				PcList<LongValue> rranges = mSearchFilter.queryRangeRows();
				boolean bookFound = false;
				// Stops at the first stored range that contains the book and checks the row; a
				// failed lookup leaves the previous check state.
				for (int i=0; i<rranges.size() && !bookFound; i++) {
					LongValue ref = rranges.getAt(i);
					SearchRangeFilter range = mSearchFilter.database.getBookRange(ref.getValue());
					if (range != null && range.containsBook(bookId)) {
						bookFound = true;
					}
				}
				cti.setChecked(bookFound);
			} catch (Throwable t) {
			}
		}
		return convertView;
	}


	public @Override RelativeLayout getOverrideToolBar() {
		return null;
	}
}
