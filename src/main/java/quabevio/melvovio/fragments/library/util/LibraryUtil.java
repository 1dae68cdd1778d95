/*
 * Static helpers for the library screen. They store grid/list and audio-filter choices in default
 * SharedPreferences, work out column counts and author labels, and bind a LibraryViewHolder's
 * checkbox, cover, download and progress views from a LibraryData. openOrDownloadProduct is the
 * open path: it posts a delayed text-engine event, checks subscription access, and then opens a
 * text document, starts a download through downloadProduct, or launches the audio playback
 * fragment. Download state passes between the binding helpers, which read flags on LibraryData,
 * and ProductDownloadManager or DownloadProductUtils, which handleCancelDownload and
 * downloadProduct drive. Shelf and document state comes from the otLibrary singleton.
 */
package quabevio.melvovio.fragments.library.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.audio.util.LastAudioProgress;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.audio.AudioDownloadFragment;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder;
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask;
import quabevio.melvovio.fragments.library.data.LibraryData;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;
import quabevio.melvovio.fragments.library.events.Scrolled;
import quabevio.melvovio.fragments.library.events.ScrolledToTop;
import quabevio.melvovio.fragments.library.tasks.GetCoverImage;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil;
import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil;
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle;
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.CoverImageCache;
import quabevio.melvovio.util.UIUtils;

import com.squareup.picasso.Picasso;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;

import java.io.File;
import java.util.List;
import java.util.Locale;

import unnamed.AudioBook;
import unnamed.Named;
import unnamed.BlockRepository;
import unnamed.TableOfContents;
import unnamed.Book;
import unnamed.LibraryDocument;
import unnamed.Subscription2;
import unnamed.DocumentAccess;
import unnamed.ProductDownloadManager;
import unnamed.ProductRecord;
import unnamed.RecentTextLocation;
import unnamed.Location;
import unnamed.IndexedIterable;
import unnamed.TypedArray2;
import unnamed.OTString;
import unnamed.ProgressRange;

public class LibraryUtil
{
	/**
	 * Sort modes as plain int codes from 0 to 5, each distinct, so they can be stored and compared
	 * as ints.
	 */
	public interface Sort
	{
		int ALL = 0;
		int RECENT = 1;
		int RECOMMENDED = 2;
		int FAVORITE = 3;
		int CATEGORIES = 4;
		int CATEGORY = 5;
	}

	public static final String SORT = "sort";
	public static final String SORT_SPLIT = "sort_library_split";
	/**
	 * Preference keys read and written only by the setters and getters in this class.
	 */
	private static final String LIBRARY_AUDIO_SORT = "LIBRARY_AUDIO_SORT";
	private static final String LIBRARY_IS_GRID = "LIBRARY_IS_GRID";

	/**
	 * Delegates to LoaderCallbacksUtil, so library IDs come from the same generator as other
	 * loader IDs.
	 */
	static public int generateID()
	{
		return LoaderCallbacksUtil.generateID();
	}

	/**
	 * The only values setAudioSort stores. getAudioSort returns LIBRARY_BOOKS_AND_AUDIO when
	 * nothing has been stored yet.
	 */
	public static final int LIBRARY_BOOKS = 1;
	public static final int LIBRARY_AUDIO = 2;
	public static final int LIBRARY_BOOKS_AND_AUDIO = 3;

	public static void setGrid(Context context, boolean isGrid)
	{
		// apply() writes to disk in the background but updates the in-memory preferences at once,
		// so a later isGrid call in the same process sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LIBRARY_IS_GRID, isGrid).apply();
	}

	public static void setAudioSort(Context context, int type)
	{
		// Any other value is dropped silently, so the previous choice stays stored.
		if (type != LIBRARY_BOOKS && type != LIBRARY_AUDIO && type != LIBRARY_BOOKS_AND_AUDIO)
			return;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(LIBRARY_AUDIO_SORT, type).apply();
	}

	public static boolean isGrid(Context context)
	{
		// With nothing stored the library starts in grid mode.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LIBRARY_IS_GRID, true);
	}

	public static int getAudioSort(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(LIBRARY_AUDIO_SORT, LIBRARY_BOOKS_AND_AUDIO);
	}

	@Deprecated
    public static void requestImageFile(LibraryDocument doc, long productId)
    {
        GetCoverImage.run(productId, false);
    }

    /**
     * Phones get one column per 108 dp of width, capped at 3. For example, 360 dp gives 3.33,
     * which truncates to 3, and 200 dp gives 1. Tablets get one column per 180 dp with no cap, so
     * 800 dp gives 4. A width under the divisor yields 0 columns.
     */
    public static int computeColumns(int width)
    {
        if (UIUtils.isPhone()){
            int potentialColumns = (int) (UIUtils.convertPixelsToDp(width)/108f);
            return Math.min(potentialColumns, 3);
        }
        else{
            return (int) (UIUtils.convertPixelsToDp(width)/180f);
        }
    }

	/**
	 * Joins the names with ", " and adds no separator after the last one. ["A", "B"] gives "A, B",
	 * one name gives just that name, and an empty list gives "".
	 */
	public static String createAuthorLabel(List<String> authors)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < authors.size(); i++)
		{
			String token = authors.get(i);
			sb.append(token);
			if (i < authors.size() - 1)
				sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * Same joining rule as the List overload, but it takes each element's getName().
	 */
	public static String createAuthorLabel(TypedArray2<Named> authors)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < authors.Length(); i++)
		{
			Named token = authors.GetAt(i);
			sb.append(token.getName());
			if (i < authors.Length() - 1)
				sb.append(", ");
		}
		return sb.toString();
	}

    public static void handleCheckbox(boolean showContextMenu, LibraryViewHolder holder, LibraryData data)
    {
        // The listener is removed before setChecked so that restoring a recycled holder's state
        // does not fire the previous row's listener and add or remove the wrong document on the
        // shelf.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (showContextMenu)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Captured here so the listener always acts on this row's document, even after the
            // holder is rebound.
            final LibraryDocument document = data.getDocument();
            // The checked state mirrors whether the library already has a product link for the
            // document.
            holder.checkBox.setChecked(otLibrary.getInstance().hasProductLink(data.getDocument()));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    otLibrary.getInstance().addDocumentToShelf(document);
                else
                    otLibrary.getInstance().removeDocumentFromShelf(document);
            });
        }
        else
            holder.checkBox.setVisibility(View.GONE);
    }

    public static void handleCoverImage(LibraryViewHolder holder, LibraryData data)
    {
        LibraryDocument doc = data.getDocument();
        long productId = doc.GetObjectId();
        // document type 2 is an audio product
        int documentType = (int)doc.getInt64AtColumnNamed("document_type");
        int placeholderId = (documentType == 2) ? R.drawable.generic_missing_audio_cover : R.drawable.generic_missing_book_cover;
        // The placeholder is set first so a recycled view never shows the previous row's cover
        // while this one is missing or still loading.
        holder.coverImage.setImageResource(placeholderId);

        File coverPhotoFile = CoverImageCache.get(productId);
        // With no cached file, a cover fetch is requested and the placeholder stays for now.
        if (coverPhotoFile == null) {
            LibraryUtil.requestImageFile(doc, productId);
            return;
        }
        String coverImagePath = coverPhotoFile.getPath();
        // The path "NO_COVER_IMAGE" marks a product with no cover, so the placeholder is kept and
        // no load is attempted.
        if (!coverImagePath.equals("NO_COVER_IMAGE"))
        {
            // Picasso loads the file asynchronously, shows the placeholder until then, and fit()
            // scales the image to the view's measured size.
            Picasso.get()
                    .load(coverPhotoFile)
                    .placeholder(placeholderId)
                    .fit()
                    .into(holder.coverImage);
        }
    }

    /**
     * The just-finished flag fires once. The first bind after completion plays the finish
     * animation, and later binds go to the normal progress display.
     */
    public static void handleDownloadProgress(Fragment fragment, LibraryViewHolder holder, LibraryData data)
    {
        if (data.getDownloadJustFinished())
        {
            data.setDownloadJustFinished(false); // so we don't do this again

            animateDownloadFinished(holder);
        }
        else
        {
            handleDownloadProgressItem(fragment, holder, data);
        }
    }

    public static void animateDownloadFinished(LibraryViewHolder holder)
    {
        holder.progressView.setVisibility(View.VISIBLE);
        // Grows the progress view from normal size to double size over 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 2f);
        animator.setDuration(500);
        animator.addUpdateListener(animation ->
        {
            Float value = (Float)animation.getAnimatedValue();
            holder.progressView.setScaleX(value);
            holder.progressView.setScaleY(value);
            holder.progressView.invalidate();
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // The listener sits on the set, not on the animator. When it ends it hides the view and
        // resets the scale to 1, so a recycled holder is not left enlarged.
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                holder.progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                holder.progressView.setVisibility(View.GONE);
                holder.progressView.setScaleX(1f);
                holder.progressView.setScaleY(1f);
            }
            @Override
            public void onAnimationCancel(Animator animation)
            {

            }
            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animatorSet.play(animator);
        animatorSet.start();
    }

    private static void handleDownloadProgressItem(Fragment fragment, LibraryViewHolder holder, LibraryData data)
    {

        // Both branches set visibility and the click listener, because holders are recycled and
        // must not keep a previous row's cancel button.
        if (data.isDownloading())
        {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(data.getDownloadProgress());
            holder.downloadCancel.setVisibility(View.VISIBLE);
            // The document is read from data when the click happens, not when the row is bound.
            holder.downloadCancel.setOnClickListener(v -> {
                LibraryDocument document = data.getDocument();
                handleCancelDownload(fragment, holder, document);
            });
        }
        else
        {
            holder.progressView.setVisibility(View.GONE);
            holder.downloadCancel.setVisibility(View.GONE);
            holder.downloadCancel.setOnClickListener(null);
        }
    }

    /**
     * Does two independent steps. First it cancels any queued record for the document in
     * ProductDownloadManager. Then, for audio documents, it also cancels through
     * DownloadProductUtils. A null document does nothing, and an audio document with a queue
     * record goes through both steps.
     */
    public static void handleCancelDownload(Fragment fragment, LibraryViewHolder holder, LibraryDocument document)
    {
        if(document!=null)
        {
            ProductDownloadManager manager = ProductDownloadManager.advanceQueue();
            ProductRecord record = manager.findDocument(document.GetObjectId());
            if(record!=null)
            {
                ProductDownloadManager.advanceQueue().cancelDocument(record);
                holder.progressView.setVisibility(View.GONE);
                holder.downloadCancel.setVisibility(View.GONE);
            }
        }

        // Audio cancellation needs the fragment's activity as the context for
        // DownloadProductUtils.
        if (document != null && (int)document.getInt64AtColumnNamed("document_type") == 2)
        {
            long productId = document.GetObjectId();
            DownloadProductUtils.cancelDownloadProduct(fragment.getActivity(), productId);
            holder.progressView.setVisibility(View.GONE);
            holder.downloadCancel.setVisibility(View.GONE);
        }
    }

    public static void handleProgressGrid(LibraryViewHolder holder, LibraryData data, final boolean isAudio)
    {
        handleProgress(holder, data, isAudio, true);
    }

    public static void handleProgressList(LibraryViewHolder holder, LibraryData data, final boolean isAudio)
    {
        handleProgress(holder, data, isAudio, false);
    }

    /**
     * Builds one progress label and writes it into audioProgressText. The grid variant uses a bare
     * percentage and the list variant uses a titled form.
     */
    private static void handleProgress(LibraryViewHolder holder, LibraryData data, final boolean isAudio, boolean usePercentFormat)
    {
        LibraryDocument document = data.getDocument();
        long productId = data.getDocument().GetObjectId();
        String progress = null;
        if (isAudio)
        {
            // When the book info is ready, the label is the stored progress book name. Otherwise
            // it is the stored listening percentage.
            if (document.isBookInfoReady())
            {
                progress = LastAudioProgress.getProgressBookName(holder.itemView.getContext(), productId);
            }
            else
            {
                float percent = LastAudioProgress.getProgressPercent(holder.itemView.getContext(), productId);
                // The grid uses "%.0f%%", so 42.6 becomes "43%". The list puts the percentage into
                // a string resource template instead.
                if (usePercentFormat)
                    progress = OTString.formatted("%.0f%%", percent).value;
                else
                    progress = OTString.formatted(holder.itemView.getResources().getString(R.string.library_listening_progress_percent), percent).value;
            }
            // These override the label built above, and "downloading" takes priority over "waiting
            // for download".
            if (data.isDownloading())
            {
                progress = holder.itemView.getResources().getString(R.string.downloading);
            }
            else if (!document.hasContent())
            {
                progress = holder.itemView.getResources().getString(R.string.waiting_for_download);
            }
        }
        else
        {
            RecentTextLocation location = RecentTextLocation.findLocation(document);
            Location loc = (location == null) ? null : location.toLocation();
            // Text progress is worked out only for accessible products. Otherwise progress stays
            // null.
            if(ProgressRange.isAccessible(document.GetObjectId())){
                otEPubWordLocation wordLoc = (loc == null) ? null : loc.findWordLocation();
                Book book = document.getBookInfo();
                BlockRepository sidePart = (book == null) ? null : book.getSidePart();
                TableOfContents sectionReader = (book == null) ? null : book.getSectionReader();
                // The word location, side part and section reader must all exist. If any is
                // missing, no percentage is shown.
                if (wordLoc != null && sidePart != null && sectionReader != null)
                {
                    long wordsTotal = sidePart.getTotalWordCount();
                    // The fraction read is the number of words before the location divided by the
                    // total. With 10000 words in total and 2500 from the location onward, (10000 -
                    // 2500) / 10000 = 0.75, shown as 75%.
                    double readPercent = (double) (wordsTotal - sidePart.countWordsFrom(wordLoc)) / wordsTotal;
                    if (usePercentFormat)
                        progress = OTString.formatted("%.0f%%", readPercent * 100).value;
                    else
                    {
                        String progressTitle = holder.itemView.getResources().getString(R.string.reading_progress);

                        // Formats in the default locale as "<title>: 75%".
                        progress = String.format(Locale.getDefault(), "%s: %.0f%%", progressTitle, readPercent * 100);
                    }
                }
            }
        }

        // Some layouts have no audioProgressText. When the view exists it is shown even if
        // progress is null, and setText(null) then displays empty text.
        if (holder.audioProgressText != null)
        {
            holder.audioProgressText.setText(progress);
            holder.audioProgressText.setVisibility(View.VISIBLE);
        }
    }

    public static void handleFooter(LibraryViewHolder holder)
    {
        // The purchased button opens StoreFragment in an OTFragmentActivity started from the main
        // activity, passing the page argument in the bundle.
        holder.viewPurchased.setOnClickListener(view -> {
            Bundle args = new Bundle();
            args.putInt("page", 3);
            OTFragmentActivity.launch(
                    ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                    StoreFragment.class,
                    args);
        });
    }

	/**
	 * These overloads pass a null resource, so a text document without content is neither opened
	 * nor downloaded.
	 */
	public static void openProduct(Context context, final int windowID, final long productId)
	{
        openOrDownloadProduct(context, windowID, null, null, productId);
	}

	public static void openProduct(final Context context, final int windowID, final OTFragment fragment, final long productId)
	{
        openOrDownloadProduct(context, windowID, fragment, null, productId);
	}

    public static void openOrDownloadProduct(final Context context, final int windowID, final OTFragment fragment, final Resource resource)
    {
        openOrDownloadProduct(context, windowID, fragment, resource, resource.getProductId());
    }

    public static void openOrDownloadProduct(Context context, final int windowID, final OTFragment fragment, final Resource resource, long productId)
    {
        // Posted 10 ms later on the main looper, so the event goes out after this method has
        // finished when called on the main thread. It is sent in every case, including the
        // expired-subscription return. It looks the document up again, and hasMainCatalog is false
        // when the document or its book info is missing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            LibraryDocument document = otLibrary.getInstance().getDocumentCached(productId);
            Book book = (document == null) ? null : document.getBookInfo();
            boolean hasMainCatalog = (book == null) ? false : book.hasMainCatalog();
            UXEventBus.getDefault().post(new WebTextEngineFragment.TextEngineDocumentSet(windowID, hasMainCatalog));
        }, 10);

        LibraryDocument document = otLibrary.getInstance().getDocumentCached(productId);

        DocumentAccess documentAccess = new DocumentAccess(document);
        // access type 2: the document's subscription has expired
        if (documentAccess.getAccessType() == 2 && documentAccess.getBestSubscription() == null)
        {
            IndexedIterable<Subscription2> subscriptions = documentAccess.getSubscriptions();
            if (subscriptions.Length() > 0)
            {
                Subscription2 subscription = subscriptions.GetAt(0L);
                if(context instanceof FragmentActivity && SubscriptionMarketingToggle.INSTANCE.isActive()){
                    FragmentActivity fragmentActivity = (FragmentActivity) context;
                    SubscriptionExpiredNotificationUtil.INSTANCE.showSubscriptionChooser(fragmentActivity, subscription, productId, "library_expired_document");
                }
                else if (context != null)
                    SubscriptionUrlUtil.INSTANCE.showSubscriptionManagementPage(context);
            }
            return;
        }

        int documentType = (int)document.getInt64AtColumnNamed("document_type");
        // Text documents open when they have content. Without content they download only if a
        // resource was given, and otherwise nothing happens.
        if (documentType != 2)
        {
            if (document.hasContent())
                OpenDocumentTask.openDocument(document, windowID, fragment);
            else if (resource != null)
                downloadProduct(context, resource);
        }
        else
        {
            long id = document.GetObjectId();
            // Switching to a different audio product stops the reading-plan controller. Reopening
            // the current product leaves it running.
            if (LastAudioProduct.getInstance().getProduct() != id)
                AudioReadingPlanController.getInstance().stop();

            Bundle bundle = new Bundle();
            bundle.putLong("ProductID", id);
            bundle.putLong("WindowID", (long)windowID);
            // Marks the document opened and posts a reload event so library lists can refresh
            // their order.
            otLibrary.getInstance().markDocumentOpened(otLibrary.getInstance().getDocumentCached(id));
            EventBusLibrary.getDefault().post(new LibraryReloadEvent());

            // Tablets host the playback fragment in the activity container. Phones use the dialog
            // container with slide-up and slide-down animations.
            if (UIUtils.isTablet())
            {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                OTAudioTabletActivity.launch(context, PlaybackFragment.class, bundle);
            }
            else
            {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
                OTAudioActivity.launch(
                        context,
                        PlaybackFragment.class,
                        bundle,
                        R.anim.slide_up_into_focus,
                        R.anim.slide_down_out_of_focus);
            }
        }
    }

    public static void addScrollListener(RecyclerView mRecyclerView, final LinearLayoutManager layoutManager)
    {
        // This replaces any scroll listener set earlier on the RecyclerView.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();

                // Zero-delta callbacks, such as those after a layout pass, post no event.
                if (dx == 0 && dy == 0)
                    return;

                // ScrolledToTop is posted only when scrolling up with the first item visible.
                // Every other movement, including scrolling down at the top, posts Scrolled.
                if (firstVisibleItemIndex == 0 && dy < 0)
                    EventBusLibrary.getDefault().post(new ScrolledToTop());
                else
                    EventBusLibrary.getDefault().post(new Scrolled());
            }
        });
    }

    /**
     * Opens AudioDownloadFragment for the product in the dialog container of a DialogActivity.
     */
    public static void launchAudioDownloadFragment(Context context, long productId)
    {
        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
        args.putLong("ProductID", productId);
        DialogActivity.launch(context, AudioDownloadFragment.class, args);
    }

    public static void downloadProduct(Context context, Resource resource)
    {
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(resource.getProductId());
        boolean hasContent;
        // For audio, hasContent means every track is downloaded: 12 of 12 gives true and 11 of 12
        // gives false. A missing audio book counts as false. For text, it means the book info is
        // ready.
        int documentType = (int)document.getInt64AtColumnNamed("document_type");
        if (documentType == 2)
        {
            AudioBook audioBook = AudioUtil.GetAudioBook(document.GetObjectId());
            hasContent = (audioBook == null) ? false : new ProductDownloadStatus(document.GetObjectId()).tracksDownloaded() == audioBook.getTracks().Length();
        }
        else
        {
            hasContent = document.isBookInfoReady();
        }

        // The branch follows resource.isAudio(), not the document type checked above.
        if (resource.isAudio())
        {
            if (hasContent)
            {
                // A fully downloaded audio product opens the download fragment instead of
                // downloading again.
                launchAudioDownloadFragment(context, resource.getProductId());
            }
            else if (document.getCoverFile() == null && !document.hasContent())
            {
                // Without a cover file or content, a download starts only if audio book metadata
                // exists, and the resource is marked downloading before it starts.
                if (AudioUtil.GetAudioBook(document.GetObjectId()) != null)
                {
                    resource.setDownloading(true);
                    DownloadProductUtils.downloadProduct(context, resource.getProductId());
                }
            }
            else
            {
                // download over cellular only when the user allowed it, otherwise wait for wifi
                String wifiPreferenceKey = context.getResources().getString(R.string.use_cell_for_audio_downloads);
                boolean useNetwork = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(wifiPreferenceKey, false);
                if(useNetwork || QuabeVioApplication.getInstance().wifiConnected()){
                    DownloadProductUtils.downloadProduct(context, resource.getProductId());
                }
            }
        }
        else
        {
            // Text products are wrapped in a one-element array and enqueued in
            // ProductDownloadManager, then marked downloading, whatever the network state.
            TypedArray2<Long> tempProductIDs = new TypedArray2<>(Long.class, new Long[]{ resource.getProductId() });
            ProductDownloadManager.advanceQueue().enqueueProducts(tempProductIDs, false, true);
            resource.setDownloading(true);
        }
    }
}
