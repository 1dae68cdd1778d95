package unnamed;

import core.otFoundation.text.otEncoding;

public final class HttpResponse extends DisposableBase {
    public HeaderCollection headers = new HeaderCollection();

    public int statusCode;

    public RandomAccessStream stream;

    /**
     * Implement the Dispose pattern
     * @param disposing true if called by explicit Dispose() statement
     */
    @Override
    public final void Dispose(boolean disposing) {
        // The stream is only released on explicit disposal. It is nulled afterwards, so a second
        // Dispose does nothing.
        if (disposing) {
            RandomAccessStream rs = this.stream;
            if (rs != null) {
                rs.Dispose();
                this.stream = null;
            }
        }
    }

    public HttpResponse(int statusCode, RandomAccessStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
    }

    /// <summary>
    /// Gets the HTTP status code.
    /// </summary>
    public final int getStatusCode() {
        return this.statusCode;
    }

    /// <summary>
    /// Gets a value indicating whether this instance is a success.
    /// </summary>
    public final boolean isSuccess() {
        int code;
        code = this.statusCode;
        // Any 2xx code counts as success; 1xx, 3xx, 4xx and 5xx do not.
        return ((200 <= code) && (code <= 299));
    }

    /// <summary>
    /// Gets the headers.
    /// </summary>
    public final HeaderCollection getHeaders() {
        return this.headers;
    }

    /// <summary>
    /// Gets a single header by name.
    /// </summary>
    public final String getHeader(String name) {
        // Lookup is case-insensitive through HeaderCollection; a missing header gives the map's
        // default value.
        return this.headers.headers.get(name);
    }

    /// <summary>
    /// Reads complete response body as a byte array.
    /// </summary>
    public final ByteBlockData readBytes() {
        RandomAccessStream rs;
        rs = this.stream;
        // Returns null when there is no stream. The stream is read from its current position, so a
        // second call returns only what is left.
        if (rs == null) return null;
        int BufferSize;
        BufferSize = 4096;
        byte[] buf;
        buf = new byte[BufferSize];
        ByteBuf bytes;
        bytes = new ByteBuf(0);
        int tlen;
        // Reading stops at the first Read result of zero or less.
        while ((tlen = rs.Read(buf, 0, BufferSize)) > 0)
            bytes.append(buf, 0, tlen);
        return bytes;
    }

    /// <summary>
    /// Reads complete response body as a string.
    /// </summary>
    public final String readString() {
        ByteBlockData bytes;
        bytes = this.readBytes();
        if (null == bytes)
            return null;
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return otEncoding.Utf8().GetString(bytes);
    }

    /// <summary>
    /// Reads complete response body as a json object.
    /// </summary>
    public final JsonValue parseBody() {
        String s;
        s = this.readString();
        // No stream means no JSON: null is returned, not an empty value.
        if (null == s)
            return null;
        return JsonFactory.parse(s);
    }

}
