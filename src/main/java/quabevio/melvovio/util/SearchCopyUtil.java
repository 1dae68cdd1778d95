package quabevio.melvovio.util;

import android.text.Html;

/**
 * Turns a search hit's HTML snippet into the plain text that is copied to the clipboard.
 */
public class SearchCopyUtil {
    private static SearchCopyUtil sInstance = null;

    public static synchronized SearchCopyUtil getInstance() {
        if (sInstance == null)
            sInstance = new SearchCopyUtil();
        return sInstance;
    }

    /**
     * Markup and entities become plain characters; runs of white space (non-breaking included)
     * become one space.
     */
    public String formatSearchCopyInput(String html) {
        String text = Html.fromHtml(html).toString();
        return text.replace('\u00A0', ' ').replaceAll("\\s+", " ");
    }
}
