package quabevio.melvovio.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * Text helpers for copying reader text.
 */
public class TextUtils
{
    // Every tag except line breaks, which Html.fromHtml turns into new lines afterwards.
    private static final Pattern TAGS_BUT_BR = Pattern.compile("<(?!\\s*/?\\s*br\\b)[^>]*>", Pattern.CASE_INSENSITIVE);

    public static String stripTags(String html)
    {
        if (html == null)
            return null;
        return TAGS_BUT_BR.matcher(html).replaceAll("");
    }

    public static void copyToClipboard(Context context, String text)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null)
        {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
