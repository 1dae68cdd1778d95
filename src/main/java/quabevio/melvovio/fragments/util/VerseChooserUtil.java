/*
 * Stores verse chooser settings, a grid or list style and a shading flag, in the default
 * SharedPreferences. It also picks a color resource for each book. getColorForBook chooses one of
 * two five-entry color tables by reading mode. It then picks an index from the range the book id
 * falls in, so a group of books shares one color.
 */
package quabevio.melvovio.fragments.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ReadingModeUtils;

public class VerseChooserUtil
{
    /**
     * Table for reading mode 0; getColorForBook decides which index each range of books uses.
     */
    private final static int[] mDefaultTextColors = new int[]
            {R.color.chooser1, R.color.chooser2,
                    R.color.chooser3, R.color.chooser4,
                    R.color.chooser5};
    /**
     * Used for every reading mode other than 0.
     */
    private final static int[] mDarkTextColors = new int[]
            {R.color.chooser6, R.color.chooser7,
                    R.color.chooser8, R.color.chooser9,
                    R.color.chooser10};

    private final static int[] mDefaultCircleDrawables = new int[] {
            R.drawable.current_nav_cell1, R.drawable.current_nav_cell2,
            R.drawable.current_nav_cell3, R.drawable.current_nav_cell4,
            R.drawable.current_nav_cell5
    };

    private final static int[] mDarkCircleDrawables = new int[] {
            R.drawable.current_nav_cell6, R.drawable.current_nav_cell7,
            R.drawable.current_nav_cell8, R.drawable.current_nav_cell9,
            R.drawable.current_nav_cell10
    };

    public static void setChooserStyle(
            Context ctx,
            String style
    )
    {
        // Only the exact strings grid and list are stored; any other value, including null, is
        // ignored and the earlier style kept.
        if (style != null && (style.equals("grid") || style.equals("list")))
            PreferenceManager.getDefaultSharedPreferences(ctx)
                    .edit()
                    .putString("verseChooserStyle", style)
                    .apply();
    }


    public static String getChooserStyle(Context ctx)
    {
        // A null context gives grid without reading preferences, so isGrid(null) is true.
        if (ctx == null)
            return "grid";

        // grid is also the default when no style has been saved.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("verseChooserStyle", "grid");
    }

    public static boolean isGrid(Context ctx)
    {
        return getChooserStyle(ctx).equals("grid");
    }


    /**
     * Get the colors for a book
     *
     * @param bookId the book id to get color for
     *
     * @return the color id
     */
    public static int getColorForBook(
            int bookId,
            Context ctx
    )
    {
        int temp;
        // Any nonzero mode selects the dark table. The value returned is a color resource id,
        // which the caller still has to resolve to an actual color.
        int mode = ReadingModeUtils.getInstance().getReadingMode(ctx);
        final int[] colors;

        if (mode == 0)
            colors = VerseChooserUtil.mDefaultTextColors;
        else
            colors = VerseChooserUtil.mDarkTextColors;
        // -1 maps to index 1, the same index as the history range.
        if (bookId == -1)
        {
            return (colors[1]);
        }

        // The ranges are tested in order. For example, bookId 20 fails the first two tests and
        // returns colors[2], and bookId 44 reaches the Acts branch and returns colors[1].
        if (bookId > 0 && bookId <= 5) //Pentateuch - Books 1-5
            return (colors[0]);
        else if (bookId >= 6 && bookId <= 17) //History - Joshua to Esther
            return (colors[1]);
        else if (bookId >= 18 && bookId <= 22) //Poetry - Job to Song of Solomon
            return (colors[2]);
        else if (bookId >= 23 && bookId <= 27) //Major Prophets - Isaiah to Daniel
            return (colors[3]);
        else if (bookId >= 28 && bookId <= 39) //Minor Prophets - Hosea to Malachi
            return (colors[4]);

        //New Testament
        else if (bookId >= 40 && bookId <= 43) //Gospels - Matthew to John
        {
            return (colors[0]);
        }
        else if (bookId == 44) //Acts
            return (colors[1]);
        else if (bookId >= 45 && bookId <= 57) //Epistles - Romans to Philemon
            return (colors[2]);
        else if (bookId >= 58 && bookId <= 65) //General Epistles - Hebrews to Jude
            return (colors[3]);
        else if (bookId == 66) //Revelation
            return (colors[4]);

            //Non-Canonical
        else if (bookId > 200)
        {
            // Ids above 200, ids from 67 to 200, and ids below 1 other than -1 all end in
            // colors[1]; the branches differ only in where they return.
            temp = colors[1];
            return (temp);
        }
        else if (bookId > 66) //Apocrypha
        {
            temp = colors[1];
        }

        else
        {
            temp = colors[1];
        }

        return (temp);
    }

    public static boolean shaded(Context ctx)
    {
        // Shading is off when it has never been set.
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean("verseChooserShading", false);
    }

    public static void toggleShaded(Context ctx)
    {
        // Reads the current flag and writes its inverse. apply saves to disk in the background,
        // but the in-memory preferences show the new value at once.
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putBoolean("verseChooserShading", !shaded(ctx))
                .apply();
    }
}
