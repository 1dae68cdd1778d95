package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

public class Android65UIRefresh {

    /**
     * Holds the single Bitmap that imageOfSavedPassagesIcon hands out. It stays null until the
     * first call.
     */
    static private Bitmap imageOfSavedPassagesIcon = null;

    /**
     * Chooses how resizingBehaviorApply fits a drawing's original frame into a target rectangle.
     */
    public enum ResizingBehavior {
        /**
         * The content is proportionally resized to fit into the target rectangle.
         */
        AspectFit, /* The content is proportionally resized to fit into the target rectangle. */

        /**
         * The content is proportionally resized to completely fill the target rectangle.
         */
        AspectFill, /* The content is proportionally resized to completely fill the target rectangle. */

        /**
         * The content is stretched to match the entire target rectangle.
         */
        Stretch, /* The content is stretched to match the entire target rectangle. */

        /**
         * The content is centered in the target rectangle, but it is NOT resized.
         */
        Center, /* The content is centered in the target rectangle, but it is NOT resized. */

    }

    //region Drawings
    public static Bitmap imageOfScrollingOptionsIcon(boolean tapped) {
        // Each call allocates a new 24x24 ARGB_8888 bitmap of 2304 bytes (24*24*4). The size is
        // fixed in pixels, not scaled for screen density. The bitmap is not cached, so repeated
        // calls for the same tapped state produce separate copies.
        Bitmap imageScrollingOptions_1 = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageScrollingOptions_1);
        drawScrollingOptionsIcon(mCanvas, tapped);
        return imageScrollingOptions_1;
    }

    public static Bitmap imageOfNotificationsIcon(boolean tapped) {
        Bitmap imageNotifications = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageNotifications);
        drawNotificationsIcon(mCanvas, tapped);
        return imageNotifications;
    }

    public static Bitmap imageOfHyperlinksIcon(boolean tapped) {
        Bitmap imageHyperlinks = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageHyperlinks);
        drawHyperlinksIcon(mCanvas, tapped);
        return imageHyperlinks;
    }

    public static Bitmap imageOfBookRibbonsIcon2(boolean tapped) {
        Bitmap imageBookRibbons2 = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageBookRibbons2);
        drawBookRibbonsIcon2(mCanvas, tapped);
        return imageBookRibbons2;
    }

    public static Bitmap imageOfSyncSettingsIcon(boolean tapped) {
        Bitmap imageSyncSettings = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageSyncSettings);
        drawSyncSettingsIcon(mCanvas, tapped);
        return imageSyncSettings;
    }

    public static Bitmap imageOfHorizontalMoreIcon(boolean tapped) {
        Bitmap imageHorizontalMore = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageHorizontalMore);
        drawHorizontalMoreIcon(mCanvas, tapped);
        return imageHorizontalMore;
    }

    public static Bitmap imageOfAccountSettingsIcon(boolean tapped) {
        Bitmap imageAccountSettings = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageAccountSettings);
        drawAccountSettingsIcon(mCanvas, tapped);
        return imageAccountSettings;
    }

    public static Bitmap imageOfStorageOptionsIcon(boolean tapped) {
        Bitmap imageStorageOptions = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageStorageOptions);
        drawStorageOptionsIcon(mCanvas, tapped);
        return imageStorageOptions;
    }

    public static Bitmap imageOfHighlightsIcon(boolean tapped) {
        Bitmap imageHighlights = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageHighlights);
        drawHighlightsIcon(mCanvas, tapped);
        return imageHighlights;
    }

    public static Bitmap imageOfHelpIcon(boolean tapped) {
        Bitmap imageHelp = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageHelp);
        drawHelpIcon(mCanvas, tapped);
        return imageHelp;
    }

    public static Bitmap imageOfAboutBiblePlus(boolean tapped) {
        Bitmap imageAboutBCP = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageAboutBCP);
        drawAboutBiblePlus(mCanvas, tapped);
        return imageAboutBCP;
    }

    public static Bitmap imageOfNotesIcon(boolean tapped) {
        Bitmap imageNotesIcon = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageNotesIcon);
        drawNotesIcon(mCanvas, tapped);
        return imageNotesIcon;
    }

    public static Bitmap imageOfSettingsIcon(boolean tapped) {
        Bitmap imageSettingsIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageSettingsIcon);
        drawSettingsIcon(mCanvas, tapped);
        return imageSettingsIcon;
    }

    /**
     * Draws the icon once and keeps it in a static field. Every later call returns that same
     * Bitmap instance. A caller that recycles it or draws on it changes it for all other callers.
     * There is no tapped variant.
     */
    public static Bitmap imageOfSavedPassagesIcon() {
        // The null check and the assignment below are not synchronized.
        if (imageOfSavedPassagesIcon != null)  return imageOfSavedPassagesIcon;

        imageOfSavedPassagesIcon = Bitmap.createBitmap(24, 24 , Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageOfSavedPassagesIcon);
        drawSavedPassagesIcon(mCanvas);

        return imageOfSavedPassagesIcon;
    }

    public static Bitmap imageOfSearchHistoryIcon(boolean tapped) {
        Bitmap imageSearchHistoryIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageSearchHistoryIcon);
        drawSearchHistoryIcon(mCanvas, tapped);
        return imageSearchHistoryIcon;
    }

    public static Bitmap imageOfBookSearchRangeIcon(boolean tapped) {
        Bitmap imageBookSearchRangeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageBookSearchRangeIcon);
        drawBookSearchRangeIcon(mCanvas, tapped);
        return imageBookSearchRangeIcon;
    }

    public static Bitmap imageOfSavedSearchRangeIcon(boolean tapped) {
        Bitmap imageSavedSearchRangeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageSavedSearchRangeIcon);
        drawSavedSearchRangeIcon(mCanvas, tapped);
        return imageSavedSearchRangeIcon;
    }

    public static Bitmap imageOfSearchSettingsIcon(boolean tapped) {
        Bitmap imageSearchSettingsIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageSearchSettingsIcon);
        drawSearchSettingsIcon(mCanvas, tapped);
        return imageSearchSettingsIcon;
    }

    /**
     * The 70x70 size matches CacheForLgCalendar.originalFrame. Each call allocates a new bitmap.
     */
    public static Bitmap imageOfLgCalendar(boolean isSelected) {
        Bitmap imageLgCalendar = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageLgCalendar);
        drawLgCalendar(mCanvas, isSelected);
        return imageLgCalendar;
    }

    /**
     * The 70x70 size matches CacheForLgDailyReadingIcon.originalFrame. The day string and context
     * are passed through unchanged to drawLgDailyReadingIcon.
     */
    public static Bitmap imageOfLgDailyReadingIcon(Context context, String day, boolean isSelected) {
        Bitmap imageLgDailyReadingIcon = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageLgDailyReadingIcon);
        drawLgDailyReadingIcon(mCanvas, context, day, isSelected);
        return imageLgDailyReadingIcon;
    }

    /**
     * The 180x120 size matches CacheForDailyReadingPlaceholderImageSmall.originalFrame.
     * isNightTheme selects the variant that gets drawn.
     */
    public static Bitmap imageOfDailyReadingPlaceholderImageSmall(boolean isNightTheme) {
        Bitmap imageDailyReadingPlaceholderImageSmall = Bitmap.createBitmap(180, 120, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(imageDailyReadingPlaceholderImageSmall);
        drawDailyReadingPlaceholderImageSmall(mCanvas, isNightTheme);
        return imageDailyReadingPlaceholderImageSmall;
    }

    /**
     * Maps rect into target according to resizingBehavior and writes the outcome into result,
     * which the caller supplies. For example, a 24x24 rect in a 48x32 target gives scales of 2 and
     * 1.333. AspectFit takes 1.333 and yields a 32x32 box centered in the target. AspectFill takes
     * 2 and yields 48x48, which overhangs the target by 8 on the top and bottom. Center yields
     * 24x24. All inputs are read before result.set is called, so result may be the same object as
     * rect or target.
     */
    public static void resizingBehaviorApply(ResizingBehavior resizingBehavior, RectF rect, RectF target, RectF result) {
        // A null target copies rect unchanged, because RectF.equals returns false for null and the
        // second test catches it. A null rect throws here.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        // Stretch returns early, so the switch below never sees it.
        if (resizingBehavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        // rect must have non-zero width and height, or these ratios are not finite. Math.abs keeps
        // the scales positive for rectangles whose edges are given in reverse order.
        float scales[] = {0,0};
        scales[0] = Math.abs(target.width()/rect.width());
        scales[1] = Math.abs(target.height()/rect.height());

        // Stays 0 for any enum value the switch does not list, which would collapse result to a
        // point at the target center.
        float scale = 0.0f;
        switch (resizingBehavior) {
            case AspectFit:
                scale = Math.min(scales[0], scales[1]);
                break;
            case AspectFill:
                scale = Math.max(scales[0], scales[1]);
                break;
            case Center:
                scale = 1.0f;
                break;
        }

        float newSize[] = {0,0};
        newSize[0] = Math.abs(rect.width() * scale);
        newSize[1] = Math.abs(rect.height() * scale);

        // The scaled box always shares the target's center, for every behavior except Stretch.
        result.set((target.centerX() - newSize[0]/2),
                (target.centerY() - newSize[1]/2),
                (target.centerX() + newSize[0]/2),
                (target.centerY() + newSize[1]/2));
    }

    //endregion

    //region Cache
    static class CacheForDailyReadingPlaceholderImageLarge2 {
        /**
         * Every field in these cache classes is a single static instance shared by all code that
         * uses it. Its contents carry over between calls. Two drawings that use the same cache
         * class at the same moment on different threads would overwrite each other's paint, paths
         * and rects.
         */
        static private Paint paint = new Paint();

        /**
         * This is the design size of the drawing, in the same units as the path coordinates. The
         * large placeholder uses 828x414, which is a 2:1 ratio.
         */
        static private RectF originalFrame = new RectF(0, 0, 828, 414);
        /**
         * This is scratch space for a resizingBehaviorApply result, so it holds whatever the last
         * caller left in it.
         */
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        /**
         * The private constructor keeps these holder classes from being instantiated. They exist
         * only for their static fields.
         */
        private CacheForDailyReadingPlaceholderImageLarge2() {}
    }

    static class CacheForDailyReadingPlaceholderImageLarge {
        static private Paint paint = new Paint();

        /**
         * The frame is 640x312, a slightly different ratio from the 828x414 frame above. The two
         * large placeholders therefore fit a target differently under AspectFit or AspectFill.
         */
        static private RectF originalFrame = new RectF(0, 0, 640, 312);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForDailyReadingPlaceholderImageLarge() {}
    }

    static class CacheForDailyReadingPlaceholderImageMed {
        static private Paint paint = new Paint();

        /**
         * The medium placeholder's design frame is 393x221.
         */
        static private RectF originalFrame = new RectF(0, 0, 393, 221);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        private CacheForDailyReadingPlaceholderImageMed() {}
    }

    static class CacheForDailyReadingPlaceholderImageSmall {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 180, 120);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForDailyReadingPlaceholderImageSmall() {}
    }

    static class CacheForDailyReadingPlaceholderImageTiny {
        static private Paint paint = new Paint();

        /**
         * The tiny placeholder is square, at 58x58.
         */
        static private RectF originalFrame = new RectF(0, 0, 58, 58);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();

        private CacheForDailyReadingPlaceholderImageTiny() {}
    }

    /**
     * This cache also keeps a text paint and layout for the label. Their settings persist across
     * calls just as the Paint does.
     */
    static class CacheForLgDailyReadingIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 70, 70);
        static private RectF resizedFrame = new RectF();

        static private RectF labelRect = new RectF();
        static private TextPaint labelTextPaint = new TextPaint();
        /**
         * This single layout object is shared by every use of this cache class.
         */
        static private PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();

        private CacheForLgDailyReadingIcon() {}
    }

    static class CacheForLgCalendar {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 70, 70);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        static private RectF rectangleRect = new RectF();
        static private Path rectanglePath = new Path();

        private CacheForLgCalendar() {}
    }

    static class CacheForSearchSettingsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF settingsGearIconRect = new RectF();
        static private Path settingsGearIconPath = new Path();

        private CacheForSearchSettingsIcon() {}
    }

    static class CacheForSavedSearchRangeIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier7Rect = new RectF();
        static private Path bezier7Path = new Path();

        static private RectF rectangleRect = new RectF();
        static private Path rectanglePath = new Path();

        private CacheForSavedSearchRangeIcon() {}
    }

    static class CacheForBookSearchRangeIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier5Rect = new RectF();
        static private Path bezier5Path = new Path();

        static private RectF bezier4Rect = new RectF();
        static private Path bezier4Path = new Path();

        private CacheForBookSearchRangeIcon() {}
    }

    static class CacheForSearchHistoryIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForSearchHistoryIcon() {}
    }

    /**
     * The design frame is 57x35, so under AspectFit the button keeps that aspect ratio inside any
     * target.
     */
    static class CacheForButtonRelatedVerse {
        static private Paint paint = new Paint();
        /**
         * This is a second Paint kept apart from paint, so shadow settings do not leak into
         * ordinary fills.
         */
        static private Paint shadowPaint = new Paint();
        /**
         * Two separate shadow objects let two shadow settings coexist without resetting one
         * between uses.
         */
        static private PaintCodeShadow sk_buttonShadow2 = new PaintCodeShadow();
        static private PaintCodeShadow sk_buttonShadow = new PaintCodeShadow();

        static private RectF originalFrame = new RectF(0, 0, 57, 35);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();

        private CacheForButtonRelatedVerse() {}
    }

    /**
     * This is the cache for drawSavedPassagesIcon. The finished bitmap is cached separately in the
     * outer static field.
     */
    static class CacheForSavedPassagesIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForSavedPassagesIcon() {}
    }

    static class CacheForSettingsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF settingsGearIconRect = new RectF();
        static private Path settingsGearIconPath = new Path();

        private CacheForSettingsIcon() {}
    }

    static class CacheForNotesIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        private CacheForNotesIcon() {}
    }

    static class CacheForAboutBiblePlus {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF ovalRect = new RectF();
        static private Path ovalPath = new Path();

        static private RectF textRect = new RectF();
        static private Path textPath = new Path();

        static private RectF text2Rect = new RectF();
        static private Path text2Path = new Path();

        private CacheForAboutBiblePlus() {}
    }

    static class CacheForHelpIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        static private RectF bezier7Rect = new RectF();
        static private Path bezier7Path = new Path();

        private CacheForHelpIcon() {}
    }

    static class CacheForHighlightsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF highlighterPen2Rect = new RectF();
        static private Path highlighterPen2Path = new Path();

        static private RectF bezier4Rect = new RectF();
        static private Path bezier4Path = new Path();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();

        private CacheForHighlightsIcon() {}
    }

    static class CacheForStorageOptionsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        private CacheForStorageOptionsIcon() {}
    }

    static class CacheForAccountSettingsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForAccountSettingsIcon() {}
    }

    static class CacheForHorizontalMoreIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForHorizontalMoreIcon() {}
    }

    static class CacheForSyncSettingsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier5Rect = new RectF();
        static private Path bezier5Path = new Path();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForSyncSettingsIcon() {}
    }

    static class CacheForBookRibbonsIcon2 {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        static private RectF rectangleRect = new RectF();
        static private Path rectanglePath = new Path();

        private CacheForBookRibbonsIcon2() {}
    }

    static class CacheForHyperlinksIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForHyperlinksIcon() {}
    }

    static class CacheForNotificationsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezier4Rect = new RectF();
        static private Path bezier4Path = new Path();

        private CacheForNotificationsIcon() {}
    }

    static class CacheForScrollingOptionsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF settingsGearRect = new RectF();
        static private Path settingsGearPath = new Path();

        static private RectF borderRect = new RectF();
        static private Path borderPath = new Path();

        static private RectF doubleArrowRect = new RectF();
        static private Path doubleArrowPath = new Path();

        private CacheForScrollingOptionsIcon() {}
    }

    /**
     * The class name keeps its double "s".
     */
    static class CacheForColorssIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF rectangle590Copy4Rect = new RectF();
        static private Path rectangle590Copy4Path = new Path();

        static private RectF rectangle590Copy6Rect = new RectF();
        static private Path rectangle590Copy6Path = new Path();

        static private RectF rectangle590Copy5Rect = new RectF();
        static private Path rectangle590Copy5Path = new Path();

        static private RectF rectangle590Copy7Rect = new RectF();
        static private Path rectangle590Copy7Path = new Path();

        private CacheForColorssIcon() {}
    }

    static class CacheForFontsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF rectangle590Copy7Rect = new RectF();
        static private Path rectangle590Copy7Path = new Path();

        static private RectF bezier2Rect = new RectF();
        static private Path bezier2Path = new Path();

        private CacheForFontsIcon() {}
    }

    static class CacheForTagsIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForTagsIcon() {}
    }

    static class CacheForRibbonIconTapped {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();
        /**
         * The gradient object is held per cache class, so the tapped and normal ribbon icons never
         * share one instance.
         */
        static private PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForRibbonIconTapped() {}
    }

    static class CacheForRibbonIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        static private RectF bezier3Rect = new RectF();
        static private Path bezier3Path = new Path();
        static private PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForRibbonIcon() {}
    }

    static class CacheForMoreIcon {
        static private Paint paint = new Paint();

        static private RectF originalFrame = new RectF(0, 0, 24, 24);
        static private RectF resizedFrame = new RectF();

        static private RectF bezierRect = new RectF();
        static private Path bezierPath = new Path();

        private CacheForMoreIcon() {}
    }
    //endregion
}
