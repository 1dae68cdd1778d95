/*
 * Runs a screen for trimming an audio annotation to a clip: it loads the annotation and book, lays
 * out a time bar, a scale view and a selection control so the track is centred on the clip start,
 * and writes the chosen start and end back to the annotation. Pixel positions from the selection
 * control become milliseconds through getMillisFromPosition, where the control's width spans
 * 240000 ms and the time bar's left margin shifts the origin. initClipViews must run after the
 * first layout, because every conversion divides by view widths that are zero before then.
 * Playback goes through MediaManager instance 2, and a polling runnable stops it when it leaves
 * the selected range.
 */
package quabevio.melvovio.fragments.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.audio.ScaleView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.data.AudioClipData;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.service.ClipPlayerInstance;
import quabevio.melvovio.audio.service.MediaManager;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.views.audioclip.ClipSelectionControl;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.util.BlurUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.common.eventbus.Subscribe;

import unnamed.AppData;
import unnamed.AudioBook;
import unnamed.AudioClip;
import unnamed.AudioAnnotation;
import unnamed.AudioLocation;
import unnamed.AudioLocationRecord;
import unnamed.AudioTrack;
import unnamed.Log2;
import unnamed.OTString;
import unnamed.RecentAudioLocation;
import unnamed.TypedArray2;

/**
 * The audio clip creation screen. This fragment lets the user trim an audio selection to the length desired.
 */
public class AudioClipFragment extends OTFragment {

  /**
   * Doubled wherever it is used, so the selection control's full width always stands for 240000 ms
   * of audio.
   */
  private static final int MAX_MILLIS = 120000; // 2 minutes

  private ImageView mBlurredView;
  private TextView mBookTitle;
  private TextView mTrackTitle;
  private TextView mBookNarrator;
  private TextView mCancel;
  private TextView mDone;
  private EditText mEditTitle;
  private EditText mEditComment;
  private ImageView mCoverImage;
  private View mPlay;
  private View mPause;
  private View mFakePlay;
  private PlayerControlView mPlayerView;
  private DefaultTimeBar mTimeBar;
  private ScaleView mScaleView;
  private ClipSelectionControl mClipSelectionControl;

  /**
   * Loaded in onCreate from the "AnnotationID" argument; every later step reads its first clip, if
   * it has one.
   */
  private AudioAnnotation mAnnotation;
  private long mProductId;
  private long mTrackNumber;
  /**
   * Created only by the first press of the fake play button, so the real play and pause listeners
   * rely on that press having happened.
   */
  private Handler mHandler;

  /**
   * Re-posts itself every 100 ms while the player position stays in [start, end) of the current
   * selection. Once the position reaches the end, or falls before the start, it pauses instance 2,
   * clears the playing state and stops polling. If no player exists yet, it returns without
   * rescheduling, so polling ends until something posts it again.
   */
  private Runnable mPollRunnable = new Runnable() {
    @Override
    public void run() {
      ClipPlayerInstance instance = ClipPlayerInstance.getInstance();
      ExoPlayer player = instance.getPlayer();

      if (player == null){
        return;
      }

      long position = player.getCurrentPosition();
      int startBoundary = mClipSelectionControl.getLeftInsidePosition();
      long startTime = getMillisFromPosition(startBoundary);
      int endBoundary = mClipSelectionControl.getRightInsidePosition();
      long endTime = getMillisFromPosition(endBoundary);

      if (position >= startTime && position < endTime){
        mHandler.postDelayed(this, 100);
      } else {
        MediaManager.getInstance(2).onPause();
        mClipSelectionControl.setIsPlaying(false);
        mHandler.removeCallbacks(this);
      }
    }
  };

  /**
   * Bundles passed here should carry "ProductID" and "AnnotationID"; onCreate reads both and falls
   * back to -1 when they are absent.
   */
  public static AudioClipFragment newInstance(Bundle bundle) {
    AudioClipFragment fragment = new AudioClipFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void reset() {

  }

  @Override public RelativeLayout getOverrideToolBar() {
    return null;
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built with the activity as owner, so the view model outlives this fragment and is cleared
    // with the activity.
    viewModel = new ViewModelProvider(getActivity()).get(AudioClipFragmentViewModel.class);
    mProductId = getArguments().getLong("ProductID", -1);
    long annotationId = getArguments().getLong("AnnotationID", -1);

    mAnnotation = AppData.getInstance().getAudioAnnotation(annotationId);
    // The track number comes from the annotation once, and the playback, layout and existing-clip
    // save code all reuse it.
    mTrackNumber = AudioUtil.getTrackNumber(mAnnotation);
    // Registration here pairs with unregistration in onDestroy; the bus delivers PositionUpdated
    // to onEvent.
    EventBusAudio.getDefault().register(this);
  }

  /**
   * Only logs when it is created and cleared; it holds no state for the fragment.
   */
  public static class AudioClipFragmentViewModel extends ViewModel {

    public AudioClipFragmentViewModel() {
      Log2.getInstance().printMessage(" ----------------------------------------------------------- >> ");
    }

    @Override public void onCleared() {
      super.onCleared();
      Log2.getInstance().printMessage(" ----------------------------------------------------------- >> ");
    }
  }

  private AudioClipFragmentViewModel viewModel;

  @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    inflateCorrectXml(inflater, container);
    mPlayerView = (PlayerControlView) mRootView.findViewById(R.id.player);
    mCancel = (TextView) mRootView.findViewById(R.id.cancel);
    mTrackTitle = (TextView) mRootView.findViewById(R.id.track_title);
    mDone = (TextView) mRootView.findViewById(R.id.done);
    mEditTitle = (EditText) mRootView.findViewById(R.id.edit_title);
    mEditComment = (EditText) mRootView.findViewById(R.id.audio_comments);
    mBlurredView = (ImageView) mRootView.findViewById(niv.quabevio.melvovio.R.id.background_image);
    mFakePlay = mRootView.findViewById(R.id.fake_play);
    mClipSelectionControl = (ClipSelectionControl) mRootView.findViewById(R.id.clip_selection_control);
    mScaleView = (ScaleView) mRootView.findViewById(R.id.audio_clip_view);
    mTimeBar = (DefaultTimeBar) mRootView.findViewById(R.id.exo_progress);
    mCoverImage = (ImageView) mRootView.findViewById(R.id.cover_image);
    mBookTitle = (TextView) mRootView.findViewById(R.id.book_title);
    mBookNarrator = (TextView) mRootView.findViewById(R.id.book_narrator);
    mPlay = mRootView.findViewById(R.id.exo_play);
    mPause = mRootView.findViewById(R.id.exo_pause);

    // The selection control receives UX events until onDestroy unregisters it.
    UXEventBus.getDefault().register(mClipSelectionControl);

    mCancel.setOnClickListener(v -> onBackPressed());
    // Saves before popping, so the annotation is written while the views still hold the edited
    // values.
    mDone.setOnClickListener(v -> {
      saveAnnotation();
      onBackPressed();
    });

    setupToolbar(inflater);

    // capture the click event to prevent leaking
    mRootView.setOnClickListener(v -> {});

    mEditTitle.setText(mAnnotation.getTitle());
    mEditComment.setText(mAnnotation.getContent());

    // The first play press starts instance 2 at the selection's left edge, attaches the player
    // view and hides itself. Later presses go to mPlay, which seeks in the player that already
    // exists.
    mFakePlay.setOnClickListener(b -> {
      long position = getMillisFromPosition(mClipSelectionControl.getLeftInsidePosition());
      AudioLocationRecord lr = new AudioLocationRecord(mProductId, mTrackNumber, position);
      lr.timeOffset = position;
      DashPlayUtil.Play(getContext(), 2, mProductId, lr);
      MediaManager.getInstance(2).setPlayerView(mPlayerView);
      mFakePlay.setVisibility(View.GONE);

      mHandler = new Handler();
      mHandler.post(mPollRunnable);
      mClipSelectionControl.setIsPlaying(true);
    });

    // Seeks back to the left edge on every press, so playback always restarts from the clip start
    // rather than resuming where it paused.
    mPlay.setOnClickListener(b -> {
      long position = getMillisFromPosition(mClipSelectionControl.getLeftInsidePosition());
      MediaManager.getInstance(2).onSeekTo(position);
      MediaManager.getInstance(2).onPlay();
      mHandler.post(mPollRunnable);
      mClipSelectionControl.setIsPlaying(true);
      mPause.setVisibility(View.VISIBLE);
    });

    mPause.setOnClickListener(b -> {
      MediaManager.getInstance(2).onPause();
      mHandler.removeCallbacks(mPollRunnable);
      mClipSelectionControl.setIsPlaying(false);
    });

    AudioBook book = AudioUtil.GetAudioBook(mProductId);
    // Without a book the cover, blur and labels stay empty; initClipViews still dereferences the
    // book, though.
    if (book != null){
      byte[] coverData = book.getCoverImage(true).getImage().GetSourceData();
      Bitmap coverImage = BitmapFactory.decodeByteArray(coverData, 0, coverData.length);
      mCoverImage.setImageBitmap(coverImage);

      // The same cover bytes are decoded a second time, so the blurred copy works on its own
      // bitmap, separate from the one shown as the cover.
      byte[] data = book.getCoverImage(true).getImage().GetSourceData();
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      Bitmap blurredBitmap = BlurUtils.getBlurredBitmap(getContext(), bitmap, 24f);
      mBlurredView.setImageBitmap(blurredBitmap);

      mBookTitle.setText(book.getTitle());
      mBookNarrator.setText(LibraryUtil.createAuthorLabel(book.getAuthors()));
    }

    // Widths are zero before the first layout, and the margin and position maths would collapse to
    // 0. The listener removes itself before calling initClipViews so the setup runs only once.
    mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        initClipViews();
      }
    });

    // The fragment returns this wrapper rather than mRootView, so the container sees the wrapper
    // as the fragment's view.
    wrapper = new otFragmentViewWrapper(getActivity(), this);
    wrapper.addView(mRootView);
    wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    mClipSelectionControl.configure(new AudioClipData(1234, 1000f, 100f, 130f));
    return wrapper;

  }

  /**
   * Chooses the tablet or phone layout; both must contain every id looked up in onCreateView.
   */
  private void inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
    if (UIUtils.isTablet()){
      mRootView = inflater.inflate(R.layout.nux_audio_clip_fragment_tablet, container, false);
    } else {
      mRootView = inflater.inflate(R.layout.nux_audio_clip_fragment_phone, container, false);
    }

  }

  private void setupToolbar(LayoutInflater inflater) {
    // Keeps a toolbar layout set earlier when mToolbarID is nonzero, and otherwise uses the
    // default right-message toolbar.
    mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_right_message;
    mToolbarView = inflater.inflate(mToolbarID, null);
    mToolbarBack = mToolbarView.findViewById(R.id.back);
    mToolbarBack.setOnClickListener(v -> onBackPressed());
    BaseTextView titleLabel = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
    titleLabel.setText( "audio clip" );
    if (inActivity()) {
      titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      titleLabel.setFamilyAndStyle("SourceSansPro", "regular");
    }

    BaseTextView rightMessage = (BaseTextView) mToolbarView.findViewById(R.id.right_message);
    rightMessage.setText("done");

  }

  /**
   * Converts both inside edges of the selection to milliseconds and stores them as location hashes
   * on the first clip. A new clip is created when the annotation has none.
   */
  private void saveAnnotation() {
    int startPosition = mClipSelectionControl.getLeftInsidePosition();
    int endPosition = mClipSelectionControl.getRightInsidePosition();
    long startMillis = getMillisFromPosition(startPosition);
    long endMillis = getMillisFromPosition(endPosition);

    AudioClip clip;

    TypedArray2<AudioClip> clips = mAnnotation.getClips();
    if (clips != null && clips.Length() > 0){
      clip = mAnnotation.getClips().GetAt(0);
      // An existing clip is rewritten with mTrackNumber, the track taken from the annotation in
      // onCreate.
      AudioLocation startLoc = new AudioLocationRecord(mProductId, mTrackNumber, startMillis);
      AudioLocation stopLoc = new AudioLocationRecord(mProductId, mTrackNumber, endMillis);
      clip.putInt64AtColumnNamed("start_time", startLoc.getHash());
      clip.putInt64AtColumnNamed("end_time", stopLoc.getHash());
    } else {
      RecentAudioLocation recentAudioLocation = RecentAudioLocation.findByLocation(mProductId);
      // A new clip takes its track from the product's recent location, or track 1 when there is
      // none, which can differ from mTrackNumber.
      long trackNumber = recentAudioLocation != null ? recentAudioLocation.getInt64AtColumnNamed("track") : 1;
      AudioLocation startLoc = new AudioLocationRecord(mProductId, trackNumber, startMillis);
      AudioLocation stopLoc = new AudioLocationRecord(mProductId, trackNumber, endMillis);
      clip = mAnnotation.createClip(startLoc, stopLoc);
    }

    // The clip is saved before the annotation columns change, so it persists even if the title and
    // content are untouched.
    clip.Save();

    // only touch the title and content columns when their text changed
    String title = mEditTitle.getText().toString();
    OTString oldTitle = mAnnotation.getStringAtColumnNamed("title");
    // Writes when exactly one side is null or the strings differ by OTString.isEqual; each write
    // also bumps the modified date.
    if ((oldTitle != null || title != null) && (oldTitle == null || !oldTitle.isEqual(title, true))) {
      mAnnotation.updateModifiedDate();
      mAnnotation.putStringAtColumnNamed("title", new OTString(title));
    }

    String content = mEditComment.getText().toString();
    OTString oldContent = mAnnotation.getStringAtColumnNamed("content");
    if ((oldContent != null || content != null) && (oldContent == null || !oldContent.isEqual(content, true))) {
      mAnnotation.updateModifiedDate();
      mAnnotation.putStringAtColumnNamed("content", new OTString(content));
    }

    // Set unconditionally, so every save stamps the current time even when only the clip bounds
    // changed.
    mAnnotation.putInt64AtColumnNamed("modified_date", System.currentTimeMillis());

    mAnnotation.Save();
  }

  /**
   * Returns the product's recently saved track and time offset, or track 1 at offset 0 when
   * nothing is recorded; it never returns null.
   */
  private AudioLocation getLastLocation() {
    AudioLocation location = null;
    RecentAudioLocation recentAudioLocation = RecentAudioLocation.findByLocation(mProductId);
    if (recentAudioLocation != null){
      long savedTrack = recentAudioLocation.getInt64AtColumnNamed("track");
      long savedOffset = recentAudioLocation.getInt64AtColumnNamed("time_offset");
      location = new AudioLocationRecord(mProductId, savedTrack, savedOffset);
    } else {
      location = new AudioLocationRecord(mProductId, 1,0);
    }
    return location;
  }

  /**
   * Lays the views out around the clip. The margins shift the time bar and scale so the start time
   * sits 3/8 across the width, and the bounds keep the handles inside the track. The default
   * handle positions then mark the start and end.
   */
  private void initClipViews() {
    int[] initialBounds = getParentPosition();

    // Null when the annotation has no clips, and getLocationTitle receives that null.
    final AudioClip clip = (mAnnotation.getClips() != null && mAnnotation.getClips().Length() > 0) ? mAnnotation.getClips().GetAt(0) : null;
    mTrackTitle.setText(AudioUtil.getLocationTitle(mAnnotation, clip));

    AudioBook book = AudioUtil.GetAudioBook(mProductId);
    AudioTrack file = book.getTrack(mTrackNumber);
    boolean isVersified = book.isBible();

    mScaleView.setVersified(isVersified);

    // The start is not clamped to the track length; only the end is, inside getEndMillis.
    long startMillis = getStartMillis();
    long endMillis = getEndMillis(file);

    AudioLocationRecord startLoc = new AudioLocationRecord(mProductId, mTrackNumber, startMillis);

    // Both margins use the time bar's current width, so layout must have run; resizeTimeBar
    // changes the margins only after this.
    int leftMargin = getLeftMargin(startLoc, file, mTimeBar.getWidth());
    int rightMargin = getRightMargin(startLoc, file, mTimeBar.getWidth());

    resizeTimeBar(leftMargin, rightMargin);
    resizeScaleView(leftMargin, rightMargin);

    int leftBound = getLeftBound(leftMargin);
    int rightBound = getRightBound(rightMargin);
    // With width 960 the left handle sits at 360 px. Under the left margin of -240 computed for a
    // 150000 ms start, that converts back to (360+240)*250 = 150000 ms, provided the control and
    // time bar share that width.
    int defaultStartPosition = getLeftPosition();
    int defaultEndPosition = getRightPosition(endMillis);

    mClipSelectionControl.initBoundaries(leftBound, rightBound);
    mClipSelectionControl.initPositions(defaultStartPosition, defaultEndPosition);
    // Only the tablet activity supplies parent bounds; elsewhere the control keeps its defaults.
    if (initialBounds != null){
      mClipSelectionControl.initParentBoundaries(initialBounds[0], initialBounds[1]);
    }

  }

  /**
   * Sets the margins in place and relies on the next layout pass to apply them.
   */
  private void resizeTimeBar(int leftMargin, int rightMargin) {
    MarginLayoutParams lp = (MarginLayoutParams) mTimeBar.getLayoutParams();
    lp.leftMargin = leftMargin;
    lp.rightMargin = rightMargin;
  }

  /**
   * Redraws the scale after changing its margins so the tick marks follow the new offset.
   */
  private void resizeScaleView(int leftMargin, int rightMargin) {
    MarginLayoutParams lp = (MarginLayoutParams) mScaleView.getLayoutParams();
    lp.leftMargin = leftMargin;
    lp.rightMargin = rightMargin;
    mScaleView.drawScale();
  }

  /**
   * Maps a control pixel to milliseconds at 240000/width ms per pixel, measured from the time
   * bar's left margin. With width 960 and margin -240, position 600 gives (600+240)*250 = 210000
   * ms. A zero width yields 0.
   */
  private long getMillisFromPosition(int position) {
    int width = mClipSelectionControl.getWidth();
    if (width == 0){
      return 0;
    }
    MarginLayoutParams lp = (MarginLayoutParams) mTimeBar.getLayoutParams();
    int left = lp.leftMargin;
    return (long) ((position - left) * ((MAX_MILLIS * 2)/(double)width));
  }

  /**
   * Takes the first clip's start offset, or else the last listened offset.
   */
  private long getStartMillis() {
    long startMillis = 0;
    TypedArray2<AudioClip> clips = mAnnotation.getClips();
    if (clips != null && clips.Length() > 0){
      AudioClip clip = clips.GetAt(0);
      startMillis = clip.getProductAtStart().timeOffset;
    } else {
      AudioLocation lastLoc = getLastLocation();
      startMillis = lastLoc.getTimeOffset();
    }
    return startMillis;
  }

  /**
   * Uses the saved end, or the last location plus 60000 ms, then clamps to the track length. A
   * 500000 ms track with a requested end of 540000 ms yields 500000.
   */
  private long getEndMillis(AudioTrack file) {
    long requestedEndMillis = 0;
    TypedArray2<AudioClip> clips = mAnnotation.getClips();

    if (clips != null && clips.Length() > 0){
      long startMillis = clips.GetAt(0).getProductAtStart().timeOffset;
      AudioClip clip = clips.GetAt(0);
      long endMillis = clip.getProductAtTime(clip.getInt64AtColumnNamed("end_time")).timeOffset;

      // in case the user didn't touch a different end position than the start position, set up the next optimal default position
      if (endMillis == startMillis){
        // A clip whose end equals its start becomes a one-minute selection before clamping.
        endMillis = startMillis + 60000;
      }

      requestedEndMillis = endMillis;
    } else {
      AudioLocation lastLoc = getLastLocation();
      requestedEndMillis = lastLoc.getTimeOffset() + 60000;
    }

    long trackMaxMillis = file.getLength();
    return Math.min(requestedEndMillis, trackMaxMillis);
  }

  /**
   * Returns the tablet activity's left and right bounds, in that order, or null for any other
   * container.
   */
  private int[] getParentPosition() {
    OTFragmentContainerInterface container = getContainer();
    if (container instanceof OTAudioTabletActivity){
      OTAudioTabletActivity activity = (OTAudioTabletActivity) container;
      int trackWidth = activity.getLeftBound();
      int lineWidth = activity.getRightBound();
      return new int[] {trackWidth, lineWidth};
    }
    return null;
  }

  /**
   * Works out to -(start - 90000) * width / 240000, placing the start 90000 ms (3/8 of the window)
   * from the left edge. With width 960 and start 150000 the margin is -240; a start under 90000
   * gives a positive margin.
   */
  private static int getLeftMargin(AudioLocation startLoc, AudioTrack file, int width) {
    long displayMillis = 240000;
    double displayMillisd = (double) displayMillis;
    long startMillis = startLoc.getTimeOffset();
    double factor = (double) width / displayMillisd;
    double offset = -(startMillis * factor - (displayMillisd / 8 * 3 * factor));
    return (int) offset;
  }

  /**
   * Works out to -(track - start - 150000) * width / 240000, leaving 150000 ms (5/8 of the window)
   * after the start. With width 960, track 600000 and start 150000 the margin is -1200, so the bar
   * extends far past the right edge.
   */
  private static int getRightMargin(AudioLocation startLoc, AudioTrack file, int width) {
    long displayMillis = 240000;
    double displayMillisd = (double) displayMillis;
    long trackMillis = file.getLength();
    long startMillis = startLoc.getTimeOffset();
    double factor = (double) width / displayMillisd;
    double offset = -(trackMillis * factor - (startMillis * factor) - (displayMillisd / 8 * 5 * factor));
    return (int) offset;
  }

  /**
   * A negative margin means the track extends past the left edge, so the handle may reach 0; a
   * positive margin is the pixel where the track begins.
   */
  private int getLeftBound(int leftMargin) {
    return leftMargin < 0 ? 0 : leftMargin;
  }

  /**
   * Subtracts only a positive right margin, so a track that runs past the right edge leaves the
   * whole width open to the handle.
   */
  private int getRightBound(int rightMargin) {
    if (rightMargin < 0){
      rightMargin = 0;
    }
    int rightBound = mClipSelectionControl.getWidth() - rightMargin;
    return rightBound;
  }

  /**
   * 0.375 is the same 3/8 point at which getLeftMargin places the start time.
   */
  private int getLeftPosition() {
    return (int) (mClipSelectionControl.getWidth() * .375f);
  }

  /**
   * Inverse of getMillisFromPosition, using the scale view's left margin, which resizeScaleView
   * has already set to the time bar's margin. With width 960, margin -240 and end 210000, mills is
   * 210000 - 240*250 = 150000, giving 150000*0.004 = 600 px.
   */
  private int getRightPosition(long endPosition) {
    float halfMillis = MAX_MILLIS;
    float widthPerMil = mClipSelectionControl.getWidth() / (halfMillis * 2);
    float milPerWidth = (halfMillis * 2) / mClipSelectionControl.getWidth();
    long mills = (long) (endPosition - -((MarginLayoutParams) mScaleView.getLayoutParams()).leftMargin * milPerWidth);
    return (int) ((mills * widthPerMil));
  }

  /**
   * Stops polling first so the runnable cannot touch the player after clear. It then releases
   * MediaManager instance 2 and unregisters from both buses.
   */
  @Override public void onDestroy() {
    if (mHandler != null){
      mHandler.removeCallbacks(mPollRunnable);
    }
    ClipPlayerInstance.getInstance().clear();
    if (MediaManager.getInstance(2) != null){
      MediaManager.getInstance(2).disconnect();
      MediaManager.clear(2);
    }
    UXEventBus.getDefault().unregister(mClipSelectionControl);
    EventBusAudio.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Recomputes the selected length whenever a handle moves and pushes it to the control as minutes
   * and seconds.
   */
  @Subscribe
  public void onEvent(ClipSelectionControl.PositionUpdated p){
    long startMillis = getMillisFromPosition(mClipSelectionControl.getLeftInsidePosition());
    long endMillis = getMillisFromPosition(mClipSelectionControl.getRightInsidePosition());
    long millis = endMillis - startMillis;
    float secs = (float)millis / 1000f;
    // Fractional seconds are truncated: 95000 ms gives 1 minute and 35 seconds.
    int mins = (int) secs / 60;
    long seconds = (long)secs % 60;

    String secondsStr = String.valueOf(seconds);
    String minutesStr = String.valueOf(mins);
    OTString otFormattedTimeStr = OTString.formatted(getString(R.string.minutes_seconds_formatted), minutesStr, secondsStr);

    mClipSelectionControl.updateTime(otFormattedTimeStr.value);
  }

  /**
   * Cancel, done and the toolbar back button all route here and pop this fragment from its
   * container.
   */
  @Override public void onBackPressed() {
    getContainer().pop(this);
  }
}
