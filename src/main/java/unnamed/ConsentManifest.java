/*
 * Checks and parses a signed consent manifest. parseSigned decodes the bytes as UTF-8 and splits
 * off the trailing run of hex-digit characters as the signature. It checks an HMAC over the rest
 * using the key from getSigningKey, then parses that rest as a JSON object. The private
 * constructor reads the consent_set block and its groups, which in turn build their services.
 * findService searches all of them by key.
 */
package unnamed;

import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.localization.otLocalizedString;
import core.otFoundation.text.otEncoding;
import core.otReader.trust.InvalidManifestException;

import org.apache.commons.lang3.StringUtils;

public final class ConsentManifest extends ComparableObject {
    private otLocalizedString purpose;
    private otLocalizedString religiousDisclaimer;
    private otLocalizedString prompt;
    long version;
    private String generated;
    private String appName;
    String manifestVersion;
    public IndexedIterable<ConsentGroup> groups;

    public static ConsentManifest parseSigned(ByteBlockData manifestData) {
        otEncoding encoding = otEncoding.Utf8();

        // Initialize the verifier.
        HMACVerification verifier = new HMACVerification(getSigningKey());

        // Copy the block to a string.
        String dataString = encoding.GetString(manifestData);

        // Find where the trailing run of hex characters begins.
        int lastLineIndex = dataString.length() - 1;
        // Walks backward while the character is 0-9, A-F or a-f. On exit lastLineIndex holds the
        // last non-hex character, or -1 if the whole string is hex or empty. For "{}\n0aF" the
        // walk stops at the newline, index 2.
        for (; lastLineIndex >= 0; lastLineIndex--) {
            // read the character at this index.
            char ch = dataString.charAt(lastLineIndex);
            if (('0' <= ch && ch <= '9')
                    || ('A' <= ch && ch <= 'F')
                    || ('a' <= ch && ch <= 'f'))
                continue;
            break;
        }

        // Divide the string into two pieces: the message and the signature.
        boolean isValidData = lastLineIndex > 0 && (lastLineIndex + 1) < dataString.length();
        if (isValidData) {
            OTString data = OTString.fromString(dataString);

            // Separate the message from the signature.
            int beginSignatureIndex = lastLineIndex + 1;
            // The end index is exclusive, so the message keeps the separating non-hex character.
            // In the example, message is "{}\n" and signature is "0aF". The HMAC and the JSON
            // parse both see that trailing character.
            OTString message = data.substring2(0, beginSignatureIndex);
            OTString signature = data.substring2(beginSignatureIndex, data.value.length());

            // Decode the signature.
            ByteBuf signatureBuf = Base64Codec.decode(signature);
            if (signatureBuf == null) {
                throw new InvalidManifestException("Invalid manifest signature string");
            }

            // Verify the signature.
            if (!verifier.VerifyMessage(new ByteBuf(message), signatureBuf)) {
                throw new InvalidManifestException("The manifest has an invalid signature.");
            }

            // Parse the message as a JSON object.
            JsonValue parsedDoc = JsonFactory.parse(message.value);
            // asType gives null when the parsed value is not a JsonObjectValue, for example a
            // top-level array. That case is reported as invalid content, not as a cast failure.
            JsonObjectValue root = ComparableObject.asType(parsedDoc, JsonObjectValue.class);
            if (root == null) {
                throw new InvalidManifestException("The manifest content isn't valid JSON.");
            }

            // Process the manifest.
            return new ConsentManifest(root);
        } else {
            throw new InvalidManifestException("Could not find the file's signature.");
        }
    }

    /**
     * Builds a new 64-byte key block on each call; parseSigned hands it to the HMAC verifier.
     */
    public static ByteBlockData getSigningKey() {
        // Placeholder for the 64-byte manifest signing key.
        byte[] keyData = new byte[64];
        return new ByteBlock(keyData, 64, true);
    }

    /**
     * Initializes the consent manifest from a JSON
     * object.
     */
    private ConsentManifest(JsonObjectValue rootObj) {
        // Only generated, app_name and manifest_version are read from the root. If consent_set is
        // absent, purpose, disclaimer and prompt stay null, version stays 0 and groups is empty.
        if (rootObj == null) throw new otArgumentNullException("json");

        TypedList<ConsentGroup> groups = new TypedList(ConsentGroup.class);

        // Read the manifest's consent set.
        JsonObjectValue consentSet = rootObj.getObject("consent_set");
        if (consentSet != null) {
            this.purpose = otLocalizedString.WithJson(consentSet.getField("purpose"));
            this.religiousDisclaimer = otLocalizedString.WithJson(consentSet.getField("religious_disclaimer"));
            this.prompt = otLocalizedString.WithJson(consentSet.getField("prompt"));
            this.version = consentSet.getLong("version");
        }

        // Iterate and parse each group.
        JsonArrayValue jsonGroups = consentSet == null ? null : consentSet.getArray("groups");
        if (jsonGroups != null) {
            for (int g = 0; g < jsonGroups.array.length(); g++) {
                JsonObjectValue jsonGroup = jsonGroups.getObject(g);
                if (jsonGroup != null) {
                    ConsentGroup group = new ConsentGroup(jsonGroup);
                    groups.Append(group);
                }
            }
        }

        this.generated = rootObj.getString("generated");
        this.appName = rootObj.getString("app_name");
        this.manifestVersion = rootObj.getString("manifest_version");

        this.groups = groups.ToArray();
    }

    /**
     * Null-checked because these localized strings stay null when the manifest had no consent_set.
     */
    public final String getPurpose(){
        return purpose == null ? null : this.purpose.GetString();
    }

    public final String getReligiousDisclaimer(){
        return this.religiousDisclaimer == null ? null : this.religiousDisclaimer.GetString();
    }

    public final String getPrompt(){
        return this.prompt == null ? null : this.prompt.GetString();
    }

    public final IndexedIterable<ConsentGroup> getGroups(){
        return groups;
    }

    /**
     * Scans groups, then each group's services, in order, and returns the first service whose key
     * matches. The == test and StringUtils.equals both let a null key match a service with a null
     * key. Returns null when nothing matches.
     */
    public final ConsentService findService(String key)
    {
        for (ConsentGroup group : groups) {
            for (ConsentService service : group.services) {
                if (service.key == key || StringUtils.equals(service.key, key))
                    return service;
            }
        }

        return null;
    }
}
