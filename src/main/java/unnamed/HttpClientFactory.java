/*
 * create() supplies HttpFetcher, the transport HttpSession falls back to.
 */
package unnamed;

public abstract class HttpClientFactory
        extends DisposableBase
        implements CallbackRequester
{
    
    public static HttpClientFactory create()
    {
        return new HttpFetcher();
    }
}
