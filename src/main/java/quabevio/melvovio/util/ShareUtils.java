package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import core.otBook.location.otVerseLocation;

/**
 * Shares reader text through the system share sheet.
 */
public class ShareUtils
{
    /**
     * The shared text is the title (with the resource abbreviation after it, when there is one)
     * on the first line, then the text. fromSelection tells a free text selection (true) from a
     * verse range given by start and end (false); both are shared the same way.
     */
    public static void createShareIntent(Context context, WebTextEngineFragment fragment, boolean fromSelection,
                                         otVerseLocation start, otVerseLocation end, String title,
                                         String abbreviation, String text)
    {
        StringBuilder heading = new StringBuilder(title == null ? "" : title);
        if (abbreviation != null && abbreviation.length() > 0)
        {
            if (heading.length() > 0)
                heading.append(' ');
            heading.append(abbreviation);
        }

        String body = heading.length() > 0 ? heading + "\n" + text : text;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, heading.toString());
        share.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(share, null);
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
