/*
 * Lists the user's highlighter pens with two extra rows, "New" and "All highlighters", and routes
 * each tap to a pen editor, an annotations pager, or (when picking a pen for one annotation) an
 * assignment. The list is rebuilt by reloadList on create, on a HighlighterModifiedEvent and after
 * a delete, using an AsyncTask so only the newest load reaches the ListView. Each row view carries
 * its Pen (or null) as its tag, which onItemClick reads back. The overflow popup stores the chosen
 * pen in mSelectedHighlighter so onMenuItemClick can act on it later. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package quabevio.melvovio.fragments.annotations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.Utility;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.Pen;

public class HighlighterFragment extends OTFragment implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener{

    private static final String ANNOTATION_ID = "AnnotationId";
    private static final String TAG = "HighlighterFragment";
    private ListView mListView;
	private int mWindowId;
    private boolean isSettingHighlighter;
    private long mTargetHighlightId;
    private boolean isFromDrawer;
	private static final String COLOR_NAME = "color-name";

    private AsyncTask<Void, Void, ListAdapter> fetchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Bundle args = getArguments();
		// WindowID defaults to 2 and AnnotationId to 0 when absent; 0 means no target annotation,
		// which turns pen selection into a no-op.
		mWindowId = args.getInt("WindowID", 2);
        isSettingHighlighter = args.getBoolean("isSettingHighlighter", false);
        mTargetHighlightId = args.getLong("AnnotationId", 0);
        isFromDrawer = args.getBoolean("is_from_drawer",false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		mRootView = inflater.inflate(R.layout.highlights_list, container ,false);
		mListView = mRootView.findViewById(android.R.id.list);

		mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
		mToolbarView = inflater.inflate(mToolbarID, null);
		mToolbarBack = mToolbarView.findViewById(R.id.back);
		mToolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		BaseTextView textView = mToolbarView.findViewById(R.id.note_title);
		textView.setText(getContext().getString(R.string.highlights));
		textView.setFamilyAndStyle("SourceSansPro", "regular");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
		mToolbarOptions.setVisibility(View.GONE);

		reloadList();
		
		return badLayoutMethodThatIWillFix(mRootView);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A sticky event posted while this fragment was paused has not been delivered yet, so it
		// is picked up here and handled as if it had just arrived.
		HighlighterModifiedEvent event = EventBus.getDefault()
				.getStickyEvent(HighlighterModifiedEvent.class);
		if (event != null)
			this.onEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (mPopupMenu != null) {
			mPopupMenu.dismiss();
		}
	}

	public void onEvent(HighlighterModifiedEvent event) {
		// Removing the sticky event keeps it from being handled a second time on the next resume.
		EventBus.getDefault().removeStickyEvent(event);
		reloadList();
	}

	private void reloadList() {
        // Cancelling the previous load makes its onPostExecute skip setting the adapter, so an
        // older, slower load cannot overwrite a newer list.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        // Loads the adapter off the UI thread
        fetchTask = new AsyncTask<Void, Void, ListAdapter>() {

            @Override
            protected void onPreExecute() {
                if (mListView != null) {
                    // Clearing the adapter first leaves the list empty while loading instead of
                    // showing stale rows.
                    mListView.setAdapter(null);
                }
            }

            @Override
            protected void onPostExecute(ListAdapter adapter) {
                Activity activity = getActivity();
                // The adapter is only attached if the task is still current and the activity is
                // alive; fetchTask is cleared either way.
                if (!isCancelled() && activity != null && !activity.isFinishing() && mListView != null) {
                    mListView.setAdapter(adapter);
                    mListView.setOnItemClickListener(HighlighterFragment.this);
                }
                fetchTask = null;
            }

            @Override
            protected ListAdapter doInBackground(Void... voids) {
                ListAdapter adapter = null;
                try {
                    // Any failure while building the adapter is logged and turns into a null
                    // adapter, which leaves the list empty.
                    adapter = getAdapter();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return adapter;
            }
        };
        fetchTask.execute();
	}

	private ListAdapter getAdapter(){
        AppData manager = AppData.getInstance();
        // Without an AppData instance there is nothing to list, and the null adapter leaves the
        // ListView empty.
        if(manager == null) return null;

        final List<Pen>highlighters = Utility.getRealArrayList(manager.getColorStyles().toSqList());

		List<HashMap<String, String>> data = new ArrayList<>(highlighters.size() + 1);
		for (Pen h : highlighters) {
			HashMap<String, String> thisEntry = new HashMap<>();
			thisEntry.put(COLOR_NAME, h.getStringAtColumnNamed("name").toString());
			data.add(thisEntry);
		}
		// Adds a "new" sort of fake entry to the listview
		HashMap<String, String> manage = new HashMap<>();
		// The two synthetic rows always sit at the end: "New" at count-2 and "All highlighters" at
		// count-1. With 3 pens, positions 0 to 2 are pens, 3 is New and 4 is All.
		manage.put(COLOR_NAME, getString(R.string.new_label));
		data.add(manage);
        HashMap<String, String> all = new HashMap<>();
        all.put(COLOR_NAME, getResources().getString(R.string.annotations_all_highlighters));
        data.add(all);

		return new SimpleAdapter(getActivity(), data,
				R.layout.highlighter_list_item,
				new String[] { COLOR_NAME },
				new int[] { R.id.titleLabel }
				){
	            @Override
	            public Object getItem(int position) {
	            	// Returns the Pen for real rows and null for the two synthetic rows, since
	            	// they have no pen behind them.
	            	return position < highlighters.size() ? highlighters.get(position) : null;
	            }
            
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

					SwatchView swatch = v.findViewById(R.id.swatch);
					final ImageView overflow = v.findViewById(R.id.overflow);
					final Pen h;
					// The last row ("All highlighters") shows neither swatch nor overflow;
					// INVISIBLE on the overflow keeps its space so titles stay aligned.
					if (position == getCount() -1) {
						// hides both the swatch and overflow
						swatch.setVisibility(View.GONE);
						overflow.setVisibility(View.INVISIBLE);
						h = null;
					}else if (position == getCount() - 2) {
                        // this is the "New" item
                        swatch.setVisibility(View.VISIBLE);
                        overflow.setVisibility(View.INVISIBLE);
                        swatch.setAddSymbol(true);
                        h = null;
                    } else {
						swatch.setVisibility(View.VISIBLE);
						overflow.setVisibility(View.VISIBLE);
						// Swatch intensity and color come straight from the pen's stored columns;
						// the add symbol must be reset because recycled views may come from the
						// "New" row.
						swatch.setIntensity(highlighters.get(position)
								.getInt64AtColumnNamed("intensity"));
                        swatch.SetOTColor(highlighters.get(position).getColor());
                        swatch.setAddSymbol(false);
						h = highlighters.get(position);
						// The listener captures this row's pen, so the popup acts on the pen shown
						// even after the list scrolls.
						overflow.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {showPopupMenu(v, h);}
								}
						);

					}
                    // The tag is what onItemClick reads back; it is null for both synthetic rows.
                    v.setTag(h);
                    return v;
                }
            };	            
	}
	
	// Wraps the view in the fragment view wrapper
	@Deprecated
	protected View badLayoutMethodThatIWillFix(View v) {
		// The wrapper is created per call and stored in the inherited wrapper field before being
		// returned as the fragment's view.
		wrapper = new otFragmentViewWrapper(v.getContext(), this);
		wrapper.addView(v);
		return wrapper;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Pen h = (Pen)view.getTag();  // check for null below
        // The last row opens the annotations pager unfiltered, because its tag is null and no
        // FilterHighlighter is added.
        if (position == parent.getCount() - 1) {
            Bundle b = new Bundle();
            b.putInt(FragmentTargetContainers.TargetKey,getTargetContainer());
            if(h != null){
                b.putString("FilterHighlighter", Long.toString(h.GetObjectId()));
            }
            // The All row and ordinary pen rows push the pager with the same type id; they differ
            // only in whether a pen filter is set.
            b.putLong("AnnotationTypeId", 16L);
            b.putInt("WindowID", mWindowId);
            b.putString("Title", " ----------- >1");
            b.putString("fragment_source", this.getClass().getSimpleName());
            b.putBoolean("is_from_drawer",isFromDrawer);
			getContainer().push(AnnotationsPagerFragment.class, b, this);
        } else if (position == parent.getCount() - 2) {
            Bundle b = new Bundle();
            b.putInt(FragmentTargetContainers.TargetKey,getTargetContainer());
            // An id of -1 asks the edit fragment for a new pen, matching createNewHighlighter.
            b.putLong("highlighterID", -1);
            b.putBoolean("is_from_drawer",isFromDrawer);
			getContainer().push(HighlighterEditFragment.class, b, this);
        } else if (isSettingHighlighter) {
            // In selection mode the tapped pen is saved onto the target annotation and announced
            // with a sticky event, so a listener that is not active yet still sees it; the
            // fragment closes even when nothing was assigned.
            if (mTargetHighlightId != 0 && h != null) {
				Pen hs = h;
				Annotation targetAnno = AppData.getInstance().getAnnotation(mTargetHighlightId);
                targetAnno.setHighlighter(hs);
                targetAnno.Save();

                AnnotationModifiedEvent annotationModifiedEvent = new AnnotationModifiedEvent(mTargetHighlightId);
                EventBus.getDefault().postSticky(annotationModifiedEvent);
            }
            close();
        } else {
            Bundle b = new Bundle();
            b.putInt(FragmentTargetContainers.TargetKey,getTargetContainer());
            // A tapped pen row filters the pager by that pen's object id, passed as a string.
            if(h != null){
                b.putString("FilterHighlighter", Long.toString(h.GetObjectId()));
            }
            b.putLong("AnnotationTypeId", 16L);
            b.putInt("WindowID", mWindowId);
            b.putString("Title", " ----------- >2");
            b.putString("fragment_source", this.getClass().getSimpleName());
            b.putBoolean("is_from_drawer",isFromDrawer);
            getContainer().push(AnnotationsPagerFragment.class, b,this);
        }
	}

    private Pen mSelectedHighlighter;
    private PopupMenu mPopupMenu;

    private void showPopupMenu(View v, Pen h) {
		// A fresh popup replaces the reference each time; onDestroy dismisses only the last one
		// shown.
		mPopupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
		mSelectedHighlighter = h;
		mPopupMenu.inflate(R.menu.highlighters);
		mPopupMenu.setOnMenuItemClickListener(this);
		mPopupMenu.show();
	}

	private void close() {
		getContainer().pop(this);
	}

	private void editHighlighter(long goid){
		Bundle b = new Bundle();
		b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
		b.putLong("highlighterID", goid);
		b.putInt("WindowID", mWindowId);
		getContainer().push(HighlighterEditFragment.class,b, this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The pen comes from showPopupMenu, so this depends on the popup having been shown from a
		// pen row.
		final Pen h = mSelectedHighlighter;
		switch(item.getItemId()) {
			case R.id.edit:
				editHighlighter(h.GetObjectId());
				break;
			case R.id.delete:
				// Deletion is only offered when no highlights use this pen; otherwise a warning
				// with the count (for example "used by 4 highlights") is shown with only a cancel
				// button.
				int linkCount = h.queryRelatedHighlights() != null ? h.queryRelatedHighlights().size() : 0;
				if (linkCount == 0) {
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.really_delete_question)
							.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteHighLighter(h);
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.show();
				} else {
					String message = String.format(
											getResources().getQuantityString(R.plurals.delete_highlighter_warn, linkCount),
											linkCount);
					TypedValue mTypedValue = new TypedValue();
					// The alert icon is resolved from the current theme attribute, so it follows
					// the activity's theme.
					getActivity().getTheme().resolveAttribute(R.attr.otDialogAlertIcon, mTypedValue, true);
					new AlertDialog.Builder(getActivity())
							.setMessage(message)
							.setIcon(mTypedValue.resourceId)
							.setTitle(R.string.attention)
							.setNegativeButton(R.string.cancel, null)
							.show();
				}
				break;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		// Item id 1 is the "create highlighter" entry that onOptionsItemSelected checks for.
		menu.add(Menu.NONE, 1, 1, R.string.create_highlighter);
	}

	private void createNewHighlighter(){
		editHighlighter(-1);
	}

    private void deleteHighLighter(Pen h){
        // The last remaining pen can never be deleted; with a single color style a warning is
        // shown instead and the list is not reloaded.
        if(AppData.getInstance().getColorStyles().size() > 1){
            AppData.getInstance().deleteColorStyle(h);
            reloadList();
        } else {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.last_highlighter_warning)
					.setTitle(R.string.attention)
					.setNegativeButton(R.string.cancel, null)
					.show();
		}

    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case  1:
				createNewHighlighter();
				break;
            case android.R.id.home:
                // Home pops the navigation stack back to its root; every menu item, handled or
                // not, reports itself consumed.
                QuabeVioMainActivity.popToRootAndChangeLocation(this.getActivity(), null, -1);
                break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	public RelativeLayout getOverrideToolBar() {
		return null;
	}

	@Override
	public void reset() {

	}

}
