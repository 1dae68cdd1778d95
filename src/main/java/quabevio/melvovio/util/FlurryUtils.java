/*
 * Records purchase-related analytics: it tracks which products were bought so that the first later
 * open of each can be logged, and it builds string maps of session state for each store event
 * before handing them to FlurryDelegate. The session values come from otSessionStatus. One shared
 * instance, obtained through getInstance, holds the in-memory list of this process's purchases. A
 * private preferences file keeps the same product IDs as boolean flags across restarts.
 * addPurchasedProduct must run before notifyOpenedResource for an open to count as in the current
 * session; the send and log methods do not use that state and read session values when called.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import quabevio.melvovio.consent.flurry.FlurryDelegate;

import core.otFoundation.logging.otSessionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Log2;

public class FlurryUtils {
  /**
   * Name of the private preferences file; keys inside it are product IDs, whose value is true
   * until the product is first opened.
   */
  private static final String PURCHASED_PRODUCT_IDS = "purchased_product_ids";

  /**
   * Created on the first getInstance call and then reused for the life of the process.
   */
  private static FlurryUtils mInstance;

  /**
   * Products bought since this process started; the list is lost on restart, which is why
   * notifyOpenedResource also checks the preferences file. Adding an ID twice stores it twice.
   */
  private ArrayList<String> mPurchasedIds = new ArrayList<>();

  private FlurryUtils() {
  }

  /**
   * Lazily creates the instance on first use; later calls return the same object.
   */
  public static FlurryUtils getInstance() {
    if (mInstance == null) {
      mInstance = new FlurryUtils();
    }

    return mInstance;
  }

  /**
   * Marks productId as purchased both in memory and on disk, so a later open can be attributed to
   * this session or to a later one.
   */
  public void addPurchasedProduct(Context context, String productId) {
    mPurchasedIds.add(productId);

    // also save to preferences
    SharedPreferences sharedPrefs = context.getSharedPreferences(PURCHASED_PRODUCT_IDS, Context
      .MODE_PRIVATE);

    SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

    sharedPrefsEditor.putBoolean(productId, true);
    // apply writes to disk in the background, but the preferences object sees the flag at once.
    sharedPrefsEditor.apply();
  }

  /**
   * Logs at most one open message per call for a product bought earlier, then clears its markers
   * so later opens are not reported again.
   */
  public void notifyOpenedResource(Context context, String productId) {
    SharedPreferences sharedPrefs = context.getSharedPreferences(PURCHASED_PRODUCT_IDS, Context
      .MODE_PRIVATE);

    // check to see if we opened purchased resource this session
    if (mPurchasedIds.contains(productId)) {
      // Removes one occurrence only, so a product added twice reports a current-session open
      // twice.
      mPurchasedIds.remove(productId);

      Map<String, String> params = new HashMap<String, String>();
      params.put("product_id", productId);

      Log2.getInstance().printMessage("Purchased Product Opened In Current Session, " + params);

      SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

      sharedPrefsEditor.remove(productId);
      // commit clears the flag before the check below, so a product bought in this session is not
      // also logged as opened in a future session.
      sharedPrefsEditor.commit();
    }

    // Still true here only when the product was bought in an earlier process, whose in-memory list
    // is gone.
    if (sharedPrefs.getBoolean(productId, false)) {
      SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();

      sharedPrefsEditor.remove(productId);
      sharedPrefsEditor.apply();

      Map<String, String> params = new HashMap<String, String>();
      params.put("product_id", productId);

      Log2.getInstance().printMessage("Purchased Product Opened In Future Session, " + params);
    }
  }

  /**
   * Takes the product ID from the purchase JSON in the INAPP_PURCHASE_DATA extra and passes it,
   * with session state values, to logPayment together with the raw resultCode and intent.
   */
  public void sendLogPurchaseFlurryEvent(int resultCode, Intent data) {
    // Kept as the sent productId when the extra cannot be parsed or lacks productId, since
    // getString throws JSONException for a missing key.
    String productIdFromReceipt = "NONE";

    String purchaseDataStr = data.getExtras().getString("INAPP_PURCHASE_DATA");
    try {
      JSONObject jsonObject = new JSONObject(purchaseDataStr);
      String productIdFromJSONObject = jsonObject.getString("productId");

      if (productIdFromJSONObject != null) {
        productIdFromReceipt = productIdFromJSONObject;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Each session value is read from otSessionStatus at call time, so the event reflects the
    // state when the purchase result arrives.
    String session_deepest_message_center_view_opened = otSessionStatus.Instance
      ().GetStateForKey("session_deepest_message_center_view_opened");

    String session_first_run = otSessionStatus.Instance().GetStateForKey("session_first_run");

    String session_length = otSessionStatus.Instance().GetStateForKey("session_length");

    String session_resource_guide_opened = otSessionStatus.Instance().GetStateForKey
      ("session_resource_guide_opened");

    String session_verse_chooser_opened = otSessionStatus.Instance().GetStateForKey("session_verse_chooser_opened");

    String store_button_source = otSessionStatus.Instance().GetStateForKey("store_button_source");

    String user_logged_in = otSessionStatus.Instance().GetStateForKey("user_logged_in");

    String session_last_handled_deeplink_type = otSessionStatus.Instance().GetStateForKey
      ("session_last_handled_deeplink_type");

    Map<String, String> params = new HashMap<String, String>();

    params.put("productId", productIdFromReceipt);

    params.put("session_deepest_message_center_view_opened",
      session_deepest_message_center_view_opened);

    params.put("session_first_run", session_first_run);

    params.put("session_length", session_length);

    params.put("session_resource_guide_opened", session_resource_guide_opened);

    params.put("session_verse_chooser_opened", session_verse_chooser_opened);

    params.put("store_button_source", store_button_source);

    params.put("user_logged_in", user_logged_in);

    params.put("session_last_handled_deeplink_type", session_last_handled_deeplink_type);

    // Unlike the other store events, this one carries the receipt's product ID without the package
    // prefix.
    FlurryDelegate.Companion.logPayment(resultCode, data, params);
  }

  /**
   * Logs two events for the start of a purchase: a full snapshot of session state, then a short
   * one pairing the product with its store button source and recommendation model.
   */
  public void sendPurchaseFlurryEvents(Context context, String productId) {
    // Prefixes the package name: package pkg.app and product abc give pkg.app.abc; the completed,
    // failed and cancelled events use the same form.
    String productIdFullyQualified = context.getPackageName() + "." + productId;

    String session_deepest_message_center_view_opened = otSessionStatus.Instance()
      .GetStateForKey("session_deepest_message_center_view_opened");

    String session_first_run = otSessionStatus.Instance().GetStateForKey("session_first_run");

    String session_length = otSessionStatus.Instance().GetStateForKey("session_length");

    // This default is kept on a phone in portrait, where the toolbar is not queried at all.
    String session_main_toolbar_store_button_state = "visible";

    // the store button counts as visible on a portrait phone
    if (!UIUtils.isPhone() || context.getResources().getConfiguration().orientation != Configuration
      .ORIENTATION_PORTRAIT) {

      // Reached only when UIUtils.isPhone is false or the orientation is not portrait; the call
      // chain needs the main activity and its toolbar fragment to be available.
      if (!ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment()
        .getExtendedToolbar().isStoreIconVisible()) {

        session_main_toolbar_store_button_state = "hidden";
      }
    }

    String session_resource_guide_opened = otSessionStatus.Instance().GetStateForKey
      ("session_resource_guide_opened");

    String session_verse_chooser_opened = otSessionStatus.Instance().GetStateForKey("session_verse_chooser_opened");

    String user_logged_in = otSessionStatus.Instance().GetStateForKey("user_logged_in");

    String store_button_source = otSessionStatus.Instance().GetStateForKey("store_button_source");

    String session_last_handled_deeplink_type = otSessionStatus.Instance().GetStateForKey
      ("session_last_handled_deeplink_type");

    String session_library_recommended_model = otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_model");

    Map<String, String> params = new HashMap<String, String>();

    params.put("productId", productIdFullyQualified);

    params.put("session_deepest_message_center_view_opened",
      session_deepest_message_center_view_opened);

    params.put("session_first_run", session_first_run);

    params.put("session_length", session_length);

    params.put("session_main_toolbar_store_button_state",
      session_main_toolbar_store_button_state);

    params.put("session_resource_guide_opened", session_resource_guide_opened);

    params.put("session_verse_chooser_opened", session_verse_chooser_opened);

    params.put("user_logged_in", user_logged_in);
    params.put("store_button_source", store_button_source);

    params.put("session_last_handled_deeplink_type", session_last_handled_deeplink_type);

    // The first event gets the full snapshot; a fresh map is then built for the second event.
    FlurryDelegate.Companion.logEvent("Store - Initiate in app purchase", params);

    // store extras
    params = new HashMap<>();
    params.put("productId", productIdFullyQualified);
    params.put("store_button_source", store_button_source);
    params.put("session_library_recommended_model", session_library_recommended_model);

    FlurryDelegate.Companion.logEvent("Store - Initiate Purchase 2", params);
  }

  /**
   * Follows sendPurchaseFlurryEvents for a finished transaction, but without the toolbar button
   * state, and adds the purchases_this_session value to the second event.
   */
  public void sendPurchaseCompletedFlurryEvents(Context context, String productId) {
    String productIdFullyQualified = context.getPackageName() + "." + productId;

    String session_deepest_message_center_view_opened = otSessionStatus.Instance()
      .GetStateForKey("session_deepest_message_center_view_opened");

    String session_first_run = otSessionStatus.Instance().GetStateForKey("session_first_run");

    String session_length = otSessionStatus.Instance().GetStateForKey("session_length");

    String session_resource_guide_opened = otSessionStatus.Instance().GetStateForKey
      ("session_resource_guide_opened");

    String session_verse_chooser_opened = otSessionStatus.Instance().GetStateForKey("session_verse_chooser_opened");

    String store_button_source = otSessionStatus.Instance().GetStateForKey("store_button_source");

    String user_logged_in = otSessionStatus.Instance().GetStateForKey("user_logged_in");

    String session_last_handled_deeplink_type = otSessionStatus.Instance().GetStateForKey
      ("session_last_handled_deeplink_type");

    String session_library_recommended_model = otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_model");

    String purchases_this_session = otSessionStatus.Instance().GetStateForKey
      ("purchases_this_session");

    Map<String, String> params = new HashMap<String, String>();

    params.put("productId", productIdFullyQualified);

    params.put("session_deepest_message_center_view_opened",
      session_deepest_message_center_view_opened);

    params.put("session_first_run", session_first_run);

    params.put("session_length", session_length);

    params.put("session_resource_guide_opened", session_resource_guide_opened);

    params.put("session_verse_chooser_opened", session_verse_chooser_opened);

    params.put("store_button_source", store_button_source);

    params.put("user_logged_in", user_logged_in);

    params.put("session_last_handled_deeplink_type", session_last_handled_deeplink_type);

    FlurryDelegate.Companion.logEvent("Store - transaction purchased", params);

    // store extras
    params = new HashMap<>();
    params.put("productId", productIdFullyQualified);
    params.put("store_button_source", store_button_source);
    params.put("session_library_recommended_model", session_library_recommended_model);
    params.put("purchases_this_session", purchases_this_session);

    FlurryDelegate.Companion.logEvent("Store - Transaction Purchased 2", params);
  }

  /**
   * Sends only the qualified product ID and the caller's error text; no session state is read.
   */
  public void sendPurchaseFailedFlurryEvent(Context context, String productId, String
    purchaseErrorState) {
    String productIdFullyQualified = context.getPackageName() + "." + productId;

    Map<String, String> params = new HashMap<String, String>();
    params.put("productId", productIdFullyQualified);
    params.put("errorMessage", purchaseErrorState);
    FlurryDelegate.Companion.logEvent("Store - transaction failed", params);
  }

  /**
   * Same payload as the failed event, under a different event name.
   */
  public void sendPurchaseCanceledFlurryEvent(Context context, String productId, String
    purchaseErrorState) {
    String productIdFullyQualified = context.getPackageName() + "." + productId;

    Map<String, String> params = new HashMap<String, String>();
    params.put("productId", productIdFullyQualified);
    params.put("errorMessage", purchaseErrorState);
    FlurryDelegate.Companion.logEvent("Store - Transaction Cancelled", params);
  }

  /**
   * Static, so no instance is needed; the resource ID is sent as decimal text with no package
   * prefix, so 42 becomes "42", alongside three recommendation values from the session.
   */
  public static void logRecommendedPurchase(long resourceID) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("productId", String.valueOf(resourceID));

    params.put("session_library_recommended_campaign_id", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_campaign_id"));

    params.put("session_library_recommended_model", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_model"));

    params.put("session_library_recommended_persona", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_persona"));

    FlurryDelegate.Companion.logEvent("Library - Purchase from Recommended List", params);
  }

  /**
   * Same parameters as logRecommendedPurchase, logged as a view instead of a purchase.
   */
  public static void logRecommendedView(long resourceID) {
    Map<String, String> params = new HashMap<String, String>();

    params.put("productId", String.valueOf(String.valueOf(resourceID)));

    params.put("session_library_recommended_campaign_id", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_campaign_id"));

    params.put("session_library_recommended_model", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_model"));

    params.put("session_library_recommended_persona", otSessionStatus.Instance().GetStateForKey
      ("session_library_recommended_persona"));

    FlurryDelegate.Companion.logEvent("Library - View Product from Recommended List", params);
  }
}
