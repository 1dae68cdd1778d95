/*
 * Shows the settings for one related-content section: a switch for the section itself, a
 * hide-zero-hits switch, and a reorderable list of the section's books, each row with an enable
 * switch and a cover image. The section comes from the static _section, which must be set before
 * the view is built and before the loader runs. On each resume a loader reads the section's books
 * off the main thread; they are cached in cachedBooks and swapped into the adapter, and binding a
 * row calls update. Dragging rows calls onElementsSwapped, which rewrites sort indexes in the
 * background, and every config write is saved and followed by a
 * "RelatedContentConfigurationChangedEvent" notification.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;
import com.melvovio.bible.views.DynamicListView;
import com.squareup.picasso.Picasso;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;
import core.otRelatedContent.config.RCBookConfig;
import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQuerySection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.IndexedIterable;
import unnamed.LibraryDocument;

import static unnamed.ComparableObject.asType;

public class RCSubSetting extends OTFragment implements AdapterView.OnItemClickListener, BetterArrayAdapter.ElementSwapListener
{
	private final static String TAG = "RCSubSetting";

	private DynamicListView mView;

	private BaseTextView mText;

	private BetterArrayAdapter<IRCQueryBook> mContentAdapter;

	/**
	 * Read from the "Position" argument in onCreate; static, so every instance shares the last
	 * value.
	 */
	public static int position = 0;

	/**
	 * Set by onCreate and cleared by onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	private static RCSubSetting mInstance = null;

	/**
	 * Shared with RCContentSectionLoader, which reads the books from it on a background thread.
	 */
	public static IRCQuerySection _section = null;

	/**
	 * False while update binds a row, so that setChecked calls made during binding don't save book
	 * configs.
	 */
	private boolean handle_statechange = true;

	private View mHideResultsZeroHitsContainer;

	private Switch mHideResultsZeroHitsSwitch;

	private int number_docs = 0;

	private Switch mShowRelatedVersesSwitch;

	/**
	 * Row positions in update index this list, so it must match the adapter's current contents.
	 */
	private List<IRCQueryBook> cachedBooks;

	@Override
	public void onElementsSwapped(int indexA, int indexB)
	{
		// Indexes follow the order of this list when the task runs. Books that are not an
		// RCBookConfig are skipped and don't use up an index, so for [A config, B not, C config],
		// A gets 0 and C gets 1.
		final List<IRCQueryBook> books = cachedBooks;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				int index = 0;
				for (IRCQueryBook book : books)
				{
					RCBookConfig config = asType(book, RCBookConfig.class);
					if (config != null)
					{
						config.SetSortIndex(index);
						config.Save();
						index++;
					}
				}
				// Posted from the worker thread only after every book has been saved.
				otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent");
				return null;
			}
		};
		task.execute();
		// Runs at once on the UI thread without waiting for the task, and only redraws the rows.
		RefreshList();
	}

	/**
	 * Returns the most recently created instance, or null before any onCreate and after that
	 * instance is destroyed.
	 */
	public static RCSubSetting getInstance()
	{
		return mInstance;
	}

	public Context getContext()
	{
		return getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mInstance = this;

		Bundle b = getArguments();
		// getArguments must not be null here; getInt gives 0 when "Position" is absent.
		position = b.getInt("Position");
	}

	public void RefreshList()
	{
		mView.invalidateViews();
	}

	public View onCreateView(LayoutInflater mInflater, final ViewGroup container, Bundle savedInstanceState)
	{
		int id = R.layout.rc_subsettings_preference;
		mRootView = mInflater.inflate(id, null);
		mView = (DynamicListView) mRootView.findViewById(android.R.id.list);
		mShowRelatedVersesSwitch = (Switch) mRootView.findViewById(R.id.enable_show_related_verses).findViewById(R.id.checkBox);
		mHideResultsZeroHitsSwitch = (Switch) mRootView.findViewById(R.id.enable_hide_zero_results).findViewById(R.id.checkBox);
		mHideResultsZeroHitsContainer = mRootView.findViewById(R.id.enable_zero_hit);

		// _section must already be non-null at this point.
		mShowRelatedVersesSwitch.setChecked(_section.IsEnabled());
		mShowRelatedVersesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			RCSectionConfig config = asType(_section, RCSectionConfig.class);
			config.SetEnabled(isChecked);
			config.Save();
			otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent");
		});

		mText = (BaseTextView) mRootView.findViewById(R.id.firstLine);
		String text = mText.getText().toString();
		mText.setText(text + " " + mTitle);
		RCSectionConfig config = asType(_section, RCSectionConfig.class);
		if (config != null)
		{
			// The zero-hit option only applies to section type 1 that doesn't open the book at its first location
			mHideResultsZeroHitsContainer.setVisibility((config.GetSectionType() == 1 && !config.IsOpenBookToFirstLocation()) ? View.VISIBLE : View.GONE);
		}

		// Checked means empty hits are hidden, so the switch shows the inverse of IsShowEmptyHits,
		// and the listener below writes the inverse back.
		mHideResultsZeroHitsSwitch.setChecked(!config.IsShowEmptyHits());

		mHideResultsZeroHitsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			RCSectionConfig config2 = asType(_section, RCSectionConfig.class);
			config2.SetShowEmptyHits(!isChecked);
			config2.Save();
			otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent");
		});

		// Hides the zero-hit row for any section type when the book opens at its first location.
		if (config.IsOpenBookToFirstLocation())
		{
			mRootView.findViewById(R.id.enable_zero_hit).setVisibility(View.GONE);
		}

		mContentAdapter = getAdapter();
		mContentAdapter.setOnSwapListener(this);
		mView.setAdapter(mContentAdapter);
		mView.setOnItemClickListener(this);
		// A toolbar layout set beforehand is kept; otherwise the related-content subsettings
		// toolbar is used.
		mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_related_content_subsettings;
		mToolbarView = mInflater.inflate(mToolbarID, null);
		TextView titleText = (TextView) mToolbarView.findViewById(R.id.title);
		if (titleText != null)
		{
			titleText.setText(mTitle);
		}
		mToolbarBack = mToolbarView.findViewById(R.id.back);
		if (mToolbarBack != null)
		{
			mToolbarBack.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					RCSubSetting.this.onBackPressed();
				}
			});
		}

		getActivity().getApplication();
		boolean isTablet = UIUtils.isTablet();
		// Both branches wrap the root in otFragmentViewWrapper; only tablets give the wrapper
		// match-parent (-1, -1) layout params.
		if (isTablet)
		{
			wrapper = new otFragmentViewWrapper(getActivity(), this);
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(-1, -1);
			wrapper.setLayoutParams(mParams);
			wrapper.addView(mRootView);
			return wrapper;
		}
		else
		{
			wrapper = new otFragmentViewWrapper(getActivity(), this);
			wrapper.addView(mRootView);
			return wrapper;
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onDestroy()
	{
		super.onDestroy();
		if (mInstance == this)
			mInstance = null;
	}

	public void onResume()
	{
		super.onResume();
		// Reloads the book list on every resume, so changes made elsewhere appear when the user
		// returns.
		reloadContent();
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.clear();
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}

	public void onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// Every item is reported as handled, so no menu item reaches other handlers.
		return true;
	}

	public void onBackPressed()
	{
		getContainer().pop(this);
	}

	public void onShow()
	{
		super.onShow();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {}

	public void update(View view, int position)
	{
		// Suppress config writes while the row's switch is being bound
		handle_statechange = false;

		// position indexes cachedBooks, which updateDocumentAdapter sets before it swaps the same
		// data into the adapter.
		IRCQueryBook sect = cachedBooks.get(position);
		Switch sw = (Switch) view.findViewById(R.id.checkBox);
		// Rows can be reused, so each bind replaces the listener with one for this row's book
		// before setChecked runs below.
		sw.setOnCheckedChangeListener(new CustomCheckChangedListener(sect));

		int iconSize = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
		ImageView coverImage = (ImageView) view.findViewById(R.id.icon);

		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(sect.GetProductId());
		File file = getImageFile(doc);

		if (file != null)
		{
			// The cover is scaled to fit inside a square the height of the toolbar, and the
			// generic cover shows while it loads.
			Picasso.get().load(file).placeholder(R.drawable.generic_missing_book_cover).resize(iconSize,
					iconSize).centerInside().into(coverImage);
		}
		else
		{
			coverImage.setImageDrawable(getResources().getDrawable(R.drawable.generic_missing_book_cover));
		}

		TextView textFirstLine = (TextView) view.findViewById(R.id.firstLine);
		textFirstLine.setText(sect.GetTitle());

		if (sect.IsEnabled())
		{
			((Switch) view.findViewById(R.id.checkBox)).setChecked(true);
		}
		else
		{
			((Switch) view.findViewById(R.id.checkBox)).setChecked(false);
		}

		((TextView) view.findViewById(R.id.firstLine)).setText(sect.GetTitle());

		handle_statechange = true;
	}

	// The cover image sits next to the document file, named after its object id
	private File getImageFile(LibraryDocument doc)
	{
		try
		{
			// A null doc, primary file or opened file throws NullPointerException, which makes
			// this return null so that update shows the generic cover. For a document at
			// /a/b/book.x with object id 42, the result is /a/b/42.jpg.
			String docFilePath = doc.getPrimaryFile().openFile().getPath();
			File parentDir = new File(docFilePath).getParentFile();
			return new File(parentDir, String.format("%s.jpg", doc.GetObjectId()));
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	public RelativeLayout getOverrideToolBar()
	{
		return new RCSettingsToolbar(getContext(), this, _section.GetTitle(), false);
	}

	private BetterArrayAdapter getAdapter()
	{
		int cellLayout = R.layout.rc_subsetting;
		// Starts empty; rows appear once the loader's result reaches swapArray, and each row is
		// drawn through update.
		BetterArrayAdapter adapter = new StableRCSettingsAdapter<IRCQueryBook>(getActivity(), cellLayout, new ArrayList<>())
		{
			public void bindView(View view, Context context, int position)
			{
				update(view, position);
			}
		};
		return adapter;
	}

	synchronized private void reloadContent()
	{
		try
		{
			// Both loaders are torn down, and any failure is only logged, so that loader 0 always
			// starts a fresh read of the books.
			getLoaderManager().destroyLoader(0);
			getLoaderManager().destroyLoader(1);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error destroying loader", e);
		}

		getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
	}

	LoaderManager.LoaderCallbacks<List<IRCQueryBook>> mLoaderCallbacks
			= new LoaderManager.LoaderCallbacks<List<IRCQueryBook>>()
	{
		@Override
		public Loader<List<IRCQueryBook>> onCreateLoader(int id, Bundle args)
		{
			// The loader reads the static _section rather than any state of this fragment.
			return new RCContentSectionLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<IRCQueryBook>> loader, List<IRCQueryBook> data)
		{
			updateDocumentAdapter(data);
		}

		@Override
		public void onLoaderReset(Loader<List<IRCQueryBook>> loader) {}
	};

	private void updateDocumentAdapter(List<IRCQueryBook> data)
	{
		// A null result leaves the previous list and adapter as they were; drag reordering and
		// long click are switched on only after a non-null load.
		if (data != null)
		{
			cachedBooks = data;
			mContentAdapter.swapArray(data);
			mView.setReorderEnabled(true);
			mView.enableLongClick();
		}
	}

	@Override
	public void reset() {}

	public static class RCContentSectionLoader extends AsyncTaskLoader<List<IRCQueryBook>>
	{
		/**
		 * The tag takes its name from RCSettings.RCContentSectionLoader, not from this class.
		 */
		private final String TAG = RCSettings.RCContentSectionLoader.class.getSimpleName();

		public RCContentSectionLoader(Context context)
		{
			super(context);
		}

		@Override
		public void onStartLoading()
		{
			// Every start forces a new background read; no earlier result is delivered from a
			// cache.
			forceLoad();
		}

		@Override
		public List<IRCQueryBook> loadInBackground()
		{
			String threadName = Thread.currentThread().getName();
			// Renames the worker thread to the class name plus its id, for example
			// "...RCContentSectionLoader id=57".
			Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread()
					.getId());

			IndexedIterable<IRCQueryBook> iterable = _section.GetBooks();
			List<IRCQueryBook> books = Lists.newArrayList();
			// Copies the section's books into a plain list, so the Length and GetAt calls run on
			// the worker thread.
			for (int i = 0; i < iterable.Length(); i++)
			{
				books.add(iterable.GetAt(i));
			}
			return books;
		}
	}


	abstract class StableRCSettingsAdapter<T extends IRCQueryBook> extends BetterArrayAdapter<T>
	{
		final int INVALID_ID = -1;

		/**
		 * Maps each item's hashCode to its position at the time ids were assigned.
		 */
		LongSparseArray<Integer> mIdMap = new LongSparseArray<>();

		public StableRCSettingsAdapter(Context context, int textViewResourceId, List<T> objects)
		{
			super(context, textViewResourceId, objects);
			setIdsForArray(objects);
		}

		@Override
		public void swapArray(List<T> array)
		{
			super.swapArray(array);
			// Entries accumulate across swaps, and a hash that is already present takes its new
			// position: [A, B] maps A to 0 and B to 1, and after swapping to [B, A], B maps to 0
			// and A to 1.
			setIdsForArray(array);
		}

		@Override
		public long getItemId(int position)
		{
			long id;
			// Positions outside 0 to mIdMap.size() - 1 give INVALID_ID (-1). A null item or an
			// unmapped hash makes the unboxing throw, and that case returns 0.
			if (position >= 0 && position < mIdMap.size())
			{
				try
				{
					Integer value = mIdMap.get(getItem(position).hashCode());
					id = value;
				}
				catch (NullPointerException e)
				{
					Log.e(TAG, "Couldn't get item id");
					id = 0;
				}
			}
			else
			{
				id = INVALID_ID;
			}
			return id;
		}

		@Override
		public boolean hasStableIds()
		{
			// Tells the list view that ids stay with their items across data changes; getItemId
			// bases those ids on hashCode.
			return true;
		}

		private void setIdsForArray(List<T> array)
		{
			for (int i = 0; i < array.size(); i++)
			{
				mIdMap.put(array.get(i).hashCode(), i);
			}
		}
	}

	class CustomCheckChangedListener implements CompoundButton.OnCheckedChangeListener
	{
		private IRCQueryBook mBook = null;

		public CustomCheckChangedListener(IRCQueryBook book)
		{
			mBook = book;
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked)
		{
			// Ignores changes fired while update is binding a row.
			if (handle_statechange)
			{
				RCBookConfig config = asType(mBook, RCBookConfig.class);
				// A book that isn't an RCBookConfig can't be toggled, so nothing is saved or
				// posted for it.
				if (config == null)
				{
					return;
				}
				config.SetEnabled(isChecked);
				config.Save();
				otNotificationCenter.Instance().PostNotification(null, "RelatedContentConfigurationChangedEvent");
			}
		}
	}
}
