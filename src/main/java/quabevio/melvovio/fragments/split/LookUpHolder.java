/*
 * Split-pane holder for the lookup tab. After its first layout it announces itself with a
 * HolderReadyEvent. setup then checks whether the entity database is downloaded: if so it pushes a
 * LookupFragment for the stored term, and if not a NeedsDownloadFragment. A
 * ProductDownloadFinished notification for that database swaps in the lookup, and a LookupEvent
 * replaces the shown lookup with a new term. The term is shared through LookupDataObject, and
 * isActive marks that a lookup fragment has been pushed.
 */
package quabevio.melvovio.fragments.split;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.LookupEvent;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.lookup.LookupListFragment;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.split.util.LookupDataObject;
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback;
import quabevio.melvovio.relatedcontent.LookupFragment;
import quabevio.melvovio.relatedcontent.NeedsDownloadFragment;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;

import com.google.common.eventbus.Subscribe;

import java.util.List;

import unnamed.ComparableObject;
import unnamed.Log2;
import unnamed.ProductRecord;

public class LookUpHolder extends Fragment implements HolderInterface, OTBridgeableObject {

    View mRootView;
    HolderStackManager mStackManager;

    protected boolean isActive = false;
    protected boolean isReady = false;

    private OTBridgeObject mBridge;

    public static LookUpHolder newInstance() {
        LookUpHolder fragment = new LookUpHolder();
        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mStackManager = new HolderStackManager(R.id.lookup_holder_fragment_container, 3, getChildFragmentManager());

        // Registered for the whole fragment lifetime; onDestroy unregisters.
        UXEventBus.getDefault().register(this);




    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.nux_fragment_lookupholder, container, false);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the ready event is posted once per
                // inflated view and not on every later layout pass.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isReady = true;
                UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(LookUpHolder.this));
            }
        });

        // The bridge is kept across view recreation, so the notification is registered only once;
        // onDestroy undoes it.
        if (mBridge == null) {
            mBridge = new OTBridgeObject(this);
            mBridge.RegisterForNotification("ProductDownloadFinished");
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        mBridge.UnregisterForNotification("ProductDownloadFinished");
        mBridge = null;
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final SplitTabSelectedEvent event) {
        // Acts only on tab position 3, and only while no lookup term is stored.
        if (event.getPosition() != 3)
            return;

        if (LookupDataObject.getInstance().getData() != null)
            return;

        FirstRunUtil.Companion.checkDownloads(new EntityDbDownloadCallback() {
            @Override
            public void onNoConnection() { }

            @Override
            public void onAlreadyDownloaded() {
                // During the initial tab selection nothing is launched; only a later selection
                // opens the lookup list.
                if (event.isInit()){
                    return;
                }

                Bundle args = new Bundle();
                // Phones open the list as a full activity with window id 4; other devices open it
                // as a popup with an empty argument bundle.
                if (UIUtils.isPhone()){
                    args.putInt("WindowID", 4);
                    args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);

                    OTFragmentActivity.launch(getActivity(), LookupListFragment.class,  args);
                }else {
                    OTFragmentPopup.launch(getActivity(), LookupListFragment.class, args, true);
                }
            }

            @Override
            public void onDataConnection(List<Long> data) {
                DownloadEntityDBDialog.Companion.showDataDownloadDialog(getContext(), data);
            }

            @Override
            public void onDownloading() {

            }
        });

    }

    @Override
    public HolderStackManager getStackManager(){ return mStackManager; }

    /**
     * Each download state other than already-downloaded pushes the needs-download screen; on a
     * data connection the download dialog is shown as well.
     */
    @Override
    public void setup(SplitFragment.HolderReadyEvent event) {

        FirstRunUtil.Companion.checkDownloads(new EntityDbDownloadCallback() {
            @Override
            public void onNoConnection() {
                showNeedsDownloadFragment();
            }

            @Override
            public void onAlreadyDownloaded() {
                showLookupFragment(event);
            }

            @Override
            public void onDataConnection(List<Long> data) {
                showNeedsDownloadFragment();
                DownloadEntityDBDialog.Companion.showDataDownloadDialog(getContext(), data);
            }

            @Override
            public void onDownloading() {
                showNeedsDownloadFragment();
            }
        });
    }

    @Override
    public void tearDown() {
        // Empties the stack and clears isActive, so a later setup can push a fresh lookup
        // fragment.
        mStackManager.popAll();
        isActive = false;
    }

    @Override
    public boolean isActive() { return isActive; }

    /**
     * Skips the push when a lookup is already shown and ignores events meant for another holder; a
     * null event passes the holder check.
     */
    private void showLookupFragment(final SplitFragment.HolderReadyEvent event) {
        //only add a new lookup fragment, if one is not already displayed
        if (isActive())
            return;

        //check to see if we are ready, and active
        if (event != null && event.getFragment() != this) {
            return;
        }

        //pause until we are ready
        if (!isReady) {
            // Before the first layout, setup is retried every 100 ms, repeating the download check
            // each time, until isReady is set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setup(event);
                }
            }, 100);
            return;
        }

        showLookupFragment();
    }

    /**
     * Pushes a LookupFragment for the stored term under a fresh UID; the term may be null when no
     * lookup has been requested.
     */
    private void showLookupFragment()
    {
        String term = LookupDataObject.getInstance().getData();

        long uid = UidUtil.createUID();
        Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        args.putString("TOPIC", term);
        args.putInt("ToolbarID", R.layout.nux_toolbar_related_content_lookup_split);
        args.putBoolean("rc", true);

        // isActive is set before the push, so a repeated setup does not stack a second lookup.
        isActive = true;
        mStackManager.push(LookupFragment.class, args, this);
    }

    private void showNeedsDownloadFragment()
    {
        Bundle args = new Bundle();
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        mStackManager.push(NeedsDownloadFragment.class, args, this);
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    @Override
    public void HandleNotification(ComparableObject sender, String command, ComparableObject information) {
        // Reacts only to a finished download of the entity database. It pops the top fragment and
        // pushes the lookup, replacing the needs-download screen when that is on top.
        if (information instanceof ProductRecord &&
                "ProductDownloadFinished".equals(command) &&
                ((ProductRecord)information).containingProductId
                        == FirstRunUtil.Companion.getENTITY_DATABASE_ID())
        {
            mStackManager.pop();
            showLookupFragment();
        }
    }

    /**
     * Stores the new term so later tab selections and lookups reuse it. It then replaces the top
     * fragment with a LookupFragment for that term instead of stacking a second one.
     */
    public void onEvent(LookupEvent event) {
        Log2.getInstance().printMessage(" ------------------------------- >> " + event);
        String term = event.getLookup();
        LookupDataObject.getInstance().setData(term);

        //push fragment
        long uid = UidUtil.createUID();
        Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.lookup_holder_fragment_container);
        args.putString("TOPIC", term);
        args.putInt("ToolbarID", R.layout.nux_toolbar_related_content_lookup_split);
        args.putBoolean("rc", true);

        isActive = true;
        mStackManager.pop();
        mStackManager.push(LookupFragment.class, args, this);
    }

}
