/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the whole body in memory
 * inside an HttpResponse. requestWithCallback runs the same request on a shared cached thread pool
 * and hands the response to a callback. request catches its own failures: they become responses
 * carrying the server's status or 400, with no body. InputStreamBody exposes the buffered bytes as
 * a NetworkStream read forward once.
 */
package unnamed;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class HttpFetcher extends HttpClientFactory {
  private static final Executor executor = Executors.newCachedThreadPool();
  private boolean started = false;

  @Override
  public final void requestWithCallback(HttpRequest httpRequest, CancelToken cancelToken, Action1<HttpResponse> callback) {
    // The callback runs on a pool thread, not the caller's.
    executor.execute(() -> fetchAndNotify(httpRequest, cancelToken, callback));
  }

  /**
   * The response is disposed as soon as the callback returns, so the callback must be done with it
   * by then; exceptions from the request or the callback are printed and swallowed.
   */
  private void fetchAndNotify(HttpRequest httpRequest, CancelToken cancelToken, Action1 callback) {
    HttpResponse response = null;
    try {
      response = request(httpRequest);
      callback.invoke(response);
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      if (response != null) {
        response.Dispose();
      }
    }
  }

  @Override
  public final HttpResponse request(HttpRequest httpRequest) {
    HttpURLConnection conn = null;
    try {
      URL url = new URL(httpRequest.url);
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod(httpRequest.method.value);
      conn.setAllowUserInteraction(true);
      conn.setInstanceFollowRedirects(true);

      BodyDescriptor body = httpRequest.body;
      if (body != null) {
        // Output is enabled and a content type set only when a body exists.
        conn.setDoOutput(body != null);
        conn.setRequestProperty("Content-Type", body.getContentType());
      }

      DefaultValueMap<String, String> headers = httpRequest.headers.headers;
      for (String key : headers) {
        conn.setRequestProperty(key, headers.get(key));
      }

      // DNT is "0" only when the stored consent state for analytics equals 2, otherwise "1".
      boolean analyticsAllowed = ConsentDatabase.getInstance().getConsentState("google_analytics") == 2;
      conn.setRequestProperty("DNT", analyticsAllowed ? "0" : "1");

      conn.connect();

      if (body != null) {
        // The body is written after connect, in full from the descriptor's data.
        DataOutputStream bodyStream = new DataOutputStream(conn.getOutputStream());
        bodyStream.write(body.getDescriptor().getData());
        bodyStream.flush();
        bodyStream.close();
      }

      int responseCode = conn.getResponseCode();
      InputStream inputStream = null;
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

      try {
        // For status 400 and above HttpURLConnection throws here, so the catch below returns that
        // status with no body.
        inputStream = conn.getInputStream();
        byte[] buf = new byte[4096];

        int bytesRead;
        // Reads 4096-byte chunks until read reports end of stream.
        while ((bytesRead = inputStream.read(buf)) > 0) {
          byteArrayOutputStream.write(buf, 0, bytesRead);
        }

        byte[] response = byteArrayOutputStream.toByteArray();
        InputStreamBody responseBody = new InputStreamBody(new ByteBlock(response, response.length, false));
        HttpResponse httpResponse = new HttpResponse(responseCode, responseBody);

        Map<String, List<String>> headerList = conn.getHeaderFields();
        for (String s : headerList.keySet()) {
          // Only the first value of each header is kept.
          String headerValue = headerList.get(s).get(0);
          httpResponse.headers.setHeader(s, headerValue);
        }

        return httpResponse;
      } catch (IOException e) {
        System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
        e.printStackTrace();

        // A success status whose body could not be read is reported as a failure
        if (200 <= responseCode && responseCode <= 299) {
          return new HttpResponse(400, null);
        } else {
          return new HttpResponse(responseCode, null);
        }
      } finally {
        if (inputStream != null) {
          inputStream.close();
        }
        byteArrayOutputStream.close();
        // Streams are closed and the connection dropped on every exit from the inner try,
        // including returns.
        conn.disconnect();
      }
    } catch (Throwable t) {
      t.printStackTrace();
      // Other failures, such as a malformed URL or a failed connection, become status 400 with no
      // body.
      return new HttpResponse(400, null);
    }
  }

  @Override
  public final void Dispose(boolean disposing) {
  }

  static final class InputStreamBody extends NetworkStream {
    private final InputStream stream;
    private static final byte[] EMPTY = new byte[0];
    public InputStreamBody(ByteBlockData blockD) {
      // Wraps the first length bytes; null data becomes an empty array, and ByteArrayInputStream
      // clamps length to the array, so reads report end of stream at once.
      int length = blockD.getLength();
      byte[] bytes = blockD.getData();
      if (bytes == null) {
        bytes = EMPTY;
      }
      this.stream = new ByteArrayInputStream(bytes, 0, length);
    }

    @Override
    public final void Dispose(boolean disposing) {
      if (disposing && stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    }

    @Override
    public final boolean Close() {
      try {
        stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return super.Close();
    }

    @Override
    public final int readRange(byte[] outBytes, int offset, int length) {
      try {
        // Returns the count read, -1 at end of stream, and 0 on an I/O error.
        return stream.read(outBytes, offset, length);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return 0;
    }

    @Override
    public final String readToString() {
      try {
        // Decodes only the bytes not yet read, using the platform default charset; any failure
        // gives an empty string.
        return new String(ByteStreams.toByteArray(stream));
      } catch (Throwable t) {
        t.printStackTrace();
        return "";
      }
    }

    @Override
    public final OTString ToOTString() {
      return new OTString(readToString());
    }
  }
}
