/*
 * Shows the files currently downloading, one list section per product in the
 * ProductDownloadManager queue and one row per file whose state is non-zero. The fragment is its
 * own SectionedListAdapter: it is set as adapter in onAttach and cleared in onDetach and
 * onDestroy. All adapter methods read definitions, a list copy of the queue taken in onCreateView,
 * in onResume and on each bridge notification. The five download notices are registered in
 * onCreate and unregistered in onDestroy. An empty queue yields one section with one null row,
 * shown as the "no active downloads" message.
 */
package quabevio.melvovio.store.web;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.sectionedLists.SectionedListAdapter;
import quabevio.melvovio.sectionedLists.SectionedListFragment;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;

import java.util.List;

import unnamed.ComparableObject;
import unnamed.DownloadableFile;
import unnamed.DownloadQueue;
import unnamed.ProductDownloadManager;
import unnamed.ProductRecord;

public class nxtStoreWebDownload extends SectionedListFragment implements SectionedListAdapter, OTBridgeableObject {

    private int mWindowId;
    private int mSourceWindowID;

    /**
     * Created in onCreate and returned by getCoreBridge; it is null after onDestroy.
     */
    private OTBridgeObject mBridge;
    private DownloadQueue mDownloadMgr;
    /**
     * Section i maps to definitions.get(i). The list is replaced whole on refresh, never edited in
     * place.
     */
    List<ProductRecord> definitions = null;
    long mUID;

    public static nxtStoreWebDownload newInstance(int windowID) {
        nxtStoreWebDownload fragment = new nxtStoreWebDownload();
        Bundle args = new Bundle();
        args.putInt("WindowID", windowID);
        // SourceWindowID is not put in the arguments here. onCreate therefore reads it with the
        // field's current value as default, so the id set by this call survives.
        fragment.setSourceWindowID(windowID);
        fragment.setArguments(args);
        return fragment;
    }

    public nxtStoreWebDownload() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.sectioned_list, container, false);

        TypedValue color = new TypedValue();
        // Resolves the popup background theme attribute, following references, and uses its data
        // as the layout's background color.
        getContext().getTheme().resolveAttribute(R.attr.otPopupContentBackground, color, true);
        layout.setBackgroundColor(color.data);
        mDownloadMgr = ProductDownloadManager.getInstance();

        // add download products to the adapter
        definitions = Lists.newArrayList(mDownloadMgr.getDownloadingItems().items);

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(layout);
        return wrapper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (getArguments() != null) {
            mWindowId = args.getInt("WindowID");
            mSourceWindowID = args.getInt("SourceWindowID", mSourceWindowID);
        }

        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification("FileDownloadStarted");
        mBridge.RegisterForNotification("FileDownloadProgress");
        mBridge.RegisterForNotification("FileDownloadComplete");
        mBridge.RegisterForNotification("FileDownloadFailed");
        mBridge.RegisterForNotification("ProductDownloadFinished");
    }

    private void setSourceWindowID(int windowID) {
        mSourceWindowID = windowID;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The adapter is bound on attach, so every SectionedListAdapter call happens while the
        // fragment is attached.
        setSectionedListAdapter(this);
    }

    @Override
    public void onDetach(){
        setSectionedListAdapter(null);
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override public void onDestroy(){
        super.onDestroy();
        setSectionedListAdapter(null);
        mBridge.UnregisterForNotification("FileDownloadStarted");
        mBridge.UnregisterForNotification("FileDownloadProgress");
        mBridge.UnregisterForNotification("FileDownloadComplete");
        mBridge.UnregisterForNotification("FileDownloadFailed");
        mBridge.UnregisterForNotification("ProductDownloadFinished");
        // Each registered notice is unregistered before the bridge is dropped, so getCoreBridge
        // returns null from here on.
        mBridge = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Notifications stay registered while paused, but the list is still reloaded here before
        // redrawing. mAdapter comes from SectionedListFragment.
        definitions = Lists.newArrayList(mDownloadMgr.getDownloadingItems().items);

        getListView().setFastScrollEnabled(true);

        mAdapter.notifyDataSetChanged();
        getListView().invalidateViews();

    }

    @Override
    public void onBackPressed(){
        getContainer().pop(this);
    }

    // SectionedListAdapter methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getSectionCount(){

        int rc = definitions.size();
        // At least one section is reported, so an empty queue still shows the placeholder section.
        if (rc == 0){
            rc = 1;
        }
        return rc;
    }

    @Override
    public int getRowCount(int section){

        // A section past the end, or a record without files, counts as one row whose item is null,
        // which getView shows as the no-downloads message. A record whose files all have state 0
        // gives zero rows.
        ProductRecord obj = definitions.size() > section ? definitions.get(section) : null;
        int rc = 1;
        if (obj != null && obj.files != null){
            // only files with a non-zero state are listed
            rc = 0;
            for(int i=0; i<obj.files.getCount(); i++){
                // getRowCount and getItem must apply the same state != 0 filter, or row counts and
                // the items returned would disagree.
                DownloadableFile df = ComparableObject.asType(obj.files.get(i), DownloadableFile.class);
                if (df.getState() != 0){
                    rc++;
                }
            }
        }
        return rc;
    }

    @Override
    public String getSectionTitle(int section){
        String rc = getString(R.string.store_downloads);

        ProductRecord obj = definitions.size() > section ? definitions.get(section) : null;
        if (obj != null){
            // The product name becomes the header. If its text is null, the store_downloads string
            // is used.
            rc = obj.name.toString();
        }
        if (rc == null){
            rc = getString(R.string.store_downloads);
        }
        return rc;
    }

    @Override
    public int getViewTypeCount(){
        return 1;
    }

    @Override
    public Object getItem(int section, int row){
        Object rc = null;
        ProductRecord obj = definitions.size() > section ? definitions.get(section) : null;
        if (obj != null){
            if (obj.files != null && obj.files.getCount()>0){
                // only files with a non-zero state are listed
                int rowcount = 0;
                // Row numbers count only non-zero-state files. For example, with states [0,2,0,3],
                // row 0 is the file at index 1 and row 1 is the file at index 3.
                for(int i=0; i<obj.files.getCount(); i++){
                    DownloadableFile df = ComparableObject.asType(obj.files.get(i), DownloadableFile.class);
                    int state = df.getState();
                    if (state != 0){
                        if (rowcount == row){
                            rc = df;
                            break;
                        }
                        rowcount++;
                    }
                }
            }
        }
        // Stays null when the section has no record, the record has no files, or the row is past
        // the last listed file.
        return rc;
    }

    @Override
    public int getItemViewType(int section, int row){
        return 0;
    }

    @Override
    public View getView(int section, int row, View convertView, ViewGroup parent){
        View stackView = convertView;
        // Only one view type exists, so any recycled view can be reused as-is.
        if (stackView == null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            stackView = inflater.inflate(R.layout.icon_two_label_list_item, parent, false);
        }

        TextView firstLine = (TextView)stackView.findViewById(R.id.firstLine);
        TextView secondLine = (TextView)stackView.findViewById(R.id.secondLine);
        ImageView icon = (ImageView)stackView.findViewById(R.id.icon);
        // The icon is hidden first because a recycled view may still show the previous row's icon.
        icon.setVisibility(View.GONE);

        DownloadableFile df = (DownloadableFile)getItem(section, row);
        if (df == null){
            firstLine.setText(getString(R.string.there_are_no_active_downloads));
            secondLine.setVisibility(View.GONE);
        }else{
            int dfstate = df.getState();
            // Files in state 3 get the dot icon and files in state 2 the down-arrow; other states
            // show no icon.
            if (dfstate == 3){
                icon.setImageDrawable(getResources().getDrawable(R.drawable.dot));
                icon.setVisibility(View.VISIBLE);
            } else if (dfstate == 2){
                icon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            firstLine.setText(df.getFilename().toString());
            secondLine.setText(df.getStatusText().toString());
        }
        return stackView;
    }

    @Override
    public OTBridgeObject getCoreBridge(){
        return mBridge;
    }

    @Override
    public RelativeLayout getOverrideToolBar(){
        return null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int section, int row, long id){
    }

    @Override
    public void reset() {
    }

    @Override
    public void HandleNotification(ComparableObject src, String notice, ComparableObject param){
        // Returns without work once the fragment is detached.
        Activity activity = getActivity();
        if (activity == null){
            return;
        }

        // Any registered notice causes a full reload of the queue copy, whatever its src, name or
        // param. The reload runs on the UI thread, and any Throwable from getListView or
        // invalidateViews is swallowed.
        activity.runOnUiThread(

                () -> {
                    definitions = Lists.newArrayList(mDownloadMgr.getDownloadingItems().items);
                    mAdapter.notifyDataSetChanged();
                    try{
                        getListView().invalidateViews();
                    }catch (Throwable t){ }
                });
    }
}
