/*
 * Shows device storage and the storage used by library items, each as a bar plus a list. onResume
 * refreshes the device free-of-total label and restarts a loader whose StorageManagerCallback
 * reports back through onLoadedCachedData or onLoadFinished. Both land in applyDataToViews, which
 * gives each item list to both a bar and an adapter and hides the progress bar. mCallback is
 * created in onCreateView, so it exists before the first reload in onResume.
 */
package quabevio.melvovio.fragments.audio;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.olivetree.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.adapters.StorageManagerAdapter;
import quabevio.melvovio.audio.data.StorageManagerData;
import quabevio.melvovio.audio.loaders.StorageManagerCallback;
import quabevio.melvovio.audio.views.StorageBar;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.StorageUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.io.File;

import unnamed.OTString;

public class StorageManagerFragment extends OTFragment implements StorageManagerCallback.Callback {
    /**
     * Identifies this fragment's loader in the LoaderManager; restartLoader uses it to replace any
     * earlier load.
     */
    private static final int LOADER_ID = 1013;

    private ScrollView mScrollView;

    private StorageBar mDeviceBar;
    private RecyclerView mDeviceRecyclerView;
    private StorageManagerAdapter mDeviceAdapter;
    private BaseTextView mDeviceTextView;

    private StorageBar mLibraryBar;
    private RecyclerView mLibraryRecyclerView;
    private StorageManagerAdapter mLibraryAdapter;
    private BaseTextView mLibraryTextView;

    private View mShowList;
    private View mProgressBar;
    private View mAutoDeleteLayout;

    private StorageManagerCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_storage_manager, container, false);

        mScrollView = (ScrollView) mRootView.findViewById(niv.biblereader.olivetree.R.id.scroll_view);

        mDeviceBar = (StorageBar) mRootView.findViewById(R.id.device_storage_bar);
        mDeviceRecyclerView = (RecyclerView) mRootView.findViewById(R.id.device_recycler_view);
        mDeviceTextView = (BaseTextView) mRootView.findViewById(R.id.device_text_view);

        mLibraryBar = (StorageBar) mRootView.findViewById(R.id.library_storage_bar);
        mLibraryRecyclerView = (RecyclerView) mRootView.findViewById(R.id.library_recycler_view);
        mLibraryTextView = (BaseTextView) mRootView.findViewById(R.id.library_storage_text);

        mShowList = mRootView.findViewById(R.id.show_list);

        mProgressBar = mRootView.findViewById(niv.biblereader.olivetree.R.id.progress_bar);
        mAutoDeleteLayout = mRootView.findViewById(R.id.auto_delete_info);

        // An empty listener makes the root consume taps so they do not fall through to views under
        // this fragment.
        mRootView.setOnClickListener(v -> {
           // No Op
        });
        adjustWidth();

        setupRecyclerViews();

        mShowList.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
            // Tells the launched activity which container should hold StorageListFragment.
            OTFragmentActivity.launch(getActivity(), StorageListFragment.class, bundle);
        });

        setupToolbar();

        mCallback = new StorageManagerCallback(getContext(), this);

        // The wrapper, not mRootView, is returned as the fragment's view and fills its parent.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return wrapper;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so the free space is current after returning to the screen.
        updateDeviceStorageLabel();

        reload();
    }

    /**
     * On tablets the scroll view is fixed at 550dp wide; the cast requires the scroll view's
     * parent to be a FrameLayout.
     */
    private void adjustWidth() {
        if (UIUtils.isTablet()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
            params.width = (int) UIUtils.convertDpToPixels(550);
            mScrollView.setLayoutParams(params);
        }
    }

    /**
     * Total size of external storage in MiB: block size times block count, divided twice by 1024.
     * Example: 4096-byte blocks × 15,000,000 blocks = 61,440,000,000 bytes, which integer division
     * turns into 58,593 MiB.
     */
    private long getAvailableStorage() {
        File externalStorage = Environment.getExternalStorageDirectory();

        StatFs stats = new StatFs(externalStorage.getPath());
        return (stats.getBlockSizeLong() * stats.getBlockCountLong()) / 1024 / 1024;
    }

    private void setupRecyclerViews() {
        // The two adapters differ only in the boolean passed; each is paired with its own bar in
        // applyDataToViews.
        mDeviceAdapter = new StorageManagerAdapter(false);
        mDeviceRecyclerView.setAdapter(mDeviceAdapter);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mLibraryAdapter = new StorageManagerAdapter(true);
        mLibraryRecyclerView.setAdapter(mLibraryAdapter);
        mLibraryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupToolbar() {
        // Keeps a toolbar layout already set on the fragment; 0 means none, so the generic layout
        // is used.
        mToolbarID = (mToolbarID != 0) ? mToolbarID : R.layout.nux_toolbar_generic_no_options;

        // Inflated with no parent; the result is stored in the inherited mToolbarView.
        mToolbarView = LayoutInflater.from(getContext()).inflate(mToolbarID, null);

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackPressed());

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);

        title.setText(getString(R.string.storage));
        // Inside a standalone activity the title gets 16sp regular SourceSansPro.
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setFamilyAndStyle("SourceSansPro", "regular");
        }
    }

    private void updateDeviceStorageLabel() {
        // Free bytes on external storage and the device total, filled into the localized
        // remaining-of-total format in that order.
        String freeSpace = StorageUtils.formatSize(new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
        String totalSpace = StorageUtils.getTotalStorageString(getContext());

        OTString deviceLabel = OTString.formatted(getString(R.string.file_space_remaining_size_of_size), freeSpace, totalSpace);

        mDeviceTextView.setText(deviceLabel.value);
    }

    private void reload() {
        // Passes an empty bundle; results for this loader id come back through mCallback.
        getLoaderManager().restartLoader(LOADER_ID, new Bundle(), mCallback);
    }

    /**
     * Each list goes to both its bar and its adapter so the two stay in step; data.total labels
     * the library size.
     */
    private void applyDataToViews(StorageManagerData data) {
        mDeviceBar.setItems(data.deviceItems);
        mDeviceAdapter.swapList(data.deviceItems);

        mLibraryBar.setItems(data.libraryItems);
        mLibraryAdapter.swapList(data.libraryItems);
        mLibraryTextView.setText(StorageUtils.formatSize(data.total));

        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void reset() {
        // No-Op
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onLoadFinished(StorageManagerData data) {
        applyDataToViews(data);
    }

    @Override
    public void onLoadedCachedData(StorageManagerData data) {
        // Posted to the UI thread because views must be updated there, whereas onLoadFinished
        // applies the data directly.
        getActivity().runOnUiThread(() -> applyDataToViews(data));
    }
}
