/*
 * Debug variant of NormalWebView: before loading the page it turns on WebView content debugging,
 * which applies process-wide, and logs each page console message to Logcat tagged with the window
 * id, source and line.
 */
package quabevio.melvovio.views.textEngine.web;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class NormalDebugWebView extends NormalWebView {
    NormalDebugWebView(Context context, long windowId) {
        super(context, windowId);
    }

    @Override
    void init() {
        setWebContentsDebuggingEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("TextEngine #" + mWindowID, consoleMessage.message() + " | from line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });
        super.init();
    }
}
