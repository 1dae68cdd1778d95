/*
 * Shows the per-track download list for one audio product and lets the user download all, cancel,
 * toggle editing, or delete the downloaded files in offload mode. onCreate reads the product id
 * and offload flag from the arguments and registers on the audio event bus, and onCreateView wires
 * the buttons and creates the adapter. Each onResume calls reload, which refreshes cover and title
 * and starts a ContentLoader task that builds the DownloadItem list on an executor thread, then
 * swaps it into the adapter and asks the download service for its status. Bus events then update
 * single rows by index in the shared items list, which stays null until the first load finishes,
 * so the handlers do nothing before then.
 */
package quabevio.melvovio.fragments.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.adapters.AudioDownloadsAdapter;
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.TaskInfo;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.BookDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.DownloadControllerFinishedEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.TaskInfoEvent;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.data.DownloadItem;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.util.StorageUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.eventbus.Subscribe;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import niv.biblereader.olivetree.R;

import unnamed.AudioBook;
import unnamed.AudioTrack;
import unnamed.AudioTimingCalculator;
import unnamed.Track;
import unnamed.BookNames;
import unnamed.LibraryDocument;
import unnamed.EntityDatabase;
import unnamed.LongBlockData;
import unnamed.TypedArray2;
import unnamed.OTString;

public class AudioDownloadFragment extends OTFragment {

    private TextView mTitle;
    private TextView mEdit;
    private BaseTextView mDownloadButton;
    private RecyclerView mRecyclerView;
    private View mClose;
    private ImageView mCoverImage;
    private View mProductInfo;
    private TextView mOffloadMessage;
    private View mOffloadAll;
    private BaseTextView mDownloadCancelButton;
    /**
     * When true the fragment shows the offload message and delete-all control and keeps the
     * download button hidden, including in the click and event handlers that would otherwise show
     * it.
     */
    private boolean isOffload;
    /**
     * Loader of the latest reload; reload cancels the previous one before replacing it.
     */
    ContentLoader loader;
    private long mProductID;
    private AudioDownloadsAdapter mAdapter;
    private boolean isEditing;
    /**
     * Rows shown by the adapter, replaced as a whole in onPostExecute; positions carried by events
     * and download callbacks index straight into it.
     */
    List<DownloadItem> items = null;

    public static AudioDownloadFragment newInstance(Bundle args) {
        AudioDownloadFragment fragment = new AudioDownloadFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ProductID argument falls back to 0; getArguments must be non-null, which
        // newInstance ensures.
        mProductID = getArguments().getLong("ProductID", 0);
        isOffload = getArguments().getBoolean("isOffload", false);
        // Registration lasts from onCreate until onDestroy, so the event handlers below check
        // items and mAdapter before touching rows.
        EventBusAudio.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(final BookDownloadStatusEvent downloadStatus) {
        // Only events for this product are applied, and only after a list is loaded; getIndex must
        // match the trackIndex the loader gave that row.
        if (downloadStatus.getProduct() == mProductID && items != null && mAdapter != null) {
            // update just the one view
            DownloadItem item = items.get(downloadStatus.getIndex());
            item.setCurrentSize(downloadStatus.getDownloaded());
            // Flags derive from two booleans: finished and not canceled gives downloaded; neither
            // gives downloading; canceled clears both and sets canceled.
            item.setDownloaded(downloadStatus.isFinished() && !downloadStatus.isCanceled());
            item.setDownloading(!downloadStatus.isFinished() && !downloadStatus.isCanceled());
            item.setCanceled(downloadStatus.isCanceled());
            mAdapter.notifyItemChanged(downloadStatus.getIndex());
        }
    }

    @Subscribe
    public void onEvent(final ProductDownloadStatusEvent productStatus) {

        productStatus.getProduct();

    }

    @Subscribe
    public void onEvent(DownloadControllerFinishedEvent event)
    {
        // In offload mode the download button stays hidden even after the download controller
        // finishes.
        if(!isOffload)
        {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(TaskInfoEvent task)
    {
        List<TaskInfo> tasks = task.getTasks();

        for(int i = 0; i < tasks.size(); i++)
        {
            TaskInfo t = tasks.get(i);
            // Rows built for non-Bible tracks carry -1 as their book number, and tasks with book
            // -1 are skipped here; matching tasks mark their row as downloading.
            if(t.getProduct() == mProductID && t.getBook() != -1 && items != null && mAdapter != null)
            {
                DownloadItem item = items.get(t.getIndex());
                item.setDownloading(true);
                item.setDownloaded(false);
                item.setCanceled(false);
                mAdapter.notifyItemChanged(t.getIndex());

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateCorrectXml picks the layout from the container type before any view lookups.
        mRootView = inflateCorrectXml(inflater, container);

        mClose = mRootView.findViewById(R.id.close);
        mCoverImage = (ImageView) mRootView.findViewById(R.id.cover_image);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        mEdit = (TextView) mRootView.findViewById(R.id.edit);
        mDownloadButton = (BaseTextView) mRootView.findViewById(R.id.download_complete_button);
        mDownloadCancelButton = (BaseTextView) mRootView.findViewById(R.id.download_cancel_button);
        mProductInfo = mRootView.findViewById(R.id.product_info);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mOffloadMessage = (TextView) mRootView.findViewById(R.id.offload_message);
        mOffloadAll = mRootView.findViewById(R.id.offload_all);

        // Hide the fragment toolbar
        OTFragmentContainerInterface container1 = getContainer();
        if (container1 instanceof OTFragmentActivity) {
            OTFragmentActivity activity = (OTFragmentActivity) container1;
            activity.hideToolbar();
            activity.hideToolbarShadow();
        }

        mClose.setOnClickListener(v -> onBackPressed());

        mEdit.setOnClickListener(v -> {
            // mAdapter is already set by setupAdapter at the end of onCreateView, before any click
            // can arrive; the label flips between edit and done and every row is redrawn.
            isEditing = !isEditing;

            int text = isEditing ? R.string.done : R.string.edit;
            mEdit.setText(text);
            mAdapter.setIsEditing(isEditing);
            mAdapter.notifyDataSetChanged();
        });

        // One-shot listener: it removes itself on the first layout pass, so on tablets the
        // product-info margins are set once from the measured width, e.g. a width of 1000 gives
        // 200 on each side.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mRootView.removeOnLayoutChangeListener(this);
                OTFragmentContainerInterface container1 = getContainer();
                if (container1 instanceof OTFragmentActivity && UIUtils.isTablet()) {

                    float newMargin = mRootView.getWidth() * 0.2f;

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mProductInfo.getLayoutParams();
                    params.leftMargin = params.rightMargin = (int) newMargin;
                }
            }
        });

        // An empty click listener makes the root clickable, so taps on blank areas are consumed by
        // it instead of reaching views underneath.
        mRootView.setOnClickListener(v -> {});

        // Rows are marked canceled at once rather than waiting for service events; the loop uses
        // the adapter count as the size of items.
        mDownloadCancelButton.setOnClickListener(v -> {
            DownloadProductUtils.cancelDownloadProduct(getContext(), mProductID);
            for(int i = 0; i < mAdapter.getItemCount(); i++)
            {
                items.get(i).setDownloading(false);
                items.get(i).setCanceled(true);
                mAdapter.notifyItemChanged(i);
            }

            if(!isOffload) {
                mDownloadButton.setVisibility(View.VISIBLE);
            }
            mDownloadCancelButton.setVisibility(View.INVISIBLE);
        });

        mDownloadButton.setOnClickListener(v -> {
            // Each index passed back by downloadAll is marked downloading and redrawn; the button
            // is hidden right away.
            DownloadProductUtils.downloadAll(getContext(), mProductID, (i)->{
                items.get(i).setDownloading(true);
                items.get(i).setCanceled(false);
                mAdapter.notifyItemChanged(i);
            });
            mDownloadButton.setVisibility(View.INVISIBLE);
            if(!isOffload) {
                mDownloadCancelButton.setVisibility(View.VISIBLE);
            }
        });

        mOffloadAll.setOnClickListener(v -> {
            DownloadProductUtils.deleteProduct(getContext(), mProductID);
            // The list is re-read one second after the delete request.
            new Handler().postDelayed(() -> {
                    reload();
            }, 1000);

        });

        // Offload mode shows only the message and delete-all control; normal mode shows cover,
        // title, edit and download.
        if(isOffload)
        {
            mOffloadAll.setVisibility(View.VISIBLE);
            mOffloadMessage.setVisibility(View.VISIBLE);
            mCoverImage.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.GONE);
        }
        else {
            mOffloadAll.setVisibility(View.GONE);
            mOffloadMessage.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        // Size defaults to 0 and is formatted into the offload message in both modes, though the
        // message is only visible in offload mode.
        long product_size = getArguments().getLong("product_size", 0L);
        populateProductSize(product_size);

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter must exist before onResume, since reload's task hands its result to
        // mAdapter.
        setupAdapter();

        return wrapper;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the list, so statuses changed while paused are picked up.
        reload();
    }

    private void setupAdapter() {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed so value.data holds the final value; the
        // same TypedValue is reused for the second attribute after the first value is read.
        getActivity().getTheme().resolveAttribute(R.attr.otBlackOrWhiteForeground, value, true);
        int highlightedTextColor = value.data;

        getActivity().getTheme().resolveAttribute(R.attr.otDownloadFadedText, value, true);
        int unhighlightedTextColor = value.data;

        mAdapter = new AudioDownloadsAdapter(highlightedTextColor, unhighlightedTextColor );
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row updates do not change the RecyclerView's own size, so it can skip relayout on item
        // changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
    }

    private void reload() {

        // With no cached document the cover and title are left as they are, but the track list is
        // still loaded.
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(mProductID);
        if (document != null) {
            //get the cover image bytes
            byte[] coverBytes = document.getCoverImage(false).GetSourceData();

            //decode the bytes to a bitmap for screen
            Bitmap coverBitmap = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);

            mCoverImage.setImageBitmap(coverBitmap);

            mTitle.setText(document.GetTitle());
        }

        // Canceling only sets the old task's flag; that task may keep running, but its result is
        // dropped in onPostExecute.
        if (loader != null)
            loader.cancel();

        loader = new ContentLoader();

        loader.download(mProductID);

    }

    private View inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
        // Starts with the alt layout; checks run in order, so a DialogActivity match is taken
        // before the general OTFragmentActivity check.
        int layout = R.layout.nux_audio_download_fragment_alt;

        OTFragmentContainerInterface container1 = getContainer();
        if (container1 instanceof OTAudioTabletActivity) {
            layout = R.layout.nux_audio_download_fragment;
        } else if (container1 instanceof DialogActivity) {
            layout = R.layout.nux_audio_download_fragment_alt;
        } else if (container1 instanceof OTFragmentActivity) {
            layout = R.layout.nux_audio_download_fragment;
        }

        return inflater.inflate(layout, container, false);
    }

    private void populateProductSize(long product_size) {

        // The size string is substituted into the explanation text through OTString formatting.
        String freeSpaceString = getResources().getString(R.string.offload_book_explanation);
        String availableSpace = StorageUtils.formatSize(product_size);
        Object[] formatObjects = new Object[]{new OTString(availableSpace)};
        OTString formatted = OTString.formatted(freeSpaceString, formatObjects);
        freeSpaceString = formatted.value;
        mOffloadMessage.setText(freeSpaceString);
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public void reset() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate.
        EventBusAudio.getDefault().unregister(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }


    /**
     * Runs one ContentLoaderTask per download call; the fragment makes a new loader on every
     * reload.
     */
    class ContentLoader {
        private Executor threadPoolExecutor;

        final private Object lock = new Object();

        ContentLoaderTask task;

        public ContentLoader() {

            // Instance() is called before get(), and its return value is not used.
            AudioDownloadExecutor.Instance();
            threadPoolExecutor = AudioDownloadExecutor.get();
        }

        public void cancel() {
            if (task != null)
                task.cancel();
        }

        public void download(long product) {

            task = new ContentLoaderTask(product);
            // Runs on the shared audio download executor instead of AsyncTask's default serial
            // executor.
            task.executeOnExecutor(threadPoolExecutor, (Void) null);
        }

        class ContentLoaderTask extends AsyncTask<Void, Void, Void> {

            long product;
            Context context;
            boolean canceled;
            List<DownloadItem> result;

            public ContentLoaderTask(long product) {
                // The application context is used both for building DownloadItems and for starting
                // the download service after the load.
                context = QuabeVioApplication.getInstance();

                this.product = product;
                canceled = false;
            }

            /**
             * Only sets a flag: the track loops check it between rows and onPostExecute skips
             * publishing, so AsyncTask's own cancel is not used.
             */
            public void cancel() {
                canceled = true;
            }

            @Override
            protected Void doInBackground(Void... voids) {
                //get the download status
                synchronized (lock) {
                    result = new ArrayList<>(100);
                    AudioBook book = AudioUtil.GetAudioBook(product);
                    EntityDatabase db = (EntityDatabase) book;
                    // Bible products get one row per book number from the timing calculator; other
                    // products get one row per track.
                    boolean isSchemaBased = book.isBible();
                    if (isSchemaBased) {

                        AudioTimingCalculator calc = new AudioTimingCalculator(db);
                        LongBlockData longBlockData = calc.getBookNumbers();
                        String productDirectory = Long.toString(product);

                        // Built from mProductID while the loop uses product; reload passes
                        // mProductID, so both are the same value.
                        ProductDownloadStatus status = new ProductDownloadStatus(mProductID);

                        // A cancel stops the loop between rows; the partial list is then discarded
                        // by onPostExecute.
                        for (int trackIndex = 0; trackIndex < longBlockData.size() && !canceled; ++trackIndex) {
                            int trackNumber = (int) longBlockData.getLong(trackIndex);
                            String name = BookNames.getBookName(trackNumber, false);

                            // The calculator holds no selected book; the book is passed to the size query.
                            float duration = (float) calc.getFileSizeForBook(trackNumber);

                            // The status pair for the book gives downloaded-so-far as second and
                            // the downloaded flag as first; the value passed as duration is the
                            // book's file size from the calculator, and row position is
                            // trackIndex.
                            DownloadItem item = new DownloadItem(context, product, trackNumber, trackIndex, name, duration, (float) (long) status.get((long) trackNumber).second, (boolean) status.get((long) trackNumber).first, false);
                            result.add(item);
                        }
                    } else {
                        String productDirectory = Long.toString(mProductID);
                        TypedArray2<AudioTrack> tracks = book.getTracks();

                        for (int trackIndex = 0; trackIndex < tracks.Length() && !canceled; ++trackIndex) {
                            Track track = (Track) tracks.GetAt(trackIndex);
                            String name = track.GetString("Title");
                            // Both duration and size are taken from the track's FileSize.
                            float duration = track.GetInt64("FileSize");
                            float size = track.GetInt64("FileSize");
                            // A track counts as downloaded when its Location checks valid inside
                            // the product directory.
                            boolean downloaded = new TrackDownloadStatusUtil(productDirectory, track.GetString("Location")).valid();

                            DownloadItem item = new DownloadItem(context, product, -1, trackIndex, name, duration, size, downloaded, false);
                            result.add(item);
                        }
                    }
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void v) {
                if (!canceled) {
                    // Runs on the main thread, replacing items as a whole, so row indices from
                    // later events refer to this list.
                    items = result;
                    mAdapter.swapList(items);
                    mAdapter.notifyDataSetChanged();

                    // After publishing, asks the download service, started as a foreground
                    // service, for its download status so rows already being downloaded can be
                    // updated through the bus events.
                    Intent intent = new Intent(context, DashAudioDownloadService.class);
                    intent.setAction(DashAudioDownloadService.ACTION_GET_SERVICE_DOWNLOAD_STATUS);
                    ContextCompat.startForegroundService(context, intent);
                }
            }

        }
    }
}
