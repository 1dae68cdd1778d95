/*
 * Gathers what the server needs to register a device: an install id, a metadata JSON object filled
 * by fluent setters, and two id-to-flag maps. Each setter writes one metadata key and returns
 * this, so calls can be chained before the object is passed on. ToJsonValue turns everything into
 * one object with install_id, metadata, and "funnels" and "channels" arrays. setFunnelChannel is
 * the only method shown that fills a map, and it writes to funnels.
 */
package unnamed;

/**
 * Describes a device that can be saved to the server.
 */
public final class DeviceRegistration extends ComparableObject implements Device {
    private String installId;
    private JsonObjectValue metadata;
    private DefaultValueMap<Long, Boolean> funnels;
    private DefaultValueMap<Long, Boolean> channels;

    /**
     * Metadata and both maps start empty rather than null, so ToJsonValue always emits all four
     * keys even when no setter ran.
     */
    public DeviceRegistration(String installId) {
        this.installId = installId;
        this.metadata = new JsonObjectValue();
        this.funnels = new DefaultValueMap<>(Boolean.class);
        this.channels = new DefaultValueMap<>(Boolean.class);
    }

    @Override
    public final JsonValue ToJsonValue() {
        // Serializes one map into an array holding one object per key of a key snapshot. Each
        // object carries the id under idName and the mapped flag under "subscribed". Funnels
        // holding 7 mapped to true become [{"funnel_id":7,"subscribed":true}].
        Func2<String, DefaultValueMap<Long, Boolean>, JsonArrayValue> buildList = (String idName, DefaultValueMap<Long, Boolean> values) -> {
            JsonArrayValue result = new JsonArrayValue();

            IndexedIterable<Long> installSettings = values.snapshotKeys();
            for (long installSettingId : installSettings) {
                JsonObjectValue installIdObj = new JsonObjectValue();
                installIdObj.putLong(idName, installSettingId);
                installIdObj.putBoolean("subscribed", values.get(installSettingId));
                result.addObject(installIdObj);
            }

            return result;
        };

        JsonObjectValue result = new JsonObjectValue();
        result.putString("install_id", installId);
        result.putObject("metadata", metadata);
        // The same lambda serves both maps; only the id key name differs, funnel_id or channel_id.
        result.putArray("funnels", buildList.invoke("funnel_id", funnels));
        result.putArray("channels", buildList.invoke("channel_id", channels));
        return result;
    }

    @Override
    public final String getInstallId() {
        return installId;
    }

    public final DeviceRegistration setCustomerId(long value) {
        // The customer id is stored as a JSON number, not a string, unlike the text fields set
        // below.
        metadata.putLong("customer_id", value);
        return this;
    }

    public final DeviceRegistration setBundleId(String bundleId) {
        metadata.putString("bundle_id", bundleId);
        return this;
    }

    public final DeviceRegistration setAppVersion(String appVersion) {
        metadata.putString("app_version", appVersion);
        return this;
    }

    public final DeviceRegistration setDevice(String device) {
        metadata.putString("device", device);
        return this;
    }

    public final DeviceRegistration setOsName(String osName) {
        metadata.putString("os_name", osName);
        return this;
    }

    public final DeviceRegistration setOsVersion(String osVersion) {
        metadata.putString("os_version", osVersion);
        return this;
    }

    public final DeviceRegistration setTimezone(String timezone) {
        metadata.putString("timezone", timezone);
        return this;
    }

    public final DeviceRegistration setLocale(String locale) {
        metadata.putString("locale", locale);
        return this;
    }

    public final DeviceRegistration setAppUseCount(long value) {
        metadata.putLong("app_use_count", value);
        return this;
    }

    public final DeviceRegistration setTotalTimeSeconds(long value) {
        metadata.putLong("total_time_seconds", value);
        return this;
    }

    public final DeviceRegistration setPreferredBibles(TypedArray2<Long> value) {
        // A null list is written as an empty string rather than omitted, so the key is present
        // once this setter has run. Otherwise the ids are joined with commas, so ids 12 and 34
        // become "12,34".
        String bibles = value == null ? "" : OTString.joinLongList(",", value);
        metadata.putString("preferred_bibles", bibles);
        return this;
    }

    public final DeviceRegistration setFirstRunSelected(TypedArray2<Long> value) {
        // Same formatting as setPreferredBibles, with null giving an empty string, but stored
        // under first_run_selected.
        String bibles = value == null ? "" : OTString.joinLongList(",", value);
        metadata.putString("first_run_selected", bibles);
        return this;
    }

    public final DeviceRegistration setPushEnabled(boolean value) {
        // Boolean flags go into metadata as JSON booleans, so the server sees true or false rather
        // than text.
        metadata.putBoolean("push_enabled", value);
        return this;
    }

    public final DeviceRegistration setVotdEnabled(boolean value) {
        metadata.putBoolean("votd_enabled", value);
        return this;
    }

    public final DeviceRegistration setPlatformId(String platformId) {
        metadata.putString("platform_id", platformId);
        return this;
    }

    public final DeviceRegistration setFirebaseToken(String token) {
        metadata.putString("firebase_token", token);
        return this;
    }

    /**
     * Stores the flag in the funnels map under the given id, so it shows up in the "funnels" array
     * of ToJsonValue.
     */
    public final DeviceRegistration setFunnelChannel(long id, boolean enabled) {
        funnels.put2(id, enabled);
        return this;
    }
}
