/*
 * Lets the user pick a place in an audio book and starts playback there. The list is loaded
 * through the base chooser's loadChildren, and taps reach this fragment as event-bus events, which
 * lead to openResource and then startPlaying. startPlaying saves the chosen position to default
 * shared preferences and connects mMediaBrowser to MediaService. The connection callback reads
 * that position back, starts playback, stops the reading plan and pops the fragment. For
 * verse-based books a background task finds the verse at the product's recent track and offset and
 * posts it back as a Reference event, which fills the header.
 */
package quabevio.melvovio.fragments.audio;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.data.PlayData;
import quabevio.melvovio.audio.events.AudioStatus;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.util.AudioStatusPersistor;
import quabevio.melvovio.audio.util.AudioTextUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.nrp.events.AudioVerseChosen;
import quabevio.melvovio.fragments.versechooser.AbstractChooserFragment;
import quabevio.melvovio.fragments.versechooser.adapters.ChooserAdapter;
import quabevio.melvovio.fragments.versechooser.data.EbookLocation;
import quabevio.melvovio.fragments.versechooser.data.Reference;
import quabevio.melvovio.fragments.versechooser.util.VerseChooserCurrentLocationCache;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.otBook.location.otVerseLocation;

import java.lang.reflect.Type;
import java.util.Locale;

import unnamed.AudioBook;
import unnamed.Verse;
import unnamed.BookNames;
import unnamed.RecentAudioLocation;
import unnamed.AudioLocation;
import unnamed.HasAudioLocation;
import unnamed.IdentifiedLocation;
import unnamed.HasVerseLocation;
import unnamed.ContentsEntry;
import unnamed.Product2;

public class AudioChooserFragment extends AbstractChooserFragment {

    private static final String TAG = AudioChooserFragment.class.getSimpleName();

    /**
     * Built in onCreateView and connected only once the user picks a playable location, so
     * onConnected runs once per pick.
     */
    private MediaBrowserCompat mMediaBrowser;

    /**
     * The arguments should carry a long "ProductId"; onCreate falls back to -1 when it is absent.
     */
    public static AudioChooserFragment newInstance(Bundle args) {
        AudioChooserFragment fragment = new AudioChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration on both buses is what delivers the @Subscribe onEvent methods below;
        // onDestroy undoes it.
        EventBusLibrary.getDefault().register(this);
        EventBusAudio.getDefault().register(this);
        mProductId = getArguments().getLong("ProductId", -1);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        inflateCorrectXml(layoutInflater,viewGroup);
        initializeViews();


        // All playback happens in onConnected, which reads the position startPlaying just saved,
        // so saving must come before connect.
        mMediaBrowser = new MediaBrowserCompat(getActivity(), new ComponentName(QuabeVioApplication.getInstance(), MediaService.class), new MediaBrowserCompat.ConnectionCallback() {

            @Override
            public void onConnected() {
                // Get the token for the MediaSession
                try {
                    MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
                    MediaControllerCompat mediaController = new MediaControllerCompat(QuabeVioApplication.getInstance(), token);
                    // Attaches the controller to the main activity rather than to this fragment,
                    // so it outlives the pop below.
                    MediaControllerCompat.setMediaController(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mediaController);

                    // When no verse has been saved, nothing plays, but the event is still posted
                    // and the fragment is still popped.
                    if (hasVerseData) {
                        int[] bcv = getLastPlayedVerse();
                        if (bcv != null) {
                            DashPlayUtil.Play(getContext(), 1, mPlayData.productId, bcv[0], bcv[1], bcv[2]);
                        }
                    } else {
                        EbookLocation ebookLocation = getLastPlayedLocation();
                        DashPlayUtil.Play(getContext(), 1, mPlayData.productId, ebookLocation.trackNumber, ebookLocation.offset);
                    }

                    EventBusAudio.getDefault().post(new AudioVerseChosen());
                    AudioReadingPlanController.getInstance().stop();
                    getContainer().pop(AudioChooserFragment.this);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Error creating controller", e);
                }
            }

            @Override
            public void onConnectionFailed() {
                // The Service has refused our connection
            }

            @Override
            public void onConnectionSuspended() {

            }
        }, null);

        // The inflated root is wrapped to fill its parent, and the wrapper, not mRootView, is
        // returned as the fragment's view.
        wrapper = new otFragmentViewWrapper(getActivity(),this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return wrapper;
    }

    @Override
    public void onDestroy() {
        EventBusLibrary.getDefault().unregister(this);
        EventBusAudio.getDefault().unregister(this);
        // The browser is disconnected whether it is connected or still connecting.
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Picks the tablet or phone layout by device class; both fill mRootView without attaching it
     * to viewGroup.
     */
    private void inflateCorrectXml(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if(UIUtils.isTablet())
        {
            mRootView=layoutInflater.inflate(R.layout.nux_audio_chooser_fragment_tablet,viewGroup,false);
        }
        else
        {
            mRootView=layoutInflater.inflate(R.layout.nux_audio_chooser_fragment_phone,viewGroup,false);
        }
    }

    @Override
    public void loadInitial() {
        // Returns with an empty list when the product is not an audio book.
        AudioBook book = AudioUtil.GetAudioBook(mProductId);

        if (book == null) {
            return;
        }

        Product2 database = (Product2) book;
        // All three flags come from isBible, so Bibles list verses and other books list tracks
        // from their table of contents.
        isBible = book.isBible();
        hasVerseData = book.isBible();
        hasTocFromVerseData = book.isBible();
        if (!hasVerseData) {
            mLableHeader.setText(getResources().getString(R.string.choose_track));
        }

        // Runs when the children are ready, so the header visibility is set only after the list
        // has its items.
        Callback populate = items -> {
            load(items);
            populateHeader();
        };

        if (hasVerseData) {
            loadChildren(populate, database.getCalculator());
        } else {
            loadChildren(populate, book.getRootToc());
        }
    }

    /**
     * For verse-based books the header labels fill in later, when FetchReferenceTask posts its
     * Reference.
     */
    private void populateHeader() {
        int headerVisibility =  shouldShowHeader() ? View.VISIBLE : View.GONE;
        mHeader.setVisibility(headerVisibility);

        if (hasVerseData) {
            FetchReferenceTask.runTask(mProductId);
        }
    }

    private void startPlaying(ContentsEntry node) {
        IdentifiedLocation location = node.GetLocation();

        // Records the product only when none is recorded yet, where 0 means no product.
        if (LastAudioProduct.getInstance().getProduct() == 0 && location != null) {
            LastAudioProduct.getInstance().setProduct(location.getProductId());
        }

        if (location instanceof HasVerseLocation) {// verse based audio book

            otVerseLocation verseLocation = ((HasVerseLocation)location).getVerseLocation();
            saveLastPlayedVerse(verseLocation.getBook(), verseLocation.getChapter(), verseLocation.getVerseNumber());

            // Builds a display name such as "BookName 3:16" with US locale, so digits stay ASCII.
            String name = String.format(Locale.US, "%s %d:%d", BookNames.getBookName(verseLocation.getBook(), false), verseLocation.getChapter(), verseLocation.getVerseNumber());
            mPlayData = new PlayData(mProductId, name);
        } else if (location instanceof HasAudioLocation) {

            HasAudioLocation audioLocation = (HasAudioLocation) location;
            saveLastPlayedLocation(audioLocation.getAudioLocation());

            EbookLocation ebookLocation = getLastPlayedLocation();
            mPlayData = new PlayData(mProductId, node.GetTitle());
            if (DashPlayUtil.shouldPlay(getContext(), mPlayData.productId, ebookLocation)) {
                // MediaBrowserCompat.connect throws if a connection is already open or in
                // progress, so the browser is disconnected first, and each pick gets a fresh
                // onConnected.
                mMediaBrowser.disconnect();
                mMediaBrowser.connect();
            } else {
                // When shouldPlay declines, the chooser closes without connecting.
                getContainer().pop(this);
            }
            // The return keeps the track-based path out of the verse code below.
            return;
        } else {
            // Locations of any other kind, or null, are ignored and the fragment stays open.
            return;
        }

        int[] bcv = getLastPlayedVerse();
        if (DashPlayUtil.shouldPlay(getContext(), mPlayData.productId, bcv)) {
            mMediaBrowser.disconnect();
            mMediaBrowser.connect();
        } else {
            getContainer().pop(this);
        }
    }

    private void saveLastPlayedVerse(int book, int chapter, int verse) {
        // Stored as a JSON array, for example book 1, chapter 2, verse 3 becomes "[1,2,3]". apply
        // updates the in-memory preferences at once, so the read in onConnected sees it.
        int[] bcv = {book, chapter, verse};
        String data = new Gson().toJson(bcv);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("AUDIO_LAST_PLAYED_BCV", data).apply();
    }

    /**
     * Returns the saved book, chapter and verse triple, or null when nothing usable is saved.
     */
    private int[] getLastPlayedVerse() {
        Context c = getContext();

        // A missing context or a detached fragment yields 1:1:1 instead of reading preferences.
        if (c == null || isDetached()){
            return new int[] { 1, 1, 1 };
        }

        String data = PreferenceManager.getDefaultSharedPreferences(c).getString("AUDIO_LAST_PLAYED_BCV", null);
        if (data == null) {
            return null;
        }
        Type type = new TypeToken<int[]>(){}.getType();
        int[] t = new Gson().fromJson(data, type);
        if (t == null) {
            return null;
        }
        // An empty JSON array "[]" counts as no saved verse.
        return t.length == 0 ? null : t;
    }

    private void saveLastPlayedLocation(AudioLocation audioLocation) {
        long track = audioLocation.getTrack();
        long playbackTime = audioLocation.getTimeOffset();
        // Only the track and time offset survive; the rest of the AudioLocation is dropped.
        EbookLocation ebookLocation = new EbookLocation(track, playbackTime);
        String data = new Gson().toJson(ebookLocation);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("AUDIO_LAST_PLAYED_LOCATION", data).apply();
    }

    private EbookLocation getLastPlayedLocation() {
        // Returns null when no track location has been saved.
        String data = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("AUDIO_LAST_PLAYED_LOCATION", null);
        if (data == null) {
            return null;
        }
        Type type = new TypeToken<EbookLocation>(){}.getType();
        return new Gson().fromJson(data, type);
    }

    /**
     * A tapped item adds its node to the chooser through the base class instead of starting
     * playback.
     */
    @Subscribe
    public void onEvent(ChooserAdapter.AudioItemClicked event) {
        addNode(event.node);
    }

    /**
     * A go-to tap starts playback of the node through openResource.
     */
    @Subscribe
    public void onEvent(ChooserAdapter.GotoEvent event) {
        openResource(event.node);
    }

    @Subscribe
    public void onEvent(Reference r) {
        // The event can arrive from FetchReferenceTask's worker thread, so all view work is moved
        // to the UI thread.
        getActivity().runOnUiThread(() -> {
            mHeaderBook.setText(BookNames.getBookName(r.book, false));
            // A zero or negative chapter or verse is shown as "1".
            String chapter = r.chapter > 0 ? String.valueOf(r.chapter) : "1";
            mLabelChapter.setText(chapter);
            String verse = r.verse > 0 ? String.valueOf(r.verse) : "1";
            mLabelVerse.setText(verse);

            // When a saved audio status carries verse data, its packed reference replaces the
            // labels just set. mBook, mChapter and mVerse still come from r.
            AudioStatus status = AudioStatusPersistor.getInstance().get(mProductId);
            if (status != null) {
                AudioTextUtil.AudioVerseData avd = status.getAudioVerseData();
                if (avd != null) {
                    otVerseLocation location = new otVerseLocation();
                    location.unpack(avd.reference);
                    mHeaderBook.setText(BookNames.getBookName(location.getBook(), false));
                    mLabelChapter.setText(String.valueOf(location.getChapter()));
                    mLabelVerse.setText(String.valueOf(location.getVerseNumber()));
                }
            }

            mBook = r.book > 0 ? r.book : 1;
            mChapter = r.chapter > 0 ? r.chapter : 1;
            mVerse = r.verse > 0 ? r.verse : 1;

            // Caches the corrected position, then re-attaches the adapter so the list is rebuilt
            // against it.
            VerseChooserCurrentLocationCache.getInstance().setLocation(mBook, mChapter, mVerse, mTextEngineId);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void openResource(ContentsEntry node) {
        startPlaying(node);
    }

    /**
     * Nothing is kept between uses that needs resetting.
     */
    @Override
    public void reset() {

    }

    /**
     * Returning null means no replacement toolbar is supplied.
     */
    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    /**
     * Does the database lookup off the UI thread; its only output is the Reference it posts on
     * EventBusAudio.
     */
    static class FetchReferenceTask extends AsyncTask<Long, Void, Void> {

        private FetchReferenceTask() {}

        public static void runTask(long productId) {
            // Uses the shared thread pool, so it is not queued behind other AsyncTasks on the
            // serial executor.
            new FetchReferenceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, productId);
        }

        @Override
        protected Void doInBackground(Long... params) {
            // Expects exactly one argument, the product id.
            long productId = params[0];
            AudioBook book = AudioUtil.GetAudioBook(productId);
            RecentAudioLocation status = RecentAudioLocation.findByLocation(productId);

            // With no recent location or no book, nothing is posted and the header keeps its
            // current labels.
            if (status == null || book == null) {
                return null;
            }

            long track = status.getInt64AtColumnNamed("track");
            long offset = status.getInt64AtColumnNamed("time_offset");

            // Selects Reference rows on the recent track whose span covers the offset. For
            // example, track 4 and offset 9000 match a row with Start 8000 and Duration 1500,
            // since 8000 ≤ 9000 ≤ 9500.
            String where = String.format(Locale.US, "Track_Id = %d AND %s <= %d AND %s + %s >= %d",
                    track,
                    "Start", offset,
                    "Start", "Duration", offset
            );
            // Ordering by Start means the loop below ends on the covering row that starts last.
            String orderBy = "Start";

            String table = String.format("%s", "Reference");

            Product2 ref = (Product2)book;
            ref.Query(table, Verse.tableName(), where,null,orderBy,(context,locator) ->{
                // The defaults of 1 are what get posted when no row matches.
                int verse = 1, chapter = 1, book1 = 1;

                // references are packed as book * 1000000 + chapter * 1000 + verse
                while (locator != null && locator.step()) {
                    // Column 0 holds the packed reference. For example, 1002003 splits into verse
                    // 3, then chapter 2, then book 1.
                    long reference = locator.getInt64(0);
                    verse = (int)(reference % 1000);
                    // Each part that comes out as 0 is replaced by 1, so the posted reference
                    // always has positive values.
                    verse = verse > 0 ? verse : 1;
                    reference = reference / 1000;
                    chapter = (int)(reference % 1000);
                    chapter = chapter > 0 ? chapter : 1;
                    reference = reference / 1000;
                    book1 = (int)(reference % 1000);
                    book1 = book1 > 0 ? book1 : 1;
                }

                // The Reference is posted even when the query returned no rows, carrying 1:1:1.
                Reference r = new Reference(book1, chapter, verse);
                EventBusAudio.getDefault().post(r);
            });


            return null;
        }
    }
}
