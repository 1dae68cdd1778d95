package testsupport;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every script the app has run on a reader window's page, in order (Robolectric's WebView keeps the
 * last one only). A tap runs the program until quiet, so a script that later ones replaced, such as
 * the engine's move to a new location, is read from here. A test class installs it with
 * {@code @Config(shadows = PageScripts.class)}.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    private final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        super.evaluateJavascript(script, callback);
    }

    /** The scripts the window's page has got so far. */
    public static List<String> of(long windowId) {
        PageScripts page = Shadow.extract(AppStart.webView(windowId));
        synchronized (page.scripts) {
            return new ArrayList<>(page.scripts);
        }
    }

    /** The last script containing the text that the window's page got after the first {@code from}, or "". */
    public static String lastSince(long windowId, int from, String text) {
        List<String> all = of(windowId);
        for (int i = all.size() - 1; i >= from; i--) {
            if (all.get(i).contains(text)) return all.get(i);
        }
        return "";
    }
}
