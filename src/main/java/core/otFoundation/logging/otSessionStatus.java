/*
 * Keeps one session's state as text values under string keys in a map guarded by a single lock,
 * together with a session timer. Callers record values through the typed LogStateForKeyAs methods,
 * which turn each value into text and pass it through a ranking check: for a ranked key, a new
 * value replaces the stored one only if it ranks higher. Instance() hands out a shared object. The
 * constructor seeds default entries, starts the timer and subscribes to a notification.
 * GetStatusDictionary first refreshes the session length and sign-in entries, then returns a copy
 * of the non-null entries.
 */
package core.otFoundation.logging;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.AttributeMap;
import unnamed.SortableList;
import unnamed.BuildInfo;
import unnamed.VerseOfDayManager;

///
/// Keeps track of the status of a particular "session". The session length
/// is measured from the moment the session timer was last reset, minus any
/// time the app spent asleep.
///
public class otSessionStatus extends ComparableObject
{

	///
	/// How long a sleep time may last without the session being considered ended.
	///
	public static final long SESSION_SLEEP_TIME_TOLERANCE_SECONDS = 600;

	/**
	 * Guards mStatus and both timer fields. Java locks are reentrant, so the nested calls made
	 * while holding it do not deadlock, for example UpdateMutableStatusItems into
	 * LogStateForKeyAsInt64 into _shouldLogKeyState.
	 */
	private Object mLock = new Object();
	private AttributeMap mStatus;
	/**
	 * Device time at the last timer reset, cut to an int before being stored in this long.
	 */
	private long mSessionBegan;
	/**
	 * Time added through AddToSessionSleepTime since the last reset. It is subtracted from elapsed
	 * time when the session length is computed.
	 */
	private long mSessionSleepTime;
	/**
	 * Maps a key to an ordered list of its allowed values, where a higher index means a higher
	 * rank. Only the deepest message-center view key is given a ranking here.
	 */
	private AttributeMap mKeyStateRankings;

  	/**
  	 * Text stored by LogStateForKeyAsBool for true and false.
  	 */
  	private static final String _YES = "yes";
  	private static final String _NO = "no";

	/**
	 * Key and values for where a subscription purchase started.
	 */
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE = "subscription_buy_source";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_FIRST_RUN = "first_run";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_BURGER = "burger_menu";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_LIBRARY = "library";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_PRODUCT_DETAIL = "store_product_detail";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_RECOMMENDED = "recommended";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_RESOURCE_GUIDE = "resource_guide";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_UPGRADE_DIALOG = "upgrade_downgrade_dialog";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_EXPIRATION_WARNING = "expiration_warning";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_ACCOUNT_DETAILS = "account_details";
	
	
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_STORE_HOME = "store_home";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_WEB_STORE = "web_store";
	public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_URL = "url";

	
	public static final String SESSION_RESOURCE_GUIDE_OPENED = "session_resource_guide_opened";
	public static final String SESSION_VERSE_CHOOSER_OPENED = "session_verse_chooser_opened";
	public static final String SESSION_FIRST_RUN = "session_first_run";
	
	/**
	 * OTString forms of the view values, used to build the ranking list. Their text matches the
	 * plain string constants below, so both forms compare equal during ranking.
	 */
	public static OTString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE = new OTString("none");
	public static OTString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST = new OTString("list");
	public static OTString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL = new OTString("detail");

	/**
	 * Ranked key: a session keeps only the deepest view reached, in the order none, list, detail.
	 */
	public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED = "session_deepest_message_center_view_opened";
	public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST = "list";
	public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL = "detail";
	public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE = "none";

	
	/**
	 * Key and values for the kind of the most recently handled deep link.
	 */
	public static final String SESSION_LAST_HANDLED_DEEPLINK_TYPE = "session_last_handled_deeplink_type";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_LOGIN = "login";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_READING_PLANS = "reading_plans";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_SETTINGS = "settings";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_STORE = "store";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_SEARCH = "search";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_MY_STUFF = "my_stuff";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_LOOKUP = "lookup";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_PRODUCT_LOCATION = "product_location";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_START_PLAN = "start_plan";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_BIBLE_VERSE = "bible_verse";
	public static final String SESSION_LAST_HANDLED_DEEPLINK_NONE = "none";
	
	public static final String SESSION_DID_USE_P2P_RECOMMENDATION = "did_use_product_to_product_recommendation";
	public static final String SESSION_MAIN_BADGE_ENABLED = "session_main_badge_enabled";
	public static final String SESSION_MAIN_BADGE_COUNT = "session_main_badge_count";
	public static final String SESSION_LENGTH = "session_length";
	public static final String SESSION_LIBRARY_RECOMMENDED_MODEL = "session_library_recommended_model";
	public static final String SESSION_LIBRARY_RECOMMENDED_CAMPAIGN_ID = "session_library_recommended_campaign_id";
	public static final String SESSION_LIBRARY_RECOMMENDED_PERSONA = "session_library_recommended_persona";
	public static final String SESSION_LIBRARY_RECOMMENDED_LAYOUT = "session_library_recommended_layout";

	public static final String SESSION_VOTD_SOURCE = "votd_source";
	public static final String SESSION_VOTD_SOURCE_MENU = "menu";
	public static final String SESSION_VOTD_SOURCE_URL = "url";

	public static final String SESSION_BANNER_PRODUCT_ID = "productId";
	public static final String SESSION_BANNER_CAMPAIGN_ID = "campaignId";
	public static final String SESSION_BANNER_CONTENT_ID = "contentId";
	public static final String SESSION_BANNER_TYPE = "bannerType";
	
	public static final String SESSION_APP_VERSION = "app_version";
	public static final String SESSION_DEVICE_MODEL = "device_model";
	public static final String SESSION_OS_VERSION = "os_version";
	/**
	 * Key for the store entry point, seeded as unknown. Setting it to anything other than the
	 * message value drops STORE_LINKED_FROM_MESSAGE_ID.
	 */
	public static final String STORE_BUTTON_SOURCE = "store_button_source";
	public static final String STORE_BUTTON_SOURCE_MISSING_PRODUCT = "missing_product";
	public static final String STORE_BUTTON_SOURCE_DRM_PROMPT = "drm_prompt";
	public static final String STORE_BUTTON_SOURCE_BUGER_MENU_PREVIEW = "burger_menu_preview";
  	public static final String STORE_BUTTON_SOURCE_FIRST_RUN = "first_run";
  	public static final String STORE_BUTTON_SOURCE_BURGER_MENU = "burgerMenu";
  	public static final String STORE_BUTTON_SOURCE_MAIN_TOOLBAR = "mainToolbar";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY_SPLIT_SCREEN = "librarySplitScreen";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY = "library";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY_CATEGORY = "libraryCategory";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY_RECOMMENDED = "libraryRecommended";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY_POPOVER = "libraryPopover";
  	public static final String STORE_BUTTON_SOURCE_LIBRARY_EMPTY = "library_empty";
  	public static final String STORE_BUTTON_SOURCE_LOAD_STORE_PAGE_NOTIFICATION = "loadStorePageNotification";
  	public static final String STORE_BUTTON_SOURCE_MESSAGE = "message";
  	public static final String STORE_BUTTON_SOURCE_NO_BIBLES = "no_bibles";
  	public static final String STORE_BUTTON_SOURCE_CONTENT_ERROR = "text_view_content_error";
  	public static final String STORE_BUTTON_SOURCE_PLAN_TRANSLATIONS_LIST = "reading_plan_translations_list";
  	public static final String STORE_BUTTON_SOURCE_BANNER_FEATURED_PRICE = "bannerFeaturedPrice";
  	public static final String STORE_BUTTON_SOURCE_BANNER = "banner";
  	public static final String STORE_BUTTON_SOURCE_STORE_DOWNLOAD_PRODUCT = "storeDownloadProduct";
  	public static final String STORE_BUTTON_SOURCE_RESOURCE_GUIDE = "resourceGuide";
  	public static final String STORE_BUTTON_SOURCE_RESOURCE_GUIDE_PREFERENCES = "resourceGuidePreferences";
  	public static final String STORE_BUTTON_SOURCE_STARTUP_URL = "startup_url";
  	public static final String STORE_BUTTON_SOURCE_BANNER_ACTION = "bannerAction";
  	public static final String STORE_LINKED_FROM_MESSAGE_ID = "store_linked_from_message_id";
  	
  	
	public static final String STORE_BUTTON_SOURCE_UNKNOWN = "unknown";
	
  	public static final String SESSION_STORE_DID_VIEW_PREVIEW = "store_did_view_preview";
	/**
	 * Counters seeded to zero by the constructor.
	 */
	public static final String SESSION_STORE_PRODUCT_PAGE_VIEW_COUNT = "store_product_page_view_count";
	public static final String SESSION_PURCHASES_THIS_SESSION = "purchases_this_session";
	public static final String SESSION_STORE_VIEW_DURATION = "store_view_duration";
	public static final String USER_LOGGED_IN = "user_logged_in";

	/**
	 * Created lazily by Instance(). Because the constructor is public, other instances can also
	 * exist, and each one registers for notifications on its own.
	 */
	static otSessionStatus mInstance = null;
	static Object mInstanceLock = new Object();
	
	public static otSessionStatus Instance()
	{
		// Holding the lock makes concurrent first calls create only one shared instance.
		synchronized (mInstanceLock) {
			if (mInstance == null) {
				mInstance = new otSessionStatus();
			}
			
			return mInstance;
		}
	}
	
	public otSessionStatus()
	{
		mStatus = new AttributeMap();
		mKeyStateRankings = new AttributeMap();
		
		// List order sets the rank: none is 0, list is 1, detail is 2.
		SortableList<OTString> views = new SortableList<OTString>();
		views.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE);
		views.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST);
		views.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL);
		mKeyStateRankings.put(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, views.toManagedList());
		
		// Default entries. The ranked view key has no stored value yet, so "none" is accepted.
		LogStateForKeyAsString(STORE_BUTTON_SOURCE, STORE_BUTTON_SOURCE_UNKNOWN);
		LogStateForKeyAsString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE);
		LogStateForKeyAsBool(SESSION_FIRST_RUN, false);
		LogStateForKeyAsBool(SESSION_RESOURCE_GUIDE_OPENED, false);
		LogStateForKeyAsBool(SESSION_VERSE_CHOOSER_OPENED, false);
		LogStateForKeyAsInt64(SESSION_PURCHASES_THIS_SESSION, 0);
		LogStateForKeyAsInt64(SESSION_STORE_PRODUCT_PAGE_VIEW_COUNT, 0);
		LogStateForKeyAsInt64(SESSION_STORE_VIEW_DURATION, 0);
		LogStateForKeyAsString(SESSION_DEVICE_MODEL, otDevice.getInstance().getDeviceModel());
		LogStateForKeyAsString(SESSION_OS_VERSION, otDevice.getInstance().getOsVersion());
		LogStateForKeyAsBool(SESSION_STORE_DID_VIEW_PREVIEW, false);
		
		LogStateForKeyAsString(SESSION_APP_VERSION, new BuildInfo().version.value);
		
		// The timer starts only after the defaults are in place.
		ResetSessionTimer();
		
        // Subscribes this object so HandleNotification can refresh the badge entry when messaging
        // preferences change.
        otNotificationCenter.Instance().Register(this, "MessagingPreferenceChanged");
	}
	
	public void LogStateForKeyAsString(String key, String value)
	{
		synchronized (mLock) {
			// A value that ranks at or below the stored one is dropped silently, and so is the
			// message-id cleanup below.
			if (_shouldLogKeyState(key, value)) {
				mStatus.put(key, value);
				
				// Any store source other than a message drops the linked message id
				if (key == STORE_BUTTON_SOURCE || StringUtils.equals(key, STORE_BUTTON_SOURCE)) {
					if (value == null || (value != STORE_BUTTON_SOURCE_MESSAGE && !StringUtils.equals(value, STORE_BUTTON_SOURCE_MESSAGE))) {
						RemoveStateForKey(STORE_LINKED_FROM_MESSAGE_ID);
					}
				}
			}
		}
	}

	public void LogStateForKeyAsInt64(String key, long value)
	{
		// Stored as decimal text, so 42 becomes "42", and then ranked like any other value.
		OTString str = OTString.format("%d", value);
		synchronized (mLock) {
			if (_shouldLogKeyState(key, str)) {
				mStatus.put(key, str);
			}
		}
	}
	
	public void LogStateForKeyAsDouble(String key, double value)
	{
		OTString str = OTString.format("%f", value);
		synchronized (mLock) {
			if (_shouldLogKeyState(key, str)) {
				mStatus.put(key, str);
			}
		}
	}

	public void LogStateForKeyAsBool(String key, boolean value)
	{
		// Stores "yes" or "no", never the raw boolean.
		OTString str = OTString.format("%s", (value == true) ? _YES : _NO);
		synchronized (mLock) {
			if (_shouldLogKeyState(key, str)) {
				mStatus.put(key, str);
			}
		}
	}

	public void RemoveStateForKey(String key)
	{
		synchronized (mLock) {
			// Removal wraps the key as an OTString, while GetStateForKey looks it up by the plain
			// String.
			mStatus.remove(OTString.fromString(key));
		}
	}
	
	public String GetStateForKey(String key)
	{
		synchronized (mLock) {
			// Returns null when nothing is stored under the key. Otherwise it returns the
			// OTString's text.
			OTString val = ComparableObject.asType(mStatus.get(key), OTString.class);
			if (val != null) {
				return val.value;
			} else {
				return null;
			}
		}
	}
	
	///
	/// Resets the session time. If you call this, then the session length
	/// status will again be -very- brief.
	///
	public void ResetSessionTimer()
	{
		synchronized (mLock) {
			// The int cast happens before the value is stored in the long field.
			mSessionBegan = (int) otDevice.getInstance().getCurrentTime();
			mSessionSleepTime = 0;
		}
	}

	public void AddToSessionSleepTime(int duration)
	{
		synchronized (mLock) {
			// Adds with no bounds check, so a negative duration lengthens the reported session.
			mSessionSleepTime += duration;
		}
	}
	
	public AttributeMap GetStatusDictionary()
	{
		synchronized (mLock) {
			// A fresh map means callers never hold mStatus itself, though the values placed in it
			// are the same objects.
			AttributeMap status = new AttributeMap();
			
			// Refreshing first means the copy carries the current length and sign-in state.
			UpdateMutableStatusItems();
			PcList<ComparableObject> keys = mStatus.getKeys();
			for (int i = 0; i < keys.size(); i++) {
				ComparableObject k = keys.getAt(i);
				// Null keys and null values are skipped rather than copied.
				if (k != null) {
					ComparableObject v = mStatus.get(k);
					if (v != null) {
						status.put(k,  v);
					}
				}
			}
			
			return status;
		}
	}
	
	///
	/// If the status information contains items that are mutable or include a timestamp, etc.,
	/// then they should be updated and added here before being returned.
	///
	public void UpdateMutableStatusItems()
	{
		synchronized (mLock) {
			// Length is now minus start minus sleep. For example, now 1000, began 400 and slept
			// 100 gives 500. This key has no ranking, so each call overwrites it.
			LogStateForKeyAsInt64(SESSION_LENGTH, otDevice.getInstance().getCurrentTime() - mSessionBegan - mSessionSleepTime);
			// Sign-in state is re-read each time because it can change during a session.
			LogStateForKeyAsBool(USER_LOGGED_IN, MelvoVioAccountManager.getInstance().isSignedIn());
		}
	}
	
	@Override
	public void HandleNotification(ComparableObject sender, String identifier, ComparableObject parameters)
	{
		// The base class handles the notification before this class checks the identifier.
		super.HandleNotification(sender, identifier, parameters);
		
        // Compares the identifier by reference and then by content. On a match it stores the
        // current badging setting from VerseOfDayManager.
        if (identifier == "MessagingPreferenceChanged" || StringUtils.equals(identifier, "MessagingPreferenceChanged")) {
            LogStateForKeyAsBool(SESSION_MAIN_BADGE_ENABLED, VerseOfDayManager.getInstance().isBadgingEnabled());
        }
	}

	public boolean _shouldLogKeyState(String key, OTString value)
	{
		// Compares by the OTString's text, so typed and string values rank the same way.
		return _shouldLogKeyState(key, value.value);
	}
	
	///
	/// For keys with a ranking, a new value is only logged when it ranks higher
	/// than the value currently stored.
	///
	public boolean _shouldLogKeyState(String key, String value)
	{
		synchronized(mLock) {
			boolean shouldLogState = true;
			// A key with no ranking always passes, so its stored value is overwritten.
			if (mKeyStateRankings.containsKey(key)) {
				PcList<OTString> ranks = ComparableObject.asType(mKeyStateRankings.get(key), PcList.class);
			
				OTString current = ComparableObject.asType(mStatus.get(key), OTString.class);
				// When nothing is stored yet, any value is accepted for a ranked key.
				if (current != null) {
			
					int currentIdx = ranks.indexOfEqual(current);
					int proposedIdx = ranks.indexOfEqual(OTString.fromString(value));
				
					// Logs only when the proposed index is strictly greater. With "list" stored
					// (1), "detail" (2) passes, while "none" (0) or a repeat of "list" is
					// rejected.
					shouldLogState = proposedIdx <= currentIdx ? false : true;
				}
			}
		
			return shouldLogState;
		}
	}
}
