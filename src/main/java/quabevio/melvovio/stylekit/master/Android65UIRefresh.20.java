package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Stack;

// Draws the icons and placeholder images of the UI refresh and renders them into bitmaps.
public class Android65UIRefresh {
    /**
     * Selects how resizingBehaviorApply fits the 828x414 design frame into the target frame.
     */
    public static enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    /**
     * Paint, Path and rects shared by every call to drawDailyReadingPlaceholderImageLarge2 so
     * drawing allocates nothing. Because they are static and mutable, draw from one thread at a
     * time.
     */
    static class CacheForDailyReadingPlaceholderImageLarge2 {

        private static Paint paint = new Paint();
        /**
         * The design size the path coordinates were laid out in. If this changes, the divisors in
         * the scale call change with it.
         */
        private static RectF originalFrame = new RectF(0, 0, 828, 414);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForDailyReadingPlaceholderImageLarge2() {}
    }

    //// Drawing Methods

    public static void drawDailyReadingPlaceholderImageLarge2(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped) {
        // Fills the daily reading placeholder scaled into targetFrame, using the tapped or normal
        // base color. It saves the canvas twice and restores twice, so the caller's canvas state
        // is unchanged afterwards. Any new early return must still restore both saves.
        Stack<Matrix> matrixState = new Stack<Matrix>();
        matrixState.push(new Matrix());

        Paint paint = CacheForDailyReadingPlaceholderImageLarge2.paint;
        // Both colors are static fields that stay 0 (fully transparent) until set, so they must be
        // assigned before anything is drawn.
        int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// BoundsCheck
        {
            // Save Graphics State
            canvas.save();

            // Resize to Target Frame
            {
                RectF resizedFrame = CacheForDailyReadingPlaceholderImageLarge2.resizedFrame;
                // resizedFrame is written in place and reused, so its value is only good until the
                // next call.
                resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageLarge2.originalFrame, targetFrame, resizedFrame);
                canvas.translate(resizedFrame.left, resizedFrame.top);
                // The divisors must match originalFrame's 828x414. For example, a resized frame of
                // 414x207 gives a scale of 0.5 on both axes, so path coordinates can stay in
                // design units.
                canvas.scale(resizedFrame.width() / 828f, resizedFrame.height() / 414f);
            }

            //// DailyReading_Group
            {
                // Save Graphics State
                canvas.save();

                // Translate and concat the group's origin
                canvas.translate(415.7f, 170.23f);
                // Keeps the tracked matrix in step with the canvas translation just applied.
                matrixState.peek().postTranslate(415.7f, 170.23f);

                //// Bezier Drawing
                RectF bezierRect = CacheForDailyReadingPlaceholderImageLarge2.bezierRect;
                // Bounds of the path below in group coordinates: 420 wide by 400 tall. After the
                // 415.7, 170.23 group translate, this spans x 204..624 and y 7..407, inside the
                // 828x414 design frame.
                bezierRect.set(-211.7f, -163.23f, 208.3f, 236.77f);
                Path bezierPath = CacheForDailyReadingPlaceholderImageLarge2.bezierPath;
                // The path is shared across calls, so it must be emptied first or each draw would
                // append another copy of every subpath.
                bezierPath.reset();

                // The path is made of several closed subpaths that nest inside each other. Whether
                // an inner one cuts a hole depends on the fill type and on the direction it is
                // traced, so keep each subpath's point order when editing.
                bezierPath.moveTo(5.1f, -117.99f);
                bezierPath.cubicTo(2.94f, -117.39f, 0.66f, -117.07f, -1.7f, -117.07f);
                bezierPath.cubicTo(-4.05f, -117.07f, -6.33f, -117.39f, -8.48f, -117.99f);
                bezierPath.cubicTo(-27.04f, -104.74f, -64.06f, -78.3f, -91.63f, -58.6f);
                bezierPath.cubicTo(-93.09f, -57.56f, -94.52f, -56.54f, -95.93f,  -55.53f);
                bezierPath.cubicTo(-95.6f, -55.53f, -93.53f, -55.53f, -91.63f, -55.53f);
                bezierPath.cubicTo(-52.98f, -55.53f, 92.54f, -55.53f, 92.54f, -55.53f);
                bezierPath.cubicTo(64.64f, -75.46f, 24.63f, -104.03f, 5.1f,-117.99f);
                bezierPath.close();
                bezierPath.moveTo(-70.76f, -9.38f);
                bezierPath.cubicTo(-70.74f, -9.38f, -74.16f, -9.38f, -74.16f, -9.38f);
                bezierPath.cubicTo(-80.74f, -7.75f, -90.07f, -5.43f, -99.16f, -3.17f);
                bezierPath.cubicTo(-100f, -5.33f, -101f, -7.41f, -102.16f, -9.38f);
                bezierPath.lineTo(-70.74f, -9.38f);
                bezierPath.lineTo(-70.76f, -9.38f);
                bezierPath.close();
                bezierPath.moveTo(153.68f, -9.38f);
                bezierPath.cubicTo(155.45f, -9.38f, 156.34f, -9.38f, 157.14f, -9.13f);
                bezierPath.cubicTo(158.34f, -8.73f, 159.16f, -7.95f, 159.54f, -6.95f);
                bezierPath.cubicTo(159.84f, -6.04f, 159.84f, -5.19f, 159.84f, -3.5f);
                bezierPath.lineTo(159.84f, 184.74f);
                bezierPath.cubicTo(159.84f, 186.43f, 159.84f, 187.28f, 159.58f, 188.04f);
                bezierPath.cubicTo(159.16f, 189.19f, 158.34f, 189.97f, 157.29f, 190.33f);
                bezierPath.cubicTo(156.34f, 190.62f, 155.45f, 190.62f, 153.67f, 190.62f);
                bezierPath.lineTo(-157.06f, 190.62f);
                bezierPath.cubicTo(-158.84f, 190.62f, -159.73f, 190.62f, -160.53f, 190.37f);
                bezierPath.cubicTo(-161.73f, 189.97f, -162.55f, 189.19f, -162.93f, 188.19f);
                bezierPath.cubicTo(-163.23f, 187.28f, -163.23f, 186.43f, -163.23f, 184.74f);
                bezierPath.cubicTo(-163.23f, 184.74f, -163.23f, 134.41f, -163.23f, 85.8f);
                bezierPath.cubicTo(-163.23f, 82.09f, -163.23f, 78.38f, -163.23f, 74.71f);
                bezierPath.cubicTo(-163.23f, 66.65f, -163.23f, 58.74f, -163.23f, 51.24f);
                bezierPath.cubicTo(-161.42f, 52.29f, -159.52f, 53.2f, -157.56f, 53.99f);
                bezierPath.cubicTo(-159.37f, 60.62f, -161.33f, 67.76f, -163.23f, 74.71f);
                bezierPath.cubicTo(-163.23f, 78.34f, -163.23f, 82.04f, -163.23f, 85.8f);
                bezierPath.lineTo(-151.77f, 55.85f);
                bezierPath.cubicTo(-149.04f, 56.53f, -146.21f, 56.96f, -143.3f, 57.11f);
                bezierPath.cubicTo(-142.12f, 74.09f, -140.88f, 91.85f, -140.88f, 91.85f);
                bezierPath.cubicTo(-140.88f, 91.85f, -139.64f, 74.09f, -138.46f, 57.12f);
                bezierPath.cubicTo(-135.55f, 56.96f, -132.72f,56.53f, -129.99f, 55.85f);
                bezierPath.cubicTo(-120.37f, 81f, -107.85f, 113.7f, -107.85f, 113.7f);
                bezierPath.cubicTo(-107.85f, 113.7f, -117.09f, 79.94f, -124.2f, 53.99f);
                bezierPath.cubicTo(-121.53f, 52.92f, -118.99f, 51.6f, -116.6f, 50.06f);
                bezierPath.cubicTo(-105.59f, 63.11f, -94.07f, 76.75f, -94.07f, 76.75f);
                bezierPath.cubicTo(-94.07f, 76.75f, -103.59f, 61.66f, -112.68f, 47.24f);
                bezierPath.cubicTo(-110.46f, 45.45f, -108.42f, 43.45f, -106.58f, 41.27f);
                bezierPath.cubicTo(-83.91f, 56f, -54.41f, 75.16f, -54.41f, 75.16f);
                bezierPath.cubicTo(-54.41f, 75.16f, -81.89f, 53.24f, -103f, 36.39f);
                bezierPath.cubicTo(-101.49f, 34f, -100.21f, 31.45f, -99.17f, 28.78f);
                bezierPath.cubicTo(-82.54f, 32.91f, -65.14f, 37.23f, -65.14f, 37.23f);
                bezierPath.cubicTo(-65.14f, 37.23f, -81.77f, 30.58f, -97.67f, 24.22f);
                bezierPath.cubicTo(-96.94f, 21.51f, -96.47f, 18.71f, -96.28f, 15.83f);
                bezierPath.cubicTo(-69.21f, 14.51f, -34f, 12.81f, -34f, 12.81f);
                bezierPath.cubicTo(-34f, 12.81f, -69.21f, 11.1f, -96.28f, 9.79f);
                bezierPath.cubicTo(-96.47f, 6.91f, -96.94f, 4.1f, -97.67f, 1.4f);
                bezierPath.cubicTo(-89.85f, -1.73f, -81.86f, -4.93f, -73.65f, -8.22f);
                bezierPath.cubicTo(-44.26f, -8.37f, 153.68f, -9.38f, 153.68f, -9.38f);
                bezierPath.close();
                bezierPath.moveTo(30.66f, 52.2f);
                bezierPath.cubicTo(30.61f, 52.16f, 62.92f, 82.93f, 62.92f, 82.93f);
                bezierPath.lineTo(30.61f, 75.23f);
                bezierPath.lineTo(-1.7f, 98.31f);
                bezierPath.cubicTo(-1.7f, 98.31f, 26.01f, 58.74f, 30.11f, 52.88f);
                bezierPath.lineTo(30.66f, 52.2f);
                bezierPath.close();
                bezierPath.moveTo(30.61f, 36.77f);
                bezierPath.cubicTo(30.61f, 36.77f, 27.54f, 40.43f, 22.75f, 46.14f);
                bezierPath.cubicTo(5.52f, 66.64f, -34f, 113.7f, -34f, 113.7f);
                bezierPath.lineTo(-66.31f, 82.93f);
                bezierPath.lineTo(-147.08f, 175.23f);
                bezierPath.lineTo(143.69f, 175.23f);
                bezierPath.lineTo(127.54f, 113.7f);
                bezierPath.lineTo(79.07f, 82.93f);
                bezierPath.lineTo(30.61f, 36.77f);
                bezierPath.close();
                bezierPath.moveTo(-66.3f, 98.32f);
                bezierPath.cubicTo(-66.31f, 98.31f, -34f, 129.08f, -34f, 129.08f);
                bezierPath.lineTo(-66.31f, 113.7f);
                bezierPath.lineTo(-98.62f, 144.47f);
                bezierPath.lineTo(-66.3f, 98.32f);
                bezierPath.close();
                bezierPath.moveTo(163.65f, -24.77f);
                bezierPath.lineTo(-167.04f, -24.77f);
                bezierPath.cubicTo(-170.6f, -24.77f, -172.37f, -24.77f, -174.29f, -24.19f);
                bezierPath.cubicTo(-176.38f, -23.46f, -178.02f, -21.9f, -178.78f, -19.91f);
                bezierPath.cubicTo(-179.39f, -18.08f, -179.39f, -16.39f, -179.39f, -13.01f);
                bezierPath.lineTo(-179.39f, 194.25f);
                bezierPath.cubicTo(-179.39f, 197.63f, -179.39f, 199.32f, -178.78f, 201.15f);
                bezierPath.cubicTo(-178.02f, 203.14f, -176.38f, 204.7f, -174.29f, 205.43f);
                bezierPath.cubicTo(-172.37f, 206f, -170.6f, 206f, -167.04f, 206f);
                bezierPath.lineTo(163.65f, 206f);
                bezierPath.cubicTo(167.21f, 206f, 168.98f, 206f, 170.9f, 205.43f);
                bezierPath.cubicTo(172.99f, 204.7f, 174.63f, 203.14f, 175.39f, 201.15f);
                bezierPath.cubicTo(176f, 199.32f, 176f, 197.63f, 176f, 194.25f);
                bezierPath.lineTo(176f, -13.01f);
                bezierPath.cubicTo(176f, -16.39f, 176f, -18.08f, 175.39f, -19.91f);
                bezierPath.cubicTo(174.63f, -21.9f, 172.99f, -23.46f, 170.9f, -24.19f);
                bezierPath.cubicTo(168.98f, -24.77f, 167.21f, -24.77f, 163.65f, -24.77f);
                bezierPath.close();
                bezierPath.moveTo(22.54f, -140.15f);
                bezierPath.cubicTo(22.54f, -135.51f, 21.1f, -131.18f, 18.62f, -127.56f);
                bezierPath.cubicTo(44.35f, -109.18f, 95.51f, -72.64f, 119.46f, -55.53f);
                bezierPath.lineTo(192.1f, -55.53f);
                bezierPath.cubicTo(201.01f, -55.53f, 208.3f, -48.62f, 208.3f, -40.1f);
                bezierPath.lineTo(208.3f, 221.34f);
                bezierPath.cubicTo(208.3f, 229.83f, 201.05f, 236.77f, 192.1f, 236.77f);
                bezierPath.lineTo(-195.49f, 236.77f);
                bezierPath.cubicTo(-204.41f, 236.77f, -211.7f, 229.86f, -211.7f, 221.34f);
                bezierPath.lineTo(-211.7f, -40.1f);
                bezierPath.cubicTo(-211.7f, -48.59f, -204.44f, -55.53f, -195.49f, -55.53f);
                bezierPath.lineTo(-122.85f, -55.53f);
                bezierPath.cubicTo(-117.53f, -59.34f, -110.86f, -64.1f, -103.43f, -69.41f);
                bezierPath.cubicTo(-77.42f, -87.99f, -42.02f, -113.27f, -22f, -127.57f);
                bezierPath.cubicTo(-22.9f, -128.87f, -23.66f, -130.28f, -24.27f, -131.75f);
                bezierPath.cubicTo(-25.34f, -134.35f, -25.93f, -137.19f, -25.93f, -140.15f);
                bezierPath.cubicTo(-25.93f, -152.89f, -15.08f, -163.23f, -1.7f, -163.23f);
                bezierPath.cubicTo(11.69f, -163.23f, 22.54f, -152.89f, 22.54f, -140.15f);
                bezierPath.close();
                // The shared Paint may still hold settings from an earlier draw, so it is reset
                // before the flags, style and color are set again.
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawPath(bezierPath, paint);

                // Restore Graphics State
                canvas.restore();
            }

            // Restore Graphics State
            canvas.restore();
        }

    }

    //// Generated Images

    public static Bitmap imageOfDailyReadingIcon(Context context, String text, boolean tapped) {
        // Each call returns a new 24x24 ARGB_8888 bitmap owned by the caller. The icon is drawn at
        // one unit per pixel, and tapped picks the tapped base color.
        Bitmap imageOfDailyReadingIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // context and text are passed through to the drawing, so the result can differ per call
        // even for the same tapped value.
        drawDailyReadingIcon(new Canvas(imageOfDailyReadingIcon), context, text, tapped);
        return imageOfDailyReadingIcon;
    }

    /**
     * New bitmap on every call; nothing is cached, so callers that draw often should keep the
     * result.
     */
    public static Bitmap imageOfLibraryIcon(boolean tapped) {
        Bitmap imageOfLibraryIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawLibraryIcon(new Canvas(imageOfLibraryIcon), tapped);
        return imageOfLibraryIcon;
    }

    public static Bitmap imageOfStoreIcon(boolean tapped) {
        Bitmap imageOfStoreIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawStoreIcon(new Canvas(imageOfStoreIcon), tapped);
        return imageOfStoreIcon;
    }

    public static Bitmap imageOfSearchIcon(boolean tapped) {
        Bitmap imageOfSearchIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawSearchIcon(new Canvas(imageOfSearchIcon), tapped);
        return imageOfSearchIcon;
    }

    public static Bitmap imageOfFavoriteInSplitIcon(boolean tapped) {
        Bitmap imageOfFavoriteInSplitIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawFavoriteInSplitIcon(new Canvas(imageOfFavoriteInSplitIcon), tapped);
        return imageOfFavoriteInSplitIcon;
    }

    public static Bitmap imageOfLibraryInSplitIcon(boolean tapped) {
        Bitmap imageOfLibraryInSplitIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawLibraryInSplitIcon(new Canvas(imageOfLibraryInSplitIcon), tapped);
        return imageOfLibraryInSplitIcon;
    }

    public static Bitmap imageOfHistoryIcon(boolean tapped) {
        Bitmap imageOfHistoryIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawHistoryIcon(new Canvas(imageOfHistoryIcon), tapped);
        return imageOfHistoryIcon;
    }

    public static Bitmap imageOfMenuIcon(boolean tapped) {
        Bitmap imageOfMenuIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawMenuIcon(new Canvas(imageOfMenuIcon), tapped);
        return imageOfMenuIcon;
    }

    public static Bitmap imageOfHistoryInSplitIcon(boolean tapped) {
        Bitmap imageOfHistoryInSplitIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawHistoryInSplitIcon(new Canvas(imageOfHistoryInSplitIcon), tapped);
        return imageOfHistoryInSplitIcon;
    }

    public static Bitmap imageOfDisplaySettingsIcon(boolean tapped) {
        Bitmap imageOfDisplaySettingsIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawDisplaySettingsIcon(new Canvas(imageOfDisplaySettingsIcon), tapped);
        return imageOfDisplaySettingsIcon;
    }

    public static Bitmap imageOfCategoriesIcon(boolean tapped) {
        Bitmap imageOfCategoriesIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawCategoriesIcon(new Canvas(imageOfCategoriesIcon), tapped);
        return imageOfCategoriesIcon;
    }

    public static Bitmap imageOfResourceGuideInSplitIcon(boolean tapped) {
        Bitmap imageOfResourceGuideInSplitIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawResourceGuideInSplitIcon(new Canvas(imageOfResourceGuideInSplitIcon), tapped);
        return imageOfResourceGuideInSplitIcon;
    }

    public static Bitmap imageOfNotesInSplitIcon(boolean tapped) {
        Bitmap imageOfNotesInSplitIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawNotesInSplitIcon(new Canvas(imageOfNotesInSplitIcon), tapped);
        return imageOfNotesInSplitIcon;
    }

    public static Bitmap imageOfAddNoteIcon(boolean tapped) {
        Bitmap imageOfAddNoteIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawAddNoteIcon(new Canvas(imageOfAddNoteIcon), tapped);
        return imageOfAddNoteIcon;
    }

    public static Bitmap imageOfFavoritesIcon(boolean tapped) {
        Bitmap imageOfFavoritesIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawFavoritesIcon(new Canvas(imageOfFavoritesIcon), tapped);
        return imageOfFavoritesIcon;
    }

    public static Bitmap imageOfRecommendedIcon(boolean tapped) {
        Bitmap imageOfRecommendedIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawRecommendedIcon(new Canvas(imageOfRecommendedIcon), tapped);
        return imageOfRecommendedIcon;
    }

    /**
     * Built once and kept in imageOfEyeIcon, so every later call returns the same Bitmap. Callers
     * must not recycle it or draw into it, or every other user sees the change.
     */
    public static Bitmap imageOfEyeIcon() {
        if (imageOfEyeIcon != null)
            return imageOfEyeIcon;

        imageOfEyeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawEyeIcon(new Canvas(imageOfEyeIcon));
        return imageOfEyeIcon;
    }

    public static Bitmap imageOfDownloadResource() {
        if (imageOfDownloadResource != null)
            return imageOfDownloadResource;

        // This one is 21x21 pixels, unlike the 24x24 icons.
        imageOfDownloadResource = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        drawDownloadResource(new Canvas(imageOfDownloadResource));
        return imageOfDownloadResource;
    }

    /**
     * The size is truncated to whole pixels while the drawing rect keeps the fractions. For
     * example, 20.7 x 20.7 gives a 20x20 bitmap and a 20.7 rect, so the last fraction of a pixel
     * is clipped. Sizes below 1 truncate to 0, and Bitmap.createBitmap throws for a width or
     * height of 0.
     */
    public static Bitmap imageOfUpdateResource(PointF imageSize) {
        Bitmap imageOfUpdateResource = Bitmap.createBitmap((int) imageSize.x, (int) imageSize.y, Bitmap.Config.ARGB_8888);
        drawUpdateResource(new Canvas(imageOfUpdateResource), new RectF(0f, 0f, imageSize.x, imageSize.y));
        return imageOfUpdateResource;
    }

    public static Bitmap imageOfStoreIconTabBar(boolean tapped) {
        Bitmap imageOfStoreIconTabBar = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawStoreIconTabBar(new Canvas(imageOfStoreIconTabBar), tapped);
        return imageOfStoreIconTabBar;
    }

    public static Bitmap imageOfCategoriesIconTabBar(boolean tapped) {
        Bitmap imageOfCategoriesIconTabBar = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawCategoriesIconTabBar(new Canvas(imageOfCategoriesIconTabBar), tapped);
        return imageOfCategoriesIconTabBar;
    }

    public static Bitmap imageOfTabStoreHomeIcon(boolean tapped) {
        Bitmap imageOfTabStoreHomeIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawTabStoreHomeIcon(new Canvas(imageOfTabStoreHomeIcon), tapped);
        return imageOfTabStoreHomeIcon;
    }

    public static Bitmap imageOfSearchIconTabBar(boolean tapped) {
        Bitmap imageOfSearchIconTabBar = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawSearchIconTabBar(new Canvas(imageOfSearchIconTabBar), tapped);
        return imageOfSearchIconTabBar;
    }

    public static Bitmap imageOfUpdatesIconTabBar(boolean tapped) {
        Bitmap imageOfUpdatesIconTabBar = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawUpdatesIconTabBar(new Canvas(imageOfUpdatesIconTabBar), tapped);
        return imageOfUpdatesIconTabBar;
    }

    public static Bitmap imageOfDownloadsIconTabBar(boolean tapped) {
        Bitmap imageOfDownloadsIconTabBar = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawDownloadsIconTabBar(new Canvas(imageOfDownloadsIconTabBar), tapped);
        return imageOfDownloadsIconTabBar;
    }

    public static Bitmap imageOfMoreIcon(boolean tapped) {
        Bitmap imageOfMoreIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawMoreIcon(new Canvas(imageOfMoreIcon), tapped);
        return imageOfMoreIcon;
    }

    public static Bitmap imageOfRibbonIcon(boolean tapped) {
        Bitmap imageOfRibbonIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawRibbonIcon(new Canvas(imageOfRibbonIcon), tapped);
        return imageOfRibbonIcon;
    }

    /**
     * The tapped look is fixed, so this variant takes no tapped flag and is cached like the eye
     * icon.
     */
    public static Bitmap imageOfRibbonIconTapped() {
        if (imageOfRibbonIconTapped != null)
            return imageOfRibbonIconTapped;

        imageOfRibbonIconTapped = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawRibbonIconTapped(new Canvas(imageOfRibbonIconTapped));
        return imageOfRibbonIconTapped;
    }

    public static Bitmap imageOfTagsIcon(boolean tapped) {
        Bitmap imageOfTagsIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawTagsIcon(new Canvas(imageOfTagsIcon), tapped);
        return imageOfTagsIcon;
    }

    public static Bitmap imageOfFontsIcon(boolean tapped) {
        Bitmap imageOfFontsIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawFontsIcon(new Canvas(imageOfFontsIcon), tapped);
        return imageOfFontsIcon;
    }

    public static Bitmap imageOfColorssIcon(boolean tapped) {
        Bitmap imageOfColorssIcon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawColorssIcon(new Canvas(imageOfColorssIcon), tapped);
        return imageOfColorssIcon;
    }

    //// Cache

    private static Bitmap imageOfEyeIcon = null;
    /**
     * Null until imageOfRibbonIconTapped first runs, and never cleared afterwards.
     */
    private static Bitmap imageOfDownloadResource = null;
    private static Bitmap imageOfRibbonIconTapped = null;
    /**
     * Read at draw time by the tapped-aware drawing methods. A change affects images drawn
     * afterwards but not bitmaps already returned.
     */
    public static int sk_baseIconColor;
    /**
     * Used instead of sk_baseIconColor whenever tapped is true. It also defaults to 0 until set.
     */
    public static int sk_baseIconColorTapped;
}
