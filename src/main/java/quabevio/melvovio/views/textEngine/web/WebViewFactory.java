/*
 * Picks the text engine view for the running Android version: PreKitKatWebView below API 19,
 * NormalWebView otherwise, returned as the abstract type.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;
import android.os.Build;

public class WebViewFactory {
    private static final String TAG = "WebViewFactory";

    public static AbstractTextEngineWebView newInstance(Context context, long windowId){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new PreKitKatWebView(context, windowId);
        }else{
            return new NormalWebView(context, windowId);
        }
    }

}
