/*
 * Dark counterpart of the daily reading icon, drawn through
 * Android65UIRefreshDark.drawDailyReadingIconDark with AspectFit resizing. The first two draw
 * overloads label the icon with the current day of the month. The third draws the caller's label
 * into a fixed 24 by 24 rectangle.
 */
package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.dark.Android65UIRefreshDark;
import quabevio.melvovio.util.ActivityManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailyReadingIconDark {

    /**
     * Uses the default time zone and gives an unpadded decimal string from 1 to 31.
     */
    public static String getDayOfMonth() {
        GregorianCalendar g = new GregorianCalendar();
        return String.valueOf(g.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The drawing context is the activity returned by
     * ActivityManager.Instance().GetAsQuabeVioMainActivity() rather than one passed in.
     */
    public static void draw(Canvas canvas, RectF bounds, boolean _selected) {
        Android65UIRefreshDark.drawDailyReadingIconDark(canvas, ActivityManager.Instance().GetAsQuabeVioMainActivity(), bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, getDayOfMonth(), _selected);
    }

    public static void draw(Canvas canvas, Context context, RectF bounds, boolean _selected) {
        Android65UIRefreshDark.drawDailyReadingIconDark(canvas, context, bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, getDayOfMonth(), _selected);
    }

    public static void draw(Canvas canvas, Context context, String day, boolean _selected) {
        RectF bounds = new RectF(0, 0, 24, 24);
        Android65UIRefreshDark.drawDailyReadingIconDark(canvas, context, bounds, Android65UIRefreshDark.ResizingBehavior.AspectFit, day, _selected);
    }
}
