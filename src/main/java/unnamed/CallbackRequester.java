/*
 * Sends HTTP requests either blocking or cancellable with a result callback.
 */
package unnamed;

public interface CallbackRequester extends Listener  {
   HttpResponse request(HttpRequest request);
   void requestWithCallback(HttpRequest request, CancelToken cancelToken, Action1<HttpResponse> callback);
}
