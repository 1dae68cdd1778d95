package unnamed;

import core.otFoundation.exception.otArgumentNullException;

/// <summary>
/// Sends HTTP requests through a transport, adding the default headers to each request.
/// </summary>
public final class HttpSession
        extends ComparableObject
        implements Requester
{
    
    private CallbackRequester transport;
    
    private DefaultValueMap<String, String> defaultHeaders;
    
    /// <summary>
/// Initializes a new instance of the HttpSession class.
/// </summary>
    public HttpSession()
    {
        this(null);
    }
    
    /// <summary>
    /// Initializes a new instance of the HttpSession class.
    /// </summary>
    public HttpSession(CallbackRequester clientFactory)
    {
        // Null selects the default transport from HttpClientFactory.
        if (clientFactory == null)
            clientFactory = HttpClientFactory.create();
        this.transport = clientFactory;
        this.defaultHeaders = new DefaultValueMap<String, String>(String.class);
    }

    /// <summary>
/// Sends a request.
/// </summary>
/// <param name="request">The request to send.</param>
/// <returns>The response, or null.</returns>
    @Override
    public final HttpResponse request(HttpRequest request)
    {
        // Uses the shared CancelToken.instance, not a per-call token.
        return this.requestWith(request, CancelToken.instance);
    }
    
    /// <summary>
/// Sends a request. Any values in defaultHeaders are set on the request, if not already present.
/// </summary>
/// <param name="request">The request to send.</param>
/// <param name="ct">The cancellation token.</param>
/// <returns>The response.</returns>
    @Override
    public final HttpResponse requestWith(HttpRequest request, CancelToken ct)
    {
        // A null request throws before any header is touched.
        if (request == null)
            throw new otArgumentNullException("request");
        DefaultValueMap<String, String> headers_request;
        headers_request = request.headers.headers;
        for (String key : this.defaultHeaders)
        {
            // Headers already on the request win. The check is case-insensitive because
            // HeaderCollection orders names with CASE_INSENSITIVE_ORDER.
            if (!headers_request.containsKey(key))
                request.setHeader(key, this.defaultHeaders.get(key));
        }
        return this.transport.request(request);
    }

    @Override
    public final void requestAsync(HttpRequest request, Action1<HttpResponse> callback) {
        this.executeAsyncInternal(request, CancelToken.instance, callback);
    }

    /// <summary>
/// Sends a request and passes the response to the callback. Any values in defaultHeaders are set
/// on the request, if not already present.
/// </summary>
/// <param name="request">The request to send.</param>
/// <param name="ct">The token to observe for any cancellation request.</param>
/// <param name="callback">Receives the response.</param>
    private void executeAsyncInternal(HttpRequest request, CancelToken ct, Action1<HttpResponse> callback)
    {
        if (request == null)
            throw new otArgumentNullException("request");
        DefaultValueMap<String, String> headers_request;
        headers_request = request.headers.headers;
        for (String key : this.defaultHeaders) {
            if (!headers_request.containsKey(key))
                request.setHeader(key, this.defaultHeaders.get(key));
        }
        // The response reaches the caller only through the callback.
        this.transport.requestWithCallback(request, ct, callback);
    }
    
    /// <summary>
    /// Convenience method that sends a post request with a body built from form.
    /// </summary>
    /// <param name="requestUrl">Web address where to post to</param>
    /// <param name="form">Body posted to the web address</param>
    /// <param name="callback">Receives the response</param>
    public final void sendAsync(String requestUrl, BodyDescriptor form, Action1<HttpResponse> callback)
    {
        this.sendAsyncInternal(requestUrl, form, CancelToken.instance, callback);
    }
    
    private void sendAsyncInternal(String requestUrl, BodyDescriptor form, CancelToken ct, Action1<HttpResponse> callback)
    {
        HttpRequest tempVar;
        // Always a POST. setBody sets Content-Type from the form's content type.
        tempVar = new HttpRequest(HttpMethod.POST, requestUrl);
        HttpRequest request;
        request = tempVar;
        request.setBody(form);
        this.executeAsyncInternal(request, ct, callback);
    }

    /// <summary>
    /// Convenience method that sends a get request.
    /// </summary>
    public final void getAsync(String requestUrl, Action1<HttpResponse> callback)
    {
        HttpRequest tempVar;
        // A GET has no body, so no Content-Type header is set.
        tempVar = new HttpRequest(HttpMethod.GET, requestUrl);

        this.requestAsync(tempVar,callback);
    }
}
