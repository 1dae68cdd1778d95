/*
 * Synchronises one named managed data set with a remote service over HTTP, sending and receiving
 * XML documents and sending basic-auth credentials from the account manager on every request.
 * attach must come first: it reads the server sequence number, system status, minimum sync version
 * and update count. hasHandle then downloads a batch of syncables into syncablesElement, and
 * getRecord walks that batch one child at a time through elementIndex. findRecord uploads one
 * local record, query fetches table schemas and isOpen releases the server lock. Failures are kept
 * in errorCode, which getState reads and flush clears.
 */
package unnamed;

import core.otFoundation.settings.MelvoVioAccountManager;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

public final class ManagedDataSyncClient2 extends ComparableObject implements DatabaseConnection, LoginListener, ManagedDataSyncListener {
    /**
     * Always "managed_" plus the constructor argument. It is the managed_data_set query value, the
     * prefix of the tag names attach looks for, and a path segment in query.
     */
    private OTString dataSetName;
    /**
     * Sequence number read by the last attach, or -1 before any attach, after a failed one, or
     * after close. hasHandle sends nothing while it is -1, and getTimestamp returns it as is.
     */
    long sequenceNumber;
    /**
     * Customer id cached by getFormatter. While it is null, or containsOption reports "0", the
     * next getFormatter asks the server again.
     */
    private OTString customerId;
    /**
     * Last error code. sendRecord, hasHandle and getRecord reset it to 0 when they start. HTTP
     * failures set it through mapHttpStatus, and parsing problems set their own codes.
     */
    private int errorCode;
    /**
     * Set only from the system-status tag in attach. Each attach first resets it to the
     * constructor's value, so a response without a recognised status leaves that value.
     */
    private int syncStatus;
    /**
     * Not reset by attach, so it keeps an earlier value when a later status response has no
     * min-sync-version tag.
     */
    private int minSyncVersion;
    private OTString readerVersion;
    private HttpSession httpClient;

    /**
     * Root <syncables> element of the last usable hasHandle response, whose children getRecord
     * parses. It is null until then and after isDirty.
     */
    private otXmlElement syncablesElement = null;
    /**
     * Index of the next child of syncablesElement for getRecord to inspect. hasHandle sets it back
     * to 0 with each new batch.
     */
    private int elementIndex;
    /**
     * Update count for this data set from the last attach. It is reset to 0 when attach starts and
     * exposed by getHandle.
     */
    private long updateCount;

    public ManagedDataSyncClient2(OTString name) {
        // For example, a name "foo" gives the data set name "managed_foo".
        this.dataSetName = OTString.format("managed_%1$s", name.value);
        this.sequenceNumber = -1;
        this.customerId = null;
        this.errorCode = 0;
        this.syncStatus = 12303;
        this.minSyncVersion = 0;
        this.readerVersion = null;

        // Registers for login changes, so that a change of account drops the cached customer id.
        MelvoVioAccountManager.getInstance().addListener(this);
        this.httpClient = new HttpSession();
    }

    @Override
    public final void MelvoVioLoginHasChanged(long oldHandle, long newHandle) {
        // The cached id may belong to the previous account; clearing it makes the next
        // getFormatter fetch it from the server again.
        customerId = null;
    }

    /**
     * The store is about to change: the server sequence of the old store no longer applies, so
     * hasHandle refuses to run until attach succeeds again.
     */
    @Override
    public final void SyncClientDatabaseHandleWillChange() {
        // close only resets sequenceNumber; the cached customer id and any downloaded batch are
        // left as they are.
        this.close();
    }

    /**
     * The store has changed, possibly to another customer: the customer id is fetched again.
     */
    @Override
    public final void SyncClientDatabaseHandleChanged() {
        customerId = null;
    }

    /**
     * Builds a request with HTTP basic authentication. It reads the email and stored password from
     * the account manager on each call, so a new login takes effect on the next request without
     * rebuilding anything.
     */
    private static HttpRequest createRequest(String urlText, HttpMethod method) {
        HttpRequest httpRequest = new HttpRequest(method, urlText);
        OTString email = MelvoVioAccountManager.getInstance().getEmail();
        OTString passwordHash = MelvoVioAccountManager.getInstance().getPassword();
        httpRequest.setBasicAuth(email.value, passwordHash.value);
        return httpRequest;
    }

    @Override
    public final ComparableObject findRecord(DataSetDescriptor syncable, boolean releaseLock) {
        // releaseLock only adds release_lock=true to the upload URL.
        return this.sendRecord(syncable, releaseLock);
    }

    /**
     * Posts one local record as a <syncable> XML document and parses the reply. The result is a
     * DataSetDescriptor for a <syncable> root, a MappingPair for an <exception> root, or null for
     * any other root or an HTTP failure.
     */
    private ComparableObject sendRecord(DataSetDescriptor syncable, boolean releaseLock) {
        final MutableString xmlBuilder = new MutableString(4096);
        // Cleared first so that an error from an earlier call is not reported for this one.
        this.errorCode = 0;
        // getFormatter may itself make a status request when no customer id is cached, so this one
        // call can send two requests.
        OTString clientId = this.getFormatter();
        ComparableObject result = null;
        // Without a usable customer id nothing is sent; 4099 is recorded and null returned.
        if ((clientId == null) || clientId.containsOption("0", true)) {
            errorCode = 4099;
            return null;
        }
        MutableString itemId = new MutableString();
        // The record's last-modified value goes out as <id> and its revision as <sequence-number>.
        // parseSyncable maps both back the same way, <id> to setLastModified and <sequence-number>
        // to setRevision.
        itemId.appendLong(syncable.getLastModified());
        MutableString sequence = new MutableString();
        sequence.appendLong(syncable.getRevision());
        String model = core.otFoundation.device.otDevice.getInstance().getModel();
        String deviceModel = core.otFoundation.device.otDevice.getInstance().getDeviceModel();
        String osVersion = core.otFoundation.device.otDevice.getInstance().getOsVersion();
        if (syncable != null) {
            xmlBuilder.appendString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xmlBuilder.appendString("  <syncable>\n");
            xmlBuilder.appendString("    <device-id>");
            // The device id is the Base64 form of a digest of the model string. The element stays
            // empty when the model is empty or starts with a NUL character.
            if (model != null && model.length() > 0 && model.charAt(0) != 0) {
                byte[] digestBytes = Base64Codec.digest(new MutableString(model)).toBytes();
                String deviceIdHash = Base64Codec.encodeBase64(digestBytes);
                xmlBuilder.appendOtString(new OTString(deviceIdHash));
            }
            xmlBuilder.appendString("</device-id>\n");
            xmlBuilder.appendString("    <device-model>");
            if (deviceModel != null && deviceModel.length() > 0) {
                xmlBuilder.appendString(deviceModel);
            }
            xmlBuilder.appendString("</device-model>\n");
            xmlBuilder.appendString("    <device-os>");
            if (osVersion != null && osVersion.length() > 0) {
                xmlBuilder.appendString(osVersion);
            }
            xmlBuilder.appendString("</device-os>\n");
            xmlBuilder.appendString("    <sync-client-protocol-version>");
            // Protocol version 4 is sent both in the body and in every request URL.
            xmlBuilder.appendInt(4);
            xmlBuilder.appendString("</sync-client-protocol-version>\n");
            xmlBuilder.appendString("    <managed-data-set>");
            xmlBuilder.appendOtString(dataSetName);
            xmlBuilder.appendString("</managed-data-set>\n");
            xmlBuilder.appendString("    <table-name>");
            xmlBuilder.appendString(syncable.getTableName());
            xmlBuilder.appendString("</table-name>\n");
            xmlBuilder.appendString("    <deleted>");
            // The server time goes in <deleted>, which parseSyncable reads back into
            // setServerTime.
            xmlBuilder.appendLong(syncable.getServerTime());
            xmlBuilder.appendString("</deleted>\n");
            xmlBuilder.appendString("    <id>");
            xmlBuilder.appendMutable(itemId);
            xmlBuilder.appendString("</id>\n");
            xmlBuilder.appendString("    <customer-id>");
            xmlBuilder.appendOtString(clientId);
            xmlBuilder.appendString("</customer-id>\n");
            xmlBuilder.appendString("    <sequence-number>");
            xmlBuilder.appendMutable(sequence);
            xmlBuilder.appendString("</sequence-number>\n");
            xmlBuilder.appendString("    <datum>\n");
            MutableString nodeName = new MutableString();
            int fieldCount = syncable.getFieldCount();
            // Each visible, non-null field becomes one element holding its serialized value in
            // Base64. syncable_item_id is never sent as a field.
            for (int i = 0; i < fieldCount; ++i) {
                CopyableSyncRecord field = syncable.getField(i);
                if (field == null || field.isHidden() || field.getFieldName() == "syncable_item_id" ||
                        StringUtils.equals(field.getFieldName(), "syncable_item_id")) continue;
                byte[] byteArray = Base64Codec.serialize(field.getValue());
                String string = Base64Codec.encodeBase64(byteArray);
                xmlBuilder.appendString("      <");
                // The local "id" field is sent as <client-id>, which parseSyncable turns back into
                // "id". Other names swap underscores for hyphens, for example "last_name" becomes
                // <last-name>, and parseSyncable reverses this.
                if (field.getFieldName() == "id" ||
                        StringUtils.equals(field.getFieldName(), "id")) {
                    nodeName.setString("client-id");
                } else {
                    nodeName.setString(field.getFieldName());
                    nodeName.replaceRegex("_", "-", false);
                }
                xmlBuilder.appendMutable(nodeName);
                xmlBuilder.appendString(">\n        ");
                xmlBuilder.appendString(string);
                xmlBuilder.appendString("\n      </");
                xmlBuilder.appendMutable(nodeName);
                xmlBuilder.appendString(">\n");
            }
            xmlBuilder.appendString("    </datum>\n");
            xmlBuilder.appendString("  </syncable>\n");
        }
        MutableString url = new MutableString(ServiceUrls.syncItemUrl());
        // The lock is released only when the caller asks for it; otherwise the URL carries just
        // the protocol version.
        if (releaseLock) {
            url.appendFormat("?release_lock=true&sync_client_protocol_version=%1$d", new Object[]{4});
        } else {
            url.appendFormat("?sync_client_protocol_version=%1$d", new Object[]{4});
        }
        HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.POST);
        request.setHeader("Accept", "text/xml");
        request.setBody(new JsonBody(xmlBuilder.buffer.toString(), "text/xml"));
        HttpResponse response = this.httpClient.request(request);
        // Nested finally blocks dispose the stream first and the response second, on success and
        // on failure alike.
        try {
            RandomAccessStream stream = (response == null ? null : response.stream);
            try {
                if (stream != null && response.isSuccess()) {
                    otXmlElement root = null;
                    otDomTree tree = core.otFoundation.xml.dom2.otDomParser.CreateDOMFromStream(stream);
                    root = (tree == null ? null : tree.GetRootElement());
                    this.errorCode = 0;
                    if (root != null) {
                        result = this.parseResponse(root);
                    }
                    // When the returned syncable has id -1, the local record's id is copied into
                    // its "id" field, so the result carries the id that was sent.
                    if (result != null && result instanceof DataSetDescriptor) {
                        DataSetDescriptor item = ComparableObject.asType(result, DataSetDescriptor.class);
                        if (item != null && item.getId() == -1) {
                            item.putLongField("id", syncable.getId());
                        }
                    }
                } else {
                    // No response counts as status 0, which mapHttpStatus maps to 23 through its
                    // default branch.
                    this.errorCode = ManagedDataSyncClient2.mapHttpStatus(response == null ? 0 : response.statusCode);
                }
            } finally {
                if (stream != null) {
                    stream.Dispose();
                }
            }
        } finally {
            if (response != null) {
                response.Dispose();
            }
        }
        return result;
    }

    @Override
    public final boolean isOpen() {
        // Sends a DELETE to the release-lock URL for this data set and returns whether the server
        // answered with success. errorCode is never changed here.
        MutableString url = new MutableString(ServiceUrls.releaseLockUrl());
        url.appendString("&managed_data_set=");
        url.appendOtString(this.dataSetName);
        url.appendString("&sync_client_protocol_version=");
        url.appendInt(4);
        HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.DELETE);
        HttpResponse response = this.httpClient.request(request);
        boolean success = false;
        try {
            success = (response == null ? false : response.isSuccess());
        } finally {
            if (response != null) {
                response.Dispose();
            }
        }
        return success;
    }

    @Override
    public final long getTimestamp() {
        return this.sequenceNumber;
    }

    private OTString buildReaderVersion() {
        // The hash of "<build identifier>_<version>_OS_<os version>" is built on first use and
        // cached. attach and hasHandle send the same reader_version for the life of this object.
        if (this.readerVersion == null) {
            MutableString versionText = new MutableString();
            core.otFoundation.device.otDevice myDevice = core.otFoundation.device.otDevice.getInstance();
            core.otFoundation.application.otApplication myApp = core.otFoundation.application.otApplication.Instance();
            BuildInfo myBuild = myApp.GetBuildId();
            versionText.appendOtString(myApp.GetBuildIdentifier());
            versionText.appendString("_");
            versionText.appendOtString(myBuild.version);
            versionText.appendString("_OS_");
            versionText.appendString(myDevice.getOsVersion());
            this.readerVersion = Base64Codec.hash(versionText).ToOTString();
        }
        return this.readerVersion;
    }

    @Override
    public final boolean attach(long updateCount, boolean noLock) {
        // These three are reset before the request, so a failed or unparseable response leaves -1,
        // the initial status and 0. attach then returns false.
        this.sequenceNumber = -1;
        this.syncStatus = 12303;
        this.updateCount = 0;
        MutableString url = new MutableString(ServiceUrls.syncStatusUrl());
        // noLock adds do_not_lock=true to the status request.
        if (noLock) {
            url.appendString("&do_not_lock=true");
        }
        url.appendString("&managed_data_set=");
        url.appendOtString(this.dataSetName);
        // An updateCount of -1 leaves out the parameter. Otherwise the value is "<data set
        // name>:<count>", for example "managed_foo:7".
        if (updateCount != -1) {
            url.appendString("&update_count=");
            url.appendOtString(dataSetName);
            url.appendString(":");
            url.appendLong(updateCount);
        }
        url.appendString("&sync_client_protocol_version=");
        url.appendInt(4);
        url.appendString("&reader_version=");
        url.appendOtString(this.buildReaderVersion());
        HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.GET);
        HttpResponse response = this.httpClient.request(request);
        try {
            RandomAccessStream stream = (response == null ? null : response.stream);
            try {
                if (stream != null && response.isSuccess()) {
                    otXmlElement root = null;
                    // Tag names come from the data set name with underscores turned into hyphens,
                    // for example "managed-foo-sequence-number" and "managed-foo-update-count" for
                    // "managed_foo".
                    MutableString sequenceTag = new MutableString(this.dataSetName);
                    sequenceTag.appendString("-sequence-number");
                    sequenceTag.replaceChar('_', '-');
                    String sequenceTagName = sequenceTag.buffer.toString();
                    MutableString updateCountTag = new MutableString(this.dataSetName);
                    updateCountTag.appendString("-update-count");
                    updateCountTag.replaceChar('_', '-');
                    String updateCountTagName = updateCountTag.buffer.toString();
                    core.otFoundation.xml.dom2.otDomTree tree = core.otFoundation.xml.dom2.otDomParser.CreateDOMFromStream(stream);
                    root = (tree == null ? null : tree.GetRootElement());
                    // Only a <customer> root is read. Any other root leaves the reset values and
                    // does not touch errorCode, so attach returns false and any earlier error code
                    // remains.
                    if ((root == null ? 1 : 0) == 0 && root.IsTagNamed("customer")) {
                        IndexedIterable<otXmlNode> children = root.GetChildren();
                        int length = children.Length();
                        for (int i = 0; i < length; ++i) {
                            otXmlElement item = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
                            if (item == null) continue;
                            if (item.IsTagNamed(sequenceTagName)) {
                                OTString val = new OTString(item.GetText());
                                this.sequenceNumber = LongValue.parse(val.value);
                                continue;
                            }
                            if (item.IsTagNamed("system-status")) {
                                OTString val = new OTString(item.GetText());
                                // The words are tested in the order online, offline,
                                // customer-locked, and the first one found sets the status. Other
                                // text leaves the reset value.
                                if (val.containsOption("online", true)) {
                                    this.syncStatus = 12289;
                                    continue;
                                }
                                if (val.containsOption("offline", true)) {
                                    this.syncStatus = 12298;
                                    continue;
                                }
                                if (val.containsOption("customer-locked", true)) {
                                    this.syncStatus = 12299;
                                    continue;
                                }
                                continue;
                            }
                            if (item.IsTagNamed("min-sync-version")) {
                                OTString val = new OTString(item.GetText());
                                this.minSyncVersion = val.toLong();
                                continue;
                            }
                            // Children with any other tag are ignored.
                            if (!item.IsTagNamed(updateCountTagName)) continue;
                            OTString val = new OTString(item.GetText());
                            this.updateCount = LongValue.parse(val.value);
                        }
                    }
                } else {
                    this.errorCode = ManagedDataSyncClient2.mapHttpStatus(response == null ? 0 : response.statusCode);
                }
            } finally {
                if (stream != null) {
                    stream.Dispose();
                }
            }
        } finally {
            if (response != null) {
                response.Dispose();
            }
        }
        // Success means only that the sequence tag for this data set was present and parsed.
        return this.sequenceNumber != -1;
    }

    @Override
    public final int getFlags() {
        return this.syncStatus;
    }

    @Override
    public final long getHandle() {
        return this.updateCount;
    }

    @Override
    public final OTString getFormatter() {
        // Returns the cached customer id, or fetches the status document without locking and takes
        // the text of its first <user-id> child.
        if (this.customerId == null || this.customerId.containsOption("0", true)) {
            MutableString url = new MutableString(ServiceUrls.syncStatusUrl());
            url.appendString("&do_not_lock=true");
            HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.GET);
            HttpResponse response = this.httpClient.request(request);
            try {
                RandomAccessStream stream = (response == null ? null : response.stream);
                try {
                    if (stream != null && response.isSuccess()) {
                        otXmlElement root = null;
                        core.otFoundation.xml.dom2.otDomTree tree = core.otFoundation.xml.dom2.otDomParser.CreateDOMFromStream(stream);
                        root = (tree == null ? null : tree.GetRootElement());
                        if ((root == null ? 1 : 0) == 0 && root.IsTagNamed("customer")) {
                            IndexedIterable<otXmlNode> children = root.GetChildren();
                            int length = children.Length();
                            for (int i = 0; i < length; ++i) {
                                otXmlElement item = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
                                if (item == null || !item.IsTagNamed("user-id")) continue;
                                String userId = item.GetText();
                                // The loop ends at the first <user-id> either way. Empty text
                                // leaves customerId as it was, so the caller can still receive
                                // null.
                                if (userId.length() > 0) {
                                    this.customerId = null;
                                    this.customerId = new OTString(userId);
                                    break;
                                }
                                break;
                            }
                        }
                    } else {
                        // On HTTP failure errorCode is set and the cached value, possibly null, is
                        // returned.
                        this.errorCode = ManagedDataSyncClient2.mapHttpStatus(response == null ? 0 : response.statusCode);
                    }
                } finally {
                    if (stream != null) {
                        stream.Dispose();
                    }
                }
            } finally {
                if (response != null) {
                    response.Dispose();
                }
            }
        }
        return this.customerId;
    }

    @Override
    public final int getMode() {
        return this.minSyncVersion;
    }

    @Override
    public final boolean hasHandle(long timestamp) {
        boolean success = false;
        // Without a sequence number from attach, no request is made and false is returned with
        // errorCode unchanged.
        if (this.sequenceNumber != -1) {
            this.errorCode = 0;
            MutableString url = new MutableString(ServiceUrls.syncablesUrl());
            url.appendLong(timestamp);
            url.appendString("&managed_data_set=");
            url.appendOtString(this.dataSetName);
            url.appendString("&sync_client_protocol_version=");
            url.appendInt(4);
            url.appendString("&reader_version=");
            url.appendOtString(this.buildReaderVersion());
            HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.GET);
            HttpResponse response = this.httpClient.request(request);
            try {
                RandomAccessStream stream = (response == null ? null : response.stream);
                try {
                    if (stream != null && response.isSuccess()) {
                        // Once a successful response arrives, the previous batch is dropped, even
                        // if the new document turns out to be unusable.
                        this.syncablesElement = null;
                        otXmlElement root = null;
                        core.otFoundation.xml.dom2.otDomTree tree = core.otFoundation.xml.dom2.otDomParser.CreateDOMFromStream(stream);
                        root = (tree == null ? null : tree.GetRootElement());
                        if (root != null && root.IsTagNamed("syncables")) {
                            this.syncablesElement = root;
                            this.elementIndex = 0;
                            success = true;
                        } else if (root == null || !root.IsTagNamed("nil-classes")) {
                            this.errorCode = 4099;
                        }
                    } else {
                        this.errorCode = ManagedDataSyncClient2.mapHttpStatus(response == null ? 0 : response.statusCode);
                        // A 401 also posts an "HTTPAuthenticationFailed" notification in addition
                        // to setting errorCode.
                        if (response != null && response.statusCode == 401) {
                            core.otFoundation.application.otNotificationCenter.Instance().PostNotification(this, "HTTPAuthenticationFailed");
                        }
                    }
                } finally {
                    if (stream != null) {
                        stream.Dispose();
                    }
                }
            } finally {
                if (response != null) {
                    response.Dispose();
                }
            }
        }
        return success;
    }

    /**
     * Builds a DataSetDescriptor from a <syncable> element. Table name, table version, sequence
     * number and an id are all required, otherwise 4106 is recorded. A parsed id of -1 records
     * 4099. Either way null is returned.
     */
    private ComparableObject parseSyncable(otXmlElement syncableElement) {
        DataSetDescriptor item = new DataSetDescriptor();
        boolean hasTable = false;
        boolean hasVersion = false;
        boolean hasSequence = false;
        boolean hasId = false;
        boolean hasClientId = false;
        IndexedIterable<otXmlNode> children = syncableElement.GetChildren();
        for (otXmlNode p : children) {
            otXmlElement pairElement = ComparableObject.asType(p, otXmlElement.class);
            if (pairElement == null) continue;
            if (pairElement.IsTagNamed("deleted")) {
                OTString l = new OTString(pairElement.GetText());
                item.setServerTime(LongValue.parse(l.value));
                continue;
            }
            // The top-level <id> always sets last-modified. If <datum> came before it, a
            // <syncable-item-id> there was used first and is then overwritten by this value.
            if (pairElement.IsTagNamed("id")) {
                OTString l = new OTString(pairElement.GetText());
                item.setLastModified(LongValue.parse(l.value));
                hasId = true;
                continue;
            }
            if (pairElement.IsTagNamed("table-name")) {
                item.setName(pairElement.GetText());
                hasTable = true;
                continue;
            }
            if (pairElement.IsTagNamed("table-version")) {
                OTString v = new OTString(pairElement.GetText());
                item.setStatus(v.toLong());
                hasVersion = true;
                continue;
            }
            if (pairElement.IsTagNamed("sequence-number")) {
                OTString sn = new OTString(pairElement.GetText());
                item.setRevision(LongValue.parse(sn.value));
                hasSequence = true;
                continue;
            }
            if (!pairElement.IsTagNamed("datum")) continue;
            IndexedIterable<otXmlNode> childNodes = pairElement.GetChildren();
            for (otXmlNode c : childNodes) {
                otXmlElement child = ComparableObject.asType(c, otXmlElement.class);
                if (child == null) continue;
                // Only the first <client-id> becomes the "id" field. Later ones, and other id-like
                // tags, are dropped by the check below.
                if (!hasClientId && child.IsTagNamed("client-id")) {
                    item.putField("id", child.GetText());
                    hasClientId = true;
                    continue;
                }
                if (!hasId && child.IsTagNamed("syncable-item-id")) {
                    OTString l = new OTString(child.GetText());
                    item.setLastModified(LongValue.parse(l.value));
                    hasId = true;
                    continue;
                }
                if (child.IsTagNamed("client-id") || child.IsTagNamed("syncable-item-id") || child.IsTagNamed("customer-id") ||
                        child.IsTagNamed("id")) continue;
                MutableString val = new MutableString(child.GetText());
                String fieldName = child.GetName();
                // Hyphens go back to underscores, for example <last-name> becomes the field
                // last_name.
                fieldName = fieldName.replace("-", "_");
                // An empty "name" field, matched without regard to case, is given the placeholder
                // text "name_cannot_be_empty" instead of staying empty.
                if (val.buffer.length() == 0 && (fieldName == "name" ||
                        StringUtils.equalsIgnoreCase(fieldName, "name"))) {
                    val.appendString("name_cannot_be_empty");
                }
                // Non-empty values are stored as text. Empty ones are added by name only through
                // addField.
                if (val.buffer.length() > 0) {
                    item.putField(fieldName, val.buffer.toString());
                    continue;
                }
                item.addField(fieldName);
            }
        }
        if (!hasTable || !hasVersion || !hasSequence || !hasId) {
            this.errorCode = 4106;
            return null;
        }
        if (item.getLastModified() == -1) {
            this.errorCode = 4099;
            return null;
        }
        return item;
    }

    /**
     * Reads an <exception> element into a MappingPair whose key is the <type> text and value the
     * <message> text. A repeated tag overwrites the earlier one, and a missing tag leaves that
     * side unset.
     */
    private static ComparableObject parseException(otXmlElement syncableElement) {
        MappingPair item = new MappingPair();
        IndexedIterable<otXmlNode> children = syncableElement.GetChildren();
        int length = children.Length();
        for (int i = 0; i < length; ++i) {
            otXmlElement p = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
            if (p == null) continue;
            if (p.IsTagNamed("type")) {
                OTString l = new OTString(p.GetText());
                item.setKey(l);
            }
            if (!p.IsTagNamed("message")) continue;
            OTString l = new OTString(p.GetText());
            item.setValue(l);
        }
        return item;
    }

    private ComparableObject parseResponse(otXmlElement docRoot) {
        // Dispatches on the root tag name; any other tag returns null without setting errorCode.
        if (docRoot.IsTagNamed("syncable")) {
            return this.parseSyncable(docRoot);
        }
        if (docRoot.IsTagNamed("exception")) {
            return ManagedDataSyncClient2.parseException(docRoot);
        }
        return null;
    }

    @Override
    public final IndexedIterable<RankedText> query(String table, int clientVersion) {
        TypedList<RankedText> item = new TypedList<RankedText>(RankedText.class);
        MutableString url = new MutableString(ServiceUrls.tableSchemaUrl());
        url.appendString("/");
        url.appendOtString(this.dataSetName);
        url.appendString("/");
        url.appendString(table);
        url.appendString("/");
        url.appendInt(clientVersion);
        url.appendString(".xml");
        HttpRequest request = createRequest(url.buffer.toString(), HttpMethod.GET);
        HttpResponse response = this.httpClient.request(request);
        try {
            RandomAccessStream stream = (response == null ? null : response.stream);
            try {
                // HTTP failures do not set errorCode here; the caller just receives an empty list.
                if (stream != null && response.isSuccess()) {
                    otXmlElement root = null;
                    core.otFoundation.xml.dom2.otDomTree tree = core.otFoundation.xml.dom2.otDomParser.CreateDOMFromStream(stream);
                    root = (tree == null ? null : tree.GetRootElement());
                    if ((root == null ? 1 : 0) == 0 && root.IsTagNamed("managed-data-schemas")) {
                        IndexedIterable<otXmlNode> children = root.GetChildren();
                        int length = children.Length();
                        for (int i = 0; i < length; ++i) {
                            otXmlElement p = ComparableObject.asType(children.GetAt(i), otXmlElement.class);
                            if (p == null || !p.IsTagNamed("managed-data-schema")) continue;
                            IndexedIterable<otXmlNode> childNodes = p.GetChildren();
                            int childrenLength = childNodes.Length();
                            OTString tableVersion = null;
                            OTString sqlDescription = null;
                            for (int x = 0; x < childrenLength; ++x) {
                                otXmlElement child = ComparableObject.asType(childNodes.GetAt(x), otXmlElement.class);
                                if (child == null) continue;
                                if (child.IsTagNamed("sqlite3-schema")) {
                                    sqlDescription = OTString.fromString(child.GetText());
                                }
                                if (!child.IsTagNamed("table-version")) continue;
                                tableVersion = OTString.fromString(child.GetText());
                            }
                            if (tableVersion == null || sqlDescription == null) continue;
                            item.Append(new RankedText(tableVersion.toLong(), sqlDescription));
                        }
                    }
                }
            } finally {
                if (stream != null) {
                    stream.Dispose();
                }
            }
        } finally {
            if (response != null) {
                response.Dispose();
            }
        }
        // Sorted by RankedText.comparator, also when the list is empty.
        item.Sort(RankedText.comparator);
        return item;
    }

    @Override
    public final void flush() {
        // Only clears the error code; no cached state is touched.
        this.errorCode = 0;
    }

    @Override
    public final int getState() {
        return this.errorCode;
    }

    @Override
    public final ComparableObject getRecord() {
        otXmlElement syncableElement = null;
        this.errorCode = 0;
        IndexedIterable<otXmlNode> root = syncablesElement.GetChildren();
        while (syncableElement == null && this.elementIndex < root.Length()) {
            syncableElement = ComparableObject.asType(root.GetAt(this.elementIndex++), otXmlElement.class);
        }
        if (syncableElement != null) {
            return this.parseResponse(syncableElement);
        }
        return null;
    }

    @Override
    public final boolean isDirty() {
        // Drops the downloaded batch; the result is always false.
        this.syncablesElement = null;
        this.syncablesElement = null;
        return false;
    }

    @Override
    public final void close() {
        // After this, hasHandle sends nothing until attach reads a sequence number again.
        this.sequenceNumber = -1;
    }

    /**
     * Maps an HTTP status to an error code. Every 2xx status gives 0, and 404, 401 and 500 each
     * map to their own code. Anything else, including 0 for no response, gives 23, for example 403
     * gives 23.
     */
    private static int mapHttpStatus(int httpStatus) {
        if (httpStatus >= 200 && httpStatus <= 299) {
            return 0;
        }
        if (httpStatus == 404) {
            return 25;
        }
        if (httpStatus == 401) {
            return 27;
        }
        if (httpStatus == 500) {
            return 28;
        }
        return 23;
    }
}
