/*
 * Static navigation helpers that route the app to its screens: login, reading plans, messages,
 * annotations, help, search, library, store and the split window. On each device form they choose
 * between launching a separate activity, a dialog or popup, or posting an open-drawer event on
 * UXEventBus. Most build an argument Bundle with a target container id and a window id and pass it
 * to a launcher. The main activity is fetched from ActivityManager on each call rather than kept.
 * A shared Handler delays the reading-plan navigations by 250 ms. Split-window helpers clear
 * window 2's fragment stack, put content there and then open the split window; product and
 * resource openers fall back to the product page when online and to a toast when offline.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.BottomBarControl;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.activities.NavActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.annotations.SyncDialog;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.AboutFragment;
import quabevio.melvovio.fragments.DisplaySettingsFragment;
import quabevio.melvovio.fragments.HistoryPagerFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.TagsFragment;
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.drawer.DrawerFragment;
import quabevio.melvovio.fragments.help.HelpFragment;
import quabevio.melvovio.fragments.library.LibraryFragment;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.split.ParallelHolder;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent;
import quabevio.melvovio.fragments.sync.SyncInfoFragment;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.messaging.NotificationManager;
import quabevio.melvovio.messaging.otDetailMessageFragment;
import quabevio.melvovio.messaging.otTileStreamFragment;
import quabevio.melvovio.relatedcontent.DefaultEntityDbCallback;
import quabevio.melvovio.relatedcontent.LookupFragment;
import quabevio.melvovio.relatedcontent.RelatedContentFragment;
import quabevio.melvovio.store.fragments.StoreFragment;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.lang.ref.WeakReference;

import unnamed.TemplateDetail;
import unnamed.HistoryEvent;
import unnamed.HistoryManager;
import unnamed.LibraryDocument;
import unnamed.TextSequence;
import unnamed.OTString;
import unnamed.Log2;
import unnamed.MessageItem;
import unnamed.SettingsManager;

public class NavUtils {

	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper and every
	 * postDelayed below runs its Runnable there. Building a Handler on a thread with no Looper
	 * throws, so NavUtils must first be touched from a thread that has one.
	 */
	final static Handler handler = new Handler();

	/**
	 * Opens playback for the product LastAudioProduct reports, passed as ProductID. Phones get
	 * OTAudioActivity with the dialog container as target; other devices get OTAudioTabletActivity
	 * with the activity container. Both use the same slide-up and slide-down animations.
	 */
	public static void showPlaybackFragment() {

		long productID = LastAudioProduct.getInstance().getProduct();
		QuabeVioMainActivity parent = ActivityManager.Instance().GetAsQuabeVioMainActivity();

		Bundle bundle = new Bundle();
		bundle.putLong("ProductID", productID);

		if (UIUtils.isPhone()) {
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
			OTAudioActivity.launch(parent, PlaybackFragment.class, bundle, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus);
		} else {
			bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			OTAudioTabletActivity.launch(parent, PlaybackFragment.class, bundle, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus);
		}
	}

	/**
	 * Starts LoginActivity, then dismisses the messaging dialog on the main activity. That
	 * activity is used directly as ActivityManager returns it, so it must be registered when this
	 * is called.
	 */
	public static void showLogin(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
	}

	/**
	 * Same as the one-argument form, but createAccount travels in the intent extras under
	 * "create-account".
	 */
	public static void showLogin(Context context, boolean createAccount) {
		Bundle args = new Bundle();
		args.putBoolean("create-account", createAccount);
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtras(args);
		context.startActivity(i);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
	}

	/**
	 * Opens reading plans from a template id string. For "42" it fetches template 42 with related
	 * data on AsyncTask.THREAD_POOL_EXECUTOR, adds TEMPLATE_ID=42 only if the template has a
	 * non-empty decoded title, and then navigates. For "0" or a negative number nothing happens at
	 * all. For a non-number or null, Long.valueOf throws NumberFormatException, which is logged to
	 * Crashlytics.
	 */
	public static void showReadingPlans(Context context, String templateIdValue) {
		Log2.getInstance().printStack();

		final Bundle extras = new Bundle();
		try {
			long templateId = Long.valueOf(templateIdValue);
			if (templateId > 0) {
				new AsyncTask<Long, Void, TemplateDetail>() {
					// Set from the task parameter in doInBackground so that onPostExecute can put
					// the same id into the extras.
					private long templateId;

					@Override
					protected TemplateDetail doInBackground(Long... params) {
						this.templateId = params[0];
						return TemplateDetail.fetchWithRelated(this.templateId, 0);
					}

					@Override
					protected void onPostExecute(TemplateDetail parentValue) {

						if (parentValue != null) {
							String title = parentValue.getDecodedString("title");
							if (title != null && title.length() > 0) {
								extras.putLong("TEMPLATE_ID", templateId);
							}
						}

						// Navigation happens whether or not a template came back; only TEMPLATE_ID
						// depends on the fetch.
						showReadingPlans(extras);
					}

					private void showReadingPlans(Bundle extras) {
						// The toolbar's daily-reading view is looked up now, before the delay. It
						// is both the anchor view and the Context source for NrpUtil.
						final View button = ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getViewForToolBarItem(R.id.daily_reading);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The extras are completed inside the delayed Runnable, on top of
								// any TEMPLATE_ID already set, and "source"="url" marks this entry
								// path. After navigating, the messaging dialog is dismissed and
								// the drawer is asked to close.
								extras.putInt("WindowID", 1);
								extras.putString("source", "url");
								extras.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
								NrpUtil.INSTANCE.navToReadingPlans(button.getContext(), button, extras);
								ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
								UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
							}
						}, 250L);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, templateId);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			CrashlyticsDelegate.Companion.log("Could not parse String to Long: " + templateIdValue);
			CrashlyticsDelegate.Companion.logException(e);
		}
	}

	/**
	 * Like the template path, but opens reading plans at the given tab index, with no fetch and no
	 * "source" extra. The 250 ms delay and the dismiss and drawer-close steps are the same.
	 */
	public static void showMoreReadingPlansAtTab(int tab) {
		final View button = ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getViewForToolBarItem(R.id.daily_reading);
		final Bundle extras = new Bundle();
		extras.putInt("tab", tab);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				extras.putInt("WindowID", 1);
				extras.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
				NrpUtil.INSTANCE.navToReadingPlans(button.getContext(), button, extras);
				ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
				UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
			}
		}, 250L);
	}

	/**
	 * Here the messaging dialog is dismissed and the drawer-close event posted right away, and
	 * navigation follows only after 250 ms.
	 */
	public static void showMoreReadingPlans(Context context) {
		final View button = ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getViewForToolBarItem(R.id.daily_reading);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showMoreReadingPlans(button);
			}
		}, 250L);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
		UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
	}

	/**
	 * Builds a fresh bundle with WindowID 1 and the reading-plans graph, navigates from the
	 * button, and dismisses the messaging dialog again once the delay has passed.
	 */
	private static void showMoreReadingPlans(View button) {
		Bundle extras = new Bundle();
		extras.putInt("WindowID", 1);
		extras.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation);
		NrpUtil.INSTANCE.navToReadingPlans(button.getContext(), button, extras);
		ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
	}

	/**
	 * Fetches the messages through NotificationManager and opens the first whose id equals
	 * messageID ignoring case; with no match nothing happens. The callback fetches the main
	 * activity again, so it uses whichever one is registered when the callback runs.
	 */
	public static void showMessageMatchingID(final String messageID, final Context context) {
		NotificationManager.Companion.getMessages(ActivityManager.Instance().GetAsQuabeVioMainActivity(), false, unfilteredMessages -> {
			for (MessageItem message : unfilteredMessages) {
				if (message.getId().equalsIgnoreCase(messageID)) {
					handleMessage(ActivityManager.Instance().GetAsQuabeVioMainActivity(), message);
					break;
				}
			}
		});
	}

	/**
	 * The sync dialog shows only when the stored account has both a non-empty email and a
	 * non-empty password. A null or empty value for either one opens login instead.
	 */
	public static void performSync(FragmentActivity activity) {
		MelvoVioAccountManager.getInstance();
		MelvoVioAccountManager manager = MelvoVioAccountManager.getInstance();
		TextSequence email = manager.getEmail();
		TextSequence password = manager.getPassword();
		if (email != null && email.length() > 0 && password != null && password.length() > 0) {
			SyncDialog syncDialog = new SyncDialog(activity);
			syncDialog.show();
		} else {
			NavUtils.showLogin(activity);
		}
	}

	/**
	 * Opens the message tile stream after dismissing the messaging dialog. Phones launch it in its
	 * own activity; other devices open it in the drawer with WindowID 4. Either launch is done
	 * inside the NotificationManager.source callback.
	 */
	public static void handleMessages() {
		ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();
		Bundle args = new Bundle();
		if (UIUtils.isPhone()) {
			args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			NotificationManager.Companion.source(it -> {
				OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), otTileStreamFragment.class, args);
			});
		} else {
			args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
			args.putInt("WindowID", 4);
			NotificationManager.Companion.source(it -> {
				UXEventBus.getDefault().post(new DrawerFragment.OpenDrawerEvent(otTileStreamFragment.class.getName(), args));
			});
		}
	}

	/**
	 * Opens one message in detail, and a null message is ignored. The message goes to
	 * otDetailMessageFragment through its static setter before the launch, since the bundle holds
	 * only the container and window id. Tablets use the drawer; other devices launch an activity
	 * from currentActivity.
	 */
	public static void handleMessage(Activity currentActivity, MessageItem message) {
		if (message != null) {
			ActivityManager.Instance().GetAsQuabeVioMainActivity().dismissMessagingDialogFragment();

			otDetailMessageFragment.setMessage(message);
			Bundle args = new Bundle();
			if (UIUtils.isTablet()) {
				args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
				args.putInt("WindowID", 4);
				UXEventBus.getDefault().post(new DrawerFragment.OpenDrawerEvent(otDetailMessageFragment.class.getName(), args));
			} else {
				args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
				OTFragmentActivity.launch(currentActivity, otDetailMessageFragment.class, args);
			}
		}
	}

	/**
	 * History opens with SourceWindowID 1 through the shared drawer-or-activity routing.
	 */
	public static void showHistory() {
		Bundle history = new Bundle();
		history.putInt("SourceWindowID", 1);
		showFragmentWithBundle(HistoryPagerFragment.class, history);
	}

	/**
	 * Notes, highlights, ribbons and saved passages all open AnnotationsPagerFragment and differ
	 * only in the AnnotationTypeId mask. fragment_source names NavUtils as the caller.
	 */
	public static void showNotes() {
		Bundle extras = new Bundle();

		// add source
		extras.putString("fragment_source", NavUtils.class.getSimpleName());

		extras.putLong("AnnotationTypeId", 1);      // Notes mask
		showFragmentWithBundle(AnnotationsPagerFragment.class, extras);
	}

	public static void showHighLights() {
		Bundle extras = new Bundle();

		// add source
		extras.putString("fragment_source", NavUtils.class.getSimpleName());

		extras.putLong("AnnotationTypeId", 16);    // Highlights mask
		showFragmentWithBundle(AnnotationsPagerFragment.class, extras);
	}

	public static void showRibbons() {
		Bundle extras = new Bundle();

		// add source
		extras.putString("fragment_source", NavUtils.class.getSimpleName());

		extras.putLong("AnnotationTypeId", 0X1000);    // ribbons tag mask
		showFragmentWithBundle(AnnotationsPagerFragment.class, extras);
	}

	public static void showSavedPassages() {
		Bundle extras = new Bundle();

		// add source
		extras.putString("fragment_source", NavUtils.class.getSimpleName());

		extras.putLong("AnnotationTypeId", 0X100);   // SavedPassages mask
		showFragmentWithBundle(AnnotationsPagerFragment.class, extras);
	}

	/**
	 * Tags takes an empty bundle; showFragmentWithBundle adds the routing keys.
	 */
	public static void showTags() {
		Bundle extras = new Bundle();
		showFragmentWithBundle(TagsFragment.class, extras);
	}

	/**
	 * Show Help as a separate activity on phones or in the drawer on tablets.
	 *
	 * @param activity {@link Activity} to launch from.
	 */
	public static void showHelp(Activity activity) {
		Bundle args = new Bundle();
		args.putString("Title", activity.getString(R.string.help));
		args.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.help_navigation);
		// The open-drawer event is posted before the device check, so it is sent on phones too,
		// where NavActivity also starts with the same args.
		UXEventBus.getDefault().post(new DrawerFragment.OpenDrawerEvent(HelpFragment.class.getName(), args));
		if (UIUtils.isPhone()) {
			Intent i = new Intent(activity, NavActivity.class);
			i.putExtras(args);
			activity.startActivity(i);
		} else {
			// On other devices the main activity shows the help graph in its drawer; when no main
			// activity is registered, this step is skipped.
			QuabeVioMainActivity bridge = ActivityManager.Instance().GetAsQuabeVioMainActivity();
			if (bridge != null)
				bridge.showDrawerNavFragment(R.navigation.help_navigation);
		}
	}

	/**
	 * About and the sync log pass a Title string resolved from the given context and otherwise
	 * share showFragmentWithBundle's routing.
	 */
	public static void showAbout(Context context) {
		Bundle args = new Bundle();
		args.putString("Title", context.getString(R.string.about_bible));
		showFragmentWithBundle(AboutFragment.class, args);
	}

	public static void showSyncLog(Context context) {
		Bundle args = new Bundle();
		args.putString("Title", context.getString(R.string.sync_log));
		showFragmentWithBundle(SyncInfoFragment.class, args);
	}

	/**
	 * Shared routing. On tablets the fragment opens in the drawer's fragment_container with
	 * WindowID 4, through an OpenDrawerEvent that carries the class name; elsewhere it opens in
	 * its own OTFragmentActivity. It writes the routing keys into the caller's bundle, and each
	 * caller here passes a new one.
	 */
	private static void showFragmentWithBundle(Class fragmentClass, Bundle args) {
		if (UIUtils.isTablet()) {
			args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
			args.putInt("WindowID", 4);
			UXEventBus.getDefault().post(new DrawerFragment.OpenDrawerEvent(fragmentClass.getName(), args));
		} else {
			args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
			OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), fragmentClass, args);
		}
	}

	/**
	 * Display settings open in DialogActivity with an empty bundle on every device.
	 */
	public static void showQuickSettings(Activity activity) {
		Bundle bundle = new Bundle();
		DialogActivity.launch(activity, DisplaySettingsFragment.class, bundle);
	}

	/**
	 * Acts only while the split window is closed: it closes the drawer, then toggles the split
	 * window and the study bar together. Because of the isOpen guard, a repeated call does not
	 * toggle them shut again.
	 */
	public static void openSplitWindow() {
		if (!SplitWindowControl.getInstance().isOpen()) {
			UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
			SplitWindowControl.getInstance().toggleSplitWindow();
			StudyBarUIUtil.getInstance().toggleStudyBar();
		}
	}

	/**
	 * When HistoryManager returns an event for 2L, window 2's stack is cleared and that event's
	 * productId opens in the split window. With no event, it only selects the parallel tab and
	 * opens the split window.
	 */
	public static void openLastOpenedInSplitWindow(Activity activity) {
		HistoryEvent event = HistoryManager.getInstance().getLatestEvent(2L);
		if (event != null) {
			FragmentStackManager.Instance().popAllInWin2();
			long productId = event.getInt64AtColumnNamed("productId");
			openProductInSplitWindow(activity, productId);
		} else {
			UXEventBus.getDefault().post(new SelectSplitTabEvent(SelectSplitTabEvent.TAB_PARALLEL));
			openSplitWindow();
		}
	}

	/**
	 * Opens a product in window 2. A cached document with a primary file and document_type 1 opens
	 * in the split window's parallel holder. Any other case shows the store product page when the
	 * network is connected, or a short toast when it is not; for example, an uncached product
	 * while offline only shows the toast.
	 */
	public static void openProductInSplitWindow(final Activity activity, long productId) {
		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);
		if (doc != null &&
				doc.getPrimaryFile() != null &&
				(int) doc.getInt64AtColumnNamed("document_type") == 1) {

			// Window 2's stack is cleared before the checks below, so an early return from any of
			// them leaves it cleared with nothing opened.
			FragmentStackManager.Instance().popAllInWin2();
			QuabeVioMainActivity parent = ActivityManager.Instance().GetAsQuabeVioMainActivity();
			if (parent == null) {
				return;
			}
			SplitFragment splitFragment = parent.getSplitFragment();
			if (splitFragment == null) {
				return;
			}
			SplitFragment.SplitPagerAdapter sfAdapter = splitFragment.getPagerAdapter();
			if (sfAdapter == null) {
				return;
			}
			// The adapter's cached item at position 1 must be a ParallelHolder; if it is missing
			// or of another type, the method stops.
			Fragment parallelFragment = sfAdapter.getCachedItem(1);
			if (!(parallelFragment instanceof ParallelHolder)) {
				return;
			}
			ParallelHolder parallel = (ParallelHolder) parallelFragment;
			// The split window is opened before window 2's stack is read: a holder whose split has
			// never been open pushes its text engine on the open event, and the push is carried out
			// now, so the engine is window 2's when the product opens below.
			openSplitWindow();
			parallel.getChildFragmentManager().executePendingTransactions();
			Fragment top = parallel.getStackManager().getFocused();
			if (!(top instanceof OTFragment)) {
				return;
			}
			OTFragment otFragment = (OTFragment) top;
			// When the focused fragment's container holds at most one element, a
			// LibrarySplitFragment for window 2 is pushed into the parallel holder's container
			// before the product opens.
			if (otFragment.getContainer().numberElements() <= 1) {
				Bundle parallelBundle = new Bundle();
				parallelBundle.putInt("WindowID", 2);
				parallelBundle.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);
				otFragment.getContainer().push(LibrarySplitFragment.class, parallelBundle, null);
			}
			// The parallel tab is selected before the product is loaded into window 2.
			UXEventBus.getDefault().post(new SelectSplitTabEvent(SelectSplitTabEvent.TAB_PARALLEL));
			// Window 2 and the focused OTFragment tell LibraryUtil where to load the product.
			LibraryUtil.openProduct(activity, 2, otFragment, productId);
		} else if (QuabeVioApplication.getInstance().networkConnected()) {
			// Fallback product page, passing the same id as ProductID.
			Bundle args = new Bundle();
			args.putLong("ProductID", productId);
			OTFragmentActivity.launch(activity, ProductFragment.class, args);
		} else {
			Toast.makeText(activity, activity.getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Clears window 2's stack, pushes the notes pager into the split container and then opens the
	 * split window. If the split window is already open, the push still happens but nothing is
	 * toggled.
	 */
	public static void openNotesInSplitWindow() {
		Bundle extras = new Bundle();
		extras.putInt("WindowID", 2);
		extras.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
		// add source
		extras.putString("fragment_source", NavUtils.class.getSimpleName());
		extras.putLong("AnnotationTypeId", 1);      // Notes mask
		FragmentStackManager.Instance().popAllInWin2();
		FragmentStackManager.Instance().push(AnnotationsPagerFragment.class, extras, null);
		openSplitWindow();
	}

	public static void openResourceGuideInSplitWindow(final Context context) {
		// Once FirstRunUtil's download check calls back, bottom-bar tab 0 is selected and the
		// split window opened. The callback holds the context only through a WeakReference.
		FirstRunUtil.Companion.checkDownloads(new DefaultEntityDbCallback(new WeakReference<>(context), () -> {
			BottomBarControl.getInstance().setTab(0); // show learn tab
			openSplitWindow();
		}));
	}

	/**
	 * These shortcuts pass into the responsive openers: a verse range with no topic, or a topic
	 * lookup.
	 */
	public static void openResourceGuideWithVerseRef(final Context context, String verseRange) {
		openResourceGuideResponsive(context, null, verseRange);
	}

	public static void openResourceGuideLookup(final Context context, final String topic) {
		openLookupResponsive(context, topic);
	}

	public static void openLookupResponsive(final Context context, final String topic) {
		// After the download check, opens LookupFragment for the topic with a fresh UID from
		// UidUtil and the lookup toolbar layout. Phones launch a full activity and other devices a
		// dialog in the dialog container, both with WindowID 4.
		FirstRunUtil.Companion.checkDownloads(new DefaultEntityDbCallback(new WeakReference<>(context), () -> {
			long uid = UidUtil.createUID();
			Bundle args = new Bundle();
			args.putLong("UID", uid);
			args.putString("TOPIC", topic);
			args.putInt("ToolbarID", R.layout.nux_toolbar_related_content_lookup_popup);
			if (UIUtils.isPhone()) {
				args.putInt("WindowID", 4);
				args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
				OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), LookupFragment.class, args);
			} else {
				args.putInt("WindowID", 4);
				args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
				OTFragmentDialog.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), LookupFragment.class, args);
			}
		}));
	}

	public static void openSearch(final FragmentActivity activity, String query) {
		// Searches all documents: -1 fails the documentId > 0 test, so no DocumentID is sent.
		openSearch(activity, query, -1);
	}

	/**
	 * Search opens as a popup on tablets and as its own activity elsewhere. DocumentID is added
	 * only for ids above zero, so an id of 0 acts like -1.
	 */
	public static void openSearch(final FragmentActivity activity, String query, long documentId) {
		Bundle extras = new Bundle();
		extras.putInt("SourceWindowID", 1);
		extras.putInt("WindowID", 4);
		extras.putString("query", query);
		if (documentId > 0) {
			extras.putLong("DocumentID", documentId);
		}
		if (UIUtils.isTablet()) {
			OTFragmentPopup.launch(activity, SearchFragment.class, extras, true);
		} else {
			OTFragmentActivity.launch(activity, SearchFragment.class, extras);
		}
	}

	public static void openResourceGuideResponsive(final Context context, final String topic, final String verseRange) {
		// After the download check, opens related content for a topic, a verse range or both.
		// Window 2's stack is cleared unless RelatedContentFragment is already on top in the
		// split, in which case the stack stays as it is. Phones get an activity and other devices
		// a dialog.
		FirstRunUtil.Companion.checkDownloads(new DefaultEntityDbCallback(new WeakReference<>(context), () -> {
			Bundle args = new Bundle();
			args.putBoolean("rc", true);
			args.putString("TOPIC", topic);
			args.putString("verse_range", verseRange);
			if (!FragmentStackManager.Instance().isClassOnTopInSplit(RelatedContentFragment.class)) {
				FragmentStackManager.Instance().popAllInWin2();
			}
			if (UIUtils.isPhone()) {
				args.putInt("WindowID", 4);
				args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
				OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, args);
			} else {
				args.putInt("WindowID", 4);
				args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
				OTFragmentDialog.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), RelatedContentFragment.class, args);
			}
		}));
	}

	public static void openLibrary(FragmentActivity activity) {
		// The type of library we are launching to
		String type = null;
		// The URL to go to when the library is opened
		String url = null;
		// JSON bundle of parameters
		String params = null;

		// With all three values null, openLibraryToTab takes the type as "all", which gives sort
		// tab 0.
		openLibraryToTab(activity, type, url, params);
	}

	/**
	 * Routes a library request by type, matched ignoring case. "recommended" opens the store at
	 * page 2 with the optional url and params, first setting setting 1347 to true if it is not
	 * already. Any other type chooses a library sort tab: "all" 0, "recents" 1, "favorites" 2,
	 * "categories" 3, and anything else 0; for example, "Favorites" gives sort 2. The library
	 * launches from the main activity, not from the given one, with WindowID 1.
	 */
	public static void openLibraryToTab(FragmentActivity activity, String type, String url, String params) {
		if (type == null) {
			type = "all";
		}

		if (type.equalsIgnoreCase("recommended")) {
			SettingsManager settingsManager = SettingsManager.getInstance();
			if (!settingsManager.getBoolOrDefault(1347, false)) {
				settingsManager.setBool(1347, true, true);
			}

			Bundle args = new Bundle();
			//Pass in the page number we want to see
			args.putInt("page", 2);
			//Do we have a URL that we should navigate to?
			if (url != null) {
				args.putString("url", url);
			}

			//If we have params, pass them in
			if (params != null) {
				args.putString("params", params);
			}
			OTFragmentActivity.launch(activity, StoreFragment.class, args);

		} else {
			int sort_tab;
			if (type.equalsIgnoreCase("all")) {
				sort_tab = 0;
			} else if (type.equalsIgnoreCase("recents")) {
				sort_tab = 1;
			} else if (type.equalsIgnoreCase("favorites")) {
				sort_tab = 2;
			} else if (type.equalsIgnoreCase("categories")) {
				sort_tab = 3;
			} else {
				sort_tab = 0;
			}
			Bundle extras = new Bundle();
			extras.putInt("WindowID", 1);
			extras.putInt("sort", sort_tab);
			OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), LibraryFragment.class, extras);
		}
	}

	/**
	 * Moves target view 1 to a word in a document, located by hash and word number. If the
	 * document is cached with a primary file, the drawer closes and that view's web fragment
	 * changes location; anything thrown while building or applying the location is logged to
	 * Crashlytics and not rethrown. Otherwise it uses the same online product page or offline
	 * toast as openProductInSplitWindow, without the document_type check.
	 */
	public static void openResourceToHashAndWord(final Activity activity, long docID, OTString hash, long wordNum) {
		LibraryDocument doc = otLibrary.getInstance().getDocumentCached(docID);
		if (doc != null && doc.getPrimaryFile() != null) {
			try {
				UXEventBus.getDefault().post(new DrawerFragment.CloseDrawerEvent());
				otEPubWordLocation loc = otEPubWordLocation.createWithHash(docID, hash, wordNum);
				EPubWindowManager.Instance().getTargetView(1L).getWebFragment().ChangeLocation(loc);
			} catch (Throwable e) {
				CrashlyticsDelegate.Companion.logException(e);
			}
		} else if (QuabeVioApplication.getInstance().networkConnected()) {
			Bundle args = new Bundle();
			args.putLong("ProductID", docID);
			OTFragmentActivity.launch(activity, ProductFragment.class, args);
		} else {
			Toast.makeText(activity, activity.getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
		}
	}

	public static void openResourceInMainWindow(final Context context, long docID){
		// Opens the document in window 1 through LibraryUtil, with no cache or network check here.
		LibraryUtil.openProduct(context, 1, docID);
	}
}
