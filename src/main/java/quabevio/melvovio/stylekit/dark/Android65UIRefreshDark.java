package quabevio.melvovio.stylekit.dark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import quabevio.melvovio.stylekit.master.Android65UIRefresh;

/**
 * The dark-theme drawings: the same shapes as Android65UIRefresh, drawn in the light icon colour
 * of the dark palette (the tapped colour when selected).
 */
public class Android65UIRefreshDark {

    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    private static Android65UIRefresh.ResizingBehavior master(ResizingBehavior resizing) {
        return Android65UIRefresh.ResizingBehavior.valueOf(resizing.name());
    }

    // Draws into a layer that is then filled with the colour wherever the master drawing painted.
    private static int beginTint(Canvas canvas, RectF targetRect, boolean selected) {
        Paint tint = new Paint();
        int color = selected ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconDarkColor2;
        tint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return canvas.saveLayer(targetRect, tint);
    }

    public static void drawDailyReadingIconDark(Canvas canvas, Context context, RectF targetRect, ResizingBehavior resizing, String dayOfMonth, boolean selected) {
        int layer = beginTint(canvas, targetRect, selected);
        Android65UIRefresh.drawDailyReadingIcon(canvas, context, targetRect, master(resizing), dayOfMonth, selected);
        canvas.restoreToCount(layer);
    }

    public static void drawLgDailyReadingIconDark(Canvas canvas, Context context, RectF targetRect, ResizingBehavior resizing, String labelText, boolean selected) {
        int layer = beginTint(canvas, targetRect, selected);
        Android65UIRefresh.drawLgDailyReadingIcon(canvas, context, targetRect, master(resizing), labelText, selected);
        canvas.restoreToCount(layer);
    }
}
