package quabevio.melvovio.util;

import android.text.method.LinkMovementMethod;

/**
 * Delivers taps on ClickableSpans in a text view (one shared instance, as LinkMovementMethod).
 */
public class ClickableMovementMethod extends LinkMovementMethod
{
    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance()
    {
        if (sInstance == null)
            sInstance = new ClickableMovementMethod();
        return sInstance;
    }
}
