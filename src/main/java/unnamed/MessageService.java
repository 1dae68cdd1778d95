/*
 * Talks to the messaging service through one lazily created instance backed by an HttpSession.
 * sendRequest posts under the messages base URL and signs any body with an HMAC under the
 * telemetry key. registerDevice records the current device, and updateDevice sends it only when
 * its install id matches that record. A Signal gate lets a new device upload start only after the
 * previous response handler reopens it. fetchMessages checks the response's signature header
 * before parsing items into ServerMessage objects, which report reads back through
 * markMessageRead.
 */
package unnamed;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.crypto.HMACVerification;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.tasks.otTask;
import core.otFoundation.text.otEncoding;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides a way to exchange information with the messaging service.
 */
public final class MessageService extends ComparableObject implements MessageReadListener {
    static Lazy2<MessageService> instanceHolder = new Lazy2<>(MessageService::createInstance);

    private Requester transport;
    private Signal requestGate;
    private Device currentDevice;
    /**
     * Guards currentDevice alone; the request gate has its own monitor.
     */
    private Object lock = new Object();

    private MessageService(Requester transport)
    {
        this.transport = transport;

        // The gate starts open, so the first device update does not wait.
        this.requestGate = new Signal(true);
    }

    private static MessageService createInstance()
    {
        Requester transport = new HttpSession();
        return new MessageService(transport);
    }

    public static MessageService getInstance()
    {
        return instanceHolder.get();
    }

    public final Device getCurrentDevice()
    {
        synchronized (lock) {
            return currentDevice;
        }
    }

    /**
     * The relative url is joined to the messages base url with "/", so "devices.php" becomes the
     * base plus "/devices.php". A request with a body gets a "signature" header: the HMAC of the
     * body descriptor, written as hex. A request with no body is sent unsigned. The callback is
     * required because the response handler always invokes it.
     */
    private void sendRequest(HttpMethod method, String url, BodyDescriptor body, Action1<HttpResponse> callback)
    {
        if (callback == null) throw new otArgumentNullException("callback");

        // Build the url.
        String fullUrl = OTString.joinStrings("/", new String[]{ServiceUrls.messagesUrl(), url});

        // Build the request.
        HttpRequest request = new HttpRequest(method, fullUrl);
        request.setBody(body);

        if (body != null)
        {
            HMACVerification signer = new HMACVerification(otTelemetry.Key());
            ByteBlock signature = signer.GetSignature(body.getDescriptor());
            request.setHeader("signature", ByteBuf.toHex(signature.getData(), 0, signature.getLength()));
        }

        // Perform the request.
        transport.requestAsync(request,
                (HttpResponse response) -> invokeCallback(callback, response));
    }

    private static void invokeCallback(Action1<HttpResponse> callback, HttpResponse response)
    {
        callback.invoke(response);
    }

    /**
     * @param callback Invoked with true indicating device registration was successful or false otherwise.
     */
    public final void updateDevice(Device device, Action1<Boolean> callback)
    {
        // Sends only when a current device exists and its install id equals this device's. The ==
        // test covers two null ids. Otherwise the callback gets false at once and no request is
        // made. This is why registerDevice stores the device first.
        if (device == null) throw new otArgumentNullException("device");

        Device useDevice = getCurrentDevice();
        if (useDevice != null && (device.getInstallId() == useDevice.getInstallId()
                || StringUtils.equals(device.getInstallId(), useDevice.getInstallId()))) {
            // The JSON is built on the caller's thread, before the send is handed to otTask.Run.
            String jsonString = device.ToJsonValue().toJsonString();

            BodyDescriptor body = new JsonBody(jsonString, "application/json");
            otTask.Run(() -> {
                sendDeviceData(body, callback);
            });
        } else if (callback != null)
            callback.invoke(false);
    }

    /**
     * @param callback Invoked with true if successful or false otherwise.
     */
    private void sendDeviceData(BodyDescriptor data, Action1<Boolean> callback)
    {
        // Wait until no other device update is in progress, then close the gate.
        Signal gate = this.requestGate;
        // Waits on the gate's monitor while it is closed; the loop re-checks after each wakeup.
        // Clearing signaled while still holding the lock lets only one waiter through per opening.
        // The gate reopens only in onDeviceResponse, so the next device request goes out after the
        // previous one's response handler has run.
        try {
            synchronized (gate.lock) {
                while (!gate.signaled) {
                    gate.lock.wait();
                }
                gate.signaled = false;
            }
        } catch (InterruptedException e) {

        }
        this.sendRequest(HttpMethod.POST, "devices.php", data,
                (HttpResponse response) -> onDeviceResponse(callback, response)
        );
    }

    private void onDeviceResponse(Action1<Boolean> callback, HttpResponse response)
    {
        // The finally block reopens the gate even if the callback throws, so later device updates
        // are not blocked forever. notify wakes a single waiter, which is enough because only one
        // can pass per opening.
        try {
            if (callback != null)
                callback.invoke(response.isSuccess());
        } finally {
            // Open the gate for the next device update.
            Signal gate = this.requestGate;
            synchronized (gate.lock) {
                gate.signaled = true;
                gate.lock.notify();
            }
        }
    }

    public final void registerDeviceSilently(Device device) {
        registerDevice(device, null);
    }

    /**
     * Sets the device as current under the lock before calling updateDevice, so the install-id
     * check there passes. The callback is wrapped so a null callback, as from
     * registerDeviceSilently, is never invoked.
     */
    public final void registerDevice(Device device, final Action1<Boolean> callback)
    {
        synchronized (lock) {
            this.currentDevice = device;
        }
        this.updateDevice(device,
                (Boolean success) -> invokeBooleanCallback(callback, success));
    }

    private static void invokeBooleanCallback(Action1<Boolean> callback, Boolean success)
    {
        if (callback != null)
            callback.invoke(success);
    }

    private static void invokeVoidCallback(VoidAction callback, HttpResponse response)
    {
        if (callback != null)
            callback.invoke();
    }

    /**
     * Without a current device the callback gets an empty list and no request is sent. Otherwise
     * the install id is posted to messages.php, and the signed response is checked and then
     * parsed.
     */
    public final void fetchMessages(Action1<IndexedIterable<MessageItem>> callback)
    {
        Action1<JsonObjectValue> process = (JsonObjectValue json) -> parseMessages(callback, json);

        if (getCurrentDevice() == null) {
            process.invoke(null);
            return;
        }

        JsonObjectValue request = new JsonObjectValue();
        request.putString("install_id", getCurrentDevice().getInstallId());

        String requestData = request.json.toString();
        BodyDescriptor body = new JsonBody(requestData, "application/json");
        sendRequest(HttpMethod.POST, "messages.php", body,
                (HttpResponse response) -> parseSignedResponse(process, response)
        );
    }

    private void parseMessages(Action1<IndexedIterable<MessageItem>> callback,
                               JsonObjectValue json)
    {
        // A null object covers no device, a failed signature check and a body that is not a JSON
        // object. That case and a missing "messages" array both give a zero-length array, so the
        // callback never receives null.
        JsonArrayValue messageList = json == null ? null : json.getArray("messages");

        int messageCount = messageList == null ? 0 : messageList.array.length();
        // The array is sized to the JSON array, so an entry that getObject does not return as an
        // object leaves its slot unset rather than shifting later items.
        TypedArray2<MessageItem> messages = TypedArray2.newArray(MessageItem.class, messageCount);
        for (int m = 0; m < messageCount; m++)
        {
            JsonObjectValue itemJson = messageList.getObject(m);
            if (itemJson != null)
            {
                MessageItem item = new ServerMessage(itemJson, this);
                messages.setAt(m, item);
            }
        }

        callback.invoke(messages);
    }

    /**
     * The body is accepted only if there is a "signature" header that decodes from hex, the body
     * is non-empty, and the HMAC of the raw body bytes under the telemetry key matches. Any failed
     * check hands null to sub instead of throwing, so the caller handles it like a reply with no
     * messages.
     */
    private static void parseSignedResponse(Action1<JsonObjectValue> sub, HttpResponse response)
    {
        String signatureHeader = response.getHeader("signature");
        ByteBuf signatureData = signatureHeader == null ? null : ByteBuf.fromHexString(MutableString.of(signatureHeader));

        HMACVerification verificer = new HMACVerification(otTelemetry.Key());
        ByteBlockData messageData = response.readBytes();

        boolean isValidRequest = signatureData != null && messageData != null && messageData.getLength() != 0 && verificer.VerifyMessage(messageData, signatureData);

        JsonObjectValue message = null;
        if (isValidRequest) {
            String messageString = otEncoding.Utf8().GetString(messageData);
            message = ComparableObject.asType(JsonFactory.parse(messageString), JsonObjectValue.class
            );
        }

        sub.invoke(message);
    }

    /**
     * Does nothing without a current device. Otherwise it posts the install id, the message id and
     * metrics.read_level to metrics.php. The response is ignored because invokeVoidCallback is
     * given a null callback.
     */
    @Override
    public void markMessageRead(String id, int level)
    {
        if (getCurrentDevice() == null) return;

        JsonObjectValue request = new JsonObjectValue();
        request.putString("install_id", getCurrentDevice().getInstallId());
        request.putString("message_id", id);

        JsonObjectValue metrics = new JsonObjectValue();
        metrics.putLong("read_level", level);
        request.putObject("metrics", metrics);

        String requestData = request.json.toString();
        BodyDescriptor body = new JsonBody(requestData, "application/json");
        sendRequest(HttpMethod.POST, "metrics.php", body,
                (HttpResponse response) -> invokeVoidCallback(null, response)
        );
    }

    /**
     * Wraps one message's JSON object; getters read fields straight from it, so a level written by
     * markRead is seen by isRead at once.
     */
    static final class ServerMessage extends ComparableObject implements MessageItem {
        private JsonObjectValue json;
        private MessageReadListener readListener;

        public ServerMessage(JsonObjectValue json, MessageReadListener readListener)
        {
            if (json == null) throw new otArgumentNullException("json");

            this.json = json;
            this.readListener = readListener;
        }

        @Override
        public final String getId()
        {
            return this.json.getString("id");
        }

        @Override
        public final String getTitle()
        {
            return this.json.getString("title");
        }

        @Override
        public final String getUrl()
        {
            return this.json.getString("url");
        }

        @Override
        public final DateValue getDisplayDate()
        {
            String dateString = this.json.getString("display_date");
            // A missing display_date gives null rather than an attempt to parse one.
            return dateString == null ? null : DateValue.parse(dateString);
        }

        @Override
        public final String getVideoUrl()
        {
            return this.json.getString("video_url");
        }

        @Override
        public final String getImageUrl()
        {
            return this.json.getString("image_url");
        }

        @Override
        public final boolean isRead()
        {
            // Any stored level above zero counts as read.
            long level = this.json.getLong("read");
            return level > 0;
        }

        @Override
        public final void markRead(int level)
        {
            // The stored level only rises: marking at 1 after 2 keeps 2. The listener is told on
            // every call, with the requested level rather than the stored one, even when nothing
            // changed locally.
            long oldLevel = this.json.getLong("read");
            if (oldLevel < level)
                json.putInt("read", level);

            readListener.markMessageRead(getId(), level);
        }

        @Override
        public final String getText()
        {
            return this.json.getString("text");
        }

        @Override
        public final String getHtmlText()
        {
            return this.json.getString("html_text");
        }

        @Override
        public final JsonValue getAttribute(String name)
        {
            JsonObjectValue attrs = this.json.getObject("attributes");
            return attrs == null ? null : attrs.getField(name);
        }
    }
}
