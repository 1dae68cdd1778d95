/*
 * Supplies device and install identifiers, connectivity flags and a tablet check to the core
 * through IDeviceInfo, backed by the default SharedPreferences of the given context. Each
 * identifier is a random UUID created on first request and stored under its own key, so later
 * calls return the same value until preferences are cleared. Connectivity and tablet answers are
 * delegated to application-wide and UI helpers.
 */
package com.melvovio.bible.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.util.DrmUtil;
import quabevio.melvovio.util.UIUtils;

import core.otFoundation.device.android.IDeviceInfo;

import java.util.UUID;

import unnamed.Log2;

public class AndroidDeviceDelegate implements IDeviceInfo {
  /**
   * Each identifier is stored under its own key, so the device, install and alt install ids are
   * generated and kept independently.
   */
  private static final String DEVICE_ID_KEY = "UNIQUE_DEVICE_ID_KEY";
  private static final String INSTALL_ID_KEY = "ot_install_id_key";
  private static final String ALT_INSTALL_ID_KEY = "ot_alt_install_id_key";
  private static final String TAG = "AndroidDeviceDelegate";
  Context mContext;
  /**
   * Marker substring: a stored device id containing it is treated as invalid and replaced in
   * getDeviceId.
   */
  private static final String wackyID = "0123456789ABCDEF";
  /**
   * Static, so the device id is logged once per process across all instances.
   */
  private static boolean logonce;

  public AndroidDeviceDelegate(Context context) {
    mContext = context;
  }

  @Override
  public String getDeviceId() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    String uniqueID = preferences.getString(DEVICE_ID_KEY, null);
    // Regenerate when nothing is stored or the stored value contains the marker; a stored null
    // gives a new UUID with no setRegister call, while a marked value triggers setRegister and
    // then a new UUID.
    if (uniqueID == null || uniqueID.contains(wackyID)) {
      if (uniqueID != null) {
        DrmUtil.setRegister();
      }
      String oldid = uniqueID;
      // If the ID has not yet been set (or is invalid), use a random UUID and store it
      uniqueID = UUID.randomUUID().toString();
      Log2.getInstance().printMessage(" ******** swapping device id: "+oldid +" to "+uniqueID + " ********");
    }

    if (!logonce) {
      logonce = true;
      Log2.getInstance().printMessage(" ******* device id: "+uniqueID+" ********");
    }
    // The id is written back on every call, even when unchanged; apply() updates the in-memory
    // preferences at once and persists asynchronously.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(DEVICE_ID_KEY, uniqueID);
    editor.apply();

    return uniqueID;
  }

  @Override
  public String getInstallId() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    String id = preferences.getString(INSTALL_ID_KEY, null);
    // Unlike getDeviceId, a stored value is returned as is, with no validation and no rewrite.
    if (id == null) {
      id = UUID.randomUUID().toString();
      preferences.edit().putString(INSTALL_ID_KEY, id).apply();
    }

    return id;
  }

  @Override
  public String getAltInstallId() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    String id = preferences.getString(ALT_INSTALL_ID_KEY, null);
    // Same lazy-create pattern under a separate key, so this id differs from the install id.
    if (id == null) {
      id = UUID.randomUUID().toString();
      preferences.edit().putString(ALT_INSTALL_ID_KEY, id).apply();
    }

    return id;
  }

  public boolean isMediumDensityorHigher() {
    return false;
  }

  public boolean isTablet() {
      return UIUtils.isTablet();
  }

  @Override
  public boolean isNetworkEnabled() {
    // Both connectivity checks read the application singleton's state rather than mContext.
    return QuabeVioApplication.getInstance().networkConnected();
  }

  @Override
  public boolean isWifiEnabled() {
    return QuabeVioApplication.getInstance().wifiConnected();
  }

  @Override
  public String getPlatformId() {
    return "26";
  }
}
