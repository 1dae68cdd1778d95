/*
 * Holds the settings that go into a consent receipt: account options, whether the disclaimer is
 * required, and the ip_country value. loadConfig fetches them asynchronously and caches the parsed
 * result in a static instance. getInstance returns that cache, or defaults parsed from no JSON
 * when nothing has been fetched yet.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public final class ConsentSettings extends ComparableObject {
  protected Newsletter accountOptions = null;
  protected boolean religiousDisclaimerRequired = false;
  protected String ipCountry = null;
  static ConsentSettings instance;
  static boolean loaded;
  static Object lock = new Object();
  
  public final Newsletter getAccountOptions() {
    return this.accountOptions;
  }
  
  public final boolean isDisclaimerRequired() {
    return this.religiousDisclaimerRequired;
  }
  
  public final String getIpCountry() {
    return this.ipCountry;
  }
  
  public static boolean isLoaded() {
    return loaded;
  }
  
  /**
   * Downloads only while no earlier reply has produced account options; otherwise the callback
   * receives the cached instance at once. Two calls made before the first reply both download.
   */
  public static void loadConfig(final Action1<ConsentSettings> completed) {
    boolean download = false;
    synchronized(lock) {
      download = !loaded;
    }
  
    if(download) {
      String basePath = OTString.joinStrings("", new String[]{"https://", "privacy.example", "/api/v1", "/consent", "/location/settings"});
      String countryCode = otDevice.getInstance().getUserAgent();
      // The device's getUserAgent value, when present, is sent as the country query parameter.
      if(countryCode != null) {
        basePath = String.format("%1$s?country=%2$s", new Object[]{basePath, countryCode});
      }
      
      HttpSession httpClient = new HttpSession();
      httpClient.requestAsync(new HttpRequest(basePath), (response) -> ConsentSettings.handleConfigResponse(completed, response));
    } else if(completed != null) {
      completed.invoke(instance);
    }
  }
  
  /**
   * The parsed result replaces the cache even when it is empty. loaded becomes true only when
   * account options were parsed, so otherwise the next loadConfig downloads again. The callback
   * runs outside the lock.
   */
  private static void handleConfigResponse(Action1<ConsentSettings> completed, HttpResponse response) {
    ConsentSettings parsed;
    synchronized(lock) {
      JsonObjectValue configJson = ComparableObject.asType(response.parseBody(), JsonObjectValue.class);
      instance = null;
      parsed = parseConfig(configJson);
      
      instance = parsed;
      loaded = parsed.accountOptions != null;
    }
    if(completed != null) {
      completed.invoke(parsed);
    }
  }
  
  public static ConsentSettings getInstance() {
    synchronized(lock) {
      if(instance == null) {
        instance = parseConfig((JsonObjectValue)null);
      }
  
      return instance;
    }
  }
  
  private static ConsentSettings parseConfig(JsonObjectValue json) {
    JsonObjectValue accountOptionsJson = json == null?null:json.getObject("account_options");
    JsonObjectValue disclaimerJson = json == null?null:json.getObject("religious_disclaimer");
    Newsletter accountOptions = Newsletter.fromJson(accountOptionsJson);
    ConsentSettings settings = new ConsentSettings();
    settings.accountOptions = accountOptions;
    // With no disclaimer object, the disclaimer defaults to required; a null json also leaves the
    // country null.
    settings.religiousDisclaimerRequired = disclaimerJson == null?true:disclaimerJson.getBoolean("required");
    settings.ipCountry = json == null?null:json.getString("ip_country");
    return settings;
  }
}
