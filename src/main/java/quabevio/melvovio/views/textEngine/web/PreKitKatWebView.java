/*
 * Text engine view the factory uses below API 19; its init only defers to NormalWebView, loading
 * the same home page.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;

class PreKitKatWebView extends NormalWebView {

    private static final String TAG = "PreKitKatWebView";

    PreKitKatWebView(Context context, long windowId){
        super(context, windowId);
    }

    @Override
    void init() {
        super.init();
    }

}
