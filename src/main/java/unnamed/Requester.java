/*
 * Issues HTTP requests blocking, asynchronously with a callback, or with a cancel token.
 */
package unnamed;

public interface Requester extends Listener {
   HttpResponse request(HttpRequest request);

   void requestAsync(HttpRequest request, Action1<HttpResponse> callback);

   HttpResponse requestWith(HttpRequest request, CancelToken cancelToken);
}
