/*
 * Downloads one image per startDownload call on AsyncTask's thread pool. The background step reads
 * the URL through HttpURLConnection and decodes the stream with BitmapFactory. onPostExecute then
 * passes the bitmap to the listener, or calls onFailed. Any failure, including a response that
 * isn't a decodable image, leaves the bitmap null and so ends in onFailed.
 */
package quabevio.melvovio.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import quabevio.melvovio.util.images.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {
    private final String TAG = getClass().getSimpleName();


    private ImageRequestListener mListener;

    public interface ImageRequestListener {
        void onComplete(Bitmap bitmap);
        void onFailed();
    }

    public ImageDownloader(ImageRequestListener listener) {
        mListener = listener;
    }

    /**
     * Every call creates its own task. Several downloads can therefore run at once, and their
     * results reach the same listener in whatever order they finish.
     */
    public void startDownload(String imageUrl) {
        AsyncTask<Void, Integer, Bitmap> task = new AsyncTask<Void, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                HttpURLConnection connection = null;
                Bitmap returnBitmap = null;
                InputStream inputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();

                    inputStream = connection.getInputStream();
                    returnBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Cleanup errors are printed and swallowed, so a bitmap that was already
                    // decoded is still returned.
                    try {
                        if (connection != null) {
                            connection.disconnect();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return returnBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result == null) {
                    mListener.onFailed();
                    return;
                }
                mListener.onComplete(result);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
