package quabevio.melvovio.stylekit.master;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;

// Static caches of reusable paints, rectangles, paths and gradients for drawing icons and related
// graphics, plus a resizing-behavior enum and a cache for shared blend modes.
public class Android65UIRefresh {

    /**
     * Reordering these constants changes their ordinal() values, and renaming one changes what
     * valueOf() accepts. Any code that stores or parses them would see different results.
     */
    public enum ResizingBehavior {
        AspectFit, AspectFill, Stretch, Center
    }

    /**
     * Holds transfer modes shared by all the icon caches. Each mode is created once, when this
     * class is first used.
     */
    static class GlobalCache {

        /**
         * SRC_IN keeps source pixels only where the destination already has coverage, scaled by
         * the destination alpha. A fill drawn with it takes the outline of what is already there.
         */
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        /**
         * DST_OUT erases destination pixels wherever the source is opaque, leaving a hole shaped
         * like the source. Partial source alpha erases partially.
         */
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        /**
         * Private so no instance can exist; every member is static and reached through the class.
         */
        private GlobalCache() {}
    }

    /**
     * Every field is static and reused on each draw of this icon. Values left by one draw remain
     * until the next draw overwrites them, and two draws running at once would work on the same
     * objects.
     */
    static class CacheForDailyReadingIcon {
        private static Paint paint = new Paint();
        /**
         * Fixed at left 0, top 0, right 24, bottom 24, so both width and height are 24. It is the
         * only rectangle here given bounds at creation.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        /**
         * Starts as an empty rectangle with all four edges at 0. After that its bounds are
         * whatever was last written to it.
         */
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF labelRect = new RectF();
        /**
         * Kept next to the layout object below, so both the text paint and the layout persist
         * across draws of this icon.
         */
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();

        private CacheForDailyReadingIcon() {}
    }

    static class CacheForLibraryIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForLibraryIcon() {}
    }

    static class CacheForStoreIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        /**
         * Allocated once for this class. Every draw of this icon works with this same gradient
         * object.
         */
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIcon() {}
    }

    static class CacheForSearchIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForSearchIcon() {}
    }

    static class CacheForFavoriteInSplitIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForFavoriteInSplitIcon() {}
    }

    static class CacheForLibraryInSplitIcon {
        private static Paint paint = new Paint();
        /**
         * Unlike the other fields, this starts as null. Any reader must handle null until it is
         * assigned.
         */
        private static PaintCodeGradient sk_iconGradientReversed = null;
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        private static PaintCodeLinearGradient bezier6PathGradient = new PaintCodeLinearGradient();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForLibraryInSplitIcon() {}
    }

    static class CacheForHistoryIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForHistoryIcon() {}
    }

    static class CacheForMenuIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMenuIcon() {}
    }

    static class CacheForHistoryInSplitIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForHistoryInSplitIcon() {}
    }

    static class CacheForDisplaySettingsIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForDisplaySettingsIcon() {}
    }

    static class CacheForCategoriesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForCategoriesIcon() {}
    }

    static class CacheForResourceGuideInSplitIcon {
        private static Paint paint = new Paint();
        /**
         * Starts as null like its counterpart in CacheForLibraryInSplitIcon. Readers must handle
         * null until it is assigned.
         */
        private static PaintCodeGradient sk_iconGradientReversed = null;
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF group3 = new RectF();
        private static Path clipPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();

        private CacheForResourceGuideInSplitIcon() {}
    }

    static class CacheForNotesInSplitIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesInSplitIcon() {}
    }

    static class CacheForAddNoteIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForAddNoteIcon() {}
    }

    static class CacheForFavoritesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForFavoritesIcon() {}
    }

    static class CacheForRecommendedIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForRecommendedIcon() {}
    }

    /**
     * Has no fixed 24 by 24 frame or resized frame, unlike most caches here. Its rectangles start
     * empty.
     */
    static class CacheForEyeIcon {
        private static Paint paint = new Paint();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        private CacheForEyeIcon() {}
    }

    static class CacheForDownloadResource {
        private static Paint paint = new Paint();
        /**
         * A second Paint kept apart from paint, so settings applied to one do not carry over to
         * the other.
         */
        private static Paint shadowPaint = new Paint();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForDownloadResource() {}
    }

    /**
     * Holds the same shape fields as CacheForDownloadResource, plus frame2 and group. All of them
     * are separate objects, so the two icons never share cached state.
     */
    static class CacheForUpdateResource {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static RectF frame2 = new RectF();
        private static RectF group = new RectF();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForUpdateResource() {}
    }

    /**
     * Mirrors CacheForStoreIcon field for field but owns distinct objects. Drawing one never
     * alters the other's cached state.
     */
    static class CacheForStoreIconTabBar {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIconTabBar() {}
    }

    /**
     * Mirrors CacheForCategoriesIcon with its own objects, so the two never share rectangles or
     * paths.
     */
    static class CacheForCategoriesIconTabBar {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForCategoriesIconTabBar() {}
    }

    static class CacheForTabStoreHomeIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForTabStoreHomeIcon() {}
    }

    /**
     * Mirrors CacheForSearchIcon, including a gradient object of its own, not the one held there.
     */
    static class CacheForSearchIconTabBar {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForSearchIconTabBar() {}
    }

    static class CacheForUpdatesIconTabBar {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForUpdatesIconTabBar() {}
    }

    static class CacheForDownloadsIconTabBar {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForDownloadsIconTabBar() {}
    }
}
