/*
 * Standard text engine view whose init loads the bundled engine home page; the other variants
 * extend it, and the factory uses it from API 19.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;

public class NormalWebView extends AbstractTextEngineWebView {

    protected NormalWebView(Context context, long windowId){
        super(context, windowId);
    }

    @Override
    void init() {
        loadUrl(getHomeUrl());
    }

}
