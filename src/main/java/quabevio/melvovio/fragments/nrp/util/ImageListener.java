package quabevio.melvovio.fragments.nrp.util;

import android.graphics.Bitmap;

/**
 * Has a single method, so callers can pass a lambda.
 */
public interface ImageListener {

    // Callback called when an image is finished loading
    void onLoadFinished(Bitmap bitmap);
}
