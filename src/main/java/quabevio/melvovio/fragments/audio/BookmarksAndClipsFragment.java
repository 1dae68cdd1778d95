/*
 * Lists the bookmarks and clips of one audio product, with a popup menu to change the sort order.
 * onCreate reads the product id, and onCreateView inflates the tablet or phone layout, sets the
 * title from the audio book, installs an empty adapter and starts a load through
 * BookmarksAndClipsCallback. Results return via onLoadedBookmarks, which swaps the adapter list
 * and hides the progress bar. Choosing a sort item stores a new sort code and restarts the same
 * loader. Fragments opened from rows go through launchFragment, which starts an activity on phones
 * or pushes onto the tablet audio container.
 */
package quabevio.melvovio.fragments.audio;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.audio.adapters.BookmarksAndClipsAdapter;
import quabevio.melvovio.audio.data.AudioBookmarkData;
import quabevio.melvovio.audio.loaders.BookmarksAndClipsCallback;
import quabevio.melvovio.audio.loaders.BookmarksReceiver;
import quabevio.melvovio.audio.receivers.FragmentLauncher;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.ArrayList;
import java.util.List;

import niv.biblereader.olivetree.R;

import unnamed.AudioBook;

public class BookmarksAndClipsFragment extends OTFragment implements BookmarksAndClipsAdapter.Callback, BookmarksReceiver, FragmentLauncher {

    private BookmarksAndClipsCallback mCallback;
    /**
     * A single fixed id, so each restartLoader replaces the previous load instead of running
     * another beside it.
     */
    private static final int LOADER_ID = 9201;
    private long mProductId;
    private BookmarksAndClipsAdapter mAdapter;
    private View mProgressBar;

    private TextView mTitle;
    private View mClose;
    private View mSortButton;
    /**
     * Defaults to 4, the same code the date menu item sets.
     */
    private int mSortOrder = 4;
    private RecyclerView mRecyclerView;

    public static BookmarksAndClipsFragment newInstance(Bundle args) {
        BookmarksAndClipsFragment fragment = new BookmarksAndClipsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ProductID falls back to -1, which is passed unchanged to the book lookup and
        // the loader.
        mProductId = getArguments().getLong("ProductID", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns mRootView instead of returning it, so it must run before the findViewById calls.
        inflateCorrectXml(inflater, container);

        mClose = mRootView.findViewById(R.id.close);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mSortButton = mRootView.findViewById(R.id.sort);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);

        mClose.setOnClickListener(v -> onBackPressed());

        AudioBook audioBook = AudioUtil.GetAudioBook(mProductId);
        String title = audioBook.getTitle();
        mTitle.setText(title);

        mRootView.setOnClickListener(v -> {});

        mSortButton.setOnClickListener(v -> showSortMenu());
        
        setupRecyclerView();

        // Created before load, which hands it to restartLoader.
        mCallback = new BookmarksAndClipsCallback(getContext(), this);

        load();

        this.wrapper = new otFragmentViewWrapper(getActivity(), this);
        this.wrapper.addView(mRootView);

        this.wrapper.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return this.wrapper;
    }

    private void inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
        if(UIUtils.isTablet()){
            mRootView = inflater.inflate(R.layout.nux_bookmarks_and_clips_fragment_tablet, container, false);
        }else{
            mRootView = inflater.inflate(R.layout.nux_bookmarks_and_clips_fragment_phone, container, false);

        }
    }

    private void setupRecyclerView() {
        mAdapter = new BookmarksAndClipsAdapter(getActivity(), this, this, mProductId);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Starts with an empty list so the adapter has data before the loader answers.
        mAdapter.swapList(new ArrayList<>());
    }

    private void load() {
        mProgressBar.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        bundle.putLong("ProductID", mProductId);
        bundle.putInt("Sort", mSortOrder);

        // Restarting drops any running load with this id and starts over with the current sort
        // code; onLoadedBookmarks hides the progress bar.
        getLoaderManager().restartLoader(LOADER_ID, bundle, mCallback);
    }

    private void showSortMenu() {

        PopupMenu popupMenu = new PopupMenu(getActivity(), mSortButton, Gravity.RIGHT);
        popupMenu.inflate(R.menu.audio_annotation_sort);

        popupMenu.setOnMenuItemClickListener(item -> {
            int position = item.getItemId();

            // Date maps to 4, location to 5 and title to 2; any other item returns false and
            // leaves the sort unchanged.
            switch (position) {
                case R.id.date:
                    mSortOrder = 4;
                    load();
                    return true;
                case R.id.location:
                    mSortOrder = 5;
                    load();
                    return true;
                case R.id.title:
                    mSortOrder = 2;
                    load();
                    return true;
            }

            return false;
        });

        popupMenu.show();
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public void dismiss() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void launchFragment(OTFragment fragment, Bundle bundle, int inAnimation, int outAnimation) {

        // On phones the fragment opens in a new audio activity's dialog container; on tablets only
        // an OTAudioTabletActivity container is used, otherwise nothing is launched. bundle must
        // be non-null.
        if (UIUtils.isPhone()) {
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
            OTAudioActivity.launch(getActivity(), fragment.getClass(), bundle, inAnimation, outAnimation);
        } else {
            OTFragmentContainerInterface container = getContainer();
            if (container instanceof OTAudioTabletActivity) {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                bundle.putInt("ENTER_ANIMATION", inAnimation);
                bundle.putInt("EXIT_ANIMATION", outAnimation);

                // The container is set on the fragment before it is pushed.
                fragment.setContainer(container);

                container.push(fragment.getClass(), bundle, fragment);
            }
        }
    }


    @Override
    public void onLoadedBookmarks(List<AudioBookmarkData> bookmarks) {
        mAdapter.swapList(bookmarks);
        mProgressBar.setVisibility(View.GONE);
    }
}
