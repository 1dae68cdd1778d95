/*
 * Hosts the reader's main screen: a drawer layout with a main text window (window 1), a resizable
 * split window (window 2), toolbars, dimmers, a splash and a reading-progress bar. It routes bus
 * events, menu taps, intents and back presses to those views. Startup runs as a chain. onCreate
 * inflates and wires the views. The first onResume posts StartupLogic, which starts the unbundle
 * service. That service's finished event leads to setup, an InitTask, a library scan, ReadyToRun
 * and finally onInitComplete, which builds both text-engine fragments, removes the splash and
 * replays the launch intent. The copying flag holds back sync, state saving and setup while
 * storage is being moved.
 */
package quabevio.melvovio.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerHorizontalLayout;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.DraggerVerticalLayout;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.DrawerLockEvent;
import quabevio.melvovio.UXControl.events.GrabberEvent;
import quabevio.melvovio.UXControl.events.MainDimmerEvent;
import quabevio.melvovio.UXControl.events.MainMenuClick;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.ReadingProgressEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.ToolBarLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.BottomBarControl;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.activities.main.MainActivityCoreBridge;
import quabevio.melvovio.audio.dash.downloaders.service.DownloadServiceReceiver;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.readingplans.AudioReadingPlansUtil;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.service.PlayerInstance;
import quabevio.melvovio.audio.util.audiofocus.AudioFocusManager;
import quabevio.melvovio.audio.util.audioheadsetcontroller.AudioHeadsetController;
import quabevio.melvovio.audio.util.audiosleep.AudioSleepController;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.events.ProductPurchaseEvent;
import quabevio.melvovio.events.PromptUserToTurnOnAutomaticDownloadsEvent;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.events.ToggleRibbonEvent;
import quabevio.melvovio.fragments.DisplaySettingsFragment;
import quabevio.melvovio.fragments.LoginOTContainerFragment;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.NotesFabFragment;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment;
import quabevio.melvovio.fragments.audio.MainDailyReadingController;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.drawer.DrawerContainerView;
import quabevio.melvovio.fragments.drawer.DrawerEventBus;
import quabevio.melvovio.fragments.drawer.DrawerFragment;
import quabevio.melvovio.fragments.drawer.DrawerNavHostFragment;
import quabevio.melvovio.fragments.drawer.DrawerWasClosed;
import quabevio.melvovio.fragments.history.FurthestReadLocationUtil;
import quabevio.melvovio.fragments.library.LibraryFragment;
import quabevio.melvovio.fragments.library.NecessaryDownloadFragment;
import quabevio.melvovio.fragments.library.util.AutoDownloadSetting;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.split.util.SplitBackStackManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.textEngine.util.TextEnginePaddingControl;
import quabevio.melvovio.fragments.updatedfirstrun.FirstRunActivity;
import quabevio.melvovio.fragments.updatedfirstrun.RegisterProductsTask;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.urltest.OTURLTestEventBus;
import quabevio.melvovio.fragments.urltest.OTURLTestFragment;
import quabevio.melvovio.fragments.urltest.OTURLTestSetting;
import quabevio.melvovio.fragments.urltest.OTURLTestToggleEvent;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;
import quabevio.melvovio.fragments.vvotd.VerseOfTheDayFragment;
import quabevio.melvovio.amazon.AmazonIapManager;
import quabevio.melvovio.amazon.util.AmazonUtil;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.iap.events.EventBusIap;
import quabevio.melvovio.iap.events.EventPostPurchaseEvent;
import quabevio.melvovio.messaging.MessagingDialogFragment;
import quabevio.melvovio.messaging.MessagingIntentHandlerActivity;
import quabevio.melvovio.messaging.MessagingUtil;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.relatedcontent.RelatedContentFragment;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.events.RequestReloadEvent;
import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.store.util.PreviewUtil;
import quabevio.melvovio.store.util.StoreDownloadNotifier;
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.AppiraterUpdateTask;
import quabevio.melvovio.util.AuthenticationErrorManager;
import quabevio.melvovio.util.CoverImageCache;
import quabevio.melvovio.util.CoverImageInMemoryCache;
import quabevio.melvovio.util.DiagnosticsUtil;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.DownLoadProducts;
import quabevio.melvovio.util.DownloadNotifier;
import quabevio.melvovio.util.DrmUtil;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.Json;
import quabevio.melvovio.util.NavUtils;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.ScanLibrary;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UniversalFocusManager;
import quabevio.melvovio.util.calendar.AlarmNotifications;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.ActivityCreatedEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KillAndRestartEvent;
import quabevio.melvovio.util.subscriptions.IFeedCallback;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed;
import quabevio.melvovio.util.tutorials.FirstRunTutorialChoreographer;
import quabevio.melvovio.util.tutorials.SubscriptionTutorial;
import quabevio.melvovio.util.tutorials.TutorialChoreographer;
import quabevio.melvovio.util.url.UrlUtil;
import quabevio.melvovio.views.MainDrawerLayout;
import quabevio.melvovio.views.readingProgress.ReadingProgressBar;
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;
import quabevio.melvovio.views.util.ContentManager;
import quabevio.melvovio.views.util.otFragmentViewWrapper;
import quabevio.melvovio.views.windowLinkButton.WindowLinkFragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.common.eventbus.Subscribe;
import com.melvovio.bible.services.UnBundleService;
import com.melvovio.bible.tasks.InitTask;
import com.melvovio.bible.ui.activities.StorageCopy;
import com.melvovio.bible.ui.settings.NotificationSettingsFragment;
import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;
import com.roughike.bottombar.BottomBar;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.logging.otSessionStatus;
import core.otFoundation.settings.MelvoVioAccountManager;
import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.BlockCache;
import unnamed.DailyReadingManager;
import unnamed.ComparableObject;
import unnamed.HistoryManager;
import unnamed.Hash64;
import unnamed.LibraryChangeBroadcaster;
import unnamed.LibraryChangeEvent;
import unnamed.LibraryChangeListener;
import unnamed.LibraryDocument;
import unnamed.LongIdList;
import unnamed.Location;
import unnamed.Log2;
import unnamed.MutableString;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.ProgressRange;
import unnamed.ReadingPlan;
import unnamed.RgbColor;
import unnamed.SettingsManager;
import unnamed.TrustChangeEvent;
import unnamed.TrustChangeListener;
import unnamed.VerseOfDayManager;
import unnamed.WebTextViewScripts;

/**
 * Implements the text-to-speech and trust-change callbacks with empty bodies. The
 * necessary-download callback (downloadFinished) closes the first-run download overlay opened by
 * setupFirstRunDownloadUI.
 */
public class QuabeVioMainActivity extends otBaseActivity implements TextToSpeech.OnInitListener,
		NecessaryDownloadFragment.Callback,
		TrustChangeListener {
	/**
	 * Static and public, so it is shared by every instance and readable without one.
	 * updateViewsForOrientationChange compares it with the current configuration, posts an
	 * OrientationChangeEvent when they differ, and then stores the new value.
	 */
	public static int orientation;


	/**
	 * Created at the end of onCreate, registered in each onResume and unregistered in onPause, so
	 * it only listens while the activity is in the foreground.
	 */
	private MainDailyReadingController mDailyReadingController;
	private ToolbarFragment mToolbarFragment;
	private DrawerFragment mLeftDrawerFragment;
	private ReadingProgressBar mProgressBar;
	private static final String TAG = "QuabeVioMainActivity";
	private AuthenticationFailedListener mAuthListener;
	private OTURLTestFragment mUrlTestFragment;
	private NecessaryDownloadFragment mNecessaryDownloadFragment;

	/**
	 * Set from an NRP intent's IS_NEW_TASK flag just before the activity relaunches itself with
	 * that flag cleared. It is reset to false once the relaunched intent starts the plan.
	 */
	static boolean newTaskNRP = false;

	private static String sCarnivalDeviceID;

	/**
	 * Chooses between the reading-progress bar and the plain verse-title divider. Each branch that
	 * changes them shows one view and hides the other. The divider is kept when the range is null,
	 * when setting 1351 reads 0 (its default is 2), or when a type 6 event concerns a document
	 * labelled "dictionary" or "bible". Otherwise the bar is drawn from the range's ratios, for
	 * example 0.25 to 0.30 for a passage about a quarter of the way in.
	 */
	public void onEvent(ReadingProgressEvent event) {
		ProgressRange range = event.getProgress();
		if (range == null) {
			mVerseTitleDivider.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			return;
		} else {
			long state = SettingsManager.getInstance().getLong(1351, 2);
			LibraryDocument doc = otLibrary.getInstance().getDocumentCached(
					event.getProductId());
			// A product that is missing from the library cache leaves both views as they were.
			if (doc == null) {
				return;
			}
			// Stays empty when the document has no category label; then the type 6 test can't
			// match and only the setting decides.
			String gc = "";
			OTString otgc = doc.getCategoryLabel(true);
			if (otgc != null)
				gc = otgc.value;
			if (state == 0 ||
					((event.getType() == 6) && (gc
							.equals("dictionary") || gc
							.equals("bible")))) {
				mVerseTitleDivider.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				return;
			}

			mProgressBar.setVisibility(View.VISIBLE);
			mVerseTitleDivider.setVisibility(View.GONE);
			float startRatio = range.getStartRatio();
			float endRatio = range.getEndRatio();
			mProgressBar.updateProgress(event.getType(), startRatio, endRatio);

		}
	}

	/**
	 * Copies the text engine's left and right padding into the bar's margins so that the bar spans
	 * the same width as the text. The top and bottom margins are reset to 0.
	 */
	public void onEvent(TextEnginePaddingControl.MainPaddingEvent event) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
				mProgressBar.getLayoutParams();
		params.setMargins(event.paddingLeft, 0, event.paddingRight, 0);
		mProgressBar.setLayoutParams(params);
	}

	/**
	 * String form of the last push bundle handled by processPossibleCarnivalPushPull. Because it
	 * is static, an identical bundle delivered again in the same process is ignored, even by a new
	 * activity instance.
	 */
	static String mCarnivalExtras = "";

	MessagingDialogFragment mMessaginglDialogFragment;
	/**
	 * Null on a fresh instance. The null test in onCreate therefore runs the inflation and view
	 * wiring once per instance.
	 */
	private MainDrawerLayout mDrawerLayout = null;

	private RelativeLayout mMainContainer;
	private FrameLayout mMainFragmentContainer;
	private RelativeLayout mSplitWindowContainer;
	private FrameLayout mSplitFragmentContainer;
	private View mSelectVerseMain;
	private TextView mOpenStudyTV;
	private TextView mMainVerseLabel;
	private TextView mMainVerseText;
	private ImageView mStudyCenterIcon;
	private ImageView mStudyBarShadow;
	private View mSplitWindowShadow;
	private View mFullDimmer;
	private View mSplitDimmer;
	private View mPrimaryDimmer;
	private View mVerseTitleDivider;
	private View mToolbarDivider1;
	private View mToolbarDivider2;
	private View mToolbarDivider3;
	private View mStudyToolsGroup;
	private ViewGroup mStudyToolsBar;
	private DraggerHorizontalLayout mDraggerHorizontal;
	private DraggerVerticalLayout mDraggerVertical;
	/**
	 * Set in StartupLogic from storageStates.needsMoving and cleared by a copy-complete extra.
	 * While it is true, onPause skips sync and state saving, onResume skips the sync resume, and
	 * setup does nothing.
	 */
	private final AtomicBoolean copying = new AtomicBoolean(false);
	private RelativeLayout mSplash;
	private View mWindowLinkDimmer;
	private WindowLinkFragment mWindowLinkFragment;
	private BottomBar mBottomBar;
	private DrawerContainerView mLeftDrawer;
	private View mDrawerNavHostFragmentContainer;
	private DrawerNavHostFragment mDrawerNavHostFragment;
	private View mFirstRunDownloadingDimmer;

	/**
	 * The split window's toolbar container. onCreate gives it a click listener that posts
	 * TextEngineClickEvent(2), just as the main title container posts 1.
	 */
	private ToolBarContainer mToolBarContainerSplit;

	public ToolBarContainer getSplitToolBarContainer() {
		return mToolBarContainerSplit;
	}

	/**
	 * Errors thrown by dismiss are swallowed, so this can be called whether or not the dialog is
	 * still showing.
	 */
	public void dismissMessagingDialogFragment() {
		if (mMessaginglDialogFragment != null) {
			try {
				mMessaginglDialogFragment.dismiss();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Registered in onCreate for the download-service action and unregistered as the last step of
	 * onDestroy.
	 */
	DownloadServiceReceiver receiver;
	private boolean rotated = false;
	/**
	 * Static. Each onCreate sets it, and the next onResume clears it while posting the one-time
	 * delayed startup work. Later resumes take the lighter path.
	 */
	private static boolean mStartLifeCycle = false;
	/**
	 * False until removeSplash runs. While it is false, handleFullscreen forces fullscreen, and
	 * orientation changes re-apply the splash background.
	 */
	private boolean splashRemoved = false;
	private RelativeLayout active_popup_overlay = null;
	/**
	 * The three rescan flags come from plain extras in handleExtras and are passed to the InitTask
	 * built in setup.
	 */
	private boolean mRescanReadingPlans = false;
	private boolean mRescanReadingTemplates = false;
	private boolean mRescanLibrary = false;
	private boolean mUpgrade = false;

	/**
	 * Stays -1 until onInitComplete records the current orientation. onConfigurationChanged
	 * ignores changes that arrive before then.
	 */
	private int prevOrientation = -1;

	/**
	 * Time of the back press that showed the exit warning, or -1 when no warning is pending. Every
	 * back press that some other handler consumes resets it to -1.
	 */
	private long exitWarningTime = -1;
	/**
	 * Set by killAndScheduleRestart. onDestroy then skips its total-time accounting and the
	 * BlockCache call.
	 */
	private boolean mKillAndRestart = false;

	/**
	 * Kept from onCreate so that StartupLogic can tell a fresh start from a restore. StartupLogic
	 * clears it once it has decided.
	 */
	private Bundle mSavedInstanceState = null;
	/**
	 * The last unbundle-finished event. scanLibrary passes it to ScanLibrary.customExecute.
	 */
	private UnBundleService.UnBundleFinishedEvent cachedUnBundleEvent;

	public QuabeVioMainActivity() {
	}

	private boolean hasChangedOrientation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The new ActivityManager is not stored here. Other methods reach the activity later
		// through ActivityManager.Instance().GetAsQuabeVioMainActivity().
		new ActivityManager(this);
		mUrlUtil = new UrlUtil(this);

		if(!FirstRunUtil.Companion.getNewFirstRunCompleted()) {
			otTelemetry.Instance().OpenedFirstRun();
		}

		// Billing setup and alarm rescheduling run off the main thread, and their results are
		// ignored.
		GenericAsyncTask.Companion.runAsync(() -> {
			GooglePlayBillingManager.INSTANCE.initialize(this);
			return null;
		}, result -> {});

		GenericAsyncTask.Companion.runAsync(() -> {
			AlarmNotifications.getInstance(getApplicationContext()).rescheduleAlarmNotifications(false);
			return null;
		}, result -> {});

		// Lets this thread do disk and network work without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new
				StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Starts the asynchronous hash of the customer id; the analytics user id is set when that
		// finishes.
		setFlurryUsername();

		VerseOfDayManager.getInstance().queueVerseImageDownloads();

		UIUtils.initScreenDimensions(this);
		FlurryDelegate.Companion.update();
		FlurryDelegate.Companion.init(this);
		mStartLifeCycle = true;
		mSavedInstanceState = savedInstanceState;
		// The theme is set before super.onCreate and before the layout is inflated below. Theme
		// attributes resolved during inflation and in the ReadingModeEvent handler therefore come
		// from the current reading mode.
		setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

		updateStatusBarColor();
		super.onCreate(savedInstanceState);

		// Each bus registered here is unregistered in onDestroy. UXEventBus is registered later,
		// in StartupLogic, and EventBus2 follows onStart and onStop.
		LoginEventBus.getDefault().register(this);
		EventBusStore.getDefault().register(this);
		EventBusIap.getDefault().register(this);
		DrawerEventBus.INSTANCE.getDefault().register(this);
		OTURLTestEventBus.INSTANCE.getDefault().register(this);
        orientation = getResources().getConfiguration().orientation;

        // These lifecycle observers follow the activity's lifecycle without any explicit
        // unregister here.
        getLifecycle().addObserver(FurthestReadLocationUtil.INSTANCE);
		getLifecycle().addObserver(new DownloadNotifier(this));
		getLifecycle().addObserver(new StoreDownloadNotifier(this));


		SubscriptionMarketingFeed.INSTANCE.registerListener(mFeedCallback);

		if (mDrawerLayout == null) {
			mDrawerLayout = (MainDrawerLayout) LayoutInflater.from(this).inflate(R.layout.nux_main, null);
			mToolBarContainerSplit = mDrawerLayout.findViewById(R.id.split_window_dragger);

			// The drawer stays locked closed while the splash shows. removeSplash unlocks it.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mMainContainer = mDrawerLayout.findViewById(R.id.main_window_container);
			mMainTitleContainer = mDrawerLayout.findViewById(R.id.main_window_title_container);
			mStudyBarShadow = mDrawerLayout.findViewById(R.id.study_bar_shadow);
			mStudyToolsBar = mDrawerLayout.findViewById(R.id.open_study_center_button);
			mStudyToolsGroup = mDrawerLayout.findViewById(R.id.open_study_center_group);
			mMainFragmentContainer = mDrawerLayout.findViewById(R.id.main_window_fragment_container);
			mProgressBar = mDrawerLayout.findViewById(R.id.reading_progress);
			mSplitWindowContainer = mDrawerLayout.findViewById(R.id.split_window_container);
			mSplitFragmentContainer = mDrawerLayout.findViewById(R.id.split_window_fragment_container);
			mStudyCenterIcon = mDrawerLayout.findViewById(R.id.open_study_center_icon);
			mDraggerVertical = mDrawerLayout.findViewById(R.id.split_dragger_vertical);
			mDraggerHorizontal = mDrawerLayout.findViewById(R.id.split_dragger_horizontal);
			mSplitWindowShadow = mDrawerLayout.findViewById(R.id.split_window_shadow);
			mPrimaryDimmer = mDrawerLayout.findViewById(R.id.primarydimmer);
			mSelectVerseMain = mDrawerLayout.findViewById(R.id.select_verse_container_main);
			mVerseTitleDivider = mDrawerLayout.findViewById(R.id.verse_title_divider);
			mMainVerseLabel = mDrawerLayout.findViewById(R.id.verse_label_view);
			mMainVerseText = mDrawerLayout.findViewById(R.id.verse_title_view);
			mOpenStudyTV = mDrawerLayout.findViewById(R.id.open_study_center_text);
			mBottomBar = (BottomBar) mDrawerLayout.findViewById(R.id.bottom_bar);
			mToolbarFragment = (ToolbarFragment)
					getSupportFragmentManager().findFragmentById(R.id.toolbar_fragment);

			mToolbarDivider1 = mDrawerLayout.findViewById(R.id.verse_title_divider1);
			mToolbarDivider2 = mDrawerLayout.findViewById(R.id.verse_title_divider2);
			mToolbarDivider3 = mDrawerLayout.findViewById(R.id.verse_title_divider3);

			mFullDimmer = mDrawerLayout.findViewById(R.id.fullscreen_dimmer);
			mSplitDimmer = mDrawerLayout.findViewById(R.id.split_dimmer);

			mWindowLinkDimmer = mDrawerLayout.findViewById(R.id.window_link_dimmer);

			mLeftDrawer = mDrawerLayout.findViewById(R.id.left_drawer);
			mLeftDrawerFragment = (DrawerFragment)
					getSupportFragmentManager().findFragmentById(R.id.left_drawer_fragment);
			// The drawer fragment needs the layout so it can open and close the drawer itself.
			mLeftDrawerFragment.setDrawerLayout(mDrawerLayout);

			mDrawerNavHostFragmentContainer = mDrawerLayout.findViewById(R.id.my_nav_host_fragment);
			mDrawerNavHostFragment = (DrawerNavHostFragment)
					getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);

			mFirstRunDownloadingDimmer = mDrawerLayout.findViewById(R.id.first_run_downloading_dimmer);

			mSplash = mDrawerLayout.findViewById(R.id.splash);
			addNotesFabFragment();
			addWindowLinkFragment();

			// The split fragment container gets a 56 dp bottom margin when the toolbar is locked
			// and 0 otherwise. onEvent(ToolBarLockEvent) applies the same rule, so the two must
			// stay in step.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSplitFragmentContainer.getLayoutParams();
			if (ToolbarFragment.isToolbarLocked(this)) {
				params.bottomMargin = (int) UIUtils.convertDpToPixels(56);
			} else {
				params.bottomMargin = 0;
			}

			mSplitFragmentContainer.setLayoutParams(params);
			// An empty listener makes the dimmer clickable, so touches stop at it and do not reach
			// the views underneath. The splash below uses the same trick.
			mFullDimmer.setOnClickListener(view -> {
			});
			mToolBarContainerSplit.setOnClickListener(view ->
					UXEventBus.getDefault().post(new TextEngineClickEvent(2)));

			// These singletons are set up with views from the inflated layout before
			// setContentView. Later calls such as DraggerPosition.getInstance() take no arguments
			// and rely on this setup having run.
			SplitWindowControl.getInstance().init(this);
			BottomBarControl.getInstance().Init(mBottomBar);
			DraggerPosition.getInstance(this, mSplitWindowContainer,
					mDraggerVertical, mPrimaryDimmer, mSplitDimmer);

			setContentView(mDrawerLayout);
			mSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_screen_background));
			mSplash.setOnClickListener(view -> {
			});

			// Tapping the verse selector opens the chooser for window 1. Tapping the title
			// container posts a window 1 click event.
			mSelectVerseMain.setOnClickListener(view -> showVerseChooser());

			mMainTitleContainer.setOnClickListener(v ->
					UXEventBus.getDefault().post(
							new TextEngineClickEvent(1)));
			// Shows or hides the study-bar shadow to match the toolbar's lock state.
			updateLockShadows();


			if (!splashRemoved) {
				mSplash.setBackgroundDrawable(getDrawable(R.drawable.splash_screen_background));
			}

			mWindowLinkDimmer.setOnClickListener(view -> hideWindowLinkDimmer());
			// shouldShow is evaluated off the main thread, and the URL-testing container is added
			// only when the result is true.
			GenericAsyncTask.Companion.runAsync(() -> 
					OTURLTestSetting.INSTANCE.shouldShow(this),
					shouldShow -> {
						if (shouldShow){
							showUrlTestingContainer();
						}
					});
		}
		// Posts ActivityCreatedEvent on the keyboard bus with this activity.
		KeyBoardEventBus.getDefault().post(new ActivityCreatedEvent(this));
		ReadingModeBus.getDefault().register(this);
		// Calls the handler directly with the current reading mode, so the colors are applied now
		// and not only when a mode-change event arrives.
		onEvent(new ReadingModeEvent(
				ReadingModeUtils.getInstance().getReadingMode(this)));
		// Marks the app as running; onDestroy resets this to false.
		statusUtil.setQuabeVioRunningStatus(true);
		// The receiver only gets broadcasts whose action is the download-service action.
		IntentFilter filter = new IntentFilter();
		filter.addAction("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION");
		receiver = new DownloadServiceReceiver();
		registerReceiver(receiver, filter);

		mDailyReadingController = new MainDailyReadingController(mDrawerLayout, this);
	}

	/**
	 * Opens the goto chooser of window 1's web fragment, anchored on the verse selector. Any
	 * failure, such as a missing window or fragment, is logged and not rethrown.
	 */
	public void showVerseChooser() {
		try {
			EPubWindowManager.Instance().getTargetView(1L)
					.getWebFragment().showGoto(mSelectVerseMain);
		} catch (Throwable t) {
			CrashlyticsDelegate.Companion.logException(t);
		}
	}

	/**
	 * Hashes the customer id with Hash64 and seed 0 off the main thread and hands only the decimal
	 * string of the hash to analytics as the user id.
	 */
	private void setFlurryUsername() {
		GenericAsyncTask.Companion.runAsync(() -> {
					MelvoVioAccountManager accountManager =
							MelvoVioAccountManager.getInstance();
					return String.valueOf(Hash64
							.hash(accountManager.getCustomerId(true), 0L));
				},
				userId -> {
					FlurryDelegate.Companion.setUserId(userId);
				});

	}

	/**
	 * Keys in the activity-private preferences that saveState writes.
	 */
	private static final String CACHED_SCROLL_POS = "SPLIT_CACHED_SCROLL_POS";
	private static final String SCROLL_POS = "SPLIT_SCROLL_POS";

	/**
	 * Built in a field initializer, so it exists before onCreate runs and is used there to set the
	 * running status.
	 */
	private ProcessStatusUtil statusUtil = new ProcessStatusUtil(this);

	/**
	 * Action of the self-relaunch that carries a push URL in the "push_url" extra. onNewIntent's
	 * HANDLE_PUSH_URL branch reads it.
	 */
	private static final String HANDLE_PUSH_URL = "HANDLE_PUSH_URL";
	private UrlUtil mUrlUtil;

	private OTBridgeObject mBridge;

	/**
	 * Adds the notes floating-button fragment with an empty argument bundle. It uses commit(),
	 * unlike the other fragment adds here, which use commitAllowingStateLoss.
	 */
	public void addNotesFabFragment() {
		Bundle args = new Bundle();
		NotesFabFragment fragment =
				NotesFabFragment.newInstance(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.notes_fab_fragment, fragment)
				.commit();
	}

	/**
	 * The fragment is kept in a field because the dimmer animation and onInitComplete call into
	 * it.
	 */
	private void addWindowLinkFragment() {
		mWindowLinkFragment = new WindowLinkFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.window_link_fragment, mWindowLinkFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Acts only when the dimmer is GONE, so a repeated call while it is showing does not restart
	 * the fade.
	 */
	public void showWindowLinkDimmer() {
		if (mWindowLinkDimmer.getVisibility() == View.GONE) {
			animateLinkDimmer(true, null);
		}
	}

	public void hideWindowLinkDimmer() {
		hideWindowLinkDimmer(null);
	}

	/**
	 * Cancels the outline animation first. endRunnable runs after the fade-out, or at once when
	 * the dimmer is not VISIBLE, so callers can rely on it running in both cases.
	 */
	public void hideWindowLinkDimmer(@Nullable final Runnable endRunnable) {
		mWindowLinkFragment.cancelAnimateLinkOutline();
		if (mWindowLinkDimmer.getVisibility() == View.VISIBLE) {
			animateLinkDimmer(false, endRunnable);
		} else if(endRunnable != null){
			endRunnable.run();
		}
	}

	public boolean isDimmerVisible(){
		return mWindowLinkDimmer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Runs two 400 ms animations together. Showing fades the dimmer and the fragment alpha from 0
	 * to 1 and lowers the button elevation from 6 dp to 0; hiding reverses both. The dimmer
	 * becomes VISIBLE when a show starts and GONE only when a hide ends, so it covers the screen
	 * for the whole fade.
	 */
	private void animateLinkDimmer(final boolean visible, final Runnable endRunnable) {
		//Dimmer
		final ValueAnimator dimmerAlphaAnimator = ValueAnimator
				.ofFloat(visible ? 0f : 1f, visible ? 1f : 0f);
		dimmerAlphaAnimator.setDuration(400);
		dimmerAlphaAnimator.addUpdateListener(animation -> {
			float value = (float) animation.getAnimatedValue();
			mWindowLinkDimmer.setAlpha(value);
			mWindowLinkFragment.updateAlpha(value);
		});

		//Fab elevation
		final ValueAnimator fabElevationAnimator = ValueAnimator.ofInt(
				visible ? (int) UIUtils.convertDpToPixels(6) : 0,
				visible ? 0 : (int) UIUtils.convertDpToPixels(6));
		fabElevationAnimator.setDuration(400);
		fabElevationAnimator.addUpdateListener(animation -> {
			int value = (int) animation.getAnimatedValue();
			mWindowLinkFragment.updateButtonElevation(value);
		});

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				mWindowLinkFragment.onAnimationStart(visible);
				if (visible) {
					mWindowLinkDimmer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				mWindowLinkFragment.onAnimationEnd(visible);
				if (!visible) {
					mWindowLinkDimmer.setVisibility(View.GONE);
				}
				if (endRunnable != null) {
					endRunnable.run();
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		animatorSet.playTogether(dimmerAlphaAnimator, fabElevationAnimator);
		animatorSet.start();
	}

	public FrameLayout getMainFragmentContainer() {
		return mMainFragmentContainer;
	}

	public View getSplitWindowContainer() {
		return mSplitWindowContainer;
	}

	public View getSplitFragmentContainer() {
		return mSplitFragmentContainer;
	}

	public View getStudyToolsBar() {
		return mStudyToolsBar;
	}

	public View getVerticalDragger() {
		return mDraggerVertical;
	}

	public View getHorizontalDragger() {
		return mDraggerHorizontal;
	}

	public View getPrimaryDimmer() {
		return mPrimaryDimmer;
	}

	public View getSelectVerseMain() {
		return mSelectVerseMain;
	}

	public TextView getMainVerseLabel() {
		return mMainVerseLabel;
	}

	public BottomBar getBottomBar() {
		return mBottomBar;
	}

	public ToolbarFragment getToolbarFragment() {
		return mToolbarFragment;
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	/**
	 * The vertical dragger is visible only when the event enables it and the screen is in
	 * portrait. Otherwise it is made INVISIBLE, which keeps its space in the layout.
	 */
	public void onEvent(GrabberEvent event) {
		final boolean enabled = event.getEnabled();

		if (enabled && getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			mDraggerVertical.setVisibility(View.VISIBLE);
		} else {
			mDraggerVertical.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Skipped during a tutorial. The dialog cannot be cancelled, so the user has to choose. Yes
	 * stores true in setting 1279 and starts downloading dependencies; No does nothing.
	 */
	public void onEvent(PromptUserToTurnOnAutomaticDownloadsEvent event) {
		if (TutorialChoreographer.INSTANCE.getInTutorial()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.main_app_turn_on_autodownload_01))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
					SettingsManager.getInstance().setBool(1279, true, true);
					otLibrary.getInstance().downloadDependencies();
				})
				.setNegativeButton(getString(R.string.no), (dialog, which) -> {
				});
		builder.create().show();
	}

	/** A Buy tap: the billing flow of the store in use starts for the product. */
	public void onEvent(ProductPurchaseEvent event) {
		if (AmazonUtil.getInstance().deviceAmazon())
			AmazonIapManager.purchase(event.getProductId());
		else
			GooglePlayBillingManager.INSTANCE.launchBillingFlow(this, event.getProductId());
	}

	/**
	 * Runs on the UI thread and always clears the fragment back stack first. A successful
	 * non-upgrade purchase opens the library in window 1 with the event stashed for it. A
	 * successful upgrade does nothing more. An invalid-account error opens login with its info
	 * shown, and any other error only clears the stack.
	 */
	public void onEvent(final EventPostPurchaseEvent event) {
		runOnUiThread(() -> {
			OTFragmentActivity.clearBackStack();
			if (!event.hasError()) {
				if (!event.getUpgrade()) {
					Bundle bundle = new Bundle();
					bundle.putInt("WindowID", 1);
					LibraryFragment.Companion.setPostPurchaseEvent(event);
					OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
							LibraryFragment.class, bundle);
				}
			} else {
				String error = event.error();
				if (EventPostPurchaseEvent.ERROR_INVALID_ACCOUNT.equalsIgnoreCase(error)) {
					Bundle bundle = new Bundle();
					bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
					bundle.putBoolean("show_login_info", true);
					OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
							LoginOTContainerFragment.class, bundle);
				}
			}
		});
	}

	/**
	 * Registers itself with the library broadcaster when constructed; close removes it. The field
	 * initializer near onDestroy creates one per activity, and onDestroy closes it.
	 */
	class PromptUserToTurnOnAutomaticDownloadsListener implements LibraryChangeListener {
		public PromptUserToTurnOnAutomaticDownloadsListener() {
			LibraryChangeBroadcaster.getInstance().addListener(this);
		}

		public void close() {
			LibraryChangeBroadcaster.getInstance().removeListener(this);
		}

		@Override
		public void OnLibraryChange(LibraryChangeEvent changedProducts) {
			if (changedProducts.getId() == 28) {
				java.util.Iterator<Long> productIds = changedProducts.getIds().iterator();
				LibraryDocument doc;
				do {
					if (!productIds.hasNext()) {
						return;
					}
					long productId = productIds.next();
					doc = otLibrary.getInstance().getDocumentCached(productId);
				} while (doc == null || doc.hasContent()
						|| !AutoDownloadSetting.INSTANCE.shouldShowAutoDownloadDialog(QuabeVioMainActivity.this)
						|| SettingsManager.getInstance().getBoolean(1279, false));
				AutoDownloadSetting.INSTANCE.setShouldShowAutoDownloadDialog(QuabeVioMainActivity.this, false);
				runOnUiThread(() -> UXEventBus.getDefault().post(new PromptUserToTurnOnAutomaticDownloadsEvent()));
			}
		}
	}

	/**
	 * Registers with the core notification center when constructed. onInitComplete creates a new
	 * one each time it succeeds.
	 */
	class AuthenticationFailedListener extends ComparableObject {
		public AuthenticationFailedListener() {
			otNotificationCenter.Instance().RegisterObjectForNotification(this, "HTTPAuthenticationFailed");
		}

		@Override
		public void HandleNotification(ComparableObject fromCore, String notificationId, ComparableObject context) {
			if (notificationId.compareTo("HTTPAuthenticationFailed") == 0) {

				MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();

				String email = "";
				String password = "";

				if (accountManager.getEmail() != null)
					email = accountManager.getEmail().value;

				if (accountManager.getPassword() != null)
					password = accountManager.getPassword().value;

				if (email != null && email.length() > 0) {
					if (password != null && password.length() > 0) {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								AuthenticationErrorManager.getInstance().showDialog(QuabeVioMainActivity.this);
							}
						});
					}
				}
			}

			super.HandleNotification(fromCore, notificationId, context);
		}
	}

	/**
	 * INVISIBLE, not GONE, is used here; either way the dimmer stops catching touches while
	 * hidden.
	 */
	public void onEvent(MainDimmerEvent dimmerEvent) {
		if (dimmerEvent.isEnable()) {
			mFullDimmer.setVisibility(View.VISIBLE);
		} else {
			mFullDimmer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Locks the drawer closed or unlocks it. The layout is reached through ActivityManager, not
	 * through this instance.
	 */
	public void onEvent(DrawerLockEvent lockEvent) {
		int lockMode = lockEvent.shouldLock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
				DrawerLayout.LOCK_MODE_UNLOCKED;

		ActivityManager.Instance().GetAsQuabeVioMainActivity()
				.getDrawerLayout().setDrawerLockMode(lockMode);
	}

	/**
	 * A closed drawer also fades out and removes any nav-host fragment shown over it.
	 */
	public void onEvent(DrawerWasClosed drawerWasClosed) {
		hideDrawerNavFragment();
	}

	private void logSettingValues() {
		logHasAccount();
		logScrollingType();
		logVersesOnNewLine();
	}

	/**
	 * Only the signed-in check runs off the main thread; the other two settings are read and
	 * logged on the calling thread.
	 */
	private void logHasAccount() {
		GenericAsyncTask.Companion.runAsync(() -> {
			String value = MelvoVioAccountManager.getInstance().isSignedIn() ? "YES" : "NO";
			Map<String, String> params = new HashMap<>();
			params.put("value", value);
			FlurryDelegate.Companion.logEvent("Setting Value - Has Olive Tree Account", params);
			return null;
		}, result -> {});
	}

	private void logScrollingType() {
		// Setting 145 set to true is logged as page scrolling, otherwise flick scrolling. Setting
		// 172 below is logged as YES or NO.
		String value = SettingsManager.getInstance().getBoolean(145, false) ? "Page Scrolling" : "Flick Scrolling";
		Map<String, String> params = new HashMap<>();
		params.put("value", value);
		FlurryDelegate.Companion.logEvent("Setting Value - Scrolling Type", params);
	}

	private void logVersesOnNewLine() {
		String value = SettingsManager.getInstance().getBoolean(172, false) ? "YES" : "NO";
		Map<String, String> params = new HashMap<>();
		params.put("value", value);
		FlurryDelegate.Companion.logEvent("Setting Value - Verses start a new line", params);
	}

	private File getImageFile(LibraryDocument document) {
		// The cover sits next to the book file as "<object id>.jpg"; object id 42 gives "42.jpg"
		// in the book's folder. Returns null when the primary file, its storage item or path is
		// missing.
		try {
			String path = document.getPrimaryFile().openFile().getPath();
			return new File(new File(path).getParentFile(),
					String.format("%s.jpg", Long.valueOf(document.GetObjectId())));
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Dispatches toolbar and menu items. Only the search, library and more-menu items log
	 * analytics params. The id -2 is the more-menu button, which only logs.
	 */
	public void onEvent(MainMenuClick click) {
		Bundle bundle = new Bundle();
		boolean isLargeScreen = UIUtils.getDiagInInches() > 6.0;
		Map<String, String> params = new HashMap<>();
		switch (click.itemId) {
			case -2:
				params.put("Window ID", "1");
				FlurryDelegate.Companion.logEvent("MainToolbar - More menu button", params);
				break;
			case R.id.book_ribbon:
				// The ribbon toggle runs off the main thread. It ends in ToggleRibbonEvent, and
				// any failure is logged.
				GenericAsyncTask.Companion.runAsync(() -> {
					try {
						EPubWindowManager.Instance().getTargetView(1L).getWebFragment().toggleRibbon();
					} catch (Throwable t) {
						CrashlyticsDelegate.Companion.logException(t);
					}
					return null;
				}, result -> {});
				break;
			case R.id.daily_reading:
				bundle.putInt("WindowID", 1);
				bundle.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
				NrpUtil.INSTANCE.navToReadingPlans(this, click.view, bundle);
				break;
			case R.id.display_settings:
				DialogActivity.launch(this, DisplaySettingsFragment.class, bundle);
				break;
			case R.id.library:
				params.put("WindowID", "1");
				params.put("Window ID", "1");
				FlurryDelegate.Companion.logEvent("MainToolbar - Library/Open button", params);
				bundle.putInt("WindowID", 1);
				OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
						LibraryFragment.class, bundle);
				break;
			// Search opens with window 4 as its target and window 1 as its source. On a screen
			// whose diagonal is over 6 inches it opens as a popup, anchored on the tapped view
			// when there is one; otherwise it opens as a full activity. A 7-inch tablet tap with a
			// view gives an anchored popup, and a 5.5-inch phone gets the activity.
			case R.id.search:
				params.put("Window ID", "1");
				FlurryDelegate.Companion.logEvent("MainToolbar - Search button", params);
				bundle.putInt("SourceWindowID", 1);
				bundle.putInt("WindowID", 4);
				if (isLargeScreen && click.view == null) {
					// The toolbars' overflow popup posts its items with no view: launched unanchored.
					OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
							SearchFragment.class, bundle);
				} else if (isLargeScreen) {
					OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
							SearchFragment.class, bundle, click.view);
				} else {
					OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(),
							SearchFragment.class, bundle);
				}
				break;
			case R.id.store:
				FlurryDelegate.Companion.logEvent("MainToolbar - Open Store");
				OTFragmentActivity.launch(this, StoreFragment.class, bundle);
				// Records in the session status that the store was opened from the main toolbar.
				otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "mainToolbar");
				break;
			case R.id.toolbar_lock:
				mToolbarFragment.toggleToolbarLock();
				break;
			default:
				break;
		}
	}

	/**
	 * The ribbon tap (WebTextEngineFragment.toggleRibbon, off the main thread): removes the ribbon
	 * at the window's current place, or adds one there titled with its reference.
	 */
	public void onEvent(ToggleRibbonEvent event) {
		// A null ribbon means one is created here, so posting SetRibbonStateMain(ribbon == null)
		// reports the ribbon's new state: true once added, false once removed.
		AppData appData = AppData.getInstance();
		Annotation ribbon = appData.getAnnotationForWebView(event.getWindowId());
		if (ribbon != null) {
			appData.deleteAnnotation(ribbon);
		} else {
			otWebTextView view = otWebTextViewManager.Instance().GetWebTextViewForID(event.getWindowId());
			// The new ribbon runs from the view's current start to its current end location and is
			// titled with the start verse's formatted reference.
			Location start = view.GetCurrentStartLocation();
			appData.createLocatedAnnotation(start, view.GetCurrentEndLocation(), start.getVerseLocation().formatReference(false));
		}
		UXEventBus.getDefault().post(new ToolbarFragment.SetRibbonStateMain(ribbon == null));
	}

	/**
	 * The theme is re-applied on each resume. The first resume after onCreate posts the full
	 * startup, 250 ms later, so that the first frame is drawn first. Later resumes only resume
	 * sync when not copying, refresh keep-screen-on and update the status-bar state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
		mDailyReadingController.register(mDrawerLayout, this);

		if (mStartLifeCycle == true) {
			mStartLifeCycle = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// StartupLogic runs first in the delayed block; it registers UXEventBus and
					// starts unbundling before the toolbar, study bar and display setup that
					// follow.
					StartupLogic();
					DisplayMapping.Instance().handleKeepScreenOn(QuabeVioMainActivity.this);
					mToolbarFragment.updateToolbarState();
					StudyBarUIUtil.getInstance().init();
					BottomBarControl.getInstance().updateBottomBarState();
					DisplayMapping.Instance().handleFullscreenSetting(QuabeVioMainActivity.this);
					downloadFirstRunProducts();
					initCoreSessionStatus();
					logSettingValues();
					updateVerseLabelColor();
					updateMainToolbarBackground();

					otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "none");
					// The badge flag is logged true only when all notifications are enabled and
					// verse-of-the-day badging is on. A NullPointerException while checking is
					// logged and leaves it false.
					boolean badgeIconEnabled = false;
					try {
						if (NotificationSettingsFragment.isAllNotificationsEnabled(QuabeVioMainActivity.this)) {
							VerseOfDayManager.getInstance();
							if (VerseOfDayManager.isBadgingEnabled()) {
								badgeIconEnabled = true;
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						CrashlyticsDelegate.Companion.logException(e);
					}
					otSessionStatus.Instance().LogStateForKeyAsBool("session_main_badge_enabled", badgeIconEnabled);

					DrmUtil.registerinstalledproducts();

					// Creates the audio singletons and registers the headset controller; onDestroy
					// unregisters it.
					AudioFocusManager.getInstance();
					AudioHeadsetController.getInstance();
					AudioHeadsetController.register();
					AudioSleepController.getInstance();

					// The customer id is fetched off the main thread and set as the crash-report
					// user id.
					GenericAsyncTask.Companion.runAsync(
							() -> MelvoVioAccountManager
									.getInstance()
									.getCustomerId(true),
							customerId -> {
								CrashlyticsDelegate.Companion
										.setUserIdentifier(Long.toString(customerId));
							});
					
					PreviewUtil.Companion.deleteFiles();
				}
			}, 250);
		} else {
			if (!copying.get()) {
				SyncEventNotifier.activityResumed();
			}

			DisplayMapping.Instance().handleKeepScreenOn(this);
			mToolbarFragment.updateStateStatusBarEnable();
		}
		
		
		// When the first-run tutorial wants the text engine highlighted but window 1 has no web
		// view yet, the tutorial is ended. Touch is re-enabled and the in-tutorial flag cleared,
		// so the UI is not left blocked.
		if (FirstRunTutorialChoreographer.INSTANCE.getShouldHighlightTextEngine()) {
			WebTextEngineFragment webFragment = EPubWindowManager.Instance()
					.getTargetView(1L)
					.getWebFragment();
			AbstractTextEngineWebView webTextView = webFragment == null ? null : webFragment.getWebView();
			if (webTextView != null) {
				FirstRunTutorialChoreographer.INSTANCE.highlightTextView(this, webTextView);
			} else {
				otFragmentViewWrapper.setIgnoreTouch(false);
				TutorialChoreographer.INSTANCE.setInTutorial(false);
			}
		}
	}

	private void updateStatusBarColor() {
		// setStatusBarColor exists from API 21, so older versions keep the theme's status-bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow()
					.setStatusBarColor(Color.BLACK);
		}
	}

	/**
	 * Applies setting 401's color to the verse label and title. Any error is swallowed, and a
	 * missing color leaves both unchanged.
	 */
	public void updateVerseLabelColor() {
		try {
			RgbColor mVerseLabelColor = SettingsManager.getInstance().getColor(401);

			if (mMainVerseLabel != null && mVerseLabelColor != null) {
				mMainVerseLabel.setTextColor(mVerseLabelColor.toArgb());
			}
			if (mMainVerseText != null && mVerseLabelColor != null) {
				mMainVerseText.setTextColor(mVerseLabelColor.toArgb());
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Uses setting 402's color for the title container background, when both exist.
	 */
	public void updateMainToolbarBackground() {
		RgbColor mainToolbarBackground = SettingsManager.getInstance().getColor(402);
		if (mMainTitleContainer != null && mainToolbarBackground != null) {
			mMainTitleContainer.setBackgroundColor(mainToolbarBackground.toArgb());
		}
	}

	/**
	 * A locked toolbar makes the title container 92 dp tall (40 dp unlocked) and gives the split
	 * container a 56 dp bottom margin. The study tools bar then takes the toolbar-lock or
	 * verse-chooser colors from the theme.
	 */
	public void onEvent(ToolBarLockEvent event) {
		boolean locked = event.isLocked();
		SettingsManager.getInstance().getBoolean(145, false);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMainTitleContainer.getLayoutParams();
		if (locked) {
			params.height = (int) UIUtils.convertDpToPixels(92);
		} else {
			params.height = (int) UIUtils.convertDpToPixels(40);
		}
		mMainTitleContainer.setLayoutParams(params);

		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mSplitFragmentContainer.getLayoutParams();
		if (locked) {
			params2.bottomMargin = (int) UIUtils.convertDpToPixels(56);
		} else {
			params2.bottomMargin = 0;
		}
		mSplitFragmentContainer.setLayoutParams(params2);

		updateLockShadows();
		TypedValue typedValue = new TypedValue();
		int rstyle = ToolbarFragment.isToolbarLocked(this) ?
				R.attr.otToolbarLockBackground :
				R.attr.otVerseChooserBackground;
		getTheme().resolveAttribute(rstyle, typedValue, true);
		mStudyToolsBar.setBackgroundColor(typedValue.data);

		rstyle = ToolbarFragment.isToolbarLocked(this) ?
				R.attr.otToolbarLockForeground :
				R.attr.otVerseChooserForeground;
		getTheme().resolveAttribute(rstyle, typedValue, true);
		mOpenStudyTV.setTextColor(typedValue.data);

	}

	private static final String NOTIFICATIONS_KEY = "NOTIFICATIONS_KEY";

	/**
	 * Logs first run as the string "true" or "false"; the mutable status items are updated off the
	 * main thread.
	 */
	public void initCoreSessionStatus() {
		otSessionStatus.Instance().LogStateForKeyAsString("session_first_run", String.valueOf(!FirstRunUtil.Companion.getNewFirstRunCompleted()));
		GenericAsyncTask.Companion.runAsync(() -> {
			otSessionStatus.Instance().UpdateMutableStatusItems();
			return Boolean.FALSE;
		}, result -> {});
	}

	private void StartupLogic() {
		long startCount = System.currentTimeMillis();
		Log2.getInstance().printMessage(" ------------------------------------------- >> ");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(QuabeVioMainActivity.this);
		// The stored value is "none" the first time, so the change is "none". After that, stored
		// "enable" with notifications now off logs "disable", and stored "disable" with them on
		// logs "enable". The current state is then written back for the next session.
		String prevValue = sp.getString(NOTIFICATIONS_KEY, "none");

		boolean firebaseOn = NotificationManagerCompat.from(this).areNotificationsEnabled() ? true : false;

		String alertSetting = firebaseOn ? "1" : "0";
		String changeSetting = "none";

		if ((prevValue.equals("enable")) && (!firebaseOn))
			changeSetting = "disable";
		else if ((prevValue.equals("disable")) && (firebaseOn))
			changeSetting = "enable";

		Map<String, String> params = new HashMap<String, String>();
		params.put("push_alerts_change", changeSetting);
		params.put("push_alerts_enabled", alertSetting);

		FlurryDelegate.Companion.logEvent("General - Session Start", params);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NOTIFICATIONS_KEY, firebaseOn ? "enable" : "disable");
		editor.apply();


		String deviceType = UIUtils.isPhone() ? "phone" : "tablet";
		Map<String, String> deviceParams = new HashMap<>();
		deviceParams.put("device", deviceType);
		FlurryDelegate.Companion.logEvent("General - Device Type", deviceParams);

		QuabeVioApplication.getInstance().setup();
		QuabeVioApplication.initScreen(QuabeVioApplication.getInstance());

		FirstRunUtil.Companion.checkEmailRetry();

		// copying is set before the cache and storage steps below, which decide between the
		// storage-copy screen and unbundling.
		copying.getAndSet(storageStates.Instance().needsMoving());

		storageStates.Instance().configureCache();

		if (storageStates.Instance().CachedNeedsCleared()) {
			FileSystemUtil.getInstance().deleteCacheDirectory();
			storageStates.Instance().cachedCleared();
		}
		// On a fresh start a pending storage move shows the copy screen instead of unbundling. A
		// restored instance always unbundles.
		if (mSavedInstanceState == null) {
			if (copying.get()) {
				StorageCopy.show(this);
			} else {
				unBundle();
			}
		} else {
			unBundle();
		}

		AuthenticationErrorManager.getInstance();

		KeyboardDetector.Instance();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// UXEventBus is registered here, inside the delayed startup, so UX events reach this
		// activity only from then on. onDestroy unregisters it.
		UXEventBus.getDefault().register(this);
		if (!copying.get()) {
			SyncEventNotifier.activityResumed();

		}
		// Cleared so that later code sees no saved state.
		mSavedInstanceState = null;

		// Logs the time spent in StartupLogic, in milliseconds.
		Log2.getInstance().printMessage(" ------------------------------------------- >> " + (System.currentTimeMillis() - startCount));

	}


	@Override
	public void onPause() {
		// The controller is unregistered before super.onPause, mirroring its register after
		// super.onResume.
		mDailyReadingController.unregister();
		super.onPause();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// While storage is being copied, sync pause and all state saving are skipped. Scroll
		// positions are saved only after the first run has completed; the second-pane type is
		// saved either way.
		if (!copying.get()) {
			SyncEventNotifier.activityPaused();
			if(FirstRunUtil.Companion.getNewFirstRunCompleted()){
				saveState();
			}
			saveSecondPane();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The event logger and the EventBus2 registration follow onStart and onStop.
		EventLogger.start();

		EventBus2.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventLogger.stop();

		// BlockCache.getInstance runs on a new thread, off the main thread.
		Runnable studyCompressRunnable = () -> BlockCache.getInstance();
		new Thread(studyCompressRunnable).start();

		// Toolbar, dragger and split-window state are persisted on each stop.
		mToolbarFragment.persist();
		DraggerPosition.getInstance().persist();
		SplitWindowControl.getInstance().persist();
		EventBus2.getDefault().unregister(this);

	}

	@Override
	public void onDestroy() {
		// Running status, media service and buses are released before super.onDestroy. The core
		// notifications are released after it.
		statusUtil.setQuabeVioRunningStatus(false);
		stopService(new Intent(getApplicationContext(), MediaService.class));
		LoginEventBus.getDefault().unregister(this);
		EventBusStore.getDefault().unregister(this);
		ReadingModeBus.getDefault().unregister(this);
		EventBusIap.getDefault().unregister(this);
        DrawerEventBus.INSTANCE.getDefault().unregister(this);
		SubscriptionMarketingFeed.INSTANCE.unregisterListener(mFeedCallback);
		OTURLTestEventBus.INSTANCE.getDefault().unregister(this);
		mUrlUtil = null;
		super.onDestroy();

		unregisterForExtraCoreNotifications();
		// A kill-and-restart skips the total-time accounting and the BlockCache call.
		if (!mKillAndRestart) {
			QuabeVioApplication.getInstance().handleTotalTime();

			try {
				BlockCache.getInstance();
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

		// isFinishing separates a real exit from a recreation. Only on exit does playback stop,
		// are all notifications cancelled and is QuabeVioActivity.whoami finished.
		if (isFinishing()) {

			// Playback is paused and stopped before the process goes away.
			ExoPlayer mPlayer = PlayerInstance.getInstance().getPlayer();
			if (mPlayer != null) {
				mPlayer.setPlayWhenReady(false);
				mPlayer.stop();
			}


			// cancel any pending notifications
			NotificationManager notificationManager = (NotificationManager)
					getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			if (QuabeVioActivity.whoami != null)
				QuabeVioActivity.whoami.finish();
			// The process ends here. The unregister calls below therefore run only when the
			// activity is destroyed without finishing, for example on recreation.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		UXEventBus.getDefault().unregister(this);
		mPromptUserToTurnOnAutomaticDownloadsListener.close();
		AudioHeadsetController.unregister();

		unregisterReceiver(receiver);
	}

	/**
	 * Built during construction, so the library listener is registered before onCreate runs.
	 */
	private PromptUserToTurnOnAutomaticDownloadsListener mPromptUserToTurnOnAutomaticDownloadsListener = new PromptUserToTurnOnAutomaticDownloadsListener();

	/**
	 * Checks the intent in a fixed order. Media-service reopen, then messaging product links
	 * (which return), reading-plan (NRP) intents, verse of the day (which returns), search, push
	 * data, push URL, and finally extras plus a deep-link URL. Unless an early return happens, the
	 * first-run or privacy screen is opened afterwards when still due.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {

			// media service notification reopen main reader's extra/action
			if (intent.getAction() != null && intent.getAction().equals("MEDIA_SERVICE_MAIN_ACTION")) {
				NavUtils.showPlaybackFragment();
			}

			// Firebase message Intent
			if (intent.getExtras() != null && intent.getExtras().containsKey(MessagingIntentHandlerActivity.INTENT_TYPE_MESSAGING)) {

				String url = intent.getExtras().getString("com.melvovio.url");
				// Only product and split-window product URLs from a message return here. Other
				// messaging intents go on to the checks below.
				if (url != null && (url.startsWith("melvovio://product/") || (url.startsWith("melvovio://splitwindow/product/")))) {
					mUrlUtil.handleCustomUrl(url, intent.getExtras(), "message");
					return;
				}

			}

			//Handle Intent for  Daily Reading
			if (intent.getExtras() != null && intent.getExtras().containsKey(NrpUtil.INTENT_TYPE_NRP)) {
				Bundle bundle = intent.getExtras();
				long mReadingplid = bundle.getLong("PLAN_ID", 0);
				Boolean isNewTask = bundle.getBoolean("IS_NEW_TASK");

				// A new-task reading-plan intent relaunches this activity with CLEAR_TOP and
				// IS_NEW_TASK set to false, so the relaunch takes the other branch. When the
				// plan's preferred product has document type 2 it relaunches at once. Otherwise it
				// first stores the plan id in WebTextEngineFragment.mReadingPlan.
				if (isNewTask) {
					Intent newIntent = new Intent(this, QuabeVioMainActivity.class);
					bundle.putBoolean("IS_NEW_TASK", false);
					newIntent.putExtras(bundle);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newTaskNRP = isNewTask;

					ReadingPlan readingPlan = ReadingPlan.getPlanById(mReadingplid);
					if (readingPlan != null) {
						long prodId = readingPlan
								.getInt64AtColumnNamed("preferred_product_id");
						LibraryDocument document = otLibrary.getInstance()
								.getDocumentCached(prodId);
						if (document != null) {
							int documentType = (int) document.getInt64AtColumnNamed("document_type");
							if (documentType == 2) {
								startActivity(newIntent);
								return;
							}
						}
					}

					WebTextEngineFragment.mReadingPlan = mReadingplid;
					startActivity(newIntent);
				} else if (mReadingplid != 0) {

					Boolean nIsNewTask = bundle.getBoolean("IS_NEW_TASK", false);

					if (!nIsNewTask) {
						ReadingPlan readingPlan = ReadingPlan.getPlanById(mReadingplid);
						if (readingPlan != null) {
							long prodId = readingPlan
									.getInt64AtColumnNamed("preferred_product_id");
							LibraryDocument document = otLibrary.getInstance()
									.getDocumentCached(prodId);
							if (document != null) {
								int documentType = (int) document.getInt64AtColumnNamed("document_type");
								if (documentType == 2) {
									AudioReadingPlanController.getInstance().start(mReadingplid);
									newTaskNRP = false;
									return;
								}
							}
							DailyReadingManager.getInstance().startPlanFromId(mReadingplid);
						}
					}
					newTaskNRP = false;
				}
			}

			//Handle Intent for Verse of the Day
			if (intent.getExtras() != null && intent.getExtras().containsKey(VerseOfTheDayUtil.INTENT_TYPE_VERSE_OF_THE_DAY)) {
				Bundle bundle = intent.getExtras();
				Boolean isNewTask = bundle.getBoolean("IS_NEW_TASK");
				// A new-task verse-of-the-day intent relaunches as above. A phone opens the
				// fragment full-screen in the activity container. Any other device opens it in the
				// drawer's fragment container. All three ways return, so the first-run check below
				// is skipped.
				if (isNewTask) {
					Intent newIntent = new Intent(this, QuabeVioMainActivity.class);
					bundle.putBoolean("IS_NEW_TASK", false);
					newIntent.putExtras(bundle);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
				} else if (UIUtils.isPhone()) {
					Bundle newBundle = new Bundle();
					newBundle.putString("source", "url");
					newBundle.putLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP,
							bundle.getLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP));
					newBundle.putInt("WindowID", 4);
					newBundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
					OTFragmentActivity.launch(this, VerseOfTheDayFragment.class, newBundle);
				} else {
					Bundle newBundle = new Bundle();
					newBundle.putString("source", "url");
					newBundle.putLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP,
							bundle.getLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP));
					newBundle.putInt("WindowID", 4);
					newBundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
					UXEventBus.getDefault().post(new DrawerFragment.OpenDrawerEvent(
							VerseOfTheDayFragment.class.getName(), newBundle));
				}
				return;
			} else {
				if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
					//Set Flurry Handoff event here
					FlurryDelegate.Companion.logEvent("Handoff from Search or Other Device");

					// The query is parsed as a verse reference. When window 1's document is ready
					// the view moves there; otherwise the preferred document opens at that verse.
					String query = intent.getExtras().getString(SearchManager.QUERY);
					otVerseLocation vl = new otVerseLocation();
					MutableString ms = new MutableString(query);

					vl.parseReference(ms, true, true);
					AndroidWebTextView webTextView = EPubWindowManager.Instance().getView(1L);
					LibraryDocument doc = EPubWindowManager.Instance().getDocument(1L);
					if (doc != null && webTextView != null) {
						if (doc.isBookInfoReady())
							webTextView.ChangeLocation(vl, true, true);
						else {// open the preferred doc at this verse
							LibraryDocument openDoc = otLibrary.getInstance().getPreferredDocument(false);
							WebTextEngineFragment fragment = webTextView.getWebFragment();
							if (fragment != null)
								fragment.OpenDocumentInWindow(openDoc, 1L, vl);
						}
					}

				} else if (intent.getAction() != null && "PARSE_PUSH_ACTION".contains(intent.getAction())) {
					String pushMessage = intent.getExtras().getString("com.parse.Data", "");
					String mMelvovioDataNode = Json.get(pushMessage, "ot_p");
					if (mMelvovioDataNode != null) {
						String url = Json.get(mMelvovioDataNode, "url");
						if (url != null) {
							Intent intentN = new Intent(this, QuabeVioMainActivity.class);
							intentN.setAction(HANDLE_PUSH_URL);
							intentN.putExtra("push_url", url);
							intentN.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentN);
						}
					} else {
						Json.get(pushMessage, "ot");
					}
				} else if (intent.getAction() != null && HANDLE_PUSH_URL.contains(intent.getAction())) {

					String url = intent.getExtras().getString("push_url");
					mUrlUtil.handleCustomUrl(url, null, "message");
				} else {
					// The extras are processed first. Then the intent's data, URI-decoded, or ""
					// when there is none, goes to the custom URL handler.
					handleExtras(intent, intent.getExtras());
					Uri data = intent.getData();
					String url = "";
					if (data != null) {
						url = Uri.decode(data.toString());
					}
					mUrlUtil.handleCustomUrl(url, intent.getExtras(), null);
				}
			}
		}

		// First run is opened when it has not completed or is requested again. Otherwise the
		// privacy screens are opened as a consent update when due. Both use NEW_TASK with
		// REORDER_TO_FRONT.
		if (!(FirstRunUtil.Companion.getNewFirstRunCompleted()) || FirstRunUtil.Companion.shouldRunFirstRun()) {
			Intent firstRunIntent = new Intent(this, FirstRunActivity.class);
			firstRunIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(firstRunIntent);
		} else if (FirstRunUtil.Companion.shouldRunPrivacyScreens()) {
			Intent firstRunIntent = new Intent(this, FirstRunActivity.class);
			Bundle firstRunBundle = new Bundle();
			firstRunBundle.putBoolean("IS_CONSENT_UPDATE", true);
			firstRunIntent.putExtras(firstRunBundle);
			firstRunIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(firstRunIntent);
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Acts only after onInitComplete has set prevOrientation and only when the orientation
		// really changed. The tutorial is cancelled, the layout updated, both text engines redrawn
		// at their current locations, popups cleared and the drawer closed.
		if (prevOrientation != -1 && prevOrientation != newConfig.orientation) {
			otFragmentViewWrapper.setIgnoreTouch(false);
			TutorialChoreographer.INSTANCE.setInTutorial(false);
			updateViewsForOrientationChange();
			prevOrientation = newConfig.orientation;
			loadTextEngines();
			OTFragmentPopup.clearContent();
			mLeftDrawerFragment.closeDrawer();

			if (!splashRemoved) {
				mSplash.setBackgroundDrawable(getDrawable(R.drawable.splash_screen_background));
			}
		}
	}

	private void downloadFirstRunProducts() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs only when a first-run download was deferred and Wi-Fi is connected. Each pass
		// removes one id from the set and stores it at the next index; count starts at -1, so the
		// first id lands at index 0. The deferred flag and the id set are then cleared.
		if (sharedPreferences.getBoolean(FirstRunActivity.Companion.getKEY_DOWNLOAD_LATER(), false)) {
			if (QuabeVioApplication.getInstance().wifiConnected()) {
				Set<String> productIds = sharedPreferences.getStringSet(FirstRunActivity.Companion.getKEY_DOWNLOAD_LATER_IDS(),
						new HashSet());
				long[] productIdArray = new long[productIds.size()];
				int count = -1;
				for (;productIds.iterator().hasNext();){
					count ++;
					String prodId = productIds.iterator().next();
					productIds.remove(prodId);
					productIdArray[count] = Long.valueOf(prodId);
				}
				DownLoadProducts.DownloadProducts(productIdArray);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(FirstRunActivity.Companion.getKEY_DOWNLOAD_LATER(), false);
				editor.putStringSet(FirstRunActivity.Companion.getKEY_DOWNLOAD_LATER_IDS(), null);
				editor.apply();
			}
		}
	}

	/**
	 * Window 1 is redrawn before window 2.
	 */
	private void loadTextEngines() {
		loadMainTextEngine();
		loadSplitTextEngine();
	}

	/**
	 * Resets the page with a script and reloads window 1 at its current start location, so its
	 * layout matches the new dimensions. A missing view, fragment or location ends the work
	 * quietly, and errors are logged.
	 */
	private void loadMainTextEngine() {
		try {
			AndroidWebTextView targetView = EPubWindowManager.Instance().getTargetView(1L);
			if (targetView == null) {
				return;
			}

			WebTextEngineFragment fragment = targetView.getWebFragment();
			if (fragment == null) {
				return;
			}

			Location loc = fragment.getCoreWebTextView().GetCurrentStartLocation();
			if (loc == null) {
				return;
			}

			fragment._runJavascriptOnPage(WebTextViewScripts.resetPageCall().toString());
			fragment.getCoreWebTextView().ChangeLocation(loc, false, false);
		} catch (Throwable t) {
			CrashlyticsDelegate.Companion.logException(t);
		}
	}

	/**
	 * Same as loadMainTextEngine, but for window 2.
	 */
	private void loadSplitTextEngine() {
		try {
			AndroidWebTextView targetView = EPubWindowManager.Instance().getTargetView(2L);
			if (targetView == null) {
				return;
			}

			WebTextEngineFragment fragment = targetView.getWebFragment();
			if (fragment == null) {
				return;
			}

			Location loc = fragment.getCoreWebTextView().GetCurrentStartLocation();
			if (loc == null) {
				return;
			}

			fragment._runJavascriptOnPage(WebTextViewScripts.resetPageCall().toString());
			fragment.getCoreWebTextView().ChangeLocation(loc, false, false);
		} catch (Throwable t) {
			CrashlyticsDelegate.Companion.logException(t);
		}
	}

	/**
	 * Saves the scroll positions and empties both cover-image caches before showing the toast.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		saveState();
		CoverImageCache.clearCache();
		CoverImageInMemoryCache.clearCache();
		Toast.makeText(this, "Entering Low Memory State.", Toast.LENGTH_LONG).show();
	}


	@Override
	public void onInit(int status) {


	}

	/**
	 * Pending app notifications are cancelled whenever the activity finishes.
	 */
	@Override
	public void finish() {
		NotificationHandler.cancelAll();
		super.finish();
	}

	/**
	 * Returns a new Rect with the window's visible display frame, so callers can change it freely.
	 */
	public Rect getVisibleDisplayFrame() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		r = new Rect(r.left, r.top, r.right, r.bottom);
		return r;
	}


	private SplitFragment mSplitFragment;

	/**
	 * One transaction places window 1's text-engine fragment and window 2's split fragment, and
	 * then registers both with FragmentStackManager. Deep links and back handling look them up
	 * there.
	 */
	private void initMainScreen() {
		ContentManager contentMgr = ContentManager.Instance();
		contentMgr.getSupportFragmentManager();
		contentMgr.BeginTransaction();
		WebTextEngineFragment f = WebTextEngineFragment.newInstance(1);
		contentMgr.replace(R.id.main_window_fragment_container, f);
		mSplitFragment = SplitFragment.newInstance(2);
		contentMgr.replace(R.id.split_window_fragment_container, mSplitFragment);
		contentMgr.commitAllowingStateLoss();
		FragmentStackManager.Instance().setTextEngineFragments(f, mSplitFragment);
	}

	public SplitFragment getSplitFragment(){
		return mSplitFragment;
	}

	public void setSplitFragment(SplitFragment mSplitFragment) {
		this.mSplitFragment = mSplitFragment;
	}

	/**
	 * Uses the defaults: no bypass of the library scan, no first-run product (-1) and no tutorial.
	 */
	public void onInitComplete(boolean isSuccess) {
		onInitComplete(isSuccess, false, -1, false);
	}

	/**
	 * A failed init does nothing. Otherwise diagnostics and the daily-reading refresh start off
	 * the main thread, orientation tracking begins, the download overlay opens for a positive
	 * first-run product id, the windows are built, products are registered, the splash is removed
	 * and notification and auth handling are set up.
	 */
	public void onInitComplete(boolean isSuccess, final boolean bypassScanLibrary,
	                           long firstRunProduct, final boolean startTutorial) {
		if (!isSuccess) {
			return;
		}

		GenericAsyncTask.Companion.runAsync(() -> {
			DiagnosticsUtil.load();
			return null;
		}, result -> {});

		GenericAsyncTask.Companion.runAsync(() -> {
			DailyReadingManager.getInstance().setNeedsRefresh(true);
			return null;
		}, result -> {});

		prevOrientation = getResources().getConfiguration().orientation;

		if(firstRunProduct > 0) {
			setupFirstRunDownloadUI(firstRunProduct);
		}

		initMainScreen();
		// The launch intent is replayed only now, after initMainScreen has created the window 1
		// and window 2 fragments that its deep links and reading-plan handling look up. As Android
		// delivers an intent, it comes through the main looper after the caller's step is done: a
		// first run that calls this marks itself completed first, so the replay doesn't reopen it.
		new Handler(Looper.getMainLooper()).post(() -> onNewIntent(getIntent()));
		new RegisterProductsTask().execute(bypassScanLibrary);

		// While the first run is incomplete, the split window is closed and the study bar
		// visibility updated.
		if(!FirstRunUtil.Companion.getNewFirstRunCompleted()){
			SplitWindowControl.getInstance().closeSplitWindow();
			StudyBarUIUtil.getInstance().updateVisibility();
		}

		removeSplash();
		mWindowLinkFragment.initButton();

		mUpgrade = false;

		// update notification settings
		NotificationSettingsFragment.initKeys(getApplicationContext());

		boolean notifEnabled = NotificationSettingsFragment.isAllNotificationsEnabled(this);

		MessagingUtil.getInstance().setGeneralChannelEnable(notifEnabled);


		mAuthListener = new AuthenticationFailedListener();

		GenericAsyncTask.Companion.runAsync(() -> {
			otTelemetry.Instance().SetPlatform("android");
			otTelemetry.Instance().LogAnonymousSession();
			return null;
		}, result -> {});

		AudioReadingPlansUtil.getInstance().checkAndDeleteAudioCaches();
		final Log2 log2 = Log2.getInstance();
		if (log2 != null)
			log2.printMessage(" ----------------------------------------- >> end " +
					QuabeVioApplication.getStartupTimeSeconds() + "(sec)");

		// The tutorial blocks touches in fragment wrappers at once and starts 250 ms later,
		// anchored on the verse selector.
		if (startTutorial) {
			otFragmentViewWrapper.setIgnoreTouch(true);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(() ->
					FirstRunTutorialChoreographer.INSTANCE.startTutorial(QuabeVioMainActivity.this, mSelectVerseMain),
					250);
		}
	}

	/**
	 * Shows the dimmer and the download fragment for the product. downloadFinished removes both.
	 */
	private void setupFirstRunDownloadUI(long productId) {
		mFirstRunDownloadingDimmer.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putLong("PRODUCT_ID", productId);
		mNecessaryDownloadFragment =
				NecessaryDownloadFragment.Companion.newInstance(bundle, this);
		getSupportFragmentManager().beginTransaction().add(R.id.first_run_downloading_fragment, mNecessaryDownloadFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * The explicit package keeps the install-bundled-products intent inside this app. It is
	 * started as a foreground service.
	 */
	private void unBundle() {
		Intent unBundleIntent = new Intent("niv.quabevio.melvovio.INSTALL_BUNDLED_PRODUCTS");
		unBundleIntent.setPackage(QuabeVioApplication.getInstance().getPackageName());

		ContextCompat.startForegroundService(this, unBundleIntent);
	}

	public View getLayout() {
		return mDrawerLayout;
	}

	private boolean hasShownContentErrorDialog = false;

	public void setHasShownContentErrorDialog(boolean bool) {
		hasShownContentErrorDialog = bool;
	}

	public boolean hasShownContentErrorDialog() {
		return hasShownContentErrorDialog;
	}

	/**
	 * A null location does nothing and returns true. When the window already shows the document
	 * whose object id equals destLoc.getVerse(), or that document is cached, the window's fragment
	 * changes location. An uncached document with a verse location opens the preferred document
	 * there instead. Without a verse location it returns false.
	 */
	public static boolean changeLocation(Location destLoc, long mTargetView) {
		if (destLoc != null) {
			// don't go off loading another document - if we are already in a document!
			LibraryDocument document = EPubWindowManager.Instance().getDocument(mTargetView);

			if (document.GetObjectId() != destLoc.getVerse()) {
				LibraryDocument doc = otLibrary.getInstance().getDocumentCached(
						destLoc.getVerse());
				if (doc != null) {
					doc.GetObjectId();
				} else {
					// document not in the library - open the preferred one at this location
					if (destLoc.getVerseLocation() != null) {
						doc = otLibrary.getInstance().getPreferredDocument(false);
						WebTextEngineFragment
								wf = (WebTextEngineFragment) FragmentStackManager.Instance().getFragment((int) mTargetView);
						wf.OpenDocumentInWindow(doc, mTargetView, destLoc);
						return true;
					}
					return false;
				}
			}

			WebTextEngineFragment wf = (WebTextEngineFragment) FragmentStackManager.Instance()
					.getFragment((int) mTargetView);
			wf.ChangeLocation(destLoc);
		}
		return true;
	}

	/**
	 * For window 2, when DisplayMapping reports the secondary window opening, both views ignore
	 * their next location change. A window with no document, or with another document than the
	 * location's, opens the cached one first, and then the view moves to the location.
	 */
	public static void popToRootAndChangeLocation(FragmentActivity activity, Location destLoc, int targetView) {
		if (targetView == 2) {
			if (DisplayMapping.Instance().openSecondaryWindow()) {
				EPubWindowManager.Instance().getView(1L).IgnoreNextLocationChange();
				EPubWindowManager.Instance().getView(2L).IgnoreNextLocationChange();
			}
		}
		LibraryDocument document = EPubWindowManager.Instance().getDocument(targetView);
		if (document == null || (document.GetObjectId() != destLoc.getVerse())) {
			LibraryDocument doc = otLibrary.getInstance().getDocumentCached(destLoc.getVerse());
			WebTextEngineFragment
					wf = (WebTextEngineFragment) FragmentStackManager.Instance().getFragment(targetView);
			wf.OpenDocumentInWindow(doc, targetView, destLoc);
		}

		AndroidWebTextView webTextView = EPubWindowManager.Instance().getView(targetView);

		webTextView.changeLocation(destLoc);
	}

	/**
	 * The container is shown and a new test fragment is added. Hiding removes the fragment, if
	 * any, and hides the container.
	 */
	private void showUrlTestingContainer() {
		findViewById(R.id.url_testing_container).setVisibility(View.VISIBLE);
		mUrlTestFragment = new OTURLTestFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.url_testing_container, mUrlTestFragment)
				.commitAllowingStateLoss();
	}

	private void hideUrlTestingContainer() {
		if (mUrlTestFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(mUrlTestFragment)
					.commitAllowingStateLoss();
			mUrlTestFragment = null;
		}
		findViewById(R.id.url_testing_container).setVisibility(View.GONE);
	}

	public void onEvent(OTURLTestToggleEvent event) {
		if (event.getShow()) {
			showUrlTestingContainer();
		} else {
			hideUrlTestingContainer();
		}

	}

	/**
	 * Runs on the UI thread. Window 2's stack is emptied and every themed view is restyled from
	 * the new theme's attributes. One TypedValue is reused: its data holds colors and its
	 * resourceId holds drawables.
	 */
	public void onEvent(ReadingModeEvent event) {
		runOnUiThread(() -> {
            FragmentStackManager.Instance().popAllInWin2();

            // set background color for theme
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.otMainBackground, typedValue, true);
            mDrawerLayout.setBackgroundColor(typedValue.data);

			getTheme().resolveAttribute(R.attr.otSecondaryBackground, typedValue, true);
			mSplitWindowContainer.setBackgroundColor(typedValue.data);

			int rstyle = ToolbarFragment.isToolbarLocked(this) ? R.attr.otToolbarLockBackground : R.attr.otVerseChooserBackground;
			getTheme().resolveAttribute(rstyle, typedValue, true);
			mStudyToolsBar.setBackgroundColor(typedValue.data);

			rstyle = ToolbarFragment.isToolbarLocked(this) ? R.attr.otToolbarLockForeground : R.attr.otVerseChooserForeground;
			getTheme().resolveAttribute(rstyle, typedValue, true);
			mOpenStudyTV.setTextColor(typedValue.data);

			getTheme().resolveAttribute(R.attr.otGripperHorizontal, typedValue, true);
			mDraggerHorizontal.setBackgroundResource(typedValue.resourceId);

			getTheme().resolveAttribute(R.attr.otGripperVertical, typedValue, true);
			mDraggerVertical.setBackgroundResource(typedValue.resourceId);

			getTheme().resolveAttribute(R.attr.otDividerGradient1, typedValue, true);
			mToolbarDivider1.setBackgroundResource(typedValue.resourceId);
			getTheme().resolveAttribute(R.attr.otDividerGradient2, typedValue, true);
			mToolbarDivider2.setBackgroundColor(typedValue.data);
			getTheme().resolveAttribute(R.attr.otDividerGradient3, typedValue, true);
			mToolbarDivider3.setBackgroundResource(typedValue.resourceId);
			updateVerseLabelColor();
            updateMainToolbarBackground();
			BottomBarControl.getInstance().updateBottomBarTheming();
            StudyBarUIUtil.getInstance().updateIcon(mStudyCenterIcon);
			mProgressBar.updateColors();
		});

	}

	/**
	 * The sticky event is removed so that a later registration does not receive it again. It is
	 * cached for scanLibrary, and setup then continues the startup chain.
	 */
	public void onEvent(UnBundleService.UnBundleFinishedEvent event) {
		EventBus.getDefault().removeStickyEvent(event);
		cachedUnBundleEvent = event;
		setup();
	}

	/**
	 * Hands the SKUs owned in either store to the messaging util as in-app purchases.
	 */
	@Subscribe
	public void onEvent(RequestReloadEvent event) {
		List<String> skuList = AmazonAndGooglePlayPriceTracker.getInstance()
				.getOwnedProducts();

		MessagingUtil.getInstance().addInAppPurchases(this, skuList);
	}

	public void scanLibrary(boolean isSuccess) {
		ScanLibrary.customExecute(cachedUnBundleEvent, isSuccess);
	}

	/**
	 * Continues through ActivityManager's main activity, which then waits one minute (60000 ms)
	 * before asking AppData for a full refresh.
	 */
	public void onLibraryScanComplete(boolean isSuccess) {
		ActivityManager.Instance().GetAsQuabeVioMainActivity().ReadyToRun(isSuccess);
	}

	public void ReadyToRun(boolean isSuccess) {
		onInitComplete(isSuccess);
		new Handler().postDelayed(() -> AppData.getInstance().requestFullRefresh(), 60000);
	}

	/**
	 * The study-bar shadow is hidden while the toolbar is locked and shown otherwise. Both views
	 * are null-checked.
	 */
	public void updateLockShadows() {
		if (ToolbarFragment.isToolbarLocked(this)) {
			if (mStudyBarShadow != null) mStudyBarShadow.setVisibility(View.GONE);
		} else {
			if (mStudyBarShadow != null) mStudyBarShadow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing while storage is being copied. Otherwise it registers the core notifications
	 * and runs an InitTask with the rescan flags. Afterwards the first run or the consent update
	 * opens when due, and the library scan starts only when neither is due.
	 */
	private void setup() {
		if(!copying.get()){
			registerForExtraCoreNotifications();
			new InitTask(QuabeVioMainActivity.this, mRescanReadingPlans,
					mRescanReadingTemplates, mRescanLibrary){

				@Override
				public void onPostExecute(Boolean isSuccess) {

					if (FirstRunUtil.Companion.shouldRunFirstRun() || !FirstRunUtil.Companion.getNewFirstRunCompleted()) {
						Intent firstRunIntent = new Intent(QuabeVioMainActivity.this, FirstRunActivity.class);
						startActivity(firstRunIntent);

					} else if (FirstRunUtil.Companion.shouldRunPrivacyScreens()) {
						Intent firstRunIntent = new Intent(QuabeVioMainActivity.this, FirstRunActivity.class);
						Bundle firstRunBundle = new Bundle();
						firstRunBundle.putBoolean("IS_CONSENT_UPDATE", true);
						firstRunIntent.putExtras(firstRunBundle);
						QuabeVioMainActivity.this.startActivity(firstRunIntent);
					} else {
						scanLibrary(true);
					}
				}
			}.execute();
		}
	}

	public void removeSplash() {
		if (!splashRemoved) {
			mSplash.setVisibility(View.GONE);                  // hide splash animation
			splashRemoved = true;

			mSplash.setVisibility(View.GONE);                  // hide splash animation
			splashRemoved = true;
		}
		// Each call starts the rating-config task, unlocks the drawer that onCreate locked and
		// re-lays out the views for the current orientation.
		final String url = getResources().getString(R.string.appirater_config_url);
		new AppiraterUpdateTask().execute(url);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		updateViewsForOrientationChange();
	}

	/**
	 * Titled as the resource guide. A bundle aimed at the split container pushes the fragment onto
	 * window 2's stack; any other target opens it as an activity.
	 */
	private void showResourceGuide(Bundle bundle) {
		bundle.putString("Title", getString(R.string.resource_guide));
		if (bundle.getInt(FragmentTargetContainers.TargetKey) == R.id.split_window_fragment_container) {
			FragmentStackManager.Instance().push(RelatedContentFragment.class, bundle, null);
		} else {
			OTFragmentActivity.launch(this, RelatedContentFragment.class, bundle);
		}
	}

	/**
	 * The flag is set before the event is posted, so the onDestroy that follows skips its shutdown
	 * accounting.
	 */
	private void killAndScheduleRestart(Bundle bundle) {
		mKillAndRestart = true;
		KeyBoardEventBus.getDefault().post(new KillAndRestartEvent(bundle));
	}

	/**
	 * A bundle whose string form equals the last one handled is ignored. The message id comes from
	 * the JSON in "_st"; when it is present and not the text "null", the messaging dialog opens
	 * with that id added.
	 */
	private void processPossibleCarnivalPushPull(Intent intent, Bundle bundle) {
		String theBundleS = bundle.toString();

		if (theBundleS.equals(mCarnivalExtras)) {
			return;
		} else {
			mCarnivalExtras = theBundleS;
		}
		String _st = bundle.getString("_st");
		String mid = Json.get(_st, "mid");
		if (mid != null && !mid.equals("null")) {
			Bundle inboxContent = new Bundle(bundle);
			inboxContent.putString("message_id", mid);

			mMessaginglDialogFragment = MessagingDialogFragment.newInstance(inboxContent);
			mMessaginglDialogFragment.show(
					ActivityManager.Instance().GetAsQuabeVioMainActivity()
							.getSupportFragmentManager(), ":(");
		}
	}


	/**
	 * A non-empty "com.melvovio.url" is passed on by relaunching with the HANDLE_PUSH_URL action
	 * and CLEAR_TOP, so onNewIntent handles it.
	 */
	private void processCarnivalMessage(Intent intent, Bundle bundle) {

		String url = bundle.getString("com.melvovio.url", "");

		new StringBuilder("Carnival Message :").append(url).append(bundle);
		if (url.length() > 0) {
			Intent newIntent = new Intent(this, QuabeVioMainActivity.class);
			newIntent.setAction(HANDLE_PUSH_URL);
			newIntent.putExtra("push_url", url);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newIntent);
		}
	}

	/**
	 * Only the first matching case runs: URL message, "_nid" push, one of the rescan, annotation
	 * or generic reboots, generic kill, help command. When none match, the rescan flags are read
	 * for setup, manual sync opens when requested, and copy-complete clears copying, resets
	 * BypassBundleComplete and restarts.
	 */
	private void handleExtras(Intent intent, final Bundle extras) {
		if (extras != null) {
			String message = extras.getString("com.melvovio.url");
			String nid = extras.getString("_nid");

			if (message != null) {
				processCarnivalMessage(intent, extras);
			} else if (nid != null) {
				//  process possible carnival push
				processPossibleCarnivalPushPull(intent, extras);
			} else if (extras.getBoolean(getString(R.string.library_rescan_reboot), false)) {
				Bundle b = new Bundle();
				b.putBoolean("library-rescan", true);
				killAndScheduleRestart(b);
			} else if (extras.getBoolean(getString(R.string.reading_plan_rescan_reboot), false)) {
				Bundle b = new Bundle();
				b.putBoolean("reading-plan-rescan", true);
				killAndScheduleRestart(b);
			} else if (extras.getBoolean(getString(R.string.reading_template_rescan_reboot), false)) {
				Bundle b = new Bundle();
				b.putBoolean("reading-template-rescan", true);
				killAndScheduleRestart(b);
			} else if (extras.getBoolean("reinit-annotations-reboot", false)) {
				killAndScheduleRestart(new Bundle());
			} else if (extras.getBoolean("generic-reboot", false)) {
				killAndScheduleRestart(new Bundle());
			} else if (extras.getBoolean("generic-kill", false)) {
				finish();
			} else if (extras.getBoolean("execute_help_command", false)) {
				String helpCommand = extras.getString("help_command");
				mUrlUtil.handleCustomUrl(helpCommand);
			} else {
				mRescanReadingPlans = extras.getBoolean("reading-plan-rescan", false);
				mRescanReadingTemplates = extras.getBoolean("reading-template-rescan", false);
				mRescanLibrary = extras.getBoolean("library-rescan", false);

				if (extras.getBoolean("sync-force-manual", false)) {
					startActivity(new Intent(this, ManualSyncActivity.class));
				}
				if (extras.getBoolean("copy-complete", false)) {
					copying.getAndSet(false);
					SharedPreferences.Editor editor =
							PreferenceManager.getDefaultSharedPreferences(this).edit();
					editor.putBoolean("BypassBundleComplete", false);
					editor.apply();

					killAndScheduleRestart(new Bundle());
				}
				extras.getBoolean("library-rescan", false);
			}
		}
	}

	/**
	 * Fullscreen while setting 191 is on or the splash is still showing. The opposing
	 * force-not-fullscreen flag is cleared or set to match.
	 */
	public void handleFullscreen() {
		boolean fullscreen = SettingsManager.getInstance().getBoolean(191, false) ||
				! splashRemoved;

		if (fullscreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}


	/**
	 * Records the kind of fragment on top of window 2's stack: 3 for related content, 2 for
	 * library, 0 for search and -1 for anything else or nothing.
	 */
	private void saveSecondPane() {
		FragmentStackManager manager = FragmentStackManager.Instance();

		int pane = 2;

		Fragment frag = manager.peekTop(2);
		if (frag instanceof RelatedContentFragment) {
			pane = 3;
		} else if(frag instanceof LibraryFragment) {
			pane = 2;
		} else if(frag instanceof SearchFragment){
			pane = 0;
		} else {
			// nothing on stack of split
			pane = -1;
		}

		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("second-pane-type", pane);
		editor.apply();
	}

	/**
	 * Writes both scroll positions to the activity's private preferences.
	 */
	private void saveState() {
		SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
		if (myPrefs != null) {

			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putInt(SCROLL_POS, DisplayMapping.Instance().getScrollPosition());
			editor.putInt(CACHED_SCROLL_POS,
					DisplayMapping.Instance().getCachedScrollPosition());
			editor.apply();
		}


	}


	/**
	 * The first press, or one more than 5000 ms after the warning, shows the warning and starts
	 * the window. A second press between 500 and 5000 ms later moves the task to the back. A press
	 * within 500 ms does nothing. With the warning at t=0, a press at 300 ms is ignored, one at
	 * 2000 ms leaves, and one at 6000 ms warns again.
	 */
	private void exit() {
		long time = System.currentTimeMillis();
		if (exitWarningTime < 0 || time - exitWarningTime > 5000) {
			exitWarningTime = time;
			Crouton.makeText(this, getString(R.string.press_back_once_more_to_exit),
					Style.CONFIRM).show();
		} else if (time - exitWarningTime > 500) {
			moveTaskToBack(true);
		}
	}

	/**
	 * Portrait places the main container above the split window. Landscape places it to the left.
	 * A closed split resets the dragger position to 0. Dragger visibility is set 500 ms later; in
	 * landscape the horizontal dragger shows only when the split is open and not fullscreen.
	 */
	private void updateViewsForOrientationChange() {
		mLeftDrawer.updateDrawerWidth();
		mLeftDrawerFragment.updateDrawerWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait, gripper is horizontal, split is vertical
			new Handler().postDelayed(() -> runOnUiThread(() -> mDraggerHorizontal.setVisibility(View.GONE)), 500);

			params.addRule(RelativeLayout.ABOVE, R.id.split_window_container);
			if (!SplitWindowControl.getInstance().isOpen()) {
				DraggerPosition.getInstance().setPosition(0);
			}
			mDraggerVertical.sendInitEvent();

			// pop down from library if needed.
			Fragment f = FragmentStackManager.Instance().getTopFragmentInSplit();
			if (f instanceof LibraryFragment) {
				FragmentStackManager.Instance().pop(f);
			}
		} else {
			// Landscape, gripper is vertical, split is horizontal
			new Handler().postDelayed(() -> runOnUiThread(() -> {
                mDraggerVertical.setVisibility(View.GONE);
				if (SplitWindowControl.getInstance().isOpen() && !DraggerPosition.getInstance().isFullscreen()) {
					mDraggerHorizontal.setVisibility(View.VISIBLE);
				}
            }), 500);
			params.addRule(RelativeLayout.LEFT_OF, R.id.split_window_container);
			if (!SplitWindowControl.getInstance().isOpen()) {
				DraggerPosition.getInstance().setPosition(0);
			}
			mDraggerHorizontal.sendInitEvent();
		}

		mMainContainer.setLayoutParams(params);

		hasChangedOrientation = true;

		DisplayMapping.Instance().handleFullscreenSetting(this);

		if (orientation != getResources().getConfiguration().orientation) {
			UXEventBus.getDefault().post(new OrientationChangeEvent());
		}
		orientation = getResources().getConfiguration().orientation;

		// study bar visibility
		StudyBarUIUtil.getInstance().updateVisibility();
        StudyBarUIUtil.getInstance().updateIcon(mStudyCenterIcon);
		mToolbarFragment.updateStudyCenterState();
	}

	/**
	 * In portrait the horizontal dragger is hidden and the vertical one is left as it is. In
	 * landscape the vertical one is hidden and the horizontal one is shown only while the split
	 * window is open.
	 */
	public void updateDraggerVisibility() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait, gripper is horizontal, split is vertical
			if (SplitWindowControl.getInstance().isOpen()) {
				mDraggerHorizontal.setVisibility(View.GONE);
			} else {
				mDraggerHorizontal.setVisibility(View.GONE);
			}
		} else {
			if (SplitWindowControl.getInstance().isOpen()) {
				mDraggerVertical.setVisibility(View.GONE);
				mDraggerHorizontal.setVisibility(View.VISIBLE);
			} else {
				mDraggerVertical.setVisibility(View.GONE);
				mDraggerHorizontal.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The subscription tutorial starts only when the split window is closed and the toolbar is
	 * visible.
	 */
	public void startSubscriptionTutorial() {
		if (!SplitWindowControl.getInstance().isOpen() && ToolbarFragment.isToolbarVisible()) {
			SubscriptionTutorial.INSTANCE.startTutorial(this, mStudyToolsGroup);
		}
	}

	public RelativeLayout getActivePopupOverlay() {
		return active_popup_overlay;
	}

	public void setActivePopupOverlay(RelativeLayout active_popup_overlay) {
		this.active_popup_overlay = active_popup_overlay;
	}

	public void onHideMenu(RelativeLayout r, Fragment source) {
	}

	/**
	 * Checked in order: an open drawer (nav back stack, then nav host, then the drawer itself),
	 * window 2's back stack, window 2's history when tab 1 is selected, checkSplitAndGoBack, and
	 * finally window 1's history. With no history in window 1 the exit warning handles the press.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			if (mDrawerNavHostFragment != null
					&& !mDrawerNavHostFragment.getNavController().popBackStack()) {
				if (mDrawerNavHostFragmentContainer.getVisibility() == View.VISIBLE) {
					hideDrawerNavFragment();
				} else {
					UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
				}
			} else if (mDrawerNavHostFragment == null){
					UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
			}
			exitWarningTime = -1;
			return;
		}
		if (SplitBackStackManager.Instance().onBackPressed()) {
			exitWarningTime = -1;
			return;
		}

		boolean mainDocumentHasBack = HistoryManager.getInstance().hasEvent(1L);
		boolean splitDocumentHasBack = HistoryManager.getInstance().hasEvent(2L);


		if (SplitBackStackManager.getSelectedTab() == 1 && HistoryManager.getInstance().hasEvent(2L)) {
			AndroidWebTextView webTextView = EPubWindowManager.Instance().getTargetView(2L);
			if (webTextView != null) {
				webTextView.GoBack();
				exitWarningTime = -1;
				return;
			}
		}
		if (SplitBackStackManager.checkSplitAndGoBack()) {
			exitWarningTime = -1;
			return;
		}


		if (!mainDocumentHasBack) {
			exit();
		} else {
			try {
				EPubWindowManager.Instance().getTargetView(1L).GoBack();
			} catch (Throwable t) {
				CrashlyticsDelegate.Companion.logException(t);
			}
			exitWarningTime = -1;
		}
	}

	/**
	 * A long back press goes straight to the exit check; the press is consumed.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whatever the superclass does with the event, this reports it as unhandled.
		super.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed on key-up so that it does nothing here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		// Note editors and annotation pagers get null, which leaves their action mode to the
		// system. Everywhere else an EmptyActionMode wraps the callback.
		Fragment f1 = UniversalFocusManager.getFocused().getFragment();
		if (f1 instanceof NoteEditFragment || f1 instanceof AnnotationsPagerFragment) {
			return null;
		} else {
			return new EmptyActionMode(callback);
		}
	}

	/**
	 * Returns (k + 1) * 10 spaces; k = 2 gives 30 and k = -1 gives "".
	 */
	public String padding(int k) {
		char mBuffer[] = new char[(k + 1) * 10];
		java.util.Arrays.fill(mBuffer, ' ');
		return new String(mBuffer);
	}


	/**
	 * The bridge is also a lifecycle observer. The same nine notification names must stay listed
	 * in unregisterForExtraCoreNotifications.
	 */
	private void registerForExtraCoreNotifications() {
		MainActivityCoreBridge bridge = new MainActivityCoreBridge(this);
		getLifecycle().addObserver(bridge);
		mBridge = new OTBridgeObject(bridge);
		mBridge.RegisterForNotification("DRMBlockedAccess");
		mBridge.RegisterForNotification("DRMPromptOnAccess");
		mBridge.RegisterForNotification("SettingsChangeEvent");
		mBridge.RegisterForNotification("WINDOW_LOCATION_TITLE_UPDATE");
		mBridge.RegisterForNotification("NotifReadingAssignmentBegan");
		mBridge.RegisterForNotification("NotifReadingStopped");
		mBridge.RegisterForNotification("NotifReadingPlanCompleted");
		mBridge.RegisterForNotification("ThemeChanged");
		mBridge.RegisterForNotification("DailyReadingAssignmentStatusChanged");
	}


	/**
	 * mBridge is set to null after unregistering, so a second call does nothing.
	 */
	private void unregisterForExtraCoreNotifications() {
		if (mBridge != null) {
			mBridge.UnregisterForNotification("DRMBlockedAccess");
			mBridge.UnregisterForNotification("DRMPromptOnAccess");
			mBridge.UnregisterForNotification("SettingsChangeEvent");
			mBridge.UnregisterForNotification("WINDOW_LOCATION_TITLE_UPDATE");
			mBridge.UnregisterForNotification("NotifReadingAssignmentBegan");
			mBridge.UnregisterForNotification("NotifReadingStopped");
			mBridge.UnregisterForNotification("NotifReadingPlanCompleted");
			mBridge.UnregisterForNotification("ThemeChanged");
			mBridge.UnregisterForNotification("DailyReadingAssignmentStatusChanged");
			mBridge = null;
		}
	}

	/**
	 * Preference key and topic name for message testing; the getter defaults the preference to
	 * false.
	 */
	public static String FIREBASE_TESTING_PREFERENCE = "fb_message_testing_enable";
	public static String FIREBASE_TESTING_TOPIC = "Testing";

	public boolean getFireBaseMessageTestingEnabled() {
		SharedPreferences defaultPrefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		return defaultPrefs.getBoolean(FIREBASE_TESTING_PREFERENCE, false);
	}

	public void setFireBaseMessageTestingEnabled(boolean value) {
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(FIREBASE_TESTING_PREFERENCE, value);
		editor.apply();
	}
	private FrameLayout mMainTitleContainer;

	/**
	 * Hides the first-run download overlay, removes its fragment and refreshes the library
	 * account.
	 */
	@Override
	public void downloadFinished(long productId) {
		mFirstRunDownloadingDimmer.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().remove(mNecessaryDownloadFragment)
				.commitAllowingStateLoss();
		otLibrary.getInstance().refreshAccount(true);

	}

	/**
	 * Each call builds a new nav host with the given start graph, adds it, registers it with the
	 * container tracker and fades it in.
	 */
	public void showDrawerNavFragment(int startNavGraph) {
		Bundle args = new Bundle();
		args.putInt("KEY_NAV_GRAPH", startNavGraph);
		mDrawerNavHostFragment = DrawerNavHostFragment.Companion
				.newInstance(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.my_nav_host_fragment, mDrawerNavHostFragment)
				.commitAllowingStateLoss();
		FragmentContainerTracker tracker = FragmentContainerTracker.INSTANCE;
		tracker.register(mDrawerNavHostFragment);
		animateDrawerNavFragment(true);
	}

	public void hideDrawerNavFragment() {
		animateDrawerNavFragment(false);
	}

	/**
	 * Pops the nav back stack until it is empty, unregisters the host, sets an empty graph,
	 * removes the fragment and clears the field. showDrawerNavFragment makes a fresh one next
	 * time.
	 */
	private void forceRemoveDrawerNavFragment() {
		mDrawerNavHostFragmentContainer.setVisibility(View.GONE);
		while(mDrawerNavHostFragment.getNavController().popBackStack());
		FragmentContainerTracker.INSTANCE.unregister(mDrawerNavHostFragment);
		mDrawerNavHostFragment.getNavController().setGraph(R.navigation.empty_navigation);
		getSupportFragmentManager().beginTransaction().remove(mDrawerNavHostFragment)
				.commitAllowingStateLoss();
		mDrawerNavHostFragment = null;
	}

	/**
	 * 300 ms alpha fade of the nav host container. At the end of a fade-out the fragment is fully
	 * removed when one is present.
	 */
	private void animateDrawerNavFragment(final boolean visible) {
		final float startAlpha = visible ? 0f : 1f;
		final float endAlpha = visible ? 1f : 0f;
		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(startAlpha, endAlpha);
		alphaAnimator.setDuration(300);
		alphaAnimator.addUpdateListener(valueAnimator -> {
			float alpha = (float) valueAnimator.getAnimatedValue();
			mDrawerNavHostFragmentContainer.setAlpha(alpha);
		});

		alphaAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mDrawerNavHostFragmentContainer.setVisibility(visible ?
						View.VISIBLE : View.VISIBLE);
				mDrawerNavHostFragmentContainer.setAlpha(startAlpha);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!visible && mDrawerNavHostFragment != null) {
					forceRemoveDrawerNavFragment();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		alphaAnimator.start();
	}

	@Override
	public void OnTrustChanged(TrustChangeEvent event, ObjectSet<String> trustedIds) {
	}

	/**
	 * Hands the subscription-expiry check only a weak reference to this activity.
	 */
	private IFeedCallback mFeedCallback = (feed) -> {
		WeakReference activityRef = new WeakReference<>(this);
		SubscriptionExpiredNotificationUtil.INSTANCE
				.checkExpiredSubscriptionsAndLaunchDialog(activityRef);
	};
}
