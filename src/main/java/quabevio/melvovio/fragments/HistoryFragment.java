/*
 * Shows one sorted tab of a window's reading history and opens the chosen entry in that window.
 * The list is first filled from outside. onResume posts a HistoryOnResume, which the pager
 * collects before it calls updateListAdapter. Later reloads come from resetListAdapterAsync, which
 * runs when the core posts "HistoryEventsChanged" or when history is cleared. The notification
 * listener exists only between onResume and onPause. onPause also cancels any reload in flight so
 * that no adapter is applied after the fragment stops.
 */
package quabevio.melvovio.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.HistoryAdapter;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.HistoryOnResume;
import quabevio.melvovio.fragments.drawer.DrawerFragment;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.HistoryEvent;
import unnamed.HistoryManager;
import unnamed.HistoryProductList;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.SettingsManager;

public class HistoryFragment extends OTListFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = HistoryFragment.class.getSimpleName();

    /**
     * Notification listener, held from its registration in onResume until onPause unregisters it;
     * a new one is built on every resume.
     */
    private ComparableObject listener;
    /**
     * The reload in flight, if any, kept so that a newer reload or onPause can cancel it.
     */
    private AsyncTask<Void, Void, ListAdapter> fetchAdapter = null;
    private int mSourceWindowID;
    private int mWindowId;
    /**
     * Tab positions, also used as indexes into the pager's ready flags and fragment array;
     * getAdapter maps them to sort values 1 and 2.
     */
    public static final int DATE = 0, TITLE = 1;

    public static HistoryFragment newInstance(Bundle b, OTFragment parent) {
        HistoryFragment f = new HistoryFragment();
        // Seeds the source window from "WindowID" (default 1); onCreate then replaces it with
        // "SourceWindowID" from these same arguments, which is 0 when that key is absent.
        f.setSourceWindowID(b.getInt("WindowID", 1));
        f.setArguments(b);
        // The parent is kept so onItemClick can pop everything from the parent's container.
        f.setParent(parent);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.history_sectioned_list, container, false);
        // The inflated layout goes inside a wrapper, and the wrapper, sized to fill its
        // RelativeLayout parent, is the view this fragment returns.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = this.getArguments();
        // With no arguments both window ids stay at 0.
        if (getArguments() != null) {
            mWindowId = b.getInt("WindowID");
            mSourceWindowID = b.getInt("SourceWindowID");
        }
    }

    private void setSourceWindowID(int windowID) {
        mSourceWindowID = windowID;
    }

    public void updateListAdapter(ListAdapter adapter) {
        Activity activity = getActivity();
        // Adapters can arrive after the fragment has left its activity; in that case the list is
        // left untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().invalidate();
    }

    public void resetListAdapterAsync() {
        ListView listView = getListView();
        if (listView != null) {
            // Clear the list and its divider while the new adapter loads
            listView.setAdapter(null);
            listView.setDivider(null);

            // Only one reload runs at a time: the earlier task is cancelled so its older adapter
            // can't land after the newer one.
            if (fetchAdapter != null) {
                fetchAdapter.cancel(true);
            }
            fetchAdapter = new AsyncTask<Void, Void, ListAdapter>() {
                @Override
                protected void onPostExecute(ListAdapter listAdapter) {
                    if (isCancelled()) {
                        return;
                    }
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    getListView().setAdapter(listAdapter);
                    getListView().setOnItemClickListener(HistoryFragment.this);
                }

                @Override
                protected ListAdapter doInBackground(Void... voids) {
                    // Runs getAdapter on a worker thread; getAdapter yields null when the fragment
                    // is detached from its activity.
                    return getAdapter();
                }
            };
            fetchAdapter.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so notifications reach only a resumed fragment.
        registerForCoreHistoryNotifications();

        // The tab position lets the pager mark this tab as ready; once both tabs have posted for
        // its source window, the pager loads both lists.
        int tab = getArguments().getInt("position", 0);
        HistoryOnResume event = new HistoryOnResume(tab, mSourceWindowID);
        event.type = tab;
        UXEventBus.getDefault().post(event);
    }

    @Override
    public void onPause() {
        unRegisterForCoreHistoryNotifications();
        // AsyncTask.cancel(true) keeps onPostExecute from running, so the list is not touched
        // after the pause.
        if (null != fetchAdapter) {
            fetchAdapter.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {getContainer().pop(this);}

    private ListAdapter getAdapter() {
        HistoryProductList historyProductList = new HistoryProductList(HistoryManager.getInstance(), mSourceWindowID);
        Activity activity = getActivity();
        // The product list is built before this check, but no adapter is made without an activity
        // because HistoryAdapter needs the activity's inflater.
        if (activity == null) {
            return null;
        }
        // The adapter reads its sort from the setting, so this tab's sort is written first, as the
        // pager's load does: DATE gives 1, TITLE gives 2.
        SettingsManager.getInstance().setInt(1236, getArguments().getInt("position", 0) == DATE ? 1 : 2, true);
        HistoryAdapter adapter = new HistoryAdapter(historyProductList, activity.getLayoutInflater());
        adapter.reloadData();
        return adapter;
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    private View.OnClickListener getClearHistoryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row's view carries its HistoryEvent as the tag. The event's location supplies both
        // the verse used to look up the cached library document and the place to open it at.
        HistoryEvent event = (HistoryEvent) view.getTag();
        Location location = event.getLocation();
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(location.getVerse());
        // The document opens in the source window's web fragment, not in the window that hosts
        // this list.
        EPubWindowManager.Instance().getView(mSourceWindowID).getWebFragment().OpenDocumentInWindow(doc, mSourceWindowID, location);

        // After opening, the parent's whole container stack is popped, and the toolbar, study bar
        // and drawer are asked to close so the opened location is in view.
        getParent().getContainer().popAll();
        UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
        UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
    }

    private void registerForCoreHistoryNotifications() {
        listener = new ComparableObject() {
            @Override
            public void HandleNotification(ComparableObject sender, String notification, ComparableObject args) {
                // The work is posted to the UI thread, and the activity and list view are checked
                // again there, since the fragment may detach between the notification and the
                // post.
                if (getActivity() == null) {return;}

                getActivity().runOnUiThread(() -> {
                    Activity activity = HistoryFragment.this.getActivity();
                    final ListView listView = HistoryFragment.this.getListView();
                    if (null != activity && !activity.isFinishing() && null != listView) {
                        // The listener is registered for this one name only, yet the name is
                        // checked again before reloading.
                        if ("HistoryEventsChanged".equals(notification)) {
                            HistoryFragment.this.resetListAdapterAsync();
                        }
                    }
                });
            }
        };

        otNotificationCenter.Instance().RegisterObjectForNotification(listener, "HistoryEventsChanged");
    }

    private void unRegisterForCoreHistoryNotifications() {
        otNotificationCenter.Instance().UnregisterObjectForNotification(listener, "HistoryEventsChanged");
        // Cleared so the next registration builds a fresh listener.
        listener = null;
    }


}
