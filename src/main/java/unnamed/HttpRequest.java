package unnamed;

public final class HttpRequest extends ComparableObject {

    public BodyDescriptor body;

    public HttpMethod method;

    public String url;

    public HeaderCollection headers;

    public HttpRequest() {
        this(HttpMethod.GET, null);
    }

    public HttpRequest(String url) {
        this(HttpMethod.GET, url);
    }

    public HttpRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
        // Each request gets its own header collection, so headers set on one never leak into
        // another.
        this.headers = new HeaderCollection();
    }

    /// <summary>
    /// Sets an HTTP header; a null value removes it.
    /// </summary>
    public final void setHeader(String name, String value) {
        this.headers.setHeader(name, value);
    }

    /**
     * Sets the body content, implicitly setting the "Content-Type" header based on the supplied content.
     *
     * @param body Body
     */
    public final void setBody(BodyDescriptor body) {
        // Passing null clears both the body and the Content-Type header.
        this.body = body;
        String contentType = body != null ? body.getContentType() : null;
        this.headers.setHeader("Content-Type", contentType);
    }

    /**
     * Sets the standard Basic header: "Basic " plus the base64 of "username:password", e.g. "u"
     * and "p" give "Basic dTpw".
     */
    public final void setBasicAuth(String username, String password) {
        OTString tHolder;
        tHolder = OTString.format("%1$s:%2$s",
                    username, password);
        OTString tHolder2;
        tHolder2 = OTString.format("Basic %1$s",
                tHolder.toBase64().value.toString());
                this.setHeader("Authorization", tHolder2.value);
                }
    }
