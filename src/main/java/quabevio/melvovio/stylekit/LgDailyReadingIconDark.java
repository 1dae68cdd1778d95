/*
 * Dark counterpart of the large daily reading icon, drawn through
 * Android65UIRefreshDark.drawLgDailyReadingIconDark with AspectFit resizing. A process-wide static
 * flag set by setCheckmark replaces the date label with a check mark. It affects only the
 * overloads that call getDayOfMonth. The overload taking a day string ignores the flag and draws
 * into a fixed 70 by 70 rectangle.
 */
package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;
import quabevio.melvovio.util.ActivityManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LgDailyReadingIconDark {

    /**
     * Static and separate from LgDailyReadingIcon's flag, so the light and dark icons are switched
     * independently.
     */
    private static boolean isCheckmark = false;
    public static void setCheckmark(boolean value) {
        isCheckmark = value;
    }

    /**
     * Returns the check mark while the flag is set, otherwise the current day as 1 to 31.
     */
    public static String getDayOfMonth() {
        if(isCheckmark){
            return "✓";
        }
        GregorianCalendar g = new GregorianCalendar();
        return String.valueOf(g.get(Calendar.DAY_OF_MONTH));
    }

    public static void draw(Canvas canvas, RectF bounds, boolean _selected) {
        Android65UIRefreshDark.drawLgDailyReadingIconDark(canvas, ActivityManager.Instance().GetAsQuabeVioMainActivity(), bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, getDayOfMonth(), _selected);
    }

    public static void draw(Canvas canvas, Context context, RectF bounds, boolean _selected) {
        Android65UIRefreshDark.drawLgDailyReadingIconDark(canvas, context, bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, getDayOfMonth(), _selected);
    }

    public static void draw(Canvas canvas, Context context, String day, boolean _selected) {
        RectF bounds = new RectF(0, 0, 70, 70);
        Android65UIRefreshDark.drawLgDailyReadingIconDark(canvas, context, bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, day, _selected);
    }
}
