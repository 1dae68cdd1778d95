package quabevio.melvovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for screens that load from the server.
 */
public class NetworkUtils {

    /**
     * The type of the connected active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...),
     * or -1 when there is no connected network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }
}
