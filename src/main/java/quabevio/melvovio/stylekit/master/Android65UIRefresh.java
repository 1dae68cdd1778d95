package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Android65UIRefresh {

    //// Cache

    static class CacheForDailyReadingIcon {
        private static Paint paint = new Paint();
        /**
         * All paths below are written in this 24-unit design space. The canvas scale maps it onto
         * the resized frame.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF labelRect = new RectF();
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();

        private CacheForDailyReadingIcon() {}
    }

    /**
     * Same sharing rule as CacheForDailyReadingIcon: each call overwrites these objects.
     */
    static class CacheForLibraryIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForLibraryIcon() {}
    }

    /**
     * Same sharing rule as CacheForDailyReadingIcon. This cache includes the gradient holder for
     * the second shape.
     */
    static class CacheForStoreIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIcon() {}
    }

    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    //// Colors

    public static int sk_baseIconColor = Color.argb(0x8a, 0, 0, 0);
    /**
     * Static fields initialize top to bottom, so each derived color must stay below the base color
     * it reads, or it would read 0. It is computed once, so assigning sk_baseIconColor later does
     * not change it. 102 is 40% of 255.
     */
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
    public static int sk_baseIconColorTapped = Color.argb(0xff, 0x77, 0xaa, 0x3c);
    /**
     * 115 is 45% of 255, rounded from 114.75.
     */
    public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);
    public static int sk_baseIconColorActive = Color.argb(0xff, 0x67, 0x62, 0xb4);
    public static int sk_baseIconColorActive_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorActive, 102);
    public static int sk_iconGradientAlpha_0 = Color.argb(0, 0, 0, 0);
    public static int sk_iconGradientAlpha_07 = Color.argb(0x12, 0, 0, 0);
    public static int sk_ribbonIconTappedShadow = Color.argb(0x12, 0, 0, 0);
    public static int sk_ribbonIconTappedTopGradient = Color.argb(0xff, 0xad, 0x14, 0x14);
    public static int sk_ribbonIconTappedBottomGradient = Color.argb(0xff, 0xcc, 0x14, 0x14);
    /**
     * 0x66 is 102, which is 40% of 255.
     */
    public static int sk_categoriesIcon_40 = Color.argb(0x66, 0x75, 0x75, 0x75);
    public static int sk_iconShadowColor = Color.argb(0xff, 0, 0, 0);
    public static int sk_baseIconDarkColor = Color.argb(0xff, 0x4e, 0x4d, 0x40);
    /**
     * 102, 153 and 204 are 40%, 60% and 80% of 255.
     */
    public static int sk_baseIconDarkColorOpacity40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 102);
    public static int sk_baseIconDarkColorOpacity60 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 153);
    public static int sk_baseIconDarkColorOpacity80 = PaintCodeColor.colorByChangingAlpha(sk_baseIconDarkColor, 204);
    public static int sk_accentColor = Color.argb(0xff, 0x67, 0x62, 0xb4);
    public static int sk_accentDarkColor = PaintCodeColor.colorByApplyingShadow(sk_accentColor, 0.2f);
    public static int sk_actionColor = Color.argb(0xff, 0x7e, 0xb2, 0x70);
    public static int sk_baseIconDarkColor2 = Color.argb(0xff, 0xbb, 0xb9, 0xaf);
    public static int sk_actionColor2 = Color.argb(0xff, 0x73, 0xb5, 0x2e);
    public static int sk_actionSubduedColor = PaintCodeColor.colorByChangingSaturation(sk_actionColor2, 0.39f);
    public static int sk_actionDarkColor = PaintCodeColor.colorByApplyingShadow(sk_actionColor2, 0.2f);
    public static int sk_baseIconColor2 = Color.argb(0xff, 0xbb, 0xb9, 0xaf);
    public static int sk_baseIconColorActive2 = Color.argb(0xff, 0x95, 0x8f, 0xff);
    public static int sk_baseIconColorTapped2 = Color.argb(0xff, 0x7c, 0xb2, 0x70);
    public static int sk_baseIconColorTapped3 = Color.argb(0xff, 0x7c, 0xb2, 0x70);
    public static int sk_glyphAccentColor = Color.argb(0xff, 0xf6, 0xf5, 0xf0);
    
    //// Gradients
    
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[]{sk_iconGradientAlpha_07, sk_iconGradientAlpha_0}, new float[]{0f, 1f});
    public static PaintCodeGradient sk_ribbonIconTappedGradient = new PaintCodeGradient(new int[]{sk_ribbonIconTappedTopGradient, sk_ribbonIconTappedBottomGradient}, null);

    //// Shadows

    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(sk_iconShadowColor, 0f, -0.5f, 0.5f);
    public static PaintCodeShadow sk_resourceIconInnerShadow = new PaintCodeShadow(0xffffffff, 0f, -1f, 0.5f);
    public static PaintCodeShadow sk_resourceIconDropShadow = new PaintCodeShadow(0xff000000, 0f, -1f, 2f);
    public static PaintCodeShadow sk_baseIconShadow = new PaintCodeShadow(0xff000000, 0f, -0.5f, 1f);

    private static Bitmap imageOfEyeIcon = null;
    private static Bitmap imageOfDownloadResource = null;
    private static Bitmap imageOfRibbonIconTapped = null;
    private static Bitmap imageOfSavedPassagesIcon = null;

    //// Drawing Methods
    
    public static void drawDailyReadingIcon(Canvas canvas, Context context, String dayOfMonth, boolean isTapped) {
        // Uses a 24 by 24 target at the origin, the same size as the design frame.
        drawDailyReadingIcon(canvas, context, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, dayOfMonth, isTapped);
    }

    public static void drawDailyReadingIcon(Canvas canvas, Context context, RectF targetRect, ResizingBehavior resizing, String dayOfMonth, boolean isTapped) {
        Paint paint = CacheForDailyReadingIcon.paint;

        int fillColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        int saveGState = canvas.save();
        RectF resizedFrame = CacheForDailyReadingIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForDailyReadingIcon.originalFrame, targetRect, resizedFrame);
        // The translate comes before the scale so the scale works from the frame's corner. For
        // example, a 48 by 48 frame at (10, 10) gives scale 2, and icon point (12, 12) lands at
        // (34, 34).
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);


        //// Bezier Drawing
        RectF bezierRect = CacheForDailyReadingIcon.bezierRect;
        bezierRect.set(2f, 1f, 22f, 22f);
        Path bezierPath = CacheForDailyReadingIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(20f, 2f);
        bezierPath.lineTo(21.51f, 2f);
        bezierPath.cubicTo(21.78f, 2f, 22f, 2.22f, 22f, 2.49f);
        bezierPath.lineTo(22f, 21.51f);
        bezierPath.cubicTo(22f, 21.78f, 21.78f, 22f, 21.51f, 22f);
        bezierPath.lineTo(2.49f, 22f);
        bezierPath.cubicTo(2.22f, 22f, 2f, 21.78f, 2f, 21.51f);
        bezierPath.lineTo(2f, 2.49f);
        bezierPath.cubicTo(2f, 2.22f, 2.22f, 2f, 2.49f, 2f);
        bezierPath.lineTo(4f, 2f);
        bezierPath.lineTo(4f, 2.99f);
        bezierPath.cubicTo(4f, 3.55f, 4.44f, 4f, 5.01f, 4f);
        bezierPath.lineTo(6.99f, 4f);
        bezierPath.cubicTo(7.55f, 4f, 8f, 3.56f, 8f, 2.99f);
        bezierPath.lineTo(8f, 2f);
        bezierPath.lineTo(16f, 2f);
        bezierPath.lineTo(16f, 2.99f);
        bezierPath.cubicTo(16f, 3.55f, 16.44f, 4f, 17.01f, 4f);
        bezierPath.lineTo(18.99f, 4f);
        bezierPath.cubicTo(19.55f, 4f, 20f, 3.56f, 20f, 2.99f);
        bezierPath.lineTo(20f, 2f);
        bezierPath.close();
        bezierPath.moveTo(3f, 7f);
        bezierPath.lineTo(3f, 20f);
        bezierPath.lineTo(21f, 20f);
        bezierPath.lineTo(21f, 7f);
        bezierPath.lineTo(3f, 7f);
        bezierPath.close();
        bezierPath.moveTo(3f, 5f);
        bezierPath.lineTo(3f, 6f);
        bezierPath.lineTo(21f, 6f);
        bezierPath.lineTo(21f, 5f);
        bezierPath.lineTo(3f, 5f);
        bezierPath.close();
        bezierPath.moveTo(6f, 1f);
        bezierPath.cubicTo(6.56f, 1f, 7f, 1.45f, 7f, 2f);
        bezierPath.lineTo(7f, 2.5f);
        bezierPath.cubicTo(7f, 2.79f, 6.77f, 3f, 6.5f, 3f);
        bezierPath.lineTo(5.5f, 3f);
        bezierPath.cubicTo(5.21f, 3f, 5f, 2.77f, 5f, 2.5f);
        bezierPath.lineTo(5f, 2f);
        bezierPath.cubicTo(5f, 1.44f, 5.45f, 1f, 6f, 1f);
        bezierPath.close();
        bezierPath.moveTo(18f, 1f);
        bezierPath.cubicTo(18.56f, 1f, 19f, 1.45f, 19f, 2f);
        bezierPath.lineTo(19f, 2.5f);
        bezierPath.cubicTo(19f, 2.79f, 18.77f, 3f, 18.5f, 3f);
        bezierPath.lineTo(17.5f, 3f);
        bezierPath.cubicTo(17.21f, 3f, 17f, 2.77f, 17f, 2.5f);
        bezierPath.lineTo(17f, 2f);
        bezierPath.cubicTo(17f, 1.44f, 17.45f, 1f, 18f, 1f);
        bezierPath.close();

        // The cached paint still holds whatever the last call set, so it is reset before the flags
        // and color are applied.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With even-odd, a point is filled only when an odd number of subpaths cover it. The 3..21
        // by 7..20 box and the strip at y 5..6 therefore become holes in the 2..22 body, and the
        // day number is drawn inside the first hole.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(bezierPath, paint);


        //// Label Drawing
        RectF labelRect = CacheForDailyReadingIcon.labelRect;
        // The box is 16 by 12 units and sits inside the 18 by 13 hole, so the text stays off the
        // outline.
        labelRect.set(4f, 7f, 4f + 16f, 7f + 12f);
        TextPaint labelTextPaint = CacheForDailyReadingIcon.labelTextPaint;
        labelTextPaint.reset();
        labelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(fillColor);
        // createFromAsset throws if this font file is missing from the app's assets.
        labelTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf"));
        labelTextPaint.setTextSize(12f);
        // The width is cast to int, which gives 16 here.
        StaticLayout labelStaticLayout = CacheForDailyReadingIcon.labelStaticLayout.get((int) labelRect.width(), Layout.Alignment.ALIGN_CENTER, dayOfMonth, labelTextPaint);
        canvas.save();
        // The clip keeps long or multi-line text inside the label box.
        canvas.clipRect(labelRect);
        // This centers the text vertically. A layout 10 units tall starts at 7 + (12 - 10) / 2 =
        // 8. A layout taller than 12 gets a negative offset, and the clip trims it.
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - labelStaticLayout.getHeight()) / 2f);
        labelStaticLayout.draw(canvas);
        // This restores only the label's clip and offset. The outer save is undone at the end.
        canvas.restore();

        canvas.restoreToCount(saveGState);
    }

    public static void drawLibraryIcon(Canvas canvas, boolean isTapped) {
        drawLibraryIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
    }

    public static void drawLibraryIcon(Canvas canvas, RectF targetRect, ResizingBehavior resizing, boolean isTapped) {
        Paint paint = CacheForLibraryIcon.paint;

        int fillColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        int saveGState = canvas.save();
        RectF resizedFrame = CacheForLibraryIcon.resizedFrame;
        // Same resize and restore rules as drawDailyReadingIcon.
        resizingBehaviorApply(resizing, CacheForLibraryIcon.originalFrame, targetRect, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);


        //// Bezier Drawing
        RectF bezierRect = CacheForLibraryIcon.bezierRect;
        bezierRect.set(2f, 2f, 22f, 22f);
        Path bezierPath = CacheForLibraryIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(14f, 5f);
        bezierPath.lineTo(9f, 5f);
        bezierPath.lineTo(9f, 17f);
        bezierPath.lineTo(14f, 17f);
        bezierPath.lineTo(14f, 5f);
        bezierPath.close();
        bezierPath.moveTo(14f, 4f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.lineTo(9f, 3f);
        bezierPath.lineTo(9f, 4f);
        bezierPath.lineTo(14f, 4f);
        bezierPath.close();
        bezierPath.moveTo(14f, 18f);
        bezierPath.lineTo(9f, 18f);
        bezierPath.lineTo(9f, 19f);
        bezierPath.lineTo(14f, 19f);
        bezierPath.lineTo(14f, 18f);
        bezierPath.close();
        bezierPath.moveTo(12f, 8f);
        bezierPath.lineTo(13f, 8f);
        bezierPath.lineTo(13f, 9f);
        bezierPath.lineTo(12f, 9f);
        bezierPath.lineTo(12f, 12f);
        bezierPath.lineTo(11f, 12f);
        bezierPath.lineTo(11f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 8f);
        bezierPath.lineTo(11f, 8f);
        bezierPath.lineTo(11f, 7f);
        bezierPath.lineTo(12f, 7f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.close();
        bezierPath.moveTo(21f, 7f);
        bezierPath.lineTo(21f, 6f);
        bezierPath.lineTo(17f, 6f);
        bezierPath.lineTo(17f, 7f);
        bezierPath.lineTo(21f, 7f);
        bezierPath.close();
        bezierPath.moveTo(21f, 8f);
        bezierPath.lineTo(17f, 8f);
        bezierPath.lineTo(17f, 19f);
        bezierPath.lineTo(21f, 19f);
        bezierPath.lineTo(21f, 8f);
        bezierPath.close();
        bezierPath.moveTo(6f, 5f);
        bezierPath.lineTo(6f, 4f);
        bezierPath.lineTo(3f, 4f);
        bezierPath.lineTo(3f, 5f);
        bezierPath.lineTo(6f, 5f);
        bezierPath.close();
        bezierPath.moveTo(6f, 6f);
        bezierPath.lineTo(3f, 6f);
        bezierPath.lineTo(3f, 19f);
        bezierPath.lineTo(6f, 19f);
        bezierPath.lineTo(6f, 6f);
        bezierPath.close();
        bezierPath.moveTo(2f, 3f);
        bezierPath.lineTo(7f, 3f);
        bezierPath.lineTo(7f, 22f);
        bezierPath.lineTo(2f, 22f);
        bezierPath.lineTo(2f, 3f);
        bezierPath.close();
        bezierPath.moveTo(4f, 17f);
        bezierPath.lineTo(5f, 17f);
        bezierPath.lineTo(5f, 18f);
        bezierPath.lineTo(4f, 18f);
        bezierPath.lineTo(4f, 17f);
        bezierPath.close();
        bezierPath.moveTo(16f, 5f);
        bezierPath.lineTo(22f, 5f);
        bezierPath.lineTo(22f, 22f);
        bezierPath.lineTo(16f, 22f);
        bezierPath.lineTo(16f, 5f);
        bezierPath.close();
        bezierPath.moveTo(8f, 2f);
        bezierPath.lineTo(15f, 2f);
        bezierPath.lineTo(15f, 22f);
        bezierPath.lineTo(8f, 22f);
        bezierPath.lineTo(8f, 2f);
        bezierPath.close();
        bezierPath.moveTo(18f, 17f);
        bezierPath.lineTo(20f, 17f);
        bezierPath.lineTo(20f, 18f);
        bezierPath.lineTo(18f, 18f);
        bezierPath.lineTo(18f, 17f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The cross at 10..13 by 7..12 lies inside both the 8..15 spine and its 9..14 window. That
        // is three layers, so it fills. The squares at 4..5 and 18..20 fill for the same reason.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(bezierPath, paint);

        canvas.restoreToCount(saveGState);
    }

    public static void drawStoreIcon(Canvas canvas, boolean isTapped) {
        drawStoreIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
    }

    public static void drawStoreIcon(Canvas canvas, RectF targetRect, ResizingBehavior resizing, boolean isTapped) {
        Paint paint = CacheForStoreIcon.paint;

        int fillColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        //// Resize to Target Frame
        int saveGState = canvas.save();
        RectF resizedFrame = CacheForStoreIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForStoreIcon.originalFrame, targetRect, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);


        //// Bezier Drawing
        RectF bezierRect = CacheForStoreIcon.bezierRect;
        bezierRect.set(2f, 5f, 21.78f, 20.5f);
        Path bezierPath = CacheForStoreIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(20.67f, 10f);
        bezierPath.lineTo(19f, 15f);
        bezierPath.lineTo(10f, 15f);
        bezierPath.lineTo(5.23f, 5.46f);
        bezierPath.cubicTo(5.1f, 5.2f, 4.78f, 5f, 4.51f, 5f);
        bezierPath.lineTo(2.66f, 5f);
        bezierPath.cubicTo(2.11f, 5f, 1.85f, 5.4f, 2.09f, 5.9f);
        bezierPath.lineTo(2.21f, 6.17f);
        bezierPath.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
        bezierPath.lineTo(3.6f, 7.07f);
        bezierPath.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
        bezierPath.lineTo(8.59f, 16.08f);
        bezierPath.cubicTo(8.82f, 16.59f, 9.44f, 17f, 10.01f, 17f);
        bezierPath.lineTo(18.93f, 17f);
        bezierPath.cubicTo(19.49f, 17f, 20.05f, 16.57f, 20.19f, 16.04f);
        bezierPath.lineTo(21.75f, 9.96f);
        bezierPath.cubicTo(21.89f, 9.43f, 21.55f, 9f, 21f, 9f);
        bezierPath.cubicTo(21f, 9f, 21f, 9f, 20.99f, 9f);
        bezierPath.lineTo(11.51f, 9f);
        bezierPath.cubicTo(11.22f, 9f, 11f, 9.22f, 11f, 9.5f);
        bezierPath.cubicTo(11f, 9.77f, 11.23f, 10f, 11.51f, 10f);
        bezierPath.lineTo(20.67f, 10f);
        bezierPath.close();
        bezierPath.moveTo(10.25f, 20.5f);
        bezierPath.cubicTo(9.56f, 20.5f, 9f, 19.94f, 9f, 19.25f);
        bezierPath.cubicTo(9f, 18.56f, 9.56f, 18f, 10.25f, 18f);
        bezierPath.cubicTo(10.94f, 18f, 11.5f, 18.56f, 11.5f, 19.25f);
        bezierPath.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(18.25f, 20.5f);
        bezierPath.cubicTo(17.56f, 20.5f, 17f, 19.94f, 17f, 19.25f);
        bezierPath.cubicTo(17f, 18.56f, 17.56f, 18f, 18.25f, 18f);
        bezierPath.cubicTo(18.94f, 18f, 19.5f, 18.56f, 19.5f, 19.25f);
        bezierPath.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
        bezierPath.close();

        // This clears the shader left on the shared paint by the previous call's second shape.
        // Without the reset, the outline would be painted with the gradient.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(bezierPath, paint);


        //// Bezier2 Drawing
        RectF bezier2Rect = CacheForStoreIcon.bezier2Rect;
        // This fills the basket opening that the first path leaves as a gap. Three of its corners
        // are shared with that outline.
        bezier2Rect.set(7.5f, 10f, 20.67f, 15f);
        Path bezier2Path = CacheForStoreIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(7.5f, 10f);
        bezier2Path.lineTo(20.67f, 10f);
        bezier2Path.lineTo(19f, 15f);
        bezier2Path.lineTo(10f, 15f);
        bezier2Path.lineTo(7.5f, 10f);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // The gradient points are in icon units, so the canvas scale moves and stretches the
        // gradient with the shape.
        paint.setShader(CacheForStoreIcon.bezier2PathGradient.get(sk_iconGradient, 20.67f, 15f, 7.68f, 10.07f));
        canvas.drawPath(bezier2Path, paint);

        canvas.restoreToCount(saveGState);
    }

    public static void drawSearchIcon(Canvas canvas, boolean isTapped) {
        drawSearchIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
    }

}
