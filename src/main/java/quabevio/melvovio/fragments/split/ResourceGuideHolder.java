/*
 * Hosts the resource-guide pane, showing related content when the entity database is downloaded
 * and a needs-download placeholder otherwise. After the first layout the holder marks itself ready
 * and posts a HolderReadyEvent. setup then checks downloads and sends each callback outcome to one
 * of the two display paths. When a bridge notification reports the entity database download
 * finished, the placeholder is swapped for related content on the UI thread, and selecting tab 0
 * reruns the download check with another callback. Bridge and event-bus registrations follow the
 * view's lifetime, while the child stack manager lives for the whole fragment.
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
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback;
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback;
import quabevio.melvovio.relatedcontent.NeedsDownloadFragment;
import quabevio.melvovio.relatedcontent.RelatedContentFragment;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UidUtil;

import com.google.common.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.ProductRecord;
import unnamed.ComparableObject;

public class ResourceGuideHolder extends Fragment implements HolderInterface, OTBridgeableObject {

    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    protected boolean isActive = false;
    protected boolean isReady = false;
    HolderStackManager mStackManager;
    View mRootView;
    private OTBridgeObject mBridge;

    public static ResourceGuideHolder newInstance() {
        ResourceGuideHolder f = new ResourceGuideHolder();
        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, R.id.resourceguide_holder_fragment_container);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and kept across view recreation, unlike the bridge.
        mStackManager = new HolderStackManager(R.id.resourceguide_holder_fragment_container, 0, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup)inflater.inflate(R.layout.nux_fragment_resourceguideholder, container, false);
        final ViewTreeObserver observer = mRootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so readiness is set and the event is posted once
                // per view.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isReady = true;
                UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(ResourceGuideHolder.this));
            }
        });
        // Registration here is undone in onDestroyView.
        mBridge = new OTBridgeObject(this);
        // A new bridge is made for each view; getCoreBridge returns null between onDestroyView and
        // the next onCreateView.
        mBridge.RegisterForNotification("ProductDownloadFinished");
        UXEventBus.getDefault().register(this);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        UXEventBus.getDefault().unregister(this);
        mBridge.UnregisterForNotification("ProductDownloadFinished");
        mBridge = null;

        super.onDestroyView();
    }

    @Override
    public void setup(final SplitFragment.HolderReadyEvent event) {

        // Three of the four outcomes replace the stack with the placeholder; only the
        // already-downloaded outcome goes on to the readiness and ownership checks.
        FirstRunUtil.Companion.checkDownloads(new EntityDbDownloadCallback() {
            @Override
            public void onAlreadyDownloaded() {
                showResourceGuideFragment(event);
            }

            @Override
            public void onDownloading() {
                showNeedsDownloadFragment();
            }

            @Override
            public void onDataConnection(List<Long> missingDatabases) {
                showNeedsDownloadFragment();
                // Shown only if FirstRunUtil reports the dialog has not been shown yet; the ids of
                // the missing databases are passed to it.
                if(!FirstRunUtil.Companion.getAlreadyShowedDataDownloadDialog()) {
                    DownloadEntityDBDialog.Companion.showDataDownloadDialog(getContext(), missingDatabases);
                }
            }

            @Override
            public void onNoConnection() {
                showNeedsDownloadFragment();
            }
        });
    }

    @Override
    public void tearDown() {
        // The null check covers a tearDown before onCreate; clearing isActive lets the next setup
        // push related content again.
        if (mStackManager != null) {
            mStackManager.popAll();
        }
        isActive = false;
    }

    @Override
    public HolderStackManager getStackManager() {
        return mStackManager;
    }

    @Override
    public boolean isActive() { return isActive; }

    @Subscribe
    public void onEvent(SplitTabSelectedEvent tabSelectedEvent) {
        // Only position 0 starts a check, and its callback holds the context through a weak
        // reference.
        if(tabSelectedEvent.getPosition() == 0) {
            FirstRunUtil.Companion.checkDownloads(new FirstRunEntityDbCallback(new WeakReference<>(getContext())));
        }
    }

    private void showResourceGuideFragment(final SplitFragment.HolderReadyEvent event) {
        if(isActive()){ return; }
        if(event != null) {
            if (event.getFragment() != this) {
                return;
            }
        }
        if(!isReady){
            // The retry goes back through setup, so the download state is checked again on each
            // 100 ms attempt.
            new Handler().postDelayed(() -> setup(event), 100);
            return;
        }

        showResourceGuideFragment();
    }

    private void showResourceGuideFragment() {
        //ONLY SHOW THIS IF DOWNLOADED
        removeNeedsDownloadFragment();
        long uid = UidUtil.createUID();
        Bundle bundle = new Bundle();
        bundle.putLong("UID", uid);
        bundle.putInt("WindowID", 2);
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.resourceguide_holder_fragment_container);
        bundle.putBoolean("rc", true);

        // Set before the push, which makes later guarded calls return; the bridge path below calls
        // the unguarded overload.
        isActive = true;
        mStackManager.push(RelatedContentFragment.class, bundle, null);
    }

    private void showNeedsDownloadFragment() {
        // Clears every entry first, so repeated calls leave exactly one placeholder.
        if(mStackManager.numberElements() > 0) {
            mStackManager.popAll();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("WindowID", 2);
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.resourceguide_holder_fragment_container);

        mStackManager.push(NeedsDownloadFragment.class, bundle, this);
    }

    private void removeNeedsDownloadFragment() {
        // Acts only when the stack holds exactly one entry and it is the placeholder; any other
        // stack is left as it is.
        if(mStackManager != null && mStackManager.numberElements() == 1) {
            Fragment fragment = mStackManager.peek(0);
            if(fragment instanceof NeedsDownloadFragment) {
                mStackManager.pop(fragment);
            }
        }
    }

    @Override
    public OTBridgeObject getCoreBridge() {
        return mBridge;
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notification, ComparableObject dataSent) {
        // Drops notifications that arrive while the fragment has no activity, since getActivity is
        // needed for the UI thread.
        if (!isAdded() || isDetached() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if(dataSent instanceof ProductRecord) {
                // Only a download-finished notice for the entity database counts; pop removes the
                // top entry, normally the placeholder, before related content is pushed.
                if("ProductDownloadFinished".equals(notification) && ((ProductRecord) dataSent).containingProductId == FirstRunUtil.Companion.getENTITY_DATABASE_ID()) {
                    mStackManager.pop();
                    showResourceGuideFragment();
                }
            }
        });
    }
}
