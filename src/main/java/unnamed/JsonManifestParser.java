/*
 * Reads a UTF-8 JSON license manifest into a LicenseManifest. The top-level object supplies the
 * customer id, the generated and check-back dates, a devices array of key strings, and a policies
 * array whose objects become ManifestEntry values. The violation-policy and install-status strings
 * are mapped to integer codes here, while the XML parser reads those codes directly. The stream
 * reader is disposed in a finally block, so it is released on a normal return, on a root that is
 * not an object, and on an exception.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

import org.apache.commons.lang3.StringUtils;

public final class JsonManifestParser extends ComparableObject implements ManifestParser
{
    @Override
    public final LicenseManifest parse(RandomAccessStream inStream)
    {
        // Decoding is always UTF-8, and the result is passed back unchanged, including null when
        // the root is not a JSON object.
        return parseJson(inStream, otEncoding.Utf8());
    }

    private LicenseManifest parseJson(RandomAccessStream inStream, otEncoding enc)
    {
        // getText below reads the whole stream as text in one call, and the finally block disposes
        // the reader.
        EncodedStreamReader reader = new EncodedStreamReader(inStream, enc, true);
        JsonObjectValue root_;
        LicenseManifest manifest = null;

        try
        {
            // When the parsed value cannot be taken as a JSON object, for example a top-level
            // array, the cast gives null and that becomes a null manifest rather than an
            // exception.
            root_ = ComparableObject.<JsonObjectValue> asType(JsonFactory.parse(reader.getText()), JsonObjectValue.class);
            if (root_ == null)
                return null;

            long customerId = root_.getLong("customerId");
            // parseDate turns the literal "never" into a null date, so a manifest that never
            // expires or never checks back carries null here.
            DateValue generated_ = parseDate(root_, "generated");
            DateValue checkBack_ = parseDate(root_, "checkBack");
            TypedList<DeviceKey> devices_ = new TypedList<>(DeviceKey.class);
            JsonArrayValue devicesArr = root_.getArray("devices");
            // A missing devices array leaves the list empty. Elements that are not objects and
            // objects without a deviceKey are skipped, so the list can be shorter than the array.
            if (devicesArr != null)
            {
                for (int i = 0; i < devicesArr.array.length(); i++)
                {
                    JsonObjectValue device = devicesArr.getObject(i);
                    if (device != null)
                    {
                        String keyStr = device.getString("deviceKey");
                        if (keyStr != null)
                            devices_.Append(new DeviceKey(keyStr));
                    }
                }
            }

            TypedList<ManifestEntry> policies_ = new TypedList<>(ManifestEntry.class);
            JsonArrayValue policiesArr = root_.getArray("policies");
            if (policiesArr != null)
            {
                for (int i = 0; i < policiesArr.array.length(); i++)
                {
                    JsonObjectValue policy = policiesArr.getObject(i);
                    if (policy != null)
                    {
                        policy.getString("name");
                        long productId_ = policy.getLong("productId");
                        String key_ = policy.getString("key");
                        boolean showInlineCopyright_ = policy.getBoolean("showInlineCopyright");
                        int maxDevices_ = policy.getInt("maxDevices");
                        String violationStr = policy.getString("violationPolicy");
                        // A missing or unknown violationPolicy string keeps the default 0, the
                        // same code as "none". For example, "prompt_then_block" maps to 3.
                        int violationPolicy_ = 0;
                        if (violationStr != null)
                        {
                            // Each branch tests reference equality first and then
                            // StringUtils.equals, so the result depends only on the string's
                            // content.
                            if ("none" == violationStr || StringUtils.equals("none", violationStr))
                                violationPolicy_ = 0;
                            else if ("block" == violationStr || StringUtils.equals("block", violationStr))
                                violationPolicy_ = 1;
                            else if ("prompt" == violationStr || StringUtils.equals("prompt", violationStr))
                                violationPolicy_ = 2;
                            else if ("prompt_then_block" == violationStr || StringUtils.equals("prompt_then_block", violationStr))
                                violationPolicy_ = 3;
                            else if ("ignore" == violationStr || StringUtils.equals("ignore", violationStr))
                                violationPolicy_ = 4;
                        }

                        DateValue expires_ = parseDate(policy, "expires");
                        // JSON entitlements always pass false as the second argument, whereas the
                        // XML parser reads it from a type element.
                        Entitlement entitlement_ = new Entitlement(expires_, false);

                        int status_ = 0;
                        // The status string is read from the policy object itself, and only when
                        // an authorizedInstall object is present. Otherwise status stays 0, the
                        // code that "inactive" maps to.
                        if (policy.getObject("authorizedInstall") != null)
                        {
                            String statusStr = policy.getString("status");
                            if (statusStr != null)
                            {
                                // "active" maps to 1, "inactive" to 0 and "temporary" to -1; any
                                // other value keeps 0.
                                if ("active" == statusStr || StringUtils.equals("active", statusStr))
                                    status_ = 1;
                                else if ("inactive" == statusStr || StringUtils.equals("inactive", statusStr))
                                    status_ = 0;
                                else if ("temporary" == statusStr || StringUtils.equals("temporary", statusStr))
                                    status_ = -1;
                            }
                        }

                        policies_.Append(new ManifestEntry(productId_, key_, entitlement_, showInlineCopyright_, maxDevices_, violationPolicy_, status_));
                    }
                }
            }

            // Entries and devices keep the order they had in their JSON arrays.
            manifest = new LicenseManifest(customerId, generated_, checkBack_, policies_, devices_);
            return manifest;
        }
        finally
        {
            reader.Dispose();
        }
    }

    /**
     * Returns null only for the literal "never". Any other text, including a missing value, goes
     * to DateValue.parse, which decides the result.
     */
    private static DateValue parseDate(JsonObjectValue obj, String name)
    {
        String value = obj.getString(name);
        if (value == "never" || StringUtils.equals(value, "never"))
            return null;
        return DateValue.parse(value);
    }
}
