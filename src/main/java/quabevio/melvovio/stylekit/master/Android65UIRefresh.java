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

import quabevio.melvovio.stylekit.PaintCodeColor;
import quabevio.melvovio.stylekit.PaintCodeGradient;
import quabevio.melvovio.stylekit.PaintCodeLinearGradient;
import quabevio.melvovio.stylekit.PaintCodeShadow;
import quabevio.melvovio.stylekit.PaintCodeStaticLayout;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Matrix;
import android.graphics.PointF;
import java.util.Stack;

@SuppressWarnings("UnusedDeclaration")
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

    /**
     * Every call of drawFavoriteInSplitIcon resets and reuses these static objects, so two calls
     * must not run at the same time on different threads.
     */
    static class CacheForFavoriteInSplitIcon
    {
        private CacheForFavoriteInSplitIcon() {} // don't instantiate this
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
    }

    static class CacheForLibraryInSplitIcon
    {
        private CacheForLibraryInSplitIcon() {} // don't instantiate this

        private static Paint paint = new Paint();
        /**
         * Built on the first drawLibraryInSplitIcon call from the alpha colours as they are then,
         * and kept after that. Later changes to the alpha fields do not reach it.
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
    }

    static class CacheForSearchIcon
    {
        private CacheForSearchIcon() {} // don't instantiate this

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();
    }

    //// Drawing Methods

    public static void drawFavoriteInSplitIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call, matching the design frame, and
        // fits it with AspectFit.
        drawFavoriteInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws a bar glyph beside an open ring with a star. tapped picks sk_baseIconColorTapped over
     * sk_baseIconColor for both shapes.
     */
    public static void drawFavoriteInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForFavoriteInSplitIcon.paint;

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        // The translate and scale below are undone by canvas.restore() at the end, so the caller's
        // canvas matrix is left as it was.
        RectF resizedFrameRect = CacheForFavoriteInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFavoriteInSplitIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        // The paths use a 24x24 design space, and this maps it onto the resized frame. For
        // example, a frame 36 units wide gives a horizontal scale of 36 / 24 = 1.5.
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForFavoriteInSplitIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 3.0f + 3.0f, 2.0f + 20.0f);
        Path bezierPath = CacheForFavoriteInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 9.0f);
        bezierPath.lineTo(6.0f, 9.0f);
        bezierPath.lineTo(6.0f, 15.0f);
        bezierPath.lineTo(5.0f, 15.0f);
        bezierPath.lineTo(5.0f, 22.0f);
        bezierPath.lineTo(4.0f, 22.0f);
        bezierPath.lineTo(4.0f, 15.0f);
        bezierPath.lineTo(3.0f, 15.0f);
        bezierPath.lineTo(3.0f, 9.0f);
        bezierPath.lineTo(4.0f, 9.0f);
        bezierPath.lineTo(4.0f, 2.0f);
        bezierPath.lineTo(5.0f, 2.0f);
        bezierPath.lineTo(5.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(4.0f, 10.0f);
        bezierPath.lineTo(4.0f, 14.0f);
        bezierPath.lineTo(5.0f, 14.0f);
        bezierPath.lineTo(5.0f, 10.0f);
        bezierPath.lineTo(4.0f, 10.0f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD turns the second subpath (4..5 by 10..14) into a slot cut through the bar.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForFavoriteInSplitIcon.bezier2Rect;
        bezier2Rect.set(7.0f, 3.0f, 7.0f + 14.0f, 3.0f + 18.0f);
        Path bezier2Path = CacheForFavoriteInSplitIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(7.0f, 19.48f);
        bezier2Path.lineTo(7.0f, 17.59f);
        bezier2Path.cubicTo(8.33f, 18.78f, 10.08f, 19.5f, 12.0f, 19.5f);
        bezier2Path.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.0f);
        bezier2Path.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.0f, 4.5f);
        bezier2Path.cubicTo(10.08f, 4.5f, 8.33f, 5.22f, 7.0f, 6.41f);
        bezier2Path.lineTo(7.0f, 4.52f);
        bezier2Path.cubicTo(8.43f, 3.56f, 10.15f, 3.0f, 12.0f, 3.0f);
        bezier2Path.cubicTo(16.97f, 3.0f, 21.0f, 7.03f, 21.0f, 12.0f);
        bezier2Path.cubicTo(21.0f, 16.97f, 16.97f, 21.0f, 12.0f, 21.0f);
        bezier2Path.cubicTo(10.15f, 21.0f, 8.43f, 20.44f, 7.0f, 19.48f);
        bezier2Path.close();
        // The star is a separate subpath that does not overlap the ring, so it stays filled. Its
        // left tips stop at x 7, the same edge where the ring is cut off, which leaves x 3..6 to
        // the bar.
        bezier2Path.moveTo(7.0f, 11.18f);
        bezier2Path.lineTo(7.0f, 10.06f);
        bezier2Path.lineTo(10.0f, 9.62f);
        bezier2Path.lineTo(11.78f, 6.0f);
        bezier2Path.lineTo(13.57f, 9.62f);
        bezier2Path.lineTo(17.57f, 10.2f);
        bezier2Path.lineTo(14.67f, 13.02f);
        bezier2Path.lineTo(15.36f, 17.0f);
        bezier2Path.lineTo(11.78f, 15.12f);
        bezier2Path.lineTo(8.21f, 17.0f);
        bezier2Path.lineTo(8.89f, 13.02f);
        bezier2Path.lineTo(7.0f, 11.18f);
        bezier2Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezier2Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    public static void drawLibraryInSplitIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call and fits it with AspectFit.
        drawLibraryInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the bar and two book shapes in the base colour, then tint overlays that do not change
     * with tapped.
     */
    public static void drawLibraryInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForLibraryInSplitIcon.paint;
        if (CacheForLibraryInSplitIcon.sk_iconGradientReversed == null)
        {
            CacheForLibraryInSplitIcon.sk_iconGradientReversed = new PaintCodeGradient(
                    new int[] { sk_iconGradientAlpha_0, sk_iconGradientAlpha_07 }, new float[] { 0f, 1f });
        }
        // Same stops as sk_iconGradient with the colours swapped: transparent at stop 0, 7% at
        // stop 1.
        PaintCodeGradient gradient = CacheForLibraryInSplitIcon.sk_iconGradientReversed; // uses reversed gradient

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrameRect = CacheForLibraryInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForLibraryInSplitIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForLibraryInSplitIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 3.0f + 18.0f, 2.0f + 20.0f);
        Path bezierPath = CacheForLibraryInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 9.0f);
        bezierPath.lineTo(6.0f, 9.0f);
        bezierPath.lineTo(6.0f, 15.0f);
        bezierPath.lineTo(5.0f, 15.0f);
        bezierPath.lineTo(5.0f, 22.0f);
        bezierPath.lineTo(4.0f, 22.0f);
        bezierPath.lineTo(4.0f, 15.0f);
        bezierPath.lineTo(3.0f, 15.0f);
        bezierPath.lineTo(3.0f, 9.0f);
        bezierPath.lineTo(4.0f, 9.0f);
        bezierPath.lineTo(4.0f, 2.0f);
        bezierPath.lineTo(5.0f, 2.0f);
        bezierPath.lineTo(5.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 6.0f);
        bezierPath.lineTo(8.0f, 6.0f);
        bezierPath.lineTo(8.0f, 16.0f);
        bezierPath.lineTo(13.0f, 16.0f);
        bezierPath.lineTo(13.0f, 6.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 5.0f);
        bezierPath.lineTo(13.0f, 4.0f);
        bezierPath.lineTo(8.0f, 4.0f);
        bezierPath.lineTo(8.0f, 5.0f);
        bezierPath.lineTo(13.0f, 5.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 17.0f);
        bezierPath.lineTo(8.0f, 17.0f);
        bezierPath.lineTo(8.0f, 18.0f);
        bezierPath.lineTo(13.0f, 18.0f);
        bezierPath.lineTo(13.0f, 17.0f);
        bezierPath.close();
        bezierPath.moveTo(11.0f, 9.0f);
        bezierPath.lineTo(12.0f, 9.0f);
        bezierPath.lineTo(12.0f, 10.0f);
        bezierPath.lineTo(11.0f, 10.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(10.0f, 13.0f);
        bezierPath.lineTo(10.0f, 10.0f);
        bezierPath.lineTo(9.0f, 10.0f);
        bezierPath.lineTo(9.0f, 9.0f);
        bezierPath.lineTo(10.0f, 9.0f);
        bezierPath.lineTo(10.0f, 8.0f);
        bezierPath.lineTo(11.0f, 8.0f);
        bezierPath.lineTo(11.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(20.0f, 8.0f);
        bezierPath.lineTo(20.0f, 7.0f);
        bezierPath.lineTo(16.0f, 7.0f);
        bezierPath.lineTo(16.0f, 8.0f);
        bezierPath.lineTo(20.0f, 8.0f);
        bezierPath.close();
        bezierPath.moveTo(20.0f, 9.0f);
        bezierPath.lineTo(16.0f, 9.0f);
        bezierPath.lineTo(16.0f, 18.0f);
        bezierPath.lineTo(20.0f, 18.0f);
        bezierPath.lineTo(20.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(15.0f, 6.0f);
        bezierPath.lineTo(21.0f, 6.0f);
        bezierPath.lineTo(21.0f, 21.0f);
        bezierPath.lineTo(15.0f, 21.0f);
        bezierPath.lineTo(15.0f, 6.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 3.0f);
        bezierPath.lineTo(14.0f, 3.0f);
        bezierPath.lineTo(14.0f, 21.0f);
        bezierPath.lineTo(7.0f, 21.0f);
        bezierPath.lineTo(7.0f, 3.0f);
        bezierPath.close();
        bezierPath.moveTo(17.0f, 16.0f);
        bezierPath.lineTo(19.0f, 16.0f);
        bezierPath.lineTo(19.0f, 17.0f);
        bezierPath.lineTo(17.0f, 17.0f);
        bezierPath.lineTo(17.0f, 16.0f);
        bezierPath.close();
        bezierPath.moveTo(4.0f, 10.0f);
        bezierPath.lineTo(4.0f, 14.0f);
        bezierPath.lineTo(5.0f, 14.0f);
        bezierPath.lineTo(5.0f, 10.0f);
        bezierPath.lineTo(4.0f, 10.0f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With EVEN_ODD each nested subpath flips the fill. The book outlines at 7..14 and 15..21
        // are filled and their window rectangles become holes. The cross and the 17..19 mark
        // inside the windows are filled again. The rectangle at 4..5 by 10..14 cuts a slot in the
        // bar.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 6 Drawing
        RectF bezier6Rect = CacheForLibraryInSplitIcon.bezier6Rect;
        bezier6Rect.set(8.0f, 6.0f, 8.0f + 5.0f, 6.0f + 10.0f);
        Path bezier6Path = CacheForLibraryInSplitIcon.bezier6Path;
        bezier6Path.reset();
        bezier6Path.moveTo(11.0f, 9.0f);
        bezier6Path.lineTo(11.0f, 8.0f);
        bezier6Path.lineTo(10.0f, 8.0f);
        bezier6Path.lineTo(10.0f, 9.0f);
        bezier6Path.lineTo(9.0f, 9.0f);
        bezier6Path.lineTo(9.0f, 10.0f);
        bezier6Path.lineTo(10.0f, 10.0f);
        bezier6Path.lineTo(10.0f, 13.0f);
        bezier6Path.lineTo(11.0f, 13.0f);
        bezier6Path.lineTo(11.0f, 10.0f);
        bezier6Path.lineTo(12.0f, 10.0f);
        bezier6Path.lineTo(12.0f, 9.0f);
        bezier6Path.lineTo(11.0f, 9.0f);
        bezier6Path.close();
        bezier6Path.moveTo(8.0f, 6.0f);
        bezier6Path.lineTo(13.0f, 6.0f);
        bezier6Path.lineTo(13.0f, 16.0f);
        bezier6Path.lineTo(8.0f, 16.0f);
        bezier6Path.lineTo(8.0f, 6.0f);
        bezier6Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier6Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Overlay on the left window. It uses the same rectangle with the cross as a hole and is
        // shaded along x 10.5 from y 6.38 to 15.88 with the reversed gradient.
        localPaint.setShader(CacheForLibraryInSplitIcon.bezier6PathGradient.get(gradient, 10.5f, 6.38f, 10.5f, 15.88f));
        canvas.drawPath(bezier6Path, localPaint);

        //// Rectangle Drawing
        RectF rectangleRect = CacheForLibraryInSplitIcon.rectangleRect;
        rectangleRect.set(8.0f, 17.0f, 8.0f + 5.0f, 17.0f + 1.0f);
        Path rectanglePath = CacheForLibraryInSplitIcon.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        // The reset clears the shader set for Bezier 6. Setting only a colour would not be enough,
        // because a shader takes over from the paint's colour.
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        // A flat fill with the 7% colour, not baseIcon, so the strip at 8..13 by 17..18 keeps the
        // same tint whether tapped or not.
        localPaint.setColor(sk_iconGradientAlpha_07);
        canvas.drawPath(rectanglePath, localPaint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForLibraryInSplitIcon.bezier3Rect;
        bezier3Rect.set(16.0f, 9.0f, 16.0f + 4.0f, 9.0f + 9.0f);
        Path bezier3Path = CacheForLibraryInSplitIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(16.0f, 9.0f);
        bezier3Path.lineTo(20.0f, 9.0f);
        bezier3Path.lineTo(20.0f, 18.0f);
        bezier3Path.lineTo(16.0f, 18.0f);
        bezier3Path.lineTo(16.0f, 9.0f);
        bezier3Path.close();
        bezier3Path.moveTo(17.0f, 16.0f);
        bezier3Path.lineTo(17.0f, 17.0f);
        bezier3Path.lineTo(19.0f, 17.0f);
        bezier3Path.lineTo(19.0f, 16.0f);
        bezier3Path.lineTo(17.0f, 16.0f);
        bezier3Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Shades the right window minus the 17..19 mark, from y 9 to 16.36 rather than over the
        // window's full 9..18 height.
        localPaint.setShader(CacheForLibraryInSplitIcon.bezier3PathGradient.get(gradient, 18.0f, 9.0f, 18.0f, 16.36f));
        canvas.drawPath(bezier3Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    /**
     * Only the lens and handle follow the tapped colour. The inner shading is the same either way.
     */
    public static void drawSearchIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForSearchIcon.paint;

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrameRect = CacheForSearchIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSearchIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForSearchIcon.bezierRect;
        bezierRect.set(3.0f, 4.0f, 3.0f + 17.98f, 4.0f + 17.98f);
        Path bezierPath = CacheForSearchIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(15.57f, 15.24f);
        bezierPath.lineTo(20.68f, 20.43f);
        bezierPath.cubicTo(21.08f, 20.83f, 21.07f, 21.46f, 20.68f, 21.86f);
        bezierPath.lineTo(20.86f, 21.68f);
        bezierPath.cubicTo(20.47f, 22.08f, 19.84f, 22.08f, 19.46f, 21.69f);
        bezierPath.lineTo(14.34f, 16.49f);
        bezierPath.cubicTo(13.15f, 17.44f, 11.64f, 18.0f, 10.0f, 18.0f);
        bezierPath.cubicTo(6.13f, 18.0f, 3.0f, 14.87f, 3.0f, 11.0f);
        bezierPath.cubicTo(3.0f, 7.13f, 6.13f, 4.0f, 10.0f, 4.0f);
        bezierPath.cubicTo(13.87f, 4.0f, 17.0f, 7.13f, 17.0f, 11.0f);
        bezierPath.cubicTo(17.0f, 12.6f, 16.47f, 14.07f, 15.57f, 15.24f);
        bezierPath.close();
        bezierPath.moveTo(10.0f, 5.5f);
        bezierPath.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11.0f);
        bezierPath.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10.0f, 16.5f);
        bezierPath.cubicTo(13.04f, 16.5f, 15.5f, 14.04f, 15.5f, 11.0f);
        bezierPath.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10.0f, 5.5f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The outer lens has radius 7 around (10, 11) and the inner one radius 5.5, which leaves a
        // ring 1.5 units thick. The handle belongs to the same outer subpath.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForSearchIcon.bezier3Rect;
        bezier3Rect.set(4.5f, 5.5f, 4.5f + 11.0f, 5.5f + 11.0f);
        Path bezier3Path = CacheForSearchIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(15.48f, 11.53f);
        bezier3Path.cubicTo(15.49f, 11.35f, 15.5f, 11.18f, 15.5f, 11.0f);
        bezier3Path.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10.0f, 5.5f);
        bezier3Path.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11.0f);
        bezier3Path.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10.0f, 16.5f);
        bezier3Path.cubicTo(10.18f, 16.5f, 10.35f, 16.49f, 10.53f, 16.48f);
        bezier3Path.cubicTo(8.26f, 16.24f, 6.5f, 14.32f, 6.5f, 12.0f);
        bezier3Path.cubicTo(6.5f, 9.51f, 8.51f, 7.5f, 11.0f, 7.5f);
        bezier3Path.cubicTo(13.32f, 7.5f, 15.24f, 9.26f, 15.48f, 11.53f);
        bezier3Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Shades the crescent inside the lens with the non-reversed gradient, from 7% black at y
        // 5.5 to transparent at y 11, the lens centre.
        localPaint.setShader(CacheForSearchIcon.bezier3PathGradient.get(sk_iconGradient, 10.0f, 5.5f, 10.0f, 11.0f));
        canvas.drawPath(bezier3Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    public static void drawHistoryIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call and fits it with AspectFit.
        drawHistoryIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

	/**
	 * Each icon's Paint, Path and RectF objects are created once and reused, so the full draw
	 * methods allocate nothing per call. The same instances are shared by every call, so two draws
	 * of one icon must not run at once. The private constructor keeps the holder from being
	 * instantiated.
	 */
	static class CacheForCategoriesIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		/**
		 * Overwritten by every draw call; it holds only the latest call's result.
		 */
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForCategoriesIcon() {}
	}

	static class CacheForDisplaySettingsIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForDisplaySettingsIcon() {}
	}

	static class CacheForHistoryInSplitIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForHistoryInSplitIcon() {}
	}

	static class CacheForMenuIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForMenuIcon() {}
	}

	static class CacheForHistoryIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForHistoryIcon() {}
	}

	/**
	 * Draws in a 24 by 24 design space mapped onto targetFrame. tapped switches between the two
	 * base colors. The canvas matrix is saved and restored around the drawing, so the caller's
	 * transform is unchanged on return.
	 */
	public static void drawHistoryIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForHistoryIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForHistoryIcon.resizedFrame;
		// resizedFrame is passed to receive the frame to draw into; the translate and scale below
		// read it afterwards.
		resizingBehaviorApply(resizing, CacheForHistoryIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		// The divisor 24 must match originalFrame's size. A 48 by 36 resizedFrame scales x by 2
		// and y by 1.5, so point (12, 22) lands at (24, 33) past the frame's corner. A zero-width
		// or zero-height frame gives a zero scale and nothing visible.
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForHistoryIcon.bezierRect;
		bezierRect.set (2, 2, 22, 22);
		Path bezierPath = CacheForHistoryIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(12, 22);
		bezierPath.cubicTo(17.52f, 22, 22, 17.52f, 22, 12);
		bezierPath.cubicTo(22, 6.48f, 17.52f, 2, 12, 2);
		bezierPath.cubicTo(6.48f, 2, 2, 6.48f, 2, 12);
		bezierPath.cubicTo(2, 17.52f, 6.48f, 22, 12, 22);
		bezierPath.lineTo(12, 22);
		bezierPath.close();
		// This ring and the next sit inside the first circle. The hands sit inside all three.
		bezierPath.moveTo(12.18f, 20.5f);
		bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
		bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
		bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
		bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);
		bezierPath.lineTo(12.18f, 20.5f);
		bezierPath.close();
		bezierPath.moveTo(12.16f, 19.5f);
		bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
		bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
		bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
		bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);
		bezierPath.lineTo(12.16f, 19.5f);
		bezierPath.close();
		bezierPath.moveTo(12, 12.42f);
		bezierPath.lineTo(12, 7);
		bezierPath.cubicTo(12, 6.22f, 13, 6.22f, 13, 7);
		bezierPath.lineTo(13, 13.42f);
		bezierPath.lineTo(7, 13.42f);
		bezierPath.lineTo(7, 12.42f);
		bezierPath.lineTo(12, 12.42f);
		bezierPath.close();
		// The shared Paint still carries whatever the previous draw set, so it is cleared before
		// use.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Under even-odd, nesting depth decides the fill. Inside the outer circle only, depth 1,
		// is filled. Between the second and third rings, depth 2, is empty. Inside the third ring,
		// depth 3, is filled. The hands, depth 4, are cut out of that disc.
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		// Must pair with the save above, or the translate and scale leak into the caller's later
		// drawing.
		canvas.restore ();

	}

	public static void drawMenuIcon (Canvas canvas, boolean tapped)
	{
		// Allocates a new RectF on every call. The 24 by 24 frame at the origin matches
		// originalFrame.
		drawMenuIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawMenuIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForMenuIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForMenuIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForMenuIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForMenuIcon.bezierRect;
		// Three bars, each 3 units tall at y 5, 11 and 17, with corners rounded by about 0.5.
		bezierRect.set (2, 5, 22, 20);
		Path bezierPath = CacheForMenuIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(2.49f, 5);
		bezierPath.lineTo(21.51f, 5);
		bezierPath.cubicTo(21.78f, 5, 22, 5.22f, 22, 5.5f);
		bezierPath.lineTo(22, 7.5f);
		bezierPath.cubicTo(22, 7.78f, 21.78f, 8, 21.51f, 8);
		bezierPath.lineTo(2.49f, 8);
		bezierPath.cubicTo(2.22f, 8, 2, 7.78f, 2, 7.5f);
		bezierPath.lineTo(2, 5.5f);
		bezierPath.cubicTo(2, 5.22f, 2.22f, 5, 2.49f, 5);
		bezierPath.close();
		bezierPath.moveTo(2.49f, 17);
		bezierPath.lineTo(21.51f, 17);
		bezierPath.cubicTo(21.78f, 17, 22, 17.22f, 22, 17.5f);
		bezierPath.lineTo(22, 19.5f);
		bezierPath.cubicTo(22, 19.78f, 21.78f, 20, 21.51f, 20);
		bezierPath.lineTo(2.49f, 20);
		bezierPath.cubicTo(2.22f, 20, 2, 19.78f, 2, 19.5f);
		bezierPath.lineTo(2, 17.5f);
		bezierPath.cubicTo(2, 17.22f, 2.22f, 17, 2.49f, 17);
		bezierPath.close();
		bezierPath.moveTo(2.49f, 11);
		bezierPath.lineTo(21.51f, 11);
		bezierPath.cubicTo(21.78f, 11, 22, 11.22f, 22, 11.5f);
		bezierPath.lineTo(22, 13.5f);
		bezierPath.cubicTo(22, 13.78f, 21.78f, 14, 21.51f, 14);
		bezierPath.lineTo(2.49f, 14);
		bezierPath.cubicTo(2.22f, 14, 2, 13.78f, 2, 13.5f);
		bezierPath.lineTo(2, 11.5f);
		bezierPath.cubicTo(2, 11.22f, 2.22f, 11, 2.49f, 11);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		canvas.restore ();

	}

	public static void drawHistoryInSplitIcon (Canvas canvas, boolean tapped)
	{
		drawHistoryInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawHistoryInSplitIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForHistoryInSplitIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForHistoryInSplitIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForHistoryInSplitIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForHistoryInSplitIcon.bezierRect;
		bezierRect.set (7, 3, 21, 21);
		Path bezierPath = CacheForHistoryInSplitIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(7, 19.48f);
		bezierPath.lineTo(7, 17.58f);
		bezierPath.cubicTo(8.35f, 18.77f, 10.15f, 19.5f, 12.16f, 19.5f);
		bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
		bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
		bezierPath.cubicTo(10.15f, 4.5f, 8.35f, 5.23f, 7, 6.45f);
		bezierPath.lineTo(7, 4.52f);
		bezierPath.cubicTo(8.43f, 3.56f, 10.15f, 3, 12, 3);
		bezierPath.cubicTo(16.97f, 3, 21, 7.03f, 21, 12);
		bezierPath.cubicTo(21, 16.97f, 16.97f, 21, 12, 21);
		bezierPath.cubicTo(10.15f, 21, 8.43f, 20.44f, 7, 19.48f);
		bezierPath.close();
		// This contour lies inside the first one, so even-odd leaves the band between them filled
		// and this area empty. The hands drawn next are filled again.
		bezierPath.moveTo(7, 16.16f);
		bezierPath.lineTo(7, 7.88f);
		bezierPath.cubicTo(8.21f, 6.42f, 10.04f, 5.5f, 12.14f, 5.5f);
		bezierPath.cubicTo(15.59f, 5.5f, 18.5f, 8.41f, 18.5f, 12.14f);
		bezierPath.cubicTo(18.5f, 15.59f, 15.59f, 18.5f, 12.14f, 18.5f);
		bezierPath.cubicTo(10.04f, 18.5f, 8.21f, 17.58f, 7, 16.16f);
		bezierPath.close();
		// The hands are nested inside the two contours above, so they fill at depth 3.
		bezierPath.moveTo(12, 12);
		bezierPath.lineTo(9, 12);
		bezierPath.lineTo(9, 13);
		bezierPath.lineTo(13, 13);
		bezierPath.lineTo(13, 7.59f);
		bezierPath.cubicTo(13, 6.81f, 12, 6.81f, 12, 7.59f);
		bezierPath.lineTo(12, 12);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		//// Bezier 2 Drawing
		RectF bezier2Rect = CacheForHistoryInSplitIcon.bezier2Rect;
		bezier2Rect.set (3, 2, 6, 22);
		Path bezier2Path = CacheForHistoryInSplitIcon.bezier2Path;
		bezier2Path.reset();
		bezier2Path.moveTo(5, 9);
		bezier2Path.lineTo(6, 9);
		bezier2Path.lineTo(6, 15);
		bezier2Path.lineTo(5, 15);
		bezier2Path.lineTo(5, 22);
		bezier2Path.lineTo(4, 22);
		bezier2Path.lineTo(4, 15);
		bezier2Path.lineTo(3, 15);
		bezier2Path.lineTo(3, 9);
		bezier2Path.lineTo(4, 9);
		bezier2Path.lineTo(4, 2);
		bezier2Path.lineTo(5, 2);
		bezier2Path.lineTo(5, 9);
		bezier2Path.close();
		bezier2Path.moveTo(4, 10);
		bezier2Path.lineTo(4, 14);
		bezier2Path.lineTo(5, 14);
		bezier2Path.lineTo(5, 10);
		bezier2Path.lineTo(4, 10);
		bezier2Path.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The 1 by 4 slot at x 4 to 5, y 10 to 14 lies inside the outer shape. Even-odd cuts it
		// out as a hole.
		bezier2Path.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezier2Path, paint);

		canvas.restore ();

	}

	public static void drawDisplaySettingsIcon (Canvas canvas, boolean tapped)
	{
		drawDisplaySettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawDisplaySettingsIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForDisplaySettingsIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForDisplaySettingsIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForDisplaySettingsIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForDisplaySettingsIcon.bezierRect;
		bezierRect.set (2, 5.57f, 21.29f, 18.23f);
		Path bezierPath = CacheForDisplaySettingsIcon.bezierPath;
		bezierPath.reset();
		// This triangle lies inside the next contour's outline. Even-odd makes it a hole rather
		// than a fill.
		bezierPath.moveTo(5.72f, 12.91f);
		bezierPath.lineTo(6.16f, 11.39f);
		bezierPath.cubicTo(6.56f, 10.08f, 6.92f, 8.67f, 7.26f, 7.28f);
		bezierPath.lineTo(7.34f, 7.28f);
		bezierPath.cubicTo(7.7f, 8.65f, 8.08f, 10.08f, 8.46f, 11.39f);
		bezierPath.lineTo(8.9f, 12.91f);
		bezierPath.lineTo(5.72f, 12.91f);
		bezierPath.close();
		bezierPath.moveTo(10.36f, 18);
		bezierPath.lineTo(12.7f, 18);
		bezierPath.lineTo(8.65f, 5.57f);
		bezierPath.lineTo(6.07f, 5.57f);
		bezierPath.lineTo(2, 18);
		bezierPath.lineTo(4.26f, 18);
		bezierPath.lineTo(5.23f, 14.64f);
		bezierPath.lineTo(9.39f, 14.64f);
		bezierPath.lineTo(10.36f, 18);
		bezierPath.close();
		bezierPath.moveTo(13.61f, 15.49f);
		bezierPath.cubicTo(13.61f, 17.13f, 14.75f, 18.23f, 16.38f, 18.23f);
		bezierPath.cubicTo(17.49f, 18.23f, 18.43f, 17.68f, 19.27f, 16.97f);
		bezierPath.lineTo(19.33f, 16.97f);
		bezierPath.lineTo(19.5f, 18);
		bezierPath.lineTo(21.29f, 18);
		bezierPath.lineTo(21.29f, 12.47f);
		bezierPath.cubicTo(21.29f, 9.87f, 20.15f, 8.44f, 17.81f, 8.44f);
		bezierPath.cubicTo(16.33f, 8.44f, 15.02f, 9.01f, 13.99f, 9.66f);
		bezierPath.lineTo(14.79f, 11.12f);
		bezierPath.cubicTo(15.6f, 10.63f, 16.48f, 10.21f, 17.41f, 10.21f);
		bezierPath.cubicTo(18.66f, 10.21f, 19.08f, 11.05f, 19.1f, 12.03f);
		bezierPath.cubicTo(15.28f, 12.45f, 13.61f, 13.5f, 13.61f, 15.49f);
		bezierPath.lineTo(13.61f, 15.49f);
		bezierPath.close();
		// Nested inside the previous contour, so even-odd leaves this area empty.
		bezierPath.moveTo(15.74f, 15.32f);
		bezierPath.cubicTo(15.74f, 14.39f, 16.57f, 13.73f, 19.1f, 13.4f);
		bezierPath.lineTo(19.1f, 15.49f);
		bezierPath.cubicTo(18.42f, 16.14f, 17.83f, 16.52f, 17.07f, 16.52f);
		bezierPath.cubicTo(16.29f, 16.52f, 15.74f, 16.16f, 15.74f, 15.32f);
		bezierPath.lineTo(15.74f, 15.32f);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		canvas.restore ();

	}

	public static void drawCategoriesIcon (Canvas canvas, boolean tapped)
	{
		drawCategoriesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawCategoriesIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForCategoriesIcon.paint;
		// The two stacked squares use the faded colors. The top-left square and the four bars use
		// the full colors.
		int baseIconColor = tapped ? sk_baseIconColorTapped_Alpha_45 : sk_baseIconColor_Alpha_40;
		int baseIconColor2 = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForCategoriesIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForCategoriesIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForCategoriesIcon.bezierRect;
		bezierRect.set (2, 9, 8, 22);
		Path bezierPath = CacheForCategoriesIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(2, 9);
		bezierPath.lineTo(8, 9);
		bezierPath.lineTo(8, 15);
		bezierPath.lineTo(2, 15);
		bezierPath.lineTo(2, 9);
		bezierPath.close();
		bezierPath.moveTo(2, 16);
		bezierPath.lineTo(8, 16);
		bezierPath.lineTo(8, 22);
		bezierPath.lineTo(2, 22);
		bezierPath.lineTo(2, 16);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// No fill type is set here. The two squares do not overlap, so winding and even-odd give
		// the same result.
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		//// Rectangle Drawing
		RectF rectangleRect = CacheForCategoriesIcon.rectangleRect;
		rectangleRect.set (2, 2, 8, 8);
		Path rectanglePath = CacheForCategoriesIcon.rectanglePath;
		rectanglePath.reset();
		// The rect is added clockwise. With a single contour, direction does not change what gets
		// filled.
		rectanglePath.addRect (rectangleRect, Path.Direction.CW);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor2); canvas.drawPath(rectanglePath, paint);

		//// Bezier 2 Drawing
		RectF bezier2Rect = CacheForCategoriesIcon.bezier2Rect;
		bezier2Rect.set (10, 2, 22, 22);
		Path bezier2Path = CacheForCategoriesIcon.bezier2Path;
		bezier2Path.reset();
		bezier2Path.moveTo(10, 14);
		bezier2Path.lineTo(10, 16);
		bezier2Path.lineTo(22, 16);
		bezier2Path.lineTo(22, 14);
		bezier2Path.lineTo(10, 14);
		bezier2Path.close();
		bezier2Path.moveTo(10, 8);
		bezier2Path.lineTo(10, 10);
		bezier2Path.lineTo(22, 10);
		bezier2Path.lineTo(22, 8);
		bezier2Path.lineTo(10, 8);
		bezier2Path.close();
		bezier2Path.moveTo(10, 20);
		bezier2Path.lineTo(22, 20);
		bezier2Path.lineTo(22, 22);
		bezier2Path.lineTo(10, 22);
		bezier2Path.lineTo(10, 20);
		bezier2Path.close();
		bezier2Path.moveTo(10, 2);
		bezier2Path.lineTo(22, 2);
		bezier2Path.lineTo(22, 4);
		bezier2Path.lineTo(10, 4);
		bezier2Path.lineTo(10, 2);
		bezier2Path.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Each bar is 12 by 2 with a 4-unit pitch, from y 2 to y 22. The bars do not overlap, so
		// the default fill type is enough.
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor2); canvas.drawPath(bezier2Path, paint);

		canvas.restore ();

	}

	public static void drawResourceGuideInSplitIcon (Canvas canvas, boolean tapped)
	{
		drawResourceGuideInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

    /**
     * These paint, path and rect objects are shared by every call and overwritten on each draw.
     * Calls must not overlap, for example from two threads, or one draw corrupts the other's
     * geometry.
     */
    static class CacheForNotesInSplitIcon
    {
        private static Paint paint = new Paint();

        private static final RectF originalFrame = new RectF(0, 0, 24, 24);
        private static final RectF resizedFrame = new RectF();

        private static final RectF bezierRect = new RectF();
        private static final Path bezierPath = new Path();

        private static final RectF bezier2Rect = new RectF();
        private static final Path bezier2Path = new Path();

        private CacheForNotesInSplitIcon() {}
    }

    static class CacheForResourceGuideInSplitIcon
    {
        private static Paint paint = new Paint();

        // Created lazily on first draw
        private static PaintCodeGradient sk_iconGradientReversed = null;

        private static final RectF originalFrame = new RectF(0, 0, 24, 24);
        private static final RectF resizedFrame = new RectF();

        private static final RectF bezierRect = new RectF();
        private static final Path bezierPath = new Path();

        private static final RectF group3 = new RectF();
        private static final Path clipPath = new Path();

        private static final RectF bezier3Rect = new RectF();
        private static final Path bezier3Path = new Path();
        private static final PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private static final RectF bezier5Rect = new RectF();
        private static final Path bezier5Path = new Path();

        private static final RectF bezier6Rect = new RectF();
        private static final Path bezier6Path = new Path();

        private CacheForResourceGuideInSplitIcon() {}
    }

    /**
     * Draws the icon in a 24×24 design space mapped onto the given frame. The canvas matrix and
     * clip are the same on return as on entry.
     */
    public static void drawResourceGuideInSplitIcon(
            Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isSelected)
    {
        final Paint paint = CacheForResourceGuideInSplitIcon.paint;

        // Gradient Declarations
        if (CacheForResourceGuideInSplitIcon.sk_iconGradientReversed == null)
        {
            CacheForResourceGuideInSplitIcon.sk_iconGradientReversed = new PaintCodeGradient(
                    new int[]{sk_iconGradientAlpha_0, sk_iconGradientAlpha_07}, new float[]{0f, 1f});
        }
        final PaintCodeGradient gradient = CacheForResourceGuideInSplitIcon.sk_iconGradientReversed;

        // The tapped color is used when selected, otherwise the base color, for every solid shape.
        final int color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // This is paired with the final restore, which undoes the translate and scale below so the
        // caller's canvas is left unchanged.
        canvas.save();

        // Resize to Target Frame
        final RectF resizedFrame = CacheForResourceGuideInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForResourceGuideInSplitIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Each design unit is scaled to the resized frame. For example, a 48×48 resized frame at
        // (10,10) moves the origin to (10,10) and makes one design unit 2 px.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        //// Bezier Drawing
        final RectF bezierRect = CacheForResourceGuideInSplitIcon.bezierRect;
        bezierRect.set(2f, 4f, 7f, 21f);
        final Path bezierPath = CacheForResourceGuideInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(6f, 6f);
        bezierPath.lineTo(6f, 5f);
        bezierPath.lineTo(3f, 5f);
        bezierPath.lineTo(3f, 6f);
        bezierPath.lineTo(6f, 6f);
        bezierPath.close();
        bezierPath.moveTo(6f, 7f);
        bezierPath.lineTo(3f, 7f);
        bezierPath.lineTo(3f, 18f);
        bezierPath.lineTo(6f, 18f);
        bezierPath.lineTo(6f, 7f);
        bezierPath.close();
        bezierPath.moveTo(2f, 4f);
        bezierPath.lineTo(7f, 4f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.lineTo(2f, 21f);
        bezierPath.lineTo(2f, 4f);
        bezierPath.close();
        bezierPath.moveTo(4f, 16f);
        bezierPath.lineTo(5f, 16f);
        bezierPath.lineTo(5f, 17f);
        bezierPath.lineTo(4f, 17f);
        bezierPath.lineTo(4f, 16f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Under even-odd, the two inner rectangles become holes in the 2..7 × 4..21 outline. The
        // small 4..5 × 16..17 square, which lies inside the lower hole, is filled again.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);

        //// Group 3
        final RectF group3 = CacheForResourceGuideInSplitIcon.group3;
        group3.set(3f, 7f, 6f, 18f);
        // This inner save confines the clip to the shading step. Without the matching restore, the
        // letter blocks and the divider drawn afterwards would be clipped to the 3..6 × 7..18
        // strip and vanish.
        canvas.save();

        //// Clip
        final Path clipPath = CacheForResourceGuideInSplitIcon.clipPath;
        clipPath.reset();
        clipPath.moveTo(3f, 7f);
        clipPath.lineTo(6f, 7f);
        clipPath.lineTo(6f, 18f);
        clipPath.lineTo(3f, 18f);
        clipPath.lineTo(3f, 7f);
        clipPath.close();
        clipPath.moveTo(4f, 16f);
        clipPath.lineTo(4f, 17f);
        clipPath.lineTo(5f, 17f);
        clipPath.lineTo(5f, 16f);
        clipPath.lineTo(4f, 16f);
        clipPath.close();
        // The square is traced in the opposite direction to the rectangle, so under the path's
        // default winding fill it is cut out of the clip. The gradient therefore never covers the
        // square already filled by the first shape.
        canvas.clipPath(clipPath);

        //// Bezier 3 Drawing
        final RectF bezier3Rect = CacheForResourceGuideInSplitIcon.bezier3Rect;
        // This region is exactly the strip that even-odd cut out of the first shape. The shade
        // fills the gap, while the 4..5 × 16..17 square stays solid in the base color.
        bezier3Rect.set(3f, 7f, 6f, 18f);
        final Path bezier3Path = CacheForResourceGuideInSplitIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(3f, 7f);
        bezier3Path.lineTo(6f, 7f);
        bezier3Path.lineTo(6f, 18f);
        bezier3Path.lineTo(3f, 18f);
        bezier3Path.lineTo(3f, 7f);
        bezier3Path.close();
        bezier3Path.moveTo(4f, 16f);
        bezier3Path.lineTo(4f, 17f);
        bezier3Path.lineTo(5f, 17f);
        bezier3Path.lineTo(5f, 16f);
        bezier3Path.lineTo(4f, 16f);
        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically, from alpha 0 at y=7 to alpha 18 at y=16, in design units.
        paint.setShader(CacheForResourceGuideInSplitIcon.bezier3PathGradient.get(gradient, 4.5f, 7f, 4.5f, 16f));
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();

        //// Bezier 5 Drawing
        final RectF bezier5Rect = CacheForResourceGuideInSplitIcon.bezier5Rect;
        // Five rows spaced 4 units apart (y = 3, 7, 11, 15, 19). Each row is a 2×2 block at x
        // 12..14 plus a bar at x 15..22. The subpaths do not overlap, so the fill rule does not
        // change the result.
        bezier5Rect.set(12f, 3f, 22f, 21f);
        final Path bezier5Path = CacheForResourceGuideInSplitIcon.bezier5Path;
        bezier5Path.reset();
        bezier5Path.moveTo(12f, 19f);
        bezier5Path.lineTo(14f, 19f);
        bezier5Path.lineTo(14f, 21f);
        bezier5Path.lineTo(12f, 21f);
        bezier5Path.lineTo(12f, 19f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 15f);
        bezier5Path.lineTo(14f, 15f);
        bezier5Path.lineTo(14f, 17f);
        bezier5Path.lineTo(12f, 17f);
        bezier5Path.lineTo(12f, 15f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 11f);
        bezier5Path.lineTo(14f, 11f);
        bezier5Path.lineTo(14f, 13f);
        bezier5Path.lineTo(12f, 13f);
        bezier5Path.lineTo(12f, 11f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 7f);
        bezier5Path.lineTo(14f, 7f);
        bezier5Path.lineTo(14f, 9f);
        bezier5Path.lineTo(12f, 9f);
        bezier5Path.lineTo(12f, 7f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 3f);
        bezier5Path.lineTo(14f, 3f);
        bezier5Path.lineTo(14f, 5f);
        bezier5Path.lineTo(12f, 5f);
        bezier5Path.lineTo(12f, 3f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 19f);
        bezier5Path.lineTo(22f, 19f);
        bezier5Path.lineTo(22f, 21f);
        bezier5Path.lineTo(15f, 21f);
        bezier5Path.lineTo(15f, 19f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 15f);
        bezier5Path.lineTo(22f, 15f);
        bezier5Path.lineTo(22f, 17f);
        bezier5Path.lineTo(15f, 17f);
        bezier5Path.lineTo(15f, 15f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 11f);
        bezier5Path.lineTo(22f, 11f);
        bezier5Path.lineTo(22f, 13f);
        bezier5Path.lineTo(15f, 13f);
        bezier5Path.lineTo(15f, 11f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 7f);
        bezier5Path.lineTo(22f, 7f);
        bezier5Path.lineTo(22f, 9f);
        bezier5Path.lineTo(15f, 9f);
        bezier5Path.lineTo(15f, 7f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 3f);
        bezier5Path.lineTo(22f, 3f);
        bezier5Path.lineTo(22f, 5f);
        bezier5Path.lineTo(15f, 5f);
        bezier5Path.lineTo(15f, 3f);
        bezier5Path.close();

        // The reset also clears the gradient shader set for Bezier 3. Without it, this shape and
        // the next would be painted with the shade instead of the solid icon color.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier5Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier5Path, paint);

        //// Bezier 6 Drawing
        final RectF bezier6Rect = CacheForResourceGuideInSplitIcon.bezier6Rect;
        // A 1-unit bar at x 9..10 from y 2 to 22 widens to x 8..11 between y 9 and 15. Under
        // even-odd, the inner 9..10 × 10..14 rectangle is a hole. This is the same shape as Bezier
        // 2 in the notes icon, shifted 5 units right.
        bezier6Rect.set(8f, 2f, 11f, 22f);
        final Path bezier6Path = CacheForResourceGuideInSplitIcon.bezier6Path;
        bezier6Path.reset();
        bezier6Path.moveTo(10f, 9f);
        bezier6Path.lineTo(11f, 9f);
        bezier6Path.lineTo(11f, 15f);
        bezier6Path.lineTo(10f, 15f);
        bezier6Path.lineTo(10f, 22f);
        bezier6Path.lineTo(9f, 22f);
        bezier6Path.lineTo(9f, 15f);
        bezier6Path.lineTo(8f, 15f);
        bezier6Path.lineTo(8f, 9f);
        bezier6Path.lineTo(9f, 9f);
        bezier6Path.lineTo(9f, 2f);
        bezier6Path.lineTo(10f, 2f);
        bezier6Path.lineTo(10f, 9f);
        bezier6Path.close();
        bezier6Path.moveTo(9f, 10f);
        bezier6Path.lineTo(9f, 14f);
        bezier6Path.lineTo(10f, 14f);
        bezier6Path.lineTo(10f, 10f);
        bezier6Path.lineTo(9f, 10f);
        bezier6Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier6Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier6Path, paint);

        canvas.restore();
    }

    public static void drawNotesInSplitIcon(Canvas canvas, boolean isSelected)
    {
        // The target is the same 24×24 size as the design frame.
        final RectF targetFrame = new RectF(0, 0, 24, 24);
        final ResizingBehavior resizing = ResizingBehavior.AspectFit;

        drawNotesInSplitIcon(canvas, targetFrame, resizing, isSelected);
    }

    public static void drawNotesInSplitIcon(
            Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isSelected)
    {
        final Paint paint = CacheForNotesInSplitIcon.paint;

        final int color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // This is paired with the final restore so the translate and scale below do not leak to
        // the caller.
        canvas.save();

        // Resize to Target Frame
        final RectF resizedFrame = CacheForNotesInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForNotesInSplitIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        //// Bezier Drawing
        final RectF bezierRect = CacheForNotesInSplitIcon.bezierRect;
        bezierRect.set(7f, 3f, 20f, 21f);
        
        final Path bezierPath = CacheForNotesInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(7f, 21f);
        bezierPath.lineTo(7f, 19f);
        bezierPath.lineTo(18f, 19f);
        bezierPath.lineTo(18f, 9f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.lineTo(14f, 5f);
        bezierPath.lineTo(7f, 5f);
        bezierPath.lineTo(7f, 3f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(20f, 21f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.close();
        bezierPath.moveTo(14f, 3f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.close();
        bezierPath.moveTo(8f, 18f);
        bezierPath.lineTo(8f, 17f);
        bezierPath.lineTo(9f, 17f);
        bezierPath.lineTo(9f, 18f);
        bezierPath.lineTo(8f, 18f);
        bezierPath.close();
        bezierPath.moveTo(8f, 9f);
        bezierPath.lineTo(8f, 8f);
        bezierPath.lineTo(9f, 8f);
        bezierPath.lineTo(9f, 9f);
        bezierPath.lineTo(8f, 9f);
        bezierPath.close();
        bezierPath.moveTo(10f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.lineTo(12f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 8f);
        bezierPath.close();
        bezierPath.moveTo(10f, 17f);
        bezierPath.lineTo(11f, 17f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 17f);
        bezierPath.close();
        bezierPath.moveTo(8f, 15f);
        bezierPath.lineTo(8f, 14f);
        bezierPath.lineTo(10f, 14f);
        bezierPath.lineTo(10f, 15f);
        bezierPath.lineTo(8f, 15f);
        bezierPath.close();
        bezierPath.moveTo(11f, 14f);
        bezierPath.lineTo(16f, 14f);
        bezierPath.lineTo(16f, 15f);
        bezierPath.lineTo(11f, 15f);
        bezierPath.lineTo(11f, 14f);
        bezierPath.close();
        bezierPath.moveTo(13f, 11f);
        bezierPath.lineTo(16f, 11f);
        bezierPath.lineTo(16f, 12f);
        bezierPath.lineTo(13f, 12f);
        bezierPath.lineTo(13f, 11f);
        bezierPath.close();
        bezierPath.moveTo(8f, 12f);
        bezierPath.lineTo(8f, 11f);
        bezierPath.lineTo(12f, 11f);
        bezierPath.lineTo(12f, 12f);
        bezierPath.lineTo(8f, 12f);
        bezierPath.close();
        // The fill type only has to be set before drawPath. Even-odd makes each overlapping
        // subpath a hole in what it overlaps.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);

        //// Bezier 2 Drawing
        final RectF bezier2Rect = CacheForNotesInSplitIcon.bezier2Rect;
        // A 1-unit bar at x 4..5 from y 2 to 22 widens to x 3..6 between y 9 and 15. The inner
        // 4..5 × 10..14 rectangle is a hole under even-odd.
        bezier2Rect.set(3f, 2f, 6f, 22f);
        final Path bezier2Path = CacheForNotesInSplitIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(5f, 9f);
        bezier2Path.lineTo(6f, 9f);
        bezier2Path.lineTo(6f, 15f);
        bezier2Path.lineTo(5f, 15f);
        bezier2Path.lineTo(5f, 22f);
        bezier2Path.lineTo(4f, 22f);
        bezier2Path.lineTo(4f, 15f);
        bezier2Path.lineTo(3f, 15f);
        bezier2Path.lineTo(3f, 9f);
        bezier2Path.lineTo(4f, 9f);
        bezier2Path.lineTo(4f, 2f);
        bezier2Path.lineTo(5f, 2f);
        bezier2Path.lineTo(5f, 9f);
        bezier2Path.close();
        bezier2Path.moveTo(4f, 10f);
        bezier2Path.lineTo(4f, 14f);
        bezier2Path.lineTo(5f, 14f);
        bezier2Path.lineTo(5f, 10f);
        bezier2Path.lineTo(4f, 10f);
        bezier2Path.close();
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    public static void drawAddNoteIcon(Canvas canvas, boolean isSelected)
    {
        final RectF frame = new RectF(0, 0, 24, 24);
        final ResizingBehavior resizing = ResizingBehavior.AspectFit;

        drawAddNoteIcon(canvas, frame, resizing, isSelected);
    }

    /**
     * One shared instance of each blend mode serves every shadow drawn in this class.
     */
    static class GlobalCache {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {
        }

        /**
         * Built once and shared by every draw method. Under SRC_IN a layer keeps its pixels only
         * where the layer beneath already has alpha. Under DST_OUT the layer erases the pixels
         * beneath wherever it is opaque.
         */
        static
        {
            blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }
    }

    /**
     * Each draw method refills one set of shared static Paint, Path and RectF objects to avoid
     * allocating per frame. Two draws of the same icon must therefore not run at the same time on
     * different threads.
     */
    static class CacheForAddNoteIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForAddNoteIcon() {
        }
    }

    /**
     * Path coordinates are in a 24x24 design box. resizingBehaviorApply fills resizedFrame from
     * the target frame, and the translate plus scale map design units onto it. For a 48x48 resized
     * frame the scale is 2, so the point (21, 22) lands 42 and 44 units from the frame's top-left.
     */
    public static void drawAddNoteIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForAddNoteIcon.paint;
        // The tapped color is used only when isSmpAndTapped is true.
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        // Every save here is matched by the restore at the end, so the translate and scale do not
        // leak to later drawing on the caller's canvas.
        canvas.save();
        RectF resizedFrame = CacheForAddNoteIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForAddNoteIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF bezierRect = CacheForAddNoteIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 21.0f, 22.0f);
        Path bezierPath = CacheForAddNoteIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(19.0f, 12.0f);
        bezierPath.lineTo(19.0f, 8.0f);
        bezierPath.lineTo(21.0f, 8.0f);
        bezierPath.lineTo(21.0f, 2.0f);
        bezierPath.lineTo(15.0f, 2.0f);
        bezierPath.lineTo(15.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.lineTo(5.0f, 20.0f);
        bezierPath.lineTo(11.0f, 20.0f);
        bezierPath.lineTo(11.0f, 22.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(21.0f, 12.0f);
        bezierPath.lineTo(19.0f, 12.0f);
        bezierPath.close();
        bezierPath.moveTo(21.0f, 2.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(3.0f, 22.0f);
        bezierPath.lineTo(3.0f, 2.0f);
        bezierPath.lineTo(21.0f, 2.0f);
        bezierPath.close();
        bezierPath.moveTo(17.0f, 17.0f);
        bezierPath.lineTo(17.0f, 15.0f);
        bezierPath.lineTo(16.0f, 15.0f);
        bezierPath.lineTo(16.0f, 17.0f);
        bezierPath.lineTo(14.0f, 17.0f);
        bezierPath.lineTo(14.0f, 18.0f);
        bezierPath.lineTo(16.0f, 18.0f);
        bezierPath.lineTo(16.0f, 20.0f);
        bezierPath.lineTo(17.0f, 20.0f);
        bezierPath.lineTo(17.0f, 18.0f);
        bezierPath.lineTo(19.0f, 18.0f);
        bezierPath.lineTo(19.0f, 17.0f);
        bezierPath.lineTo(17.0f, 17.0f);
        bezierPath.close();
        bezierPath.moveTo(21.0f, 8.0f);
        bezierPath.lineTo(15.0f, 8.0f);
        bezierPath.lineTo(15.0f, 2.0f);
        bezierPath.lineTo(21.0f, 8.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 16.0f);
        bezierPath.lineTo(9.0f, 16.0f);
        bezierPath.lineTo(9.0f, 17.0f);
        bezierPath.lineTo(7.0f, 17.0f);
        bezierPath.lineTo(7.0f, 16.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 7.0f);
        bezierPath.lineTo(10.0f, 7.0f);
        bezierPath.lineTo(10.0f, 8.0f);
        bezierPath.lineTo(7.0f, 8.0f);
        bezierPath.lineTo(7.0f, 7.0f);
        bezierPath.close();
        bezierPath.moveTo(11.0f, 7.0f);
        bezierPath.lineTo(13.0f, 7.0f);
        bezierPath.lineTo(13.0f, 8.0f);
        bezierPath.lineTo(11.0f, 8.0f);
        bezierPath.lineTo(11.0f, 7.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 13.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(11.0f, 14.0f);
        bezierPath.lineTo(7.0f, 14.0f);
        bezierPath.lineTo(7.0f, 13.0f);
        bezierPath.close();
        bezierPath.moveTo(14.0f, 10.0f);
        bezierPath.lineTo(17.0f, 10.0f);
        bezierPath.lineTo(17.0f, 11.0f);
        bezierPath.lineTo(14.0f, 11.0f);
        bezierPath.lineTo(14.0f, 10.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 10.0f);
        bezierPath.lineTo(13.0f, 10.0f);
        bezierPath.lineTo(13.0f, 11.0f);
        bezierPath.lineTo(7.0f, 11.0f);
        bezierPath.lineTo(7.0f, 10.0f);
        bezierPath.close();
        bezierPath.moveTo(12.0f, 15.0f);
        bezierPath.cubicTo(12.0f, 13.89f, 12.9f, 13.0f, 14.0f, 13.0f);
        bezierPath.lineTo(21.0f, 13.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(12.0f, 22.0f);
        bezierPath.lineTo(12.0f, 15.0f);
        bezierPath.close();
        paint.reset();
        // 1 is Paint.ANTI_ALIAS_FLAG.
        paint.setFlags(1);
        // With EVEN_ODD each overlapping subpath flips filled and empty, which is how the holes
        // are cut. Adding, removing or moving a subpath changes the fill wherever it overlaps the
        // others; subpath order does not matter.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForFavoritesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForFavoritesIcon() {
        }
    }

    /**
     * Draws at the icon's natural 24x24 size at the canvas origin.
     */
    public static void drawFavoritesIcon(Canvas canvas, boolean isSmpAndTapped) {
        drawFavoritesIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, isSmpAndTapped);
    }

    public static void drawFavoritesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForFavoritesIcon.paint;
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        canvas.save();
        RectF resizedFrame = CacheForFavoritesIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFavoritesIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF bezierRect = CacheForFavoritesIcon.bezierRect;
        bezierRect.set(2.0f, 2.0f, 22.0f, 22.0f);
        Path bezierPath = CacheForFavoritesIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(12.0f, 22.0f);
        bezierPath.cubicTo(6.48f, 22.0f, 2.0f, 17.52f, 2.0f, 12.0f);
        bezierPath.cubicTo(2.0f, 6.48f, 6.48f, 2.0f, 12.0f, 2.0f);
        bezierPath.cubicTo(17.52f, 2.0f, 22.0f, 6.48f, 22.0f, 12.0f);
        bezierPath.cubicTo(22.0f, 17.52f, 17.52f, 22.0f, 12.0f, 22.0f);
        bezierPath.close();
        // An outer circle of radius 10 and an inner one of radius 8.5 leave a ring 1.5 units wide
        // under even-odd. The star lies inside both, so it is filled again.
        bezierPath.moveTo(12.0f, 20.5f);
        bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.0f);
        bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.0f, 3.5f);
        bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.0f);
        bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.0f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(12.08f, 15.63f);
        bezierPath.lineTo(8.51f, 17.61f);
        bezierPath.lineTo(9.19f, 13.41f);
        bezierPath.lineTo(6.3f, 10.44f);
        bezierPath.lineTo(10.29f, 9.82f);
        bezierPath.lineTo(12.08f, 6.0f);
        bezierPath.lineTo(13.87f, 9.82f);
        bezierPath.lineTo(17.86f, 10.44f);
        bezierPath.lineTo(14.97f, 13.41f);
        bezierPath.lineTo(15.65f, 17.61f);
        bezierPath.lineTo(12.08f, 15.63f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForRecommendedIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForRecommendedIcon() {
        }
    }

    /**
     * Draws at the icon's natural 24x24 size at the canvas origin.
     */
    public static void drawRecommendedIcon(Canvas canvas, boolean isSmpAndTapped) {
        drawRecommendedIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, isSmpAndTapped);
    }

    public static void drawRecommendedIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForRecommendedIcon.paint;
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        canvas.save();
        RectF resizedFrame = CacheForRecommendedIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRecommendedIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF rectangleRect = CacheForRecommendedIcon.rectangleRect;
        rectangleRect.set(0.0f, 0.0f, 24.0f, 24.0f);
        RectF bezierRect = CacheForRecommendedIcon.bezierRect;
        bezierRect.set(2.0f, 2.0f, 23.0f, 22.0f);
        Path bezierPath = CacheForRecommendedIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(7.0f, 20.0f);
        bezierPath.lineTo(2.0f, 20.0f);
        bezierPath.lineTo(2.0f, 2.0f);
        bezierPath.lineTo(16.0f, 2.0f);
        bezierPath.lineTo(16.0f, 8.87f);
        bezierPath.cubicTo(15.61f, 9.25f, 15.12f, 9.63f, 14.67f, 9.93f);
        bezierPath.cubicTo(14.44f, 10.08f, 14.22f, 10.25f, 14.0f, 10.42f);
        bezierPath.lineTo(14.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.lineTo(5.0f, 18.0f);
        bezierPath.lineTo(6.0f, 18.0f);
        bezierPath.lineTo(6.0f, 20.0f);
        bezierPath.lineTo(7.0f, 20.0f);
        bezierPath.lineTo(7.0f, 13.0f);
        bezierPath.lineTo(9.0f, 13.0f);
        bezierPath.lineTo(9.0f, 22.0f);
        bezierPath.lineTo(7.0f, 22.0f);
        bezierPath.lineTo(7.0f, 20.0f);
        bezierPath.close();
        bezierPath.moveTo(9.0f, 21.0f);
        bezierPath.lineTo(9.0f, 13.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(11.0f, 21.0f);
        bezierPath.lineTo(9.0f, 21.0f);
        bezierPath.close();
        bezierPath.moveTo(9.0f, 19.5f);
        bezierPath.cubicTo(9.0f, 19.77f, 9.22f, 20.0f, 9.5f, 20.0f);
        bezierPath.cubicTo(9.77f, 20.0f, 10.0f, 19.78f, 10.0f, 19.5f);
        bezierPath.cubicTo(10.0f, 19.23f, 9.78f, 19.0f, 9.5f, 19.0f);
        bezierPath.cubicTo(9.23f, 19.0f, 9.0f, 19.22f, 9.0f, 19.5f);
        bezierPath.close();
        bezierPath.moveTo(12.0f, 13.59f);
        bezierPath.cubicTo(12.0f, 13.59f, 12.33f, 12.8f, 12.92f, 12.36f);
        bezierPath.cubicTo(13.51f, 11.92f, 13.86f, 11.74f, 14.65f, 11.25f);
        bezierPath.cubicTo(15.68f, 10.61f, 17.04f, 9.32f, 17.46f, 8.41f);
        bezierPath.cubicTo(17.5f, 8.1f, 17.52f, 6.88f, 17.5f, 6.02f);
        bezierPath.cubicTo(18.22f, 5.89f, 19.1f, 6.35f, 19.5f, 7.08f);
        bezierPath.cubicTo(19.87f, 7.61f, 19.87f, 8.24f, 19.71f, 9.23f);
        bezierPath.cubicTo(19.55f, 9.54f, 19.35f, 10.12f, 19.33f, 10.22f);
        bezierPath.cubicTo(19.28f, 10.51f, 19.32f, 10.91f, 19.33f, 11.13f);
        bezierPath.cubicTo(19.35f, 11.61f, 19.86f, 12.03f, 20.36f, 12.03f);
        bezierPath.lineTo(22.71f, 12.03f);
        bezierPath.cubicTo(23.06f, 12.59f, 23.06f, 13.43f, 22.87f, 13.57f);
        bezierPath.cubicTo(22.5f, 13.82f, 22.37f, 14.3f, 22.57f, 14.7f);
        bezierPath.cubicTo(22.94f, 15.44f, 22.73f, 15.9f, 21.89f, 16.4f);
        bezierPath.cubicTo(21.45f, 16.66f, 21.31f, 17.22f, 21.59f, 17.65f);
        bezierPath.cubicTo(21.9f, 18.14f, 21.55f, 18.88f, 21.14f, 19.28f);
        bezierPath.cubicTo(20.78f, 19.63f, 20.62f, 19.81f, 20.73f, 20.4f);
        bezierPath.cubicTo(20.84f, 20.98f, 20.14f, 22.0f, 19.87f, 22.0f);
        bezierPath.cubicTo(13.48f, 22.0f, 13.34f, 21.97f, 12.62f, 21.64f);
        bezierPath.cubicTo(12.54f, 21.6f, 12.26f, 21.46f, 12.0f, 21.32f);
        bezierPath.lineTo(12.0f, 13.59f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForEyeIcon {
        private static Paint paint = new Paint();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        private CacheForEyeIcon() {
        }
    }

    /**
     * Like drawDownloadResource, this takes no target frame and draws in raw design units. A
     * 1-unit stroke is centered on the path, so the outline reaches 0.5 past its bounds, for
     * example x 2.31..21.66.
     */
    public static void drawEyeIcon(Canvas canvas) {
        Paint paint = CacheForEyeIcon.paint;
        RectF bezierRect = CacheForEyeIcon.bezierRect;
        bezierRect.set(2.81f, 8.41f, 21.16f, 17.54f);
        Path bezierPath = CacheForEyeIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(2.81f, 12.97f);
        bezierPath.cubicTo(3.92f, 11.84f, 7.65f, 8.41f, 11.98f, 8.41f);
        bezierPath.cubicTo(16.31f, 8.41f, 20.04f, 11.84f, 21.16f, 12.97f);
        bezierPath.cubicTo(20.04f, 14.11f, 16.31f, 17.54f, 11.98f, 17.54f);
        bezierPath.cubicTo(7.64f, 17.54f, 3.92f, 14.11f, 2.81f, 12.97f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_baseIconColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
        RectF ovalRect = CacheForEyeIcon.ovalRect;
        ovalRect.set(9.2f, 10.2f, 14.8f, 15.7f);
        Path ovalPath = CacheForEyeIcon.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_baseIconColor);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();
    }

    static class CacheForDownloadResource {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForDownloadResource() {
        }
    }

    /**
     * Draws in raw 24-unit design coordinates with no frame or scaling, so the caller must set the
     * canvas transform. The circle is centered at (10.5, 10.5) with radius 8.5, and the arrow
     * spans x 6..15, centered on the same 10.5.
     */
    public static void drawDownloadResource(Canvas canvas) {
        Paint paint = CacheForDownloadResource.paint;
        RectF oval134Rect = CacheForDownloadResource.oval134Rect;
        oval134Rect.set(2.0f, 2.0f, 19.0f, 19.0f);
        Path oval134Path = CacheForDownloadResource.oval134Path;
        oval134Path.reset();
        oval134Path.addOval(oval134Rect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(1);
        // Drop shadow. The shape is drawn offset and blurred into its own layer. The nested SRC_IN
        // layer then floods the shadow color only where that blurred shape has alpha. It runs
        // before the fill so the fill covers the unblurred part. 31 is Canvas.ALL_SAVE_FLAG.
        canvas.saveLayerAlpha(null, 255, 31);
        canvas.translate(sk_resourceIconDropShadow.dx, sk_resourceIconDropShadow.dy);
        Paint dropShadowPaint = CacheForDownloadResource.shadowPaint;
        // set() copies every field of paint, including anything left by the first shadow, so the
        // second shadow starts from the freshly reset paint rather than the earlier blur and
        // xfermode.
        dropShadowPaint.set(paint);
        sk_resourceIconDropShadow.setBlurOfPaint(dropShadowPaint);
        canvas.drawPath(oval134Path, dropShadowPaint);
        dropShadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
        canvas.saveLayer(null, dropShadowPaint, 31);
        canvas.drawColor(sk_resourceIconDropShadow.color);
        canvas.restore();
        // This restore composites the shadow layer and also undoes the translate above; without it
        // the fill below would be drawn at the shadow offset.
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sk_actionColor2);
        canvas.drawPath(oval134Path, paint);
        // Inner shadow. The shape is filled with the shadow color, then an offset, blurred copy is
        // erased from it through the DST_OUT layer. What survives is a strip along the shape's
        // edge that stays inside the shape, because the layer only ever held the shape.
        canvas.saveLayerAlpha(null, 255, 31);
        paint.reset();
        paint.setFlags(1);
        paint.setColor(sk_resourceIconInnerShadow.color);
        canvas.drawPath(oval134Path, paint);
        paint.reset();
        paint.setFlags(1);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, 31);
        canvas.translate(sk_resourceIconInnerShadow.dx, sk_resourceIconInnerShadow.dy);
        paint.reset();
        paint.setFlags(1);
        // Under DST_OUT only the source alpha matters, so the color of this paint does not affect
        // the result.
        paint.setColor(-1);
        sk_resourceIconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(oval134Path, paint);
        // The first restore composites the erasing layer; the second composites the inner-shadow
        // layer onto the already filled circle.
        canvas.restore();
        canvas.restore();
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        // The outline is drawn after both shadows so it sits on top of them.
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_actionDarkColor);
        canvas.drawPath(oval134Path, paint);
        canvas.restore();
        RectF downloadInstallRect = CacheForDownloadResource.downloadInstallRect;
        downloadInstallRect.set(6.0f, 6.0f, 15.0f, 15.0f);
        Path downloadInstallPath = CacheForDownloadResource.downloadInstallPath;
        downloadInstallPath.reset();
        downloadInstallPath.moveTo(6.0f, 10.0f);
        downloadInstallPath.lineTo(9.0f, 10.0f);
        downloadInstallPath.lineTo(9.0f, 6.0f);
        downloadInstallPath.lineTo(12.0f, 6.0f);
        downloadInstallPath.lineTo(12.0f, 10.0f);
        downloadInstallPath.lineTo(15.0f, 10.0f);
        downloadInstallPath.lineTo(10.69f, 15.0f);
        downloadInstallPath.lineTo(6.0f, 10.0f);
        downloadInstallPath.close();
        paint.reset();
        paint.setFlags(1);
        downloadInstallPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.saveLayerAlpha(null, 255, 31);
        canvas.translate(sk_baseIconShadow.dx, sk_baseIconShadow.dy);
        // This is the same shadowPaint object used for the circle's shadow; it is overwritten
        // here, not duplicated.
        Paint dropShadowPaint2 = CacheForDownloadResource.shadowPaint;
        dropShadowPaint2.set(paint);
        sk_baseIconShadow.setBlurOfPaint(dropShadowPaint2);
        canvas.drawPath(downloadInstallPath, dropShadowPaint2);
        dropShadowPaint2.setXfermode(GlobalCache.blendModeSourceIn);
        canvas.saveLayer(null, dropShadowPaint2, 31);
        canvas.drawColor(sk_baseIconShadow.color);
        canvas.restore();
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sk_glyphAccentColor);
        canvas.drawPath(downloadInstallPath, paint);
    }

    /**
     * Contains the variables and data structures of the resource update icon
     * that are cached and reused between draws
     */
    static class CacheForUpdateResource
    {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint(); // Used for drawing the shadows. It's a different instance because it needs to be used at the same time as paint
        /**
         * Every call to drawUpdateResource rewrites all of these shared objects, so two draws of
         * this icon must not run at the same time.
         */
        private static RectF frame2 = new RectF();
        private static RectF group = new RectF();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForUpdateResource()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar store icon
     * that are cached and reused between draws
     */
    static class CacheForStoreIconTabBar
    {
        private static Paint paint = new Paint();
        /**
         * Design space of the icon. The path coordinates below are in these 24 units, which is why
         * the draw methods divide by 24 when scaling.
         */
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIconTabBar()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar categories icon
     * that are cached and reused between draws
     */
    static class CacheForCategoriesIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForCategoriesIconTabBar()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar home icon
     * that are cached and reused between draws
     */
    static class CacheForTabStoreHomeIcon
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForTabStoreHomeIcon()
        {

        }
    }

    /**
     * The version of the resource update icon used in the update library list view
     */
    public static void drawUpdateResource(Canvas canvas, RectF targetFrame)
    {
        //// General Declarations
        Paint paint = CacheForUpdateResource.paint;

        //// Frames
        // A 28x28 frame centered in the target frame
        RectF frame = CacheForUpdateResource.frame2;
        // floor(x * 0.5 + 0.5) rounds the centering offset to whole pixels. A width of 40 gives an
        // offset of 6, and a width of 41 gives 6.5 + 0.5 = 7. A target smaller than 28 gives a
        // negative offset, and the icon spills outside the target.
        frame.set(
                targetFrame.left + (float) Math.floor((targetFrame.width() - 28f) * 0.5f + 0.5f),
                targetFrame.top + (float) Math.floor((targetFrame.height() - 28f) * 0.5f + 0.5f),
                targetFrame.left + (float) Math.floor((targetFrame.width() - 28f) * 0.5f + 0.5f) + 28f,
                targetFrame.top + (float) Math.floor((targetFrame.height() - 28f) * 0.5f + 0.5f) + 28f);

        //// Group
        RectF group = CacheForUpdateResource.group;
        {
            // A 17x17 square, spanning 6..23 across and 5..22 down inside the 28-unit frame. All
            // later shapes are placed relative to it.
            group.set(
                frame.left + 6f,
                frame.top + 5f,
                frame.left + 23f,
                frame.top + 22f);

            //// Oval 134 Drawing
            RectF oval134Rect = CacheForUpdateResource.oval134Rect;
            // Rounding the size keeps the oval on whole units; with the fixed 17x17 group it stays
            // 17x17.
            oval134Rect.set(group.left, group.top, group.left + (float)Math.floor(group.width() + 0.5f), group.top + (float)Math.floor(group.height() + 0.5f));
            Path oval134Path = CacheForUpdateResource.oval134Path;
            oval134Path.reset();
            oval134Path.addOval(oval134Rect, Path.Direction.CW);

            // The cached Paint keeps state from the previous draw, so it is reset before each use.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias

            //// Oval 134 Drop Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

            // Everything drawn into this layer is shifted by the shadow offset; the restore at the
            // end of the drop shadow undoes the shift.
            canvas.translate(
                    sk_resourceIconDropShadow.dx,
                    sk_resourceIconDropShadow.dy);

            // Prepare the blur to use for the drop shadow
            Paint shadowPaint = CacheForUpdateResource.shadowPaint;
            // Copies the anti-alias flag without touching paint, so the blur lands only on
            // shadowPaint and the fill below stays sharp.
            shadowPaint.set(paint);
            sk_resourceIconDropShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(oval134Path, shadowPaint);

            // Mask the drop shadow to a color and a specific shape
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // drawColor floods this layer. On restore, SRC_IN keeps the color only where the
            // blurred oval has alpha, tinting the blur with the shadow color.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_resourceIconDropShadow.color);
            canvas.restore();

            // Composites the tinted shadow. This happens before the fill, so the fill covers the
            // shadow except at the blurred, offset edge.
            canvas.restore();

            // Draw the color accent fill
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sk_accentColor);
            canvas.drawPath(oval134Path, paint);

            //// Oval 134 Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

            // Draw the shape with the shadow color
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias

            // Inner shadow step one: the oval is drawn solid in the shadow color inside its own
            // layer.
            paint.setColor(sk_resourceIconInnerShadow.color);
            canvas.drawPath(oval134Path, paint);

            // The offset white shape is cut out of the shape with destination out
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            // Whatever is drawn in this layer will, on restore, erase the shadow-colored oval
            // beneath it.
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            // Only the cutting shape is shifted; the shadow-colored oval stays in place, so a rim
            // is left along the edge the offset moves away from.
            canvas.translate(sk_resourceIconInnerShadow.dx, sk_resourceIconInnerShadow.dy);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            paint.setColor(Color.WHITE);

            // If the white shape is blurred we get an inner shadow
            sk_resourceIconInnerShadow.setBlurOfPaint(paint);
            // The blur softens the cut, so the remaining rim fades inward like a shadow. It always
            // lies inside the original oval.
            canvas.drawPath(oval134Path, paint);
            canvas.restore();

            // Composites the rim over the accent fill drawn before it.
            canvas.restore();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            // A 1-unit stroke centered on the oval's edge, so half of it falls outside the filled
            // circle.
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            //// Group Drawing
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(sk_accentDarkColor);
            canvas.drawPath(oval134Path, paint);
            canvas.restore();

            //// Download symbol Drawing
            RectF downloadInstallRect = CacheForUpdateResource.downloadInstallRect;
            downloadInstallRect.set(
                    group.left + (float)Math.floor(group.width() * 0.23529f + 0.5f),
                    group.top + (float)Math.floor(group.height() * 0.23529f + 0.5f),
                    group.left + (float)Math.floor(group.width() * 0.76471f + 0.5f),
                    group.top + (float)Math.floor(group.height() * 0.76471f + 0.5f));
            Path downloadInstallPath = CacheForUpdateResource.downloadInstallPath;
            downloadInstallPath.reset();
            // With the 17-unit group these fractions land on whole units: 0.23529 gives 4, 0.41176
            // gives 7, 0.52941 gives 9, 0.58824 gives 10 and 0.76471 gives 13. The point at
            // 0.51103 lands at about 8.69.
            downloadInstallPath.moveTo(group.left + group.width() * 0.23529f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.41176f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.41176f, group.top + group.height() * 0.76471f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.58824f, group.top + group.height() * 0.76471f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.58824f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.76471f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.51103f, group.top + group.height() * 0.23529f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.23529f, group.top + group.height() * 0.52941f);
            downloadInstallPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            downloadInstallPath.setFillType(Path.FillType.EVEN_ODD);

            //// Icon Drop Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_baseIconShadow.dx, sk_baseIconShadow.dy);
            // Copying the freshly reset paint also clears the SRC_IN mode and the blur left on
            // shadowPaint by the oval's shadow.
            shadowPaint.set(paint);
            sk_baseIconShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(downloadInstallPath, shadowPaint);

            // Mask the drop shadow to a color and a specific shape
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // Same tinting step as for the oval: only pixels covered by the blurred glyph keep the
            // shadow color.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_baseIconShadow.color);
            canvas.restore();

            canvas.restore();

            // Download Install Drawing
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sk_glyphAccentColor);
            // Drawn after its shadow layer is restored, so the glyph sits on top of its own
            // shadow.
            canvas.drawPath(downloadInstallPath, paint);
        }
    }

    /**
     * The version of the store tab icon used in the unified navigation tab bar
     */
    public static void drawStoreIconTabBar(Canvas canvas, boolean active)
    {
        // Draws at the native 24x24 size at the canvas origin.
        drawStoreIconTabBar(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the store tab icon used in the unified navigation tab bar
     */
    public static void drawStoreIconTabBar(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForStoreIconTabBar.paint;

        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForStoreIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForStoreIconTabBar.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units to the resized frame. A 48x48 resized frame gives a scale of 2 on both
        // axes. The save above is paired with the restore at the end of the method.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);

        //// Bezier Drawing
        CacheForStoreIconTabBar.bezierRect.set(2, 5, 21.78f, 20.5f);
        Path bezierPath = CacheForStoreIconTabBar.bezierPath;
        bezierPath.reset();
        // The cart outline forms the first contour. The two closed loops after it are the wheels,
        // each of radius 1.25.
        bezierPath.moveTo(20.67f, 10);
        bezierPath.lineTo(19, 15);
        bezierPath.lineTo(10, 15);
        bezierPath.lineTo(5.23f, 5.46f);
        bezierPath.cubicTo(5.1f, 5.2f, 4.78f, 5, 4.51f, 5);
        bezierPath.lineTo(2.66f, 5);
        bezierPath.cubicTo(2.11f, 5, 1.85f, 5.4f, 2.09f, 5.9f);
        bezierPath.lineTo(2.21f, 6.17f);
        bezierPath.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
        bezierPath.lineTo(3.6f, 7.07f);
        bezierPath.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
        bezierPath.lineTo(8.59f, 16.08f);
        bezierPath.cubicTo(8.82f, 16.59f, 9.44f, 17, 10.01f, 17);
        bezierPath.lineTo(18.93f, 17);
        bezierPath.cubicTo(19.49f, 17, 20.05f, 16.57f, 20.19f, 16.04f);
        bezierPath.lineTo(21.75f, 9.96f);
        bezierPath.cubicTo(21.89f, 9.43f, 21.55f, 9, 21, 9);
        bezierPath.cubicTo(21, 9, 21, 9, 20.99f, 9);
        bezierPath.lineTo(11.51f, 9);
        bezierPath.cubicTo(11.22f, 9, 11, 9.22f, 11, 9.5f);
        bezierPath.cubicTo(11, 9.77f, 11.23f, 10, 11.51f, 10);
        bezierPath.lineTo(20.67f, 10);
        bezierPath.close();
        bezierPath.moveTo(10.25f, 20.5f);
        bezierPath.cubicTo(9.56f, 20.5f, 9, 19.94f, 9, 19.25f);
        bezierPath.cubicTo(9, 18.56f, 9.56f, 18, 10.25f, 18);
        bezierPath.cubicTo(10.94f, 18, 11.5f, 18.56f, 11.5f, 19.25f);
        bezierPath.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(18.25f, 20.5f);
        bezierPath.cubicTo(17.56f, 20.5f, 17, 19.94f, 17, 19.25f);
        bezierPath.cubicTo(17, 18.56f, 17.56f, 18, 18.25f, 18);
        bezierPath.cubicTo(18.94f, 18, 19.5f, 18.56f, 19.5f, 19.25f);
        bezierPath.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);

        //// Gradient Drawing
        CacheForStoreIconTabBar.bezier2Rect.set(7.5f, 10, 20.67f, 15);
        Path bezier2Path = CacheForStoreIconTabBar.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(7.5f, 10);
        bezier2Path.lineTo(20.67f, 10);
        bezier2Path.lineTo(19, 15);
        bezier2Path.lineTo(10, 15);
        bezier2Path.lineTo(7.5f, 10);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // The gradient's end points are in design units; the shader is drawn under the canvas
        // scale, so they move with the icon.
        paint.setShader(CacheForStoreIconTabBar.bezier2PathGradient.get(sk_iconGradient, 20.67f, 15, 7.68f, 10.07f));
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    /**
     * The version of the category tab icon used in the unified navigation bar
     **/
    public static void drawCategoriesIconTabBar(Canvas canvas, boolean active)
    {
        drawCategoriesIconTabBar(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the category tab icon used in the unified navigation bar
     **/
    public static void drawCategoriesIconTabBar(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForCategoriesIconTabBar.paint;

        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;
        // The two lower-left squares use this 40%-alpha variant; the top-left square and the bars
        // use the full icon color.
        int alphaColor = active ? sk_baseIconColorActive_Alpha_40 : sk_baseIconColor_Alpha_40;

        //// Resize to Target Frame
        canvas.save();

        RectF resizedFrame = CacheForCategoriesIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForCategoriesIconTabBar.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);

        //// Bezier Drawing
        CacheForCategoriesIconTabBar.bezierRect.set(2, 9, 8, 22);
        Path bezierPath = CacheForCategoriesIconTabBar.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(2, 9);
        bezierPath.lineTo(8, 9);
        bezierPath.lineTo(8, 15);
        bezierPath.lineTo(2, 15);
        bezierPath.lineTo(2, 9);
        bezierPath.close();

        // Two 6x6 squares stacked with a 1-unit gap between them. The contours don't overlap, so
        // the default winding fill fills both.
        bezierPath.moveTo(2, 16);
        bezierPath.lineTo(8, 16);
        bezierPath.lineTo(8, 22);
        bezierPath.lineTo(2, 22);
        bezierPath.lineTo(2, 16);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        // Path fill rule is default, winding
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(alphaColor);
        canvas.drawPath(bezierPath, paint);

        //// Rectangle Drawing
        RectF rectangleRect = CacheForCategoriesIconTabBar.rectangleRect;
        rectangleRect.set(2, 2, 8, 8);
        Path rectanglePath = CacheForCategoriesIconTabBar.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(rectanglePath, paint);

        //// Bezier 2 Drawing
        CacheForCategoriesIconTabBar.bezier2Rect.set(10, 2, 22, 22);
        Path bezier2Path = CacheForCategoriesIconTabBar.bezier2Path;
        bezier2Path.reset();
        // Four bars, each 12 units wide and 2 tall, at y 2, 8, 14 and 20. All of them form a
        // single path drawn in one call.
        bezier2Path.moveTo(10, 14);
        bezier2Path.lineTo(10, 16);
        bezier2Path.lineTo(22, 16);
        bezier2Path.lineTo(22, 14);
        bezier2Path.lineTo(10, 14);
        bezier2Path.close();

        bezier2Path.moveTo(10, 8);
        bezier2Path.lineTo(10, 10);
        bezier2Path.lineTo(22, 10);
        bezier2Path.lineTo(22, 8);
        bezier2Path.lineTo(10, 8);
        bezier2Path.close();

        bezier2Path.moveTo(10, 20);
        bezier2Path.lineTo(22, 20);
        bezier2Path.lineTo(22, 22);
        bezier2Path.lineTo(10, 22);
        bezier2Path.lineTo(10, 20);
        bezier2Path.close();

        bezier2Path.moveTo(10, 2);
        bezier2Path.lineTo(22, 2);
        bezier2Path.lineTo(22, 4);
        bezier2Path.lineTo(10, 4);
        bezier2Path.lineTo(10, 2);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    /**
     * The version of the home tab icon used in the unified navigation tab bar
     */
    public static void drawTabStoreHomeIcon(Canvas canvas, boolean active)
    {
        drawTabStoreHomeIcon(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the home tab icon used in the unified navigation tab bar
     */
    public static void drawTabStoreHomeIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForTabStoreHomeIcon.paint;
        
        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;
        
        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForTabStoreHomeIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForTabStoreHomeIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        
        //// Bezier Drawing
        CacheForTabStoreHomeIcon.bezierRect.set(4, 2, 20, 22);
        Path bezierPath = CacheForTabStoreHomeIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(4, 2);
        bezierPath.lineTo(20, 2);
        bezierPath.lineTo(20, 22);
        bezierPath.lineTo(4, 22);
        bezierPath.lineTo(4, 2);
        bezierPath.close();
        
        // Inner rectangle spanning 7..18 across and 4..20 down. Under even-odd it makes the outer
        // rectangle hollow, and it is not centered in the outer one.
        bezierPath.moveTo(7, 4);
        bezierPath.lineTo(7, 20);
        bezierPath.lineTo(18, 20);
        bezierPath.lineTo(18, 4);
        bezierPath.lineTo(7, 4);
        bezierPath.close();
        
        // Star centered on x 12.5, midway between 7 and 18. It lies inside the hollow, so it is
        // inside three contours and even-odd fills it again.
        bezierPath.moveTo(12.5f, 13.75f);
        bezierPath.lineTo(9.85f, 15.14f);
        bezierPath.lineTo(10.36f, 12.2f);
        bezierPath.lineTo(8.22f, 10.11f);
        bezierPath.lineTo(11.18f, 9.68f);
        bezierPath.lineTo(12.5f, 7);
        bezierPath.lineTo(13.82f, 9.68f);
        bezierPath.lineTo(16.78f, 10.11f);
        bezierPath.lineTo(14.64f, 12.2f);
        bezierPath.lineTo(15.15f, 15.14f);
        bezierPath.lineTo(12.5f, 13.75f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezierPath.setFillType(Path.FillType.EVEN_ODD); // Even odd, so the star is cut out
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);
        
        canvas.restore();
    }

    /**
     * The version of the search icon used in the unified navigation tab bar
     */
    public static void drawSearchIconTabBar(Canvas canvas, boolean active)
    {
        drawSearchIconTabBar(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    //region Cache

    static class CacheForSearchIconTabBar
    {
        /**
         * Paint, rects and paths are static and shared by every call, so no per-draw allocation is
         * needed. Each path is reset before it is rebuilt. Two draws of the same icon must not
         * overlap, for example from two threads, or they overwrite each other's path and paint.
         */
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForSearchIconTabBar()
        {
        }
    }

    static class CacheForUpdatesIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForUpdatesIconTabBar()
        {
        }
    }

    static class CacheForDownloadsIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForDownloadsIconTabBar()
        {
        }
    }

    static class CacheForMoreIcon
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMoreIcon()
        {
        }
    }

    /**
     * Draws a magnifier ring with a gradient highlight crescent inside the lens. The active flag
     * picks sk_baseIconColorActive for the ring.
     */
    public static void drawSearchIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForSearchIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForSearchIconTabBar.resizedFrame;
        // Fills resizedFrame, which the translate and scale below then read.
        resizingBehaviorApply(resizing, CacheForSearchIconTabBar.originalFrame, targetFrame, resizedFrame);
        // Translate runs before scale so the offset is in target pixels and is not scaled again.
        // For a 48x48 resized frame the scale is 48 / 24 = 2, so one design unit becomes 2 pixels.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group 2
        {
            //// Bezier Drawing
            RectF bezierRect = CacheForSearchIconTabBar.bezierRect;
            bezierRect.set(3F, 4F, 20.98F, 21.98F);
            Path bezierPath = CacheForSearchIconTabBar.bezierPath;
            bezierPath.reset();
            bezierPath.moveTo(15.57F, 15.24F);
            bezierPath.lineTo(20.68F, 20.43F);
            bezierPath.cubicTo(21.08F, 20.83F, 21.07F, 21.46F, 20.68F, 21.86F);
            bezierPath.lineTo(20.86F, 21.68F);
            bezierPath.cubicTo(20.47F, 22.08F, 19.84F, 22.08F, 19.46F, 21.69F);
            bezierPath.lineTo(14.34F, 16.49F);
            bezierPath.cubicTo(13.15F, 17.44F, 11.64F, 18F, 10F, 18F);
            bezierPath.cubicTo(6.13F, 18F, 3F, 14.87F, 3F, 11F);
            bezierPath.cubicTo(3F, 7.13F, 6.13F, 4F, 10F, 4F);
            bezierPath.cubicTo(13.87F, 4F, 17F, 7.13F, 17F, 11F);
            bezierPath.cubicTo(17F, 12.6F, 16.47F, 14.07F, 15.57F, 15.24F);
            bezierPath.close();
            bezierPath.moveTo(10F, 5.5F);
            bezierPath.cubicTo(6.96F, 5.5F, 4.5F, 7.96F, 4.5F, 11F);
            bezierPath.cubicTo(4.5F, 14.04F, 6.96F, 16.5F, 10F, 16.5F);
            bezierPath.cubicTo(13.04F, 16.5F, 15.5F, 14.04F, 15.5F, 11F);
            bezierPath.cubicTo(15.5F, 7.96F, 13.04F, 5.5F, 10F, 5.5F);
            bezierPath.close();
            // The shared paint is reset before every shape. Without this, the gradient shader set
            // for Bezier 3 would carry over into the next call's ring fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Outer circle radius 7 and inner circle radius 5.5, both centered at (10, 11).
            // Even-odd leaves the inner disk empty, giving a ring 1.5 units thick.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezierPath, paint);

            //// Bezier 3 Drawing
            RectF bezier3Rect = CacheForSearchIconTabBar.bezier3Rect;
            bezier3Rect.set(4.5F, 5.5F, 15.5F, 16.5F);
            Path bezier3Path = CacheForSearchIconTabBar.bezier3Path;
            bezier3Path.reset();
            // Crescent inside the lens, between the inner circle and a smaller circle of radius
            // 4.5 centered at (11, 12).
            bezier3Path.moveTo(15.48F, 11.53F);
            bezier3Path.cubicTo(15.49F, 11.35F, 15.5F, 11.18F, 15.5F, 11F);
            bezier3Path.cubicTo(15.5F, 7.96F, 13.04F, 5.5F, 10F, 5.5F);
            bezier3Path.cubicTo(6.96F, 5.5F, 4.5F, 7.96F, 4.5F, 11F);
            bezier3Path.cubicTo(4.5F, 14.04F, 6.96F, 16.5F, 10F, 16.5F);
            bezier3Path.cubicTo(10.18F, 16.5F, 10.35F, 16.49F, 10.53F, 16.48F);
            bezier3Path.cubicTo(8.26F, 16.24F, 6.5F, 14.32F, 6.5F, 12F);
            bezier3Path.cubicTo(6.5F, 9.51F, 8.51F, 7.5F, 11F, 7.5F);
            bezier3Path.cubicTo(13.32F, 7.5F, 15.24F, 9.26F, 15.48F, 11.53F);
            bezier3Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            bezier3Path.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            // Vertical gradient with x fixed at 10. The first stop sits at y 5.5, the top of the
            // inner circle, and the last at y 11, its center.
            paint.setShader(CacheForSearchIconTabBar.bezier3PathGradient.get(sk_iconGradient, 10F, 5.5F, 10F, 11F));
            canvas.drawPath(bezier3Path, paint);
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawUpdatesIconTabBar(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        // Convenience overload that draws at the origin at design size, which gives a scale of 1.
        // It allocates a new RectF on every call.
        drawUpdatesIconTabBar(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawUpdatesIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForUpdatesIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;


        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForUpdatesIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForUpdatesIconTabBar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group
        {
            //// Rectangle Drawing
            RectF rectangleRect = CacheForUpdatesIconTabBar.rectangleRect;
            rectangleRect.set(0, 0, 24, 24);


            //// Bezier Drawing
            RectF bezierRect = CacheForUpdatesIconTabBar.bezierRect;
            bezierRect.set(2F, 6F, 22F, 18F);
            Path bezierPath = CacheForUpdatesIconTabBar.bezierPath;
            bezierPath.reset();
            // Cloud outline. It detours up through an arrow, with its tip at (12, 11) and a shaft
            // from x 11 to 13, so the arrow shows as a gap cut into the cloud.
            bezierPath.moveTo(19.6F, 11.21F);
            bezierPath.cubicTo(19.6F, 11.29F, 19.6F, 11.38F, 19.58F, 11.45F);
            bezierPath.cubicTo(21.02F, 11.98F, 22F, 13.17F, 22F, 14.6F);
            bezierPath.cubicTo(22F, 16.46F, 20.25F, 18F, 18.06F, 18F);
            bezierPath.lineTo(13F, 18F);
            bezierPath.cubicTo(13F, 17.09F, 13F, 16F, 13F, 15F);
            bezierPath.lineTo(16F, 15F);
            bezierPath.lineTo(12F, 11F);
            bezierPath.cubicTo(12F, 11F, 11.39F, 11.61F, 10.64F, 12.36F);
            bezierPath.cubicTo(9.49F, 13.51F, 8.02F, 14.98F, 8F, 15F);
            bezierPath.lineTo(11F, 15F);
            bezierPath.cubicTo(11F, 16F, 11F, 17.09F, 11F, 18F);
            bezierPath.lineTo(5.96F, 18F);
            bezierPath.cubicTo(3.78F, 17.98F, 2F, 16.47F, 2F, 14.63F);
            bezierPath.cubicTo(2F, 13.4F, 2.72F, 12.33F, 3.8F, 11.68F);
            bezierPath.cubicTo(3.86F, 11.65F, 3.91F, 11.62F, 3.97F, 11.59F);
            bezierPath.cubicTo(3.89F, 11.35F, 3.85F, 11.13F, 3.85F, 10.87F);
            bezierPath.cubicTo(3.85F, 9.55F, 5.07F, 8.48F, 6.61F, 8.48F);
            bezierPath.cubicTo(7.24F, 8.48F, 7.81F, 8.67F, 8.26F, 8.98F);
            bezierPath.cubicTo(9.23F, 7.22F, 11.26F, 6F, 13.65F, 6F);
            bezierPath.cubicTo(16.94F, 6F, 19.6F, 8.33F, 19.6F, 11.21F);
            bezierPath.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezierPath, paint);

            //// Bezier Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            //// Bezier Inner Shadow Begin Group
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezierPath, paint);

            //// Bezier Inner Shadow End Group
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(GlobalCache.blendModeDestinationOut);
                // What is drawn inside this layer is composited with DST_OUT when it is restored.
                // That removes shadow wherever the shifted, blurred copy covers it, leaving a rim
                // along the path edge.
                canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            {
                // The offset applies only inside this layer and is undone by the restore that
                // closes it.
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT uses only the source alpha, so the color is irrelevant as long as it is
                // opaque.
                paint.setColor(0xFFFFFFFF);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezierPath, paint);
            }
                // Closes the DST_OUT layer. This must come before the outer restore, or the erase
                // would hit the icon fill as well.
                canvas.restore();

            // Composites the remaining shadow rim over the icon. Three restores in total balance
            // the initial save and the two layers.
            canvas.restore();
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawDownloadsIconTabBar(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawDownloadsIconTabBar(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawDownloadsIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForDownloadsIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForDownloadsIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForDownloadsIconTabBar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group 2
        {
            //// Rectangle Drawing
            RectF rectangleRect = CacheForDownloadsIconTabBar.rectangleRect;
            rectangleRect.set(0, 0, 24, 24);


            //// Bezier 2 Drawing
            RectF bezier2Rect = CacheForDownloadsIconTabBar.bezier2Rect;
            bezier2Rect.set(2F, 6F, 22F, 19F);
            Path bezier2Path = CacheForDownloadsIconTabBar.bezier2Path;
            bezier2Path.reset();
            // Thin bar from y 15.62 to 16.38, between x 8.54 and 15.46, under the arrow tip.
            bezier2Path.moveTo(15.46F, 15.62F);
            bezier2Path.cubicTo(15.46F, 15.62F, 15.46F, 16.38F, 15.46F, 16.38F);
            bezier2Path.lineTo(8.54F, 16.38F);
            bezier2Path.lineTo(8.54F, 15.62F);
            bezier2Path.lineTo(15.46F, 15.62F);
            bezier2Path.lineTo(15.46F, 15.62F);
            bezier2Path.close();
            // Tray outline with rounded corners. It is walked as one contour that runs inward at x
            // 10 and x 14, leaving an opening at the top for the arrow.
            bezier2Path.moveTo(21.27F, 8F);
            bezier2Path.cubicTo(21.65F, 8F, 22F, 8.35F, 22F, 8.77F);
            bezier2Path.lineTo(22F, 18.23F);
            bezier2Path.cubicTo(22F, 18.65F, 21.65F, 19F, 21.23F, 19F);
            bezier2Path.lineTo(2.77F, 19F);
            bezier2Path.cubicTo(2.35F, 19F, 2F, 18.65F, 2F, 18.23F);
            bezier2Path.lineTo(2F, 8.77F);
            bezier2Path.cubicTo(2F, 8.35F, 2.35F, 8F, 2.77F, 8F);
            bezier2Path.lineTo(10F, 8F);
            bezier2Path.cubicTo(10F, 8.49F, 10F, 9.03F, 10F, 9.54F);
            bezier2Path.lineTo(4.13F, 9.54F);
            bezier2Path.cubicTo(3.96F, 9.54F, 3.87F, 9.54F, 3.78F, 9.57F);
            bezier2Path.cubicTo(3.68F, 9.6F, 3.6F, 9.68F, 3.57F, 9.78F);
            bezier2Path.cubicTo(3.54F, 9.87F, 3.54F, 9.96F, 3.54F, 10.13F);
            bezier2Path.lineTo(3.54F, 16.87F);
            bezier2Path.cubicTo(3.54F, 17.04F, 3.54F, 17.13F, 3.57F, 17.22F);
            bezier2Path.cubicTo(3.6F, 17.32F, 3.68F, 17.4F, 3.78F, 17.43F);
            bezier2Path.cubicTo(3.87F, 17.46F, 3.96F, 17.46F, 4.13F, 17.46F);
            bezier2Path.lineTo(19.87F, 17.46F);
            bezier2Path.cubicTo(20.04F, 17.46F, 20.13F, 17.46F, 20.22F, 17.43F);
            bezier2Path.cubicTo(20.32F, 17.4F, 20.4F, 17.32F, 20.43F, 17.22F);
            bezier2Path.cubicTo(20.46F, 17.13F, 20.46F, 17.04F, 20.46F, 16.87F);
            bezier2Path.lineTo(20.46F, 10.13F);
            bezier2Path.cubicTo(20.46F, 9.96F, 20.46F, 9.87F, 20.43F, 9.78F);
            bezier2Path.cubicTo(20.4F, 9.68F, 20.32F, 9.6F, 20.22F, 9.57F);
            bezier2Path.cubicTo(20.13F, 9.54F, 20.04F, 9.54F, 19.87F, 9.54F);
            bezier2Path.lineTo(14F, 9.54F);
            bezier2Path.cubicTo(14F, 9.03F, 14F, 8.49F, 14F, 8F);
            bezier2Path.lineTo(21.23F, 8F);
            bezier2Path.lineTo(21.27F, 8F);
            bezier2Path.close();
            // Downward arrow with its tip at (12, 15) and a shaft from x 11 to 13, starting at y
            // 6.
            bezier2Path.moveTo(8F, 11F);
            bezier2Path.lineTo(11F, 11F);
            bezier2Path.cubicTo(11F, 8.73F, 11F, 6F, 11F, 6F);
            bezier2Path.lineTo(13F, 6F);
            bezier2Path.cubicTo(13F, 6F, 13F, 8.73F, 13F, 11F);
            bezier2Path.lineTo(16F, 11F);
            bezier2Path.cubicTo(15.97F, 11.03F, 12F, 15F, 12F, 15F);
            bezier2Path.lineTo(8F, 11F);
            bezier2Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezier2Path, paint);

            //// Bezier 2 Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            //// Bezier 2 Inner Shadow Begin Group
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezier2Path, paint);

            //// Bezier 2 Inner Shadow End Group
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(GlobalCache.blendModeDestinationOut);
                canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            {
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xFFFFFFFF);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezier2Path, paint);
            }
                canvas.restore();

            canvas.restore();
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawMoreIcon(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawMoreIcon(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawMoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForMoreIcon.paint;
        // Unlike the tab bar icons, active here selects sk_baseIconColorTapped.
        int iconColor = active ? sk_baseIconColorTapped : sk_baseIconColor;


        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForMoreIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForMoreIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Bezier Drawing
        RectF bezierRect = CacheForMoreIcon.bezierRect;
        bezierRect.set(10F, 4F, 14F, 20F);
        Path bezierPath = CacheForMoreIcon.bezierPath;
        bezierPath.reset();
        // Three dots of radius 2 centered on x 12 at y 6, 12 and 18, which leaves 2-unit gaps
        // between them.
        bezierPath.moveTo(12F, 8F);
        bezierPath.cubicTo(13.1F, 8F, 14F, 7.1F, 14F, 6F);
        bezierPath.cubicTo(14F, 4.9F, 13.1F, 4F, 12F, 4F);
        bezierPath.cubicTo(10.9F, 4F, 10F, 4.9F, 10F, 6F);
        bezierPath.cubicTo(10F, 7.1F, 10.9F, 8F, 12F, 8F);
        bezierPath.lineTo(12F, 8F);
        bezierPath.close();
        bezierPath.moveTo(12F, 10F);
        bezierPath.cubicTo(10.9F, 10F, 10F, 10.9F, 10F, 12F);
        bezierPath.cubicTo(10F, 13.1F, 10.9F, 14F, 12F, 14F);
        bezierPath.cubicTo(13.1F, 14F, 14F, 13.1F, 14F, 12F);
        bezierPath.cubicTo(14F, 10.9F, 13.1F, 10F, 12F, 10F);
        bezierPath.lineTo(12F, 10F);
        bezierPath.close();
        bezierPath.moveTo(12F, 16F);
        bezierPath.cubicTo(10.9F, 16F, 10F, 16.9F, 10F, 18F);
        bezierPath.cubicTo(10F, 19.1F, 10.9F, 20F, 12F, 20F);
        bezierPath.cubicTo(13.1F, 20F, 14F, 19.1F, 14F, 18F);
        bezierPath.cubicTo(14F, 16.9F, 13.1F, 16F, 12F, 16F);
        bezierPath.lineTo(12F, 16F);
        bezierPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);

        //// Cleanup
        canvas.restore();
    }

    public static void drawRibbonIcon(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawRibbonIcon(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    /**
    * These are static drawing methods that render 24 x 24 design-unit icons into a target frame on a
    * Canvas. Every method leaves the canvas state as it found it.
    */
    //// Android65UIRefresh Drawing Methods
    
    public static void drawRibbonIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForRibbonIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForRibbonIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRibbonIcon.originalFrame, frame, resizedFrame);
        // The translate comes before the scale so the frame offset stays in canvas pixels. With a
        // 48 x 48 resized frame at (10, 10), the scale is 2 and design point (12, 19) lands at
        // (34, 48).
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // All path coordinates below are in the 24 x 24 design box of originalFrame. The
        // save/restore pair around this method keeps the transform from leaking to the caller.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForRibbonIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 21.0f, 23.0f);
        Path bezierPath = CacheForRibbonIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 2.0f);
        bezierPath.lineTo(19.0f, 2.0f);
        bezierPath.cubicTo(20.11f, 2.0f, 21.0f, 2.89f, 21.0f, 3.99f);
        bezierPath.lineTo(21.0f, 23.0f);
        bezierPath.lineTo(12.0f, 19.0f);
        bezierPath.lineTo(3.0f, 23.0f);
        bezierPath.lineTo(3.0f, 3.99f);
        bezierPath.cubicTo(3.0f, 2.9f, 3.89f, 2.0f, 5.0f, 2.0f);
        bezierPath.close();
        bezierPath.moveTo(5.0f, 4.0f);
        bezierPath.cubicTo(4.45f, 4.0f, 4.0f, 4.45f, 4.0f, 5.0f);
        bezierPath.lineTo(4.0f, 21.0f);
        bezierPath.lineTo(12.0f, 17.5f);
        bezierPath.lineTo(20.0f, 21.0f);
        bezierPath.lineTo(20.0f, 5.0f);
        bezierPath.cubicTo(20.0f, 4.45f, 19.56f, 4.0f, 19.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.close();
        // The paint is shared and keeps its shader and xfermode from the last shape or the last
        // call, so it is reset before every shape.
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
// EVEN_ODD turns the second subpath into a hole, which leaves a 1-unit rim of baseColor.
// Path.reset() keeps the fill type, so it has to be set here.
bezierPath.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForRibbonIcon.bezier3Rect;
        bezier3Rect.set(4.0f, 4.0f, 20.0f, 21.0f);
        Path bezier3Path = CacheForRibbonIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(5.0f, 4.0f);
        bezier3Path.cubicTo(4.45f, 4.0f, 4.0f, 4.45f, 4.0f, 5.0f);
        bezier3Path.lineTo(4.0f, 21.0f);
        bezier3Path.lineTo(12.0f, 17.5f);
        bezier3Path.lineTo(20.0f, 21.0f);
        bezier3Path.lineTo(20.0f, 5.0f);
        bezier3Path.cubicTo(20.0f, 4.45f, 19.56f, 4.0f, 19.0f, 4.0f);
        bezier3Path.lineTo(5.0f, 4.0f);
        bezier3Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezier3Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setShader(CacheForRibbonIcon.bezier3PathGradient.get(Android65UIRefresh.sk_iconGradient, 12.0f, 4.0f, 12.0f, 12.5f));
        // This fills exactly the hole left in the rim, so the gradient shows through the outline.
        // The gradient runs vertically from y 4 to 12.5.
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }
    
    public static void drawRibbonIconTapped(Canvas canvas) {
        // The default frame equals the 24 x 24 design box.
        drawRibbonIconTapped(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit);
    }
    
    public static void drawRibbonIconTapped(Canvas canvas, RectF frame, ResizingBehavior resizing) {
        //// Cache
        Paint paint = CacheForRibbonIconTapped.paint;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForRibbonIconTapped.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRibbonIconTapped.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForRibbonIconTapped.bezierRect;
        bezierRect.set(4.0f, 4.86f, 20.0f, 23.0f);
        Path bezierPath = CacheForRibbonIconTapped.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.99f, 4.86f);
        bezierPath.cubicTo(4.89f, 4.86f, 4.0f, 5.71f, 4.0f, 6.77f);
        bezierPath.lineTo(4.0f, 23.0f);
        bezierPath.lineTo(12.0f, 19.18f);
        bezierPath.lineTo(20.0f, 23.0f);
        bezierPath.lineTo(20.0f, 6.77f);
        bezierPath.cubicTo(20.0f, 5.72f, 19.11f, 4.86f, 18.01f, 4.86f);
        bezierPath.lineTo(5.99f, 4.86f);
        bezierPath.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezierPath.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setColor(Android65UIRefresh.sk_ribbonIconTappedShadow);
        // The shadow shape sits about 0.9 units below the ribbon and is drawn first, so the ribbon
        // drawn next covers all of it except the lower margin.
        canvas.drawPath(bezierPath, paint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForRibbonIconTapped.bezier3Rect;
        bezier3Rect.set(3.0f, 2.0f, 21.0f, 22.05f);
        Path bezier3Path = CacheForRibbonIconTapped.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(5.0f, 2.0f);
        bezier3Path.cubicTo(3.89f, 2.0f, 3.0f, 2.86f, 3.0f, 3.9f);
        bezier3Path.lineTo(3.0f, 22.05f);
        bezier3Path.lineTo(12.0f, 18.23f);
        bezier3Path.lineTo(21.0f, 22.05f);
        bezier3Path.lineTo(21.0f, 3.9f);
        bezier3Path.cubicTo(21.0f, 2.85f, 20.11f, 2.0f, 19.0f, 2.0f);
        bezier3Path.lineTo(5.0f, 2.0f);
        bezier3Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezier3Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setShader(CacheForRibbonIconTapped.bezier3PathGradient.get(Android65UIRefresh.sk_ribbonIconTappedGradient, 12.0f, 2.0f, 12.0f, 7.74f));
        // This gradient is vertical and spans only the top band, from y 2 to 7.74.
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }
    
    public static void drawTagsIcon(Canvas canvas, boolean tapped) {
        // The default frame equals the 24 x 24 design box.
        drawTagsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }
    
    public static void drawTagsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForTagsIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForTagsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForTagsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForTagsIcon.bezierRect;
        bezierRect.set(3.0f, 3.0f, 22.0f, 22.0f);
        Path bezierPath = CacheForTagsIcon.bezierPath;
        bezierPath.reset();
        // Under the default WINDING fill, this circle shows as a hole only because it runs
        // opposite to the tag outline that follows. Reversing either subpath fills the hole.
        bezierPath.moveTo(5.94f, 4.49f);
        bezierPath.cubicTo(5.7f, 4.49f, 5.48f, 4.54f, 5.28f, 4.64f);
        bezierPath.cubicTo(4.77f, 4.88f, 4.42f, 5.41f, 4.42f, 6.01f);
        bezierPath.cubicTo(4.42f, 6.85f, 5.1f, 7.53f, 5.94f, 7.53f);
        bezierPath.cubicTo(6.79f, 7.53f, 7.47f, 6.85f, 7.47f, 6.01f);
        bezierPath.cubicTo(7.47f, 5.17f, 6.79f, 4.49f, 5.94f, 4.49f);
        bezierPath.close();
        bezierPath.moveTo(12.24f, 3.86f);
        bezierPath.cubicTo(12.29f, 3.91f, 21.61f, 13.21f, 21.61f, 13.21f);
        bezierPath.cubicTo(22.13f, 13.73f, 22.13f, 14.56f, 21.61f, 15.08f);
        bezierPath.lineTo(15.07f, 21.61f);
        bezierPath.cubicTo(14.55f, 22.13f, 13.71f, 22.13f, 13.2f, 21.61f);
        bezierPath.cubicTo(13.2f, 21.61f, 3.93f, 12.36f, 3.85f, 12.28f);
        bezierPath.cubicTo(3.77f, 12.2f, 3.17f, 11.72f, 3.0f, 10.87f);
        bezierPath.lineTo(3.0f, 4.45f);
        bezierPath.cubicTo(3.01f, 3.71f, 3.71f, 3.01f, 4.45f, 3.0f);
        bezierPath.lineTo(10.82f, 3.0f);
        bezierPath.cubicTo(11.49f, 3.09f, 12.17f, 3.79f, 12.26f, 3.88f);
        bezierPath.lineTo(12.24f, 3.86f);
        bezierPath.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);

        canvas.restore();
    }
    
    public static void drawFontsIcon(Canvas canvas, boolean tapped) {
        drawFontsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }
    
    public static void drawFontsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForFontsIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForFontsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFontsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Rectangle 590 Copy 7 Drawing
        RectF rectangle590Copy7Rect = CacheForFontsIcon.rectangle590Copy7Rect;
        rectangle590Copy7Rect.set(2.0f, 3.0f, 17.0f, 21.0f);
        Path rectangle590Copy7Path = CacheForFontsIcon.rectangle590Copy7Path;
        rectangle590Copy7Path.reset();
        rectangle590Copy7Path.moveTo(12.81f, 21.0f);
        rectangle590Copy7Path.lineTo(17.0f, 21.0f);
        rectangle590Copy7Path.lineTo(12.0f, 3.0f);
        rectangle590Copy7Path.lineTo(7.0f, 3.0f);
        rectangle590Copy7Path.lineTo(2.0f, 21.0f);
        rectangle590Copy7Path.lineTo(6.0f, 21.0f);
        rectangle590Copy7Path.lineTo(7.0f, 17.0f);
        rectangle590Copy7Path.lineTo(12.0f, 17.0f);
        rectangle590Copy7Path.lineTo(12.81f, 21.0f);
        rectangle590Copy7Path.close();
        rectangle590Copy7Path.moveTo(8.0f, 14.0f);
        rectangle590Copy7Path.lineTo(9.5f, 6.45f);
        rectangle590Copy7Path.lineTo(11.0f, 14.0f);
        rectangle590Copy7Path.lineTo(8.0f, 14.0f);
        rectangle590Copy7Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
// EVEN_ODD cuts the small triangle out of the letter shape.
rectangle590Copy7Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(rectangle590Copy7Path, paint);

        //// Rectangle 590 Copy 7 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);

        {
            paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(rectangle590Copy7Path, paint);
        }

        {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT makes this layer erase the shadow layer wherever the blurred copy below is
            // opaque. Only the copy's alpha matters, which is why it is drawn in opaque white.
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, paint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);
            // Both layers are offset by the shadow's dx and dy in the 24-unit icon space, because
            // the translate comes after the icon scale. At 48 px the shift of -0.5 units becomes 1
            // px, and the erasing copy moves up so only a thin band along the glyph's lower edges
            // keeps the shadow color.
            canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

            {
                paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setColor(0xffffffff);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(rectangle590Copy7Path, paint);
            }

            // This restore composites the erasing layer with DST_OUT. It must come before the
            // restore at 272, or the shadow color would still cover the whole glyph.
            canvas.restore();
        }

        // This composites the remaining inner shadow over the glyph and closes the saveLayerAlpha.
        // Because the shadow layer was painted only inside the path, the shadow never spreads
        // outside the letter.
        canvas.restore();

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForFontsIcon.bezier2Rect;
        bezier2Rect.set(15.0f, 2.0f, 22.0f, 9.0f);
        Path bezier2Path = CacheForFontsIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(19.0f, 3.0f);
        bezier2Path.lineTo(18.0f, 3.0f);
        bezier2Path.cubicTo(18.0f, 3.0f, 18.0f, 3.94f, 18.0f, 5.0f);
        bezier2Path.lineTo(16.0f, 5.0f);
        bezier2Path.lineTo(16.0f, 6.0f);
        bezier2Path.lineTo(18.0f, 6.0f);
        bezier2Path.cubicTo(18.0f, 7.06f, 18.0f, 8.0f, 18.0f, 8.0f);
        bezier2Path.lineTo(19.0f, 8.0f);
        bezier2Path.cubicTo(19.0f, 8.0f, 19.0f, 7.06f, 19.0f, 6.0f);
        bezier2Path.lineTo(21.0f, 6.0f);
        bezier2Path.lineTo(21.0f, 5.0f);
        bezier2Path.lineTo(19.0f, 5.0f);
        bezier2Path.cubicTo(19.0f, 3.94f, 19.0f, 3.0f, 19.0f, 3.0f);
        bezier2Path.lineTo(19.0f, 3.0f);
        bezier2Path.close();
        bezier2Path.moveTo(22.0f, 3.0f);
        bezier2Path.lineTo(22.0f, 8.0f);
        bezier2Path.cubicTo(22.0f, 8.55f, 21.55f, 9.0f, 21.0f, 9.0f);
        bezier2Path.lineTo(16.0f, 9.0f);
        bezier2Path.cubicTo(15.45f, 9.0f, 15.0f, 8.55f, 15.0f, 8.0f);
        bezier2Path.lineTo(15.0f, 3.0f);
        bezier2Path.lineTo(15.0f, 2.95f);
        bezier2Path.cubicTo(15.03f, 2.42f, 15.47f, 2.0f, 16.0f, 2.0f);
        bezier2Path.lineTo(21.0f, 2.0f);
        bezier2Path.cubicTo(21.55f, 2.0f, 22.0f, 2.45f, 22.0f, 3.0f);
        bezier2Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }
    
    public static void drawColorssIcon(Canvas canvas, boolean tapped) {
        drawColorssIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }
    

// These classes cache the resources used during several consecutive draw calls,
// so that objects such as android.graphics.Paint and intermediate geometry
// are not created again on every call.


static class CacheForRibbonIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();
    private static RectF bezier3Rect = new RectF();
    private static Path bezier3Path = new Path();
    private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

    private CacheForRibbonIcon() {}
}


static class CacheForRibbonIconTapped {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();
    private static RectF bezier3Rect = new RectF();
    private static Path bezier3Path = new Path();
    private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

    private CacheForRibbonIconTapped() {}
}


static class CacheForTagsIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();

    private CacheForTagsIcon() {}
}


static class CacheForFontsIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF rectangle590Copy7Rect = new RectF();
    private static Path rectangle590Copy7Path = new Path();
    private static RectF bezier2Rect = new RectF();
    private static Path bezier2Path = new Path();

    private CacheForFontsIcon() {}
}

    /**
     * Paths, rects and paint are static and shared by every call, so draws from two threads at
     * once would overwrite each other's geometry. Each draw call rebuilds what it uses before
     * drawing.
     */
    static class CacheForColorssIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        private static RectF resizedFrame = new RectF();

        private static RectF rectangle590Copy4Rect = new RectF();
        private static Path rectangle590Copy4Path = new Path();

        private static RectF rectangle590Copy6Rect = new RectF();
        private static Path rectangle590Copy6Path = new Path();

        private static RectF rectangle590Copy5Rect = new RectF();
        private static Path rectangle590Copy5Path = new Path();

        private static RectF rectangle590Copy7Rect = new RectF();
        private static Path rectangle590Copy7Path = new Path();

        private CacheForColorssIcon() {
        }

    }

    static class CacheForScrollingOptionsIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        private static RectF resizedFrame = new RectF();

        private static RectF settingsGearRect = new RectF();
        private static Path settingsGearPath = new Path();

        private static RectF borderRect = new RectF();
        private static Path borderPath = new Path();

        private static RectF doubleArrowRect = new RectF();
        private static Path doubleArrowPath = new Path();

        private CacheForScrollingOptionsIcon() {
        }

    }

    /**
     * Draws four 9x9 rounded squares in a 2x2 grid on a 24 grid, each with the same inner shadow.
     * The squares sit at 2..11 and 13..22 and do not overlap, so their drawing order does not
     * change the result.
     */
    public static void drawColorssIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean flag) {
        Paint localPaint = CacheForColorssIcon.paint;
        // Alpha 77 of 255 is about 30%, and 38 is about 15%.
        int tappedColor30 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int tappedColor15 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 38);
        // Alpha 26 of 255 is about 10%, and 51 is 20%.
        int baseColor10 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 26);
        int baseColor20 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        // Abstracted Attributes
        int curve3Color = flag ? sk_baseIconColorTapped_Alpha_45 : sk_baseIconColor_Alpha_40;
        int curve1Color = flag ? sk_baseIconColorTapped : sk_baseIconColor;
        int curve2Color = flag ? tappedColor30 : baseColor20;
        int curve4Color = flag ? tappedColor15 : baseColor10;

        // Local Canvas
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrameCopy7 = CacheForColorssIcon.resizedFrame;
        // The result is read from the shared resizedFrame.
        Android65UIRefresh.resizingBehaviorApply(resizing, CacheForColorssIcon.originalFrame, targetFrame, resizedFrameCopy7);
        canvas.translate(resizedFrameCopy7.left, resizedFrameCopy7.top);
        // Width and height scale separately. A non-square resized frame distorts the 24x24 design,
        // e.g. a 48x24 frame gives scale 2 by 1.
        canvas.scale(resizedFrameCopy7.width() / 24.0f, resizedFrameCopy7.height() / 24.0f);


        // curve3

        // curve3 Drawing
        RectF rectangle590Copy4Rect = CacheForColorssIcon.rectangle590Copy4Rect;
        rectangle590Copy4Rect.set(13.0f, 2.0f, 22.0f, 11.0f);
        Path rectangle590Copy4Path = CacheForColorssIcon.rectangle590Copy4Path;
        rectangle590Copy4Path.reset();
        rectangle590Copy4Path.addRoundRect(rectangle590Copy4Rect, 1.0f, 1.0f, Path.Direction.CW);


        // The paint is shared, so reset before each use. Otherwise the xfermode and blur set for
        // the previous shadow would carry into this fill.
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve3Color);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        // curve3 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        // The child layer is later merged back with DST_OUT, so everything drawn into it erases
        // the shadow-color fill below.
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        // The shift is undone by the restore below. It must come after saveLayer so it moves only
        // the cut-out, not the shadow fill.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        // The first restore merges the cut-out layer (DST_OUT). The second merges the remaining
        // rim onto the canvas. Both are needed to balance saveLayerAlpha and saveLayer.
        canvas.restore();

        canvas.restore();


        // curve4

        // curve4 Drawing
        RectF rectangle590Copy6Rect = CacheForColorssIcon.rectangle590Copy6Rect;
        rectangle590Copy6Rect.set(13.0f, 13.0f, 22.0f, 22.0f);
        Path rectangle590Copy6Path = CacheForColorssIcon.rectangle590Copy6Path;
        rectangle590Copy6Path.reset();
        rectangle590Copy6Path.addRoundRect(rectangle590Copy6Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve4Color);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        // curve4 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        canvas.restore();

        canvas.restore();


        // curve1

        // curve1 Drawing
        RectF rectangle590Copy5Rect = CacheForColorssIcon.rectangle590Copy5Rect;
        rectangle590Copy5Rect.set(2.0f, 2.0f, 11.0f, 11.0f);
        Path rectangle590Copy5Path = CacheForColorssIcon.rectangle590Copy5Path;
        rectangle590Copy5Path.reset();
        rectangle590Copy5Path.addRoundRect(rectangle590Copy5Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve1Color);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        // curve1 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        canvas.restore();

        canvas.restore();


        // curve2

        // curve2 Drawing
        RectF rectangle590Copy7Rect = CacheForColorssIcon.rectangle590Copy7Rect;
        rectangle590Copy7Rect.set(2.0f, 13.0f, 11.0f, 22.0f);
        Path rectangle590Copy7Path = CacheForColorssIcon.rectangle590Copy7Path;
        rectangle590Copy7Path.reset();
        rectangle590Copy7Path.addRoundRect(rectangle590Copy7Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve2Color);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        // curve2 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        canvas.restore();

        canvas.restore();


        // Matches the save at the top and removes the frame translate and scale.
        canvas.restore();
    }

    public static void drawScrollingOptionsIcon(Canvas canvas, boolean flag) {
        // Uses the icon's own 24x24 frame with AspectFit as the target.
        Android65UIRefresh.drawScrollingOptionsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, flag);
    }

    /**
     * One color for all three parts. flag selects the tapped color.
     */
    public static void drawScrollingOptionsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean flag) {
        Paint localPaint = CacheForScrollingOptionsIcon.paint;
        int selectedColor = flag ? sk_baseIconColorTapped : sk_baseIconColor;
        int iconColor = selectedColor;

        // Local Canvas
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrameSettingsGear = CacheForScrollingOptionsIcon.resizedFrame;
        Android65UIRefresh.resizingBehaviorApply(resizing, CacheForScrollingOptionsIcon.originalFrame, targetFrame, resizedFrameSettingsGear);
        canvas.translate(resizedFrameSettingsGear.left, resizedFrameSettingsGear.top);
        canvas.scale(resizedFrameSettingsGear.width() / 24.0f, resizedFrameSettingsGear.height() / 24.0f);


        // Settings Gear
        RectF settingsGearRect = CacheForScrollingOptionsIcon.settingsGearRect;
        settingsGearRect.set(13.0f, 14.0f, 22.0f, 23.0f);
        Path settingsGearPath = CacheForScrollingOptionsIcon.settingsGearPath;
        settingsGearPath.reset();
        // The outer gear outline runs clockwise on screen, and the hole below runs the other way.
        // With the default winding fill that leaves the center open. Reversing either contour
        // fills the hole.
        settingsGearPath.moveTo(18, 14);
        settingsGearPath.cubicTo(18, 14, 18, 14.4f, 18, 15.04f);
        settingsGearPath.cubicTo(18.45f, 15.1f, 18.87f, 15.25f, 19.24f, 15.46f);
        settingsGearPath.cubicTo(19.37f, 15.54f, 19.48f, 15.61f, 19.6f, 15.7f);
        settingsGearPath.cubicTo(20.04f, 15.25f, 20.33f, 14.96f, 20.33f, 14.96f);
        settingsGearPath.cubicTo(20.33f, 14.96f, 20.88f, 15.52f, 21.01f, 15.65f);
        settingsGearPath.cubicTo(21.03f, 15.67f, 20.75f, 15.96f, 20.3f, 16.4f);
        settingsGearPath.cubicTo(20.65f, 16.86f, 20.88f, 17.41f, 20.96f, 18);
        settingsGearPath.lineTo(22, 18);
        settingsGearPath.lineTo(22, 19);
        settingsGearPath.lineTo(20.96f, 19);
        settingsGearPath.cubicTo(20.88f, 19.59f, 20.65f, 20.14f, 20.3f, 20.6f);
        settingsGearPath.cubicTo(20.72f, 21.01f, 21.04f, 21.33f, 21.04f, 21.33f);
        settingsGearPath.lineTo(20.33f, 22.04f);
        settingsGearPath.cubicTo(20.33f, 22.04f, 20.01f, 21.72f, 19.6f, 21.3f);
        settingsGearPath.cubicTo(19.14f, 21.65f, 18.59f, 21.88f, 18, 21.96f);
        settingsGearPath.cubicTo(18, 22.6f, 18, 23, 18, 23);
        settingsGearPath.lineTo(17, 23);
        settingsGearPath.cubicTo(17, 23, 17, 22.6f, 17, 21.96f);
        settingsGearPath.cubicTo(16.41f, 21.88f, 15.86f, 21.65f, 15.4f, 21.3f);
        settingsGearPath.cubicTo(14.96f, 21.75f, 14.67f, 22.04f, 14.67f, 22.04f);
        settingsGearPath.lineTo(13.96f, 21.33f);
        settingsGearPath.cubicTo(13.96f, 21.33f, 14.25f, 21.04f, 14.7f, 20.6f);
        settingsGearPath.cubicTo(14.35f, 20.14f, 14.12f, 19.59f, 14.04f, 19);
        settingsGearPath.lineTo(13, 19);
        settingsGearPath.lineTo(13, 18);
        settingsGearPath.lineTo(14.04f, 18);
        settingsGearPath.cubicTo(14.12f, 17.41f, 14.35f, 16.86f, 14.7f, 16.4f);
        settingsGearPath.cubicTo(14.28f, 15.99f, 13.96f, 15.67f, 13.96f, 15.67f);
        settingsGearPath.lineTo(14.67f, 14.96f);
        settingsGearPath.cubicTo(14.67f, 14.96f, 14.99f, 15.28f, 15.4f, 15.7f);
        settingsGearPath.cubicTo(15.86f, 15.35f, 16.41f, 15.12f, 17, 15.04f);
        settingsGearPath.cubicTo(17, 14.4f, 17, 14, 17, 14);
        settingsGearPath.lineTo(18, 14);
        settingsGearPath.lineTo(18, 14);
        settingsGearPath.close();
        // Hole at center (17.5, 18.5) with radius 1.5.
        settingsGearPath.moveTo(17.5f, 17);
        settingsGearPath.cubicTo(16.67f, 17, 16, 17.67f, 16, 18.5f);
        settingsGearPath.cubicTo(16, 19.33f, 16.67f, 20, 17.5f, 20);
        settingsGearPath.cubicTo(18.33f, 20, 19, 19.33f, 19, 18.5f);
        settingsGearPath.cubicTo(19, 18.04f, 18.79f, 17.62f, 18.46f, 17.35f);
        settingsGearPath.cubicTo(18.2f, 17.13f, 17.86f, 17, 17.5f, 17);
        settingsGearPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(settingsGearPath, localPaint);


        // Border
        RectF borderRect = CacheForScrollingOptionsIcon.borderRect;
        borderRect.set(2.0f, 2.0f, 19.0f, 22.0f);
        Path borderPath = CacheForScrollingOptionsIcon.borderPath;
        borderPath.reset();
        // The outline stops at y 13.21 on the right and curves away at the bottom near x 12.21 to
        // 13.26. This leaves space around the gear, whose box is 13..22 by 14..23.
        borderPath.moveTo(19, 3);
        borderPath.cubicTo(19, 3, 19, 9.14f, 19, 13.21f);
        borderPath.cubicTo(18.52f, 13.07f, 18.02f, 13, 17.5f, 13);
        borderPath.cubicTo(17.33f, 13, 17.16f, 13.01f, 17, 13.02f);
        borderPath.cubicTo(17, 9.77f, 17, 4.5f, 17, 4.5f);
        borderPath.cubicTo(17, 4.22f, 16.78f, 4, 16.5f, 4);
        borderPath.lineTo(13.3f, 4);
        borderPath.lineTo(11.4f, 2);
        borderPath.cubicTo(11.4f, 2, 14.31f, 2, 15.16f, 2);
        borderPath.cubicTo(16.84f, 2, 18, 2, 18, 2);
        borderPath.cubicTo(18.55f, 2, 19, 2.45f, 19, 3);
        borderPath.close();
        // The top edge breaks between x 5.7..7.5 and x 11.4..13.3, which is where the arrow's top
        // head meets it (x 5.75..13.25).
        borderPath.moveTo(5.7f, 4);
        borderPath.lineTo(4.5f, 4);
        borderPath.cubicTo(4.22f, 4, 4, 4.22f, 4, 4.5f);
        borderPath.lineTo(4, 19.5f);
        borderPath.cubicTo(4, 19.78f, 4.22f, 20, 4.5f, 20);
        borderPath.lineTo(12.21f, 20);
        borderPath.cubicTo(12.42f, 20.74f, 12.78f, 21.42f, 13.26f, 22);
        borderPath.lineTo(3, 22);
        borderPath.cubicTo(2.45f, 22, 2, 21.55f, 2, 21);
        borderPath.lineTo(2, 3);
        borderPath.cubicTo(2, 2.46f, 2.43f, 2.02f, 2.97f, 2);
        borderPath.cubicTo(2.97f, 2, 4.85f, 2, 7.5f, 2);
        borderPath.lineTo(5.7f, 4);
        borderPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(borderPath, localPaint);


        // Double Arrow
        RectF doubleArrowRect = CacheForScrollingOptionsIcon.doubleArrowRect;
        doubleArrowRect.set(5.75f, 2.0f, 13.25f, 19.0f);
        Path doubleArrowPath = CacheForScrollingOptionsIcon.doubleArrowPath;
        doubleArrowPath.reset();
        // Single closed outline: up-arrow head at y 2..6, shaft x 8..11, down-arrow head at y
        // 15..19.
        doubleArrowPath.moveTo(9.5f, 2);
        doubleArrowPath.cubicTo(9.5f, 2, 13.25f, 6, 13.25f, 6);
        doubleArrowPath.lineTo(11, 6);
        doubleArrowPath.cubicTo(11, 8.09f, 11, 12.91f, 11, 15);
        doubleArrowPath.lineTo(13.25f, 15);
        doubleArrowPath.lineTo(9.5f, 19);
        doubleArrowPath.lineTo(5.75f, 15);
        doubleArrowPath.lineTo(8, 15);
        doubleArrowPath.cubicTo(8, 12.91f, 8, 8.09f, 8, 6);
        doubleArrowPath.lineTo(5.75f, 6);
        doubleArrowPath.lineTo(9.5f, 2);
        doubleArrowPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(doubleArrowPath, localPaint);


        canvas.restore();
    }

    public static void drawNotificationsIcon(Canvas canvas, boolean flag) {
        // Uses the icon's own 24x24 frame with AspectFit as the target.
        Android65UIRefresh.drawNotificationsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, flag);
    }


    /**
     * Each cache holds one shared Paint, frame and path per icon, reused on every call so drawing
     * allocates nothing. Because of that, calls that draw the same icon must run one at a time;
     * two overlapping calls would rebuild and paint the same objects.
     */
    static class CacheForBookRibbonsIcon2 {
        private static Paint paint = new Paint();

        /**
         * This is the 24 x 24 design box that all path coordinates use. The scale step in the draw
         * method divides by the same 24, so the two values must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForBookRibbonsIcon2() {}
    }

    static class CacheForHyperlinksIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForHyperlinksIcon() {}
    }

    static class CacheForNotificationsIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        private CacheForNotificationsIcon() {}
    }


    //// Drawing Methods

    public static void drawNotificationsIcon(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForNotificationsIcon.paint;
        // Both shapes of an icon are filled in this one colour, chosen once per call from the
        // tapped flag.
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForNotificationsIcon.resizedFrame;
        // The resized frame is read right after this call, so the call is expected to fill it. It
        // is a shared cached object, so its contents are only valid until the next call.
        resizingBehaviorApply(resizing, CacheForNotificationsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // This maps design units onto the resized frame. For example, a resized frame 48 wide
        // gives 48 / 24 = 2, so the point at x = 12 lands 24 pixels from its left edge.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// notifications Drawing
        final RectF bezier4Rect = CacheForNotificationsIcon.bezier4Rect;
        bezier4Rect.set(3, 1, 21, 22);
        final Path bezier4Path = CacheForNotificationsIcon.bezier4Path;
        // The path is cached, so reset is required. Without it, every call would add another copy
        // of all the subpaths.
        bezier4Path.reset();
        // These are four filled bars, each 1 unit tall, at y 12-13, 14-15, 16-17 and 18-19.
        bezier4Path.moveTo(6, 13);
        bezier4Path.lineTo(17, 13);
        bezier4Path.lineTo(17, 12);
        bezier4Path.lineTo(6, 12);
        bezier4Path.lineTo(6, 13);
        bezier4Path.close();
        bezier4Path.moveTo(6, 15);
        bezier4Path.lineTo(17, 15);
        bezier4Path.lineTo(17, 14);
        bezier4Path.lineTo(6, 14);
        bezier4Path.lineTo(6, 15);
        bezier4Path.close();
        bezier4Path.moveTo(6, 17);
        bezier4Path.lineTo(17, 17);
        bezier4Path.lineTo(17, 16);
        bezier4Path.lineTo(6, 16);
        bezier4Path.lineTo(6, 17);
        bezier4Path.close();
        bezier4Path.moveTo(6, 19);
        bezier4Path.lineTo(17, 19);
        bezier4Path.lineTo(17, 18);
        bezier4Path.lineTo(6, 18);
        bezier4Path.lineTo(6, 19);
        bezier4Path.close();
        // This is the page outline. It is cut back near the top-right corner, at x 13.76 on the
        // top edge and y 8.24 on the right edge, to leave a gap around the badge.
        bezier4Path.moveTo(13.51f, 2.42f);
        bezier4Path.cubicTo(13.26f, 2.9f, 13.09f, 3.43f, 13.03f, 4);
        bezier4Path.lineTo(5.5f, 4);
        bezier4Path.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
        bezier4Path.lineTo(5, 19.5f);
        bezier4Path.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
        bezier4Path.lineTo(17.5f, 20);
        bezier4Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
        bezier4Path.cubicTo(18, 19.5f, 18, 13.07f, 18, 8.97f);
        bezier4Path.cubicTo(18.73f, 8.89f, 19.42f, 8.63f, 20, 8.24f);
        bezier4Path.cubicTo(20, 13.37f, 20, 21.25f, 20, 21.25f);
        bezier4Path.cubicTo(20, 21.66f, 19.66f, 22, 19.25f, 22);
        bezier4Path.lineTo(3.75f, 22);
        bezier4Path.cubicTo(3.34f, 22, 3, 21.66f, 3, 21.25f);
        bezier4Path.lineTo(3, 2.75f);
        bezier4Path.cubicTo(3, 2.36f, 3.29f, 2.04f, 3.67f, 2);
        bezier4Path.lineTo(13.76f, 2);
        bezier4Path.cubicTo(13.67f, 2.13f, 13.59f, 2.27f, 13.51f, 2.42f);
        bezier4Path.close();
        bezier4Path.moveTo(13.03f, 5);
        bezier4Path.cubicTo(13.26f, 7.09f, 14.91f, 8.77f, 17, 9);
        bezier4Path.cubicTo(17, 11, 17, 11, 17, 11);
        bezier4Path.lineTo(6, 11);
        bezier4Path.lineTo(6, 5);
        bezier4Path.lineTo(13.03f, 5);
        bezier4Path.close();
        // The badge is an outer circle of radius 3.5 and an inner circle of radius 2.5, both
        // centred at (17.5, 4.5). The inner circle runs in the opposite direction, so with the
        // path's default fill it leaves a hole, giving a ring 1 unit wide.
        bezier4Path.moveTo(17.5f, 2);
        bezier4Path.cubicTo(16.54f, 2, 15.71f, 2.54f, 15.29f, 3.33f);
        bezier4Path.cubicTo(15.1f, 3.68f, 15, 4.08f, 15, 4.5f);
        bezier4Path.cubicTo(15, 5.88f, 16.12f, 7, 17.5f, 7);
        bezier4Path.cubicTo(18.88f, 7, 20, 5.88f, 20, 4.5f);
        bezier4Path.cubicTo(20, 3.12f, 18.88f, 2, 17.5f, 2);
        bezier4Path.close();
        bezier4Path.moveTo(21, 4.5f);
        bezier4Path.cubicTo(21, 6.43f, 19.43f, 8, 17.5f, 8);
        bezier4Path.cubicTo(15.57f, 8, 14, 6.43f, 14, 4.5f);
        bezier4Path.cubicTo(14, 3.89f, 14.16f, 3.32f, 14.43f, 2.82f);
        bezier4Path.cubicTo(15.03f, 1.73f, 16.18f, 1, 17.5f, 1);
        bezier4Path.cubicTo(19.43f, 1, 21, 2.57f, 21, 4.5f);
        bezier4Path.close();
        // Reset clears whatever the shared paint kept from its last use before the fill settings
        // are applied.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier4Path, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawHyperlinksIcon(Canvas canvas, final boolean tapped) {
        drawHyperlinksIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawHyperlinksIcon(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForHyperlinksIcon.paint;
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForHyperlinksIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHyperlinksIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// hyperlinks Drawing
        final RectF bezierRect = CacheForHyperlinksIcon.bezierRect;
        bezierRect.set(3, 2, 22.83f, 22);
        final Path bezierPath = CacheForHyperlinksIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(6, 7);
        bezierPath.lineTo(15, 7);
        bezierPath.lineTo(15, 6);
        bezierPath.lineTo(6, 6);
        bezierPath.lineTo(6, 7);
        bezierPath.close();
        bezierPath.moveTo(6, 9);
        bezierPath.lineTo(15, 9);
        bezierPath.lineTo(15, 8);
        bezierPath.lineTo(6, 8);
        bezierPath.lineTo(6, 9);
        bezierPath.close();
        bezierPath.moveTo(15, 14);
        bezierPath.cubicTo(15, 14, 15, 15, 15, 15);
        bezierPath.lineTo(12.66f, 15);
        bezierPath.cubicTo(12.49f, 14.63f, 12.24f, 14.29f, 11.95f, 14);
        bezierPath.lineTo(15, 14);
        bezierPath.lineTo(15, 14);
        bezierPath.close();
        bezierPath.moveTo(15, 16);
        bezierPath.cubicTo(15, 16, 15, 17, 15, 17);
        bezierPath.lineTo(12.96f, 17);
        bezierPath.cubicTo(12.99f, 16.84f, 13, 16.67f, 13, 16.5f);
        bezierPath.cubicTo(13, 16.33f, 12.99f, 16.16f, 12.96f, 16);
        bezierPath.lineTo(15, 16);
        bezierPath.lineTo(15, 16);
        bezierPath.close();
        bezierPath.moveTo(15, 18);
        bezierPath.cubicTo(15, 18, 15, 19, 15, 19);
        bezierPath.lineTo(11.95f, 19);
        bezierPath.cubicTo(12.24f, 18.71f, 12.49f, 18.37f, 12.66f, 18);
        bezierPath.lineTo(15, 18);
        bezierPath.lineTo(15, 18);
        bezierPath.close();
        bezierPath.moveTo(15, 12);
        bezierPath.cubicTo(15, 12, 15, 13, 15, 13);
        bezierPath.lineTo(11, 13);
        bezierPath.cubicTo(11, 12.66f, 11, 12.32f, 11, 12);
        bezierPath.lineTo(15, 12);
        bezierPath.lineTo(15, 12);
        bezierPath.close();
        bezierPath.moveTo(8, 13);
        bezierPath.lineTo(6, 13);
        bezierPath.lineTo(6, 12);
        bezierPath.lineTo(8, 12);
        bezierPath.cubicTo(8, 12.32f, 8, 12.66f, 8, 13);
        bezierPath.close();
        // The outline's right side is open between y 9 and y 12, so the arrow shaft at y 10-11 can
        // pass out through it.
        bezierPath.moveTo(18, 3);
        bezierPath.cubicTo(18, 3, 18, 5.7f, 18, 9);
        bezierPath.lineTo(16, 9);
        bezierPath.cubicTo(16, 6.48f, 16, 4.5f, 16, 4.5f);
        bezierPath.cubicTo(16, 4.22f, 15.78f, 4, 15.5f, 4);
        bezierPath.lineTo(5.5f, 4);
        bezierPath.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
        bezierPath.lineTo(5, 19.5f);
        bezierPath.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
        bezierPath.lineTo(15.5f, 20);
        bezierPath.cubicTo(15.78f, 20, 16, 19.78f, 16, 19.5f);
        bezierPath.cubicTo(16, 19.5f, 16, 15.75f, 16, 12);
        bezierPath.lineTo(18, 12);
        bezierPath.cubicTo(18, 16.5f, 18, 21, 18, 21);
        bezierPath.cubicTo(18, 21.55f, 17.55f, 22, 17, 22);
        bezierPath.lineTo(4, 22);
        bezierPath.cubicTo(3.45f, 22, 3, 21.55f, 3, 21);
        bezierPath.lineTo(3, 3);
        bezierPath.cubicTo(3, 2.66f, 3.17f, 2.36f, 3.43f, 2.18f);
        bezierPath.cubicTo(3.59f, 2.07f, 3.79f, 2, 4, 2);
        bezierPath.lineTo(17, 2);
        bezierPath.cubicTo(17.55f, 2, 18, 2.45f, 18, 3);
        bezierPath.close();
        bezierPath.moveTo(8, 11);
        bezierPath.lineTo(6, 11);
        bezierPath.lineTo(6, 10);
        bezierPath.lineTo(8, 10);
        bezierPath.cubicTo(8, 10.29f, 8, 10.63f, 8, 11);
        bezierPath.close();
        // This is the arrowhead, with its tip at (22.83, 10.5), drawn in one contour with the
        // shaft. The shaft ends in a circle of radius 1.5 centred at (9.5, 16.5).
        bezierPath.moveTo(20, 7.67f);
        bezierPath.cubicTo(20, 7.67f, 21.28f, 8.96f, 22.12f, 9.79f);
        bezierPath.lineTo(22.83f, 10.5f);
        bezierPath.lineTo(20, 13.33f);
        bezierPath.lineTo(19.29f, 12.62f);
        bezierPath.cubicTo(19.29f, 12.62f, 20.29f, 11.63f, 20.91f, 11);
        bezierPath.lineTo(10, 11);
        bezierPath.cubicTo(10, 12.06f, 10, 13.76f, 10, 15.09f);
        bezierPath.cubicTo(10.61f, 15.33f, 11, 15.87f, 11, 16.5f);
        bezierPath.cubicTo(11, 17.33f, 10.33f, 18, 9.5f, 18);
        bezierPath.cubicTo(8.67f, 18, 8, 17.33f, 8, 16.5f);
        bezierPath.cubicTo(8, 15.85f, 8.42f, 15.29f, 9, 15.09f);
        bezierPath.cubicTo(9, 13.01f, 9, 10, 9, 10);
        bezierPath.lineTo(10, 10);
        bezierPath.cubicTo(10, 10, 17.96f, 10, 20.91f, 10);
        bezierPath.cubicTo(20.15f, 9.23f, 19.29f, 8.38f, 19.29f, 8.38f);
        bezierPath.cubicTo(19.29f, 8.38f, 19.96f, 7.71f, 20, 7.67f);
        bezierPath.lineTo(20, 7.67f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawBookRibbonsIcon2(Canvas canvas, final boolean tapped) {
        drawBookRibbonsIcon2(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawBookRibbonsIcon2(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForBookRibbonsIcon2.paint;
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForBookRibbonsIcon2.resizedFrame;
        resizingBehaviorApply(resizing, CacheForBookRibbonsIcon2.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// book ribbons Drawing
        final RectF bezier2Rect = CacheForBookRibbonsIcon2.bezier2Rect;
        bezier2Rect.set(4, 2, 20, 22);
        final Path bezier2Path = CacheForBookRibbonsIcon2.bezier2Path;
        bezier2Path.reset();
        // The book outline is open along its top edge between x 11 and x 17, where the ribbon
        // drawn below sits.
        bezier2Path.moveTo(20, 2.5f);
        bezier2Path.lineTo(20, 21.5f);
        bezier2Path.cubicTo(20, 21.78f, 19.78f, 22, 19.5f, 22);
        bezier2Path.lineTo(4.5f, 22);
        bezier2Path.cubicTo(4.22f, 22, 4, 21.78f, 4, 21.5f);
        bezier2Path.lineTo(4, 2.5f);
        bezier2Path.cubicTo(4, 2.39f, 4.04f, 2.29f, 4.1f, 2.2f);
        bezier2Path.cubicTo(4.19f, 2.08f, 4.34f, 2, 4.5f, 2);
        bezier2Path.lineTo(11, 2);
        bezier2Path.cubicTo(11, 2, 11, 2.81f, 11, 4);
        bezier2Path.lineTo(7.5f, 4);
        bezier2Path.cubicTo(7.22f, 4, 7, 4.22f, 7, 4.5f);
        bezier2Path.lineTo(7, 19.5f);
        bezier2Path.cubicTo(7, 19.78f, 7.22f, 20, 7.5f, 20);
        bezier2Path.lineTo(17.5f, 20);
        bezier2Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
        bezier2Path.lineTo(18, 4.5f);
        bezier2Path.cubicTo(18, 4.22f, 17.78f, 4, 17.5f, 4);
        bezier2Path.lineTo(17, 4);
        bezier2Path.cubicTo(17, 3.62f, 17, 2, 17, 2);
        bezier2Path.lineTo(19.5f, 2);
        bezier2Path.cubicTo(19.78f, 2, 20, 2.22f, 20, 2.5f);
        bezier2Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);

//// Rectangle Drawing
        final RectF rectangleRect = CacheForBookRibbonsIcon2.rectangleRect;
        // The ribbon spans x 12-16 and y 2-12. Its bottom is notched up to (14, 10), which makes a
        // V shape.
        rectangleRect.set(12, 2, 16, 12);
        final Path rectanglePath = CacheForBookRibbonsIcon2.rectanglePath;
        rectanglePath.reset();
        rectanglePath.moveTo(12, 12);
        rectanglePath.lineTo(12, 12);
        rectanglePath.lineTo(12.4f, 11.6f);
        rectanglePath.lineTo(14, 10);
        rectanglePath.lineTo(16, 12);
        rectanglePath.lineTo(16, 2);
        rectanglePath.lineTo(12, 2);
        rectanglePath.lineTo(12, 12);
        rectanglePath.close();
        // The paint is reset again so the second shape does not depend on state left by the first.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(rectanglePath, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawSyncSettingsIcon(Canvas canvas, final boolean tapped) {
        drawSyncSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

	/**
	 * Draws in the 24×24 design frame at the origin. The RectF passed in is allocated on every
	 * call, unlike the cached objects.
	 */
	public static void drawStorageOptionsIcon(Canvas canvas, boolean tapped){ drawStorageOptionsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	/**
	 * Fills the icon into targetFrame using the colour picked by tapped. The canvas matrix is
	 * saved and restored, so the caller's transform is left as it was.
	 */
	public static void drawStorageOptionsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		// A shared Paint: settings from the previous draw of this icon persist until the reset
		// below.
		Paint paint = CacheForStorageOptionsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		// Pairs with canvas.restore() at the end. Any early return added between them would leave
		// the translate and scale on the caller's canvas.
		canvas.save();

		final RectF originalFrame = CacheForStorageOptionsIcon.originalFrame;
		final RectF resizedFrame = CacheForStorageOptionsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		// Maps design units onto resizedFrame. For example, a 48-wide, 36-high resizedFrame gives
		// scale factors of 2 and 1.5. The divisor must match the 24×24 originalFrame in the cache.
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezier2Rect = CacheForStorageOptionsIcon.bezier2Rect;
			bezier2Rect.set(5f, 2f, 20f, 22f);

			//// Bezier 2 Drawing
			final Path bezier2Path = CacheForStorageOptionsIcon.bezier2Path;
			// The cached path keeps earlier contours, so without this reset every call would add
			// another copy of the icon.
			bezier2Path.reset();

			// The slot rectangles and the bar below run counter-clockwise, while the outer body
			// runs clockwise. Under the default winding fill they are cut out as holes, so
			// reversing any of them would fill it in.
			bezier2Path.moveTo(19f, 4f);
			bezier2Path.lineTo(17f, 4f);
			bezier2Path.lineTo(17f, 8f);
			bezier2Path.lineTo(19f, 8f);
			bezier2Path.lineTo(19f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(16f, 4f);
			bezier2Path.lineTo(14f, 4f);
			bezier2Path.cubicTo(14f, 4f, 14f, 5.44f, 14f, 6.59f);
			bezier2Path.cubicTo(14f, 7.36f, 14f, 8f, 14f, 8f);
			bezier2Path.lineTo(16f, 8f);
			bezier2Path.cubicTo(16f, 8f, 16f, 7.82f, 16f, 7.53f);
			bezier2Path.cubicTo(16f, 6.47f, 16f, 4f, 16f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(13f, 4f);
			bezier2Path.lineTo(11f, 4f);
			bezier2Path.cubicTo(11f, 4f, 11f, 4.52f, 11f, 5.18f);
			bezier2Path.cubicTo(11f, 6.36f, 11f, 8f, 11f, 8f);
			bezier2Path.lineTo(13f, 8f);
			bezier2Path.cubicTo(13f, 8f, 13f, 7.08f, 13f, 6.12f);
			bezier2Path.cubicTo(13f, 5.08f, 13f, 4f, 13f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(10f, 5f);
			bezier2Path.lineTo(8f, 5f);
			bezier2Path.lineTo(8f, 9f);
			bezier2Path.lineTo(10f, 9f);
			bezier2Path.lineTo(10f, 5f);
			bezier2Path.close();

			bezier2Path.moveTo(19f, 11f);
			bezier2Path.lineTo(6f, 11f);
			bezier2Path.lineTo(6f, 12f);
			bezier2Path.lineTo(19f, 12f);
			bezier2Path.lineTo(19f, 11f);
			bezier2Path.close();

			// The outer body runs clockwise, from the right edge down. The corner between (5,6)
			// and (9,2) is cut diagonally.
			bezier2Path.moveTo(20f, 3f);
			bezier2Path.lineTo(20f, 21f);
			bezier2Path.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
			bezier2Path.lineTo(6f, 22f);
			bezier2Path.cubicTo(5.45f, 22f, 5f, 21.55f, 5f, 21f);
			bezier2Path.lineTo(5f, 6f);
			bezier2Path.cubicTo(5f, 6f, 5.38f, 5.62f, 5.91f, 5.09f);
			bezier2Path.cubicTo(6.37f, 4.63f, 6.95f, 4.05f, 7.48f, 3.52f);
			bezier2Path.cubicTo(8.3f, 2.7f, 9f, 2f, 9f, 2f);
			bezier2Path.lineTo(19f, 2f);
			bezier2Path.cubicTo(19.55f, 2f, 20f, 2.45f, 20f, 3f);
			bezier2Path.close();

			// After reset the Paint is back to its defaults, so the anti-alias flag, the fill
			// style and the colour must all be set again.
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezier2Path, paint);
		}

		// Every save() here must be matched by exactly one restore(), or the canvas save stack
		// grows on each draw.
		canvas.restore();

	}
	public static void drawAccountSettingsIcon(Canvas canvas, boolean tapped){ drawAccountSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	public static void drawAccountSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForAccountSettingsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForAccountSettingsIcon.originalFrame;
		final RectF resizedFrame = CacheForAccountSettingsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezierRect = CacheForAccountSettingsIcon.bezierRect;
			bezierRect.set(2f, 2f, 22f, 22f);

			//// Bezier Drawing
			final Path bezierPath = CacheForAccountSettingsIcon.bezierPath;
			bezierPath.reset();

			// The head circle and the inner disc below run counter-clockwise, and the outer circle
			// runs clockwise. Winding counts give -1 in the head, 0 in the inner disc (a hole) and
			// +1 in the ring. The head therefore stays solid inside the hole.
			bezierPath.moveTo(12f, 6f);
			bezierPath.cubicTo(10.35f, 6f, 9f, 7.35f, 9f, 9f);
			bezierPath.cubicTo(9f, 10.66f, 10.35f, 12f, 12f, 12f);
			bezierPath.cubicTo(13.66f, 12f, 14.99f, 10.66f, 14.99f, 9f);
			bezierPath.cubicTo(14.99f, 7.35f, 13.66f, 6f, 12f, 6f);
			bezierPath.close();

			bezierPath.moveTo(12f, 4f);
			bezierPath.cubicTo(11.2f, 4f, 10.42f, 4.12f, 9.69f, 4.34f);
			bezierPath.cubicTo(6.4f, 5.33f, 4f, 8.39f, 4f, 12f);
			bezierPath.cubicTo(4f, 14.03f, 4.76f, 15.88f, 6f, 17.29f);
			bezierPath.cubicTo(6f, 17.12f, 6f, 17f, 6f, 17f);
			bezierPath.cubicTo(6f, 14.33f, 10f, 13f, 12f, 13f);
			bezierPath.cubicTo(14f, 13f, 18f, 14.33f, 18f, 17f);
			bezierPath.cubicTo(18f, 17f, 18f, 17.12f, 18f, 17.29f);
			bezierPath.cubicTo(19.25f, 15.88f, 20f, 14.03f, 20f, 12f);
			bezierPath.cubicTo(20f, 7.58f, 16.42f, 4f, 12f, 4f);
			bezierPath.close();

			bezierPath.moveTo(22f, 12f);
			bezierPath.cubicTo(22f, 17.52f, 17.52f, 22f, 12f, 22f);
			bezierPath.cubicTo(6.48f, 22f, 2f, 17.52f, 2f, 12f);
			bezierPath.cubicTo(2f, 7.66f, 4.77f, 3.96f, 8.63f, 2.58f);
			bezierPath.cubicTo(8.88f, 2.49f, 9.12f, 2.42f, 9.37f, 2.35f);
			bezierPath.cubicTo(10.21f, 2.12f, 11.09f, 2f, 12f, 2f);
			bezierPath.cubicTo(17.52f, 2f, 22f, 6.48f, 22f, 12f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawHorizontalMoreIcon(Canvas canvas, boolean tapped){ drawHorizontalMoreIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	public static void drawHorizontalMoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForHorizontalMoreIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForHorizontalMoreIcon.originalFrame;
		final RectF resizedFrame = CacheForHorizontalMoreIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezierRect = CacheForHorizontalMoreIcon.bezierRect;
			bezierRect.set(2f, 9f, 22f, 14f);

			//// Bezier Drawing
			final Path bezierPath = CacheForHorizontalMoreIcon.bezierPath;
			bezierPath.reset();

			// Three dots of radius 2.5 on y = 11.5, centred at x = 12, 4.5 and 19.5. Each circle
			// spans 5 units, from y 9 to 14.
			bezierPath.moveTo(14.5f, 11.5f);
			bezierPath.cubicTo(14.5f, 12.88f, 13.38f, 14f, 12f, 14f);
			bezierPath.cubicTo(10.62f, 14f, 9.5f, 12.88f, 9.5f, 11.5f);
			bezierPath.cubicTo(9.5f, 10.12f, 10.62f, 9f, 12f, 9f);
			bezierPath.cubicTo(13.38f, 9f, 14.5f, 10.12f, 14.5f, 11.5f);
			bezierPath.close();

			bezierPath.moveTo(7f, 11.5f);
			bezierPath.cubicTo(7f, 12.88f, 5.88f, 14f, 4.5f, 14f);
			bezierPath.cubicTo(3.12f, 14f, 2f, 12.88f, 2f, 11.5f);
			bezierPath.cubicTo(2f, 10.12f, 3.12f, 9f, 4.5f, 9f);
			bezierPath.cubicTo(5.88f, 9f, 7f, 10.12f, 7f, 11.5f);
			bezierPath.close();

			bezierPath.moveTo(22f, 11.5f);
			bezierPath.cubicTo(22f, 12.88f, 20.88f, 14f, 19.5f, 14f);
			bezierPath.cubicTo(18.12f, 14f, 17f, 12.88f, 17f, 11.5f);
			bezierPath.cubicTo(17f, 10.12f, 18.12f, 9f, 19.5f, 9f);
			bezierPath.cubicTo(20.88f, 9f, 22f, 10.12f, 22f, 11.5f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawSyncSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForSyncSettingsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForSyncSettingsIcon.originalFrame;
		final RectF resizedFrame = CacheForSyncSettingsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezier5Rect = CacheForSyncSettingsIcon.bezier5Rect;
			bezier5Rect.set(3f, 1f, 16f, 18.4f);

			//// Bezier 5 Drawing
			final Path bezier5Path = CacheForSyncSettingsIcon.bezier5Path;
			bezier5Path.reset();

			// The upper arrow and the lower arrow are two separate paths drawn with the same
			// paint. Each one holds a single closed contour.
			bezier5Path.moveTo(11f, 1f);
			bezier5Path.cubicTo(11f, 1f, 16f, 6f, 16f, 6f);
			bezier5Path.lineTo(11f, 11f);
			bezier5Path.lineTo(11f, 6.5f);
			bezier5Path.cubicTo(7.69f, 6.5f, 5f, 9.19f, 5f, 12.5f);
			bezier5Path.cubicTo(5f, 14.28f, 5.78f, 15.89f, 7.01f, 16.99f);
			bezier5Path.cubicTo(6.5f, 17.5f, 6.03f, 17.97f, 5.6f, 18.4f);
			bezier5Path.cubicTo(4f, 16.94f, 3f, 14.84f, 3f, 12.5f);
			bezier5Path.cubicTo(3f, 8.08f, 6.58f, 4.5f, 11f, 4.5f);
			bezier5Path.lineTo(11f, 1f);
			bezier5Path.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezier5Path, paint);


			// The second arrow mirrors the first. Its head points left at (8,17.5), and its arc
			// returns towards the upper arrow.
			final RectF bezierRect = CacheForSyncSettingsIcon.bezierRect;
			bezierRect.set(8f, 5.32f, 21f, 22.5f);

			//// Bezier Drawing
			final Path bezierPath = CacheForSyncSettingsIcon.bezierPath;
			bezierPath.reset();

			bezierPath.moveTo(21f, 11f);
			bezierPath.cubicTo(21f, 15.42f, 17.42f, 19f, 13f, 19f);
			bezierPath.lineTo(13f, 22.5f);
			bezierPath.lineTo(8f, 17.5f);
			bezierPath.lineTo(13f, 12.5f);
			bezierPath.lineTo(13f, 17f);
			bezierPath.cubicTo(16.31f, 17f, 19f, 14.31f, 19f, 11f);
			bezierPath.cubicTo(19f, 9.33f, 18.32f, 7.82f, 17.22f, 6.73f);
			bezierPath.cubicTo(17.7f, 6.25f, 18.18f, 5.77f, 18.63f, 5.32f);
			bezierPath.cubicTo(20.09f, 6.77f, 21f, 8.78f, 21f, 11f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawHighlightsIcon(Canvas canvas, boolean tapped){ drawHighlightsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }

	/**
	 * Holds preallocated drawing objects so that each draw of this icon allocates nothing itself.
	 * The private constructor stops instantiation.
	 */
	static class CacheForStorageOptionsIcon {
	     private static Paint paint = new Paint();
	     /**
	      * The design-space frame. It must stay 24×24 to agree with the 24f divisors in the scale
	      * step.
	      */
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezier2Rect = new RectF();
	     private static Path bezier2Path = new Path();

	     private CacheForStorageOptionsIcon() {}
	 }
	static class CacheForAccountSettingsIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForAccountSettingsIcon() {}
	 }
	static class CacheForHorizontalMoreIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForHorizontalMoreIcon() {}
	 }
	static class CacheForSyncSettingsIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezier5Rect = new RectF();
	     private static Path bezier5Path = new Path();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForSyncSettingsIcon() {}
	 }
    //endregion

    //region UI Controls

    static class CacheForHelpIcon {
        private static Paint paint = new Paint();
        /**
         * The 24x24 design space that every path coordinate below is written in. The scale step
         * divides by 24 to match, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();

        private CacheForHelpIcon() {
        }
    }

    /**
     * Scratch objects for drawHighlightsIcon, under the same sharing rule as CacheForHelpIcon.
     */
    static class CacheForHighlightsIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF highlighterPen2Rect = new RectF();
        private static Path highlighterPen2Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForHighlightsIcon() {
        }
    }

    /**
     * Draws the highlights icon: a pen, a translucent mark under its tip and a page outline,
     * fitted into targetFrame. Drawing order matters because later paths paint over earlier ones.
     */
    public static void drawHighlightsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSelected) {
        Paint paint = CacheForHighlightsIcon.paint;

        // Only used when isSelected is true. The unselected branch starts from the other base
        // color and passes 51 instead of 77.
        int _bezier4Color = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int bezier4Color = isSelected ? _bezier4Color : PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        int highlighterPenColor = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // Paired with the restore at the end, so the translate and scale below never leak into the
        // caller's canvas matrix.
        canvas.save();
        // Resize to Target Frame
        RectF resizedFrame = CacheForHighlightsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHighlightsIcon.originalFrame, targetFrame, resizedFrame);
        // Maps design units onto resizedFrame. For example, if resizedFrame comes out as
        // (10,10)-(58,58), this translates by (10,10) and scales by 48/24 = 2 on both axes.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        // Highlighter Pen 2
        RectF highlighterPen2Rect = CacheForHighlightsIcon.highlighterPen2Rect;
        highlighterPen2Rect.set(7.5f, 1.5f, 7.5f + 11.15f, 1.5f + 17.38f);

        Path highlighterPen2Path = CacheForHighlightsIcon.highlighterPen2Path;
        highlighterPen2Path.reset();
        highlighterPen2Path.moveTo(8.22f, 16.43f);
        highlighterPen2Path.lineTo(8.76f, 13.7f);
        highlighterPen2Path.lineTo(11.88f, 15.5f);
        highlighterPen2Path.lineTo(9.78f, 17.33f);
        highlighterPen2Path.lineTo(8.22f, 16.43f);
        highlighterPen2Path.lineTo(8.22f, 16.43f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(16.17f, 2.07f);
        highlighterPen2Path.lineTo(16.5f, 1.5f);
        highlighterPen2Path.lineTo(18.57f, 2.7f);
        highlighterPen2Path.lineTo(18.25f, 3.27f);
        highlighterPen2Path.lineTo(18.48f, 3.4f);
        highlighterPen2Path.cubicTo(18.64f, 3.49f, 18.69f, 3.7f, 18.6f, 3.85f);
        highlighterPen2Path.lineTo(12.2f, 14.93f);
        highlighterPen2Path.lineTo(9.09f, 13.13f);
        highlighterPen2Path.lineTo(15.49f, 2.05f);
        highlighterPen2Path.cubicTo(15.58f, 1.89f, 15.78f, 1.85f, 15.94f, 1.93f);
        highlighterPen2Path.lineTo(16.17f, 2.07f);
        highlighterPen2Path.lineTo(16.17f, 2.07f);
        highlighterPen2Path.close();
        // This slot lies wholly inside the pen body traced above. With the even-odd fill set
        // below, it is left unpainted as a cut-out.
        highlighterPen2Path.moveTo(15.69f, 2.89f);
        highlighterPen2Path.lineTo(10.08f, 12.61f);
        highlighterPen2Path.cubicTo(10.0f, 12.75f, 10.05f, 12.93f, 10.19f, 13.02f);
        highlighterPen2Path.cubicTo(10.33f, 13.1f, 10.52f, 13.05f, 10.6f, 12.91f);
        highlighterPen2Path.lineTo(16.21f, 3.19f);
        highlighterPen2Path.cubicTo(16.29f, 3.05f, 16.24f, 2.87f, 16.1f, 2.79f);
        highlighterPen2Path.cubicTo(15.96f, 2.71f, 15.77f, 2.75f, 15.69f, 2.89f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(8.16f, 17.14f);
        highlighterPen2Path.lineTo(9.2f, 17.74f);
        highlighterPen2Path.lineTo(8.54f, 18.88f);
        highlighterPen2Path.lineTo(7.5f, 18.28f);
        highlighterPen2Path.lineTo(8.16f, 17.14f);
        highlighterPen2Path.close();

        // The Paint is shared and reused for every path, so it is reset each time. Otherwise
        // style, flags and color from the previous path would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Path.reset does not clear the fill type, so this setting persists on the cached path.
        // The other paths keep the default winding fill.
        highlighterPen2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighterPenColor);
        canvas.drawPath(highlighterPen2Path, paint);
        // Bezier 4
        RectF bezier4Rect = CacheForHighlightsIcon.bezier4Rect;
        // Drawn after the pen so the translucent mark sits on top of the pen tip.
        bezier4Rect.set(9f, 14f, 9f + 10f, 14f + 5f);

        Path bezier4Path = CacheForHighlightsIcon.bezier4Path;
        bezier4Path.reset();
        bezier4Path.moveTo(9f, 19f);
        bezier4Path.lineTo(19f, 18f);
        bezier4Path.lineTo(19f, 14f);
        bezier4Path.lineTo(10f, 18f);
        bezier4Path.lineTo(9f, 19f);
        bezier4Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier4Color);
        canvas.drawPath(bezier4Path, paint);
        // Bezier 3
        RectF bezier3Rect = CacheForHighlightsIcon.bezier3Rect;
        bezier3Rect.set(4f, 2f, 4f + 17f, 2f + 20f);

        Path bezier3Path = CacheForHighlightsIcon.bezier3Path;
        bezier3Path.reset();
        // Page outline with an inner border inset by 2 units. The top edge skips the stretch from
        // x 14.62 to 18.98, where the pen crosses the border, so outline and pen do not overlap.
        bezier3Path.moveTo(18.98f, 2f);
        bezier3Path.cubicTo(19.02f, 2f, 19.68f, 2f, 19.68f, 2f);
        bezier3Path.cubicTo(19.71f, 2f, 20f, 2f, 20f, 2f);
        bezier3Path.cubicTo(20.55f, 2f, 21f, 2.45f, 21f, 3f);
        bezier3Path.lineTo(21f, 21f);
        bezier3Path.cubicTo(21f, 21.55f, 20.55f, 22f, 20f, 22f);
        bezier3Path.lineTo(5f, 22f);
        bezier3Path.cubicTo(4.45f, 22f, 4f, 21.55f, 4f, 21f);
        bezier3Path.cubicTo(4f, 21f, 4f, 7.81f, 4f, 4.01f);
        bezier3Path.cubicTo(4f, 3.37f, 4f, 3f, 4f, 3f);
        bezier3Path.cubicTo(4f, 2.84f, 4.04f, 2.68f, 4.11f, 2.55f);
        bezier3Path.cubicTo(4.27f, 2.22f, 4.61f, 2f, 5f, 2f);
        bezier3Path.lineTo(14.62f, 2f);
        bezier3Path.cubicTo(14.52f, 2.19f, 14.4f, 2.38f, 14.29f, 2.59f);
        bezier3Path.cubicTo(14.02f, 3.04f, 13.74f, 3.53f, 13.47f, 4f);
        bezier3Path.cubicTo(11.38f, 4f, 6.5f, 4f, 6.5f, 4f);
        bezier3Path.cubicTo(6.22f, 4f, 6f, 4.22f, 6f, 4.5f);
        bezier3Path.cubicTo(6f, 4.5f, 6f, 5.08f, 6f, 6.02f);
        bezier3Path.cubicTo(6f, 9.82f, 6f, 19.5f, 6f, 19.5f);
        bezier3Path.cubicTo(6f, 19.78f, 6.22f, 20f, 6.5f, 20f);
        bezier3Path.lineTo(18.5f, 20f);
        bezier3Path.cubicTo(18.78f, 20f, 19f, 19.78f, 19f, 19.5f);
        bezier3Path.cubicTo(19f, 19.5f, 19f, 19.34f, 19f, 19.05f);
        bezier3Path.cubicTo(19f, 16.69f, 19f, 5.89f, 19f, 4.62f);
        bezier3Path.cubicTo(19.36f, 3.99f, 19.62f, 3.55f, 19.62f, 3.55f);
        bezier3Path.cubicTo(19.75f, 3.31f, 19.67f, 3.01f, 19.43f, 2.87f);
        bezier3Path.cubicTo(19.43f, 2.87f, 19.37f, 2.83f, 19.26f, 2.77f);
        bezier3Path.cubicTo(19.37f, 2.6f, 19.45f, 2.44f, 19.53f, 2.32f);
        bezier3Path.cubicTo(19.35f, 2.22f, 19.15f, 2.1f, 18.98f, 2f);
        bezier3Path.lineTo(18.98f, 2f);
        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighterPenColor);
        canvas.drawPath(bezier3Path, paint);

        // Must run even when a caller has its own save/restore, because the translate and scale
        // were applied after this method's own save.
        canvas.restore();
    }

    /**
     * Draws at the 24x24 design size. Each call allocates a new RectF for the frame, unlike the
     * cached objects.
     */
    public static void drawHelpIcon(final Canvas canvas, final boolean isSelected) {
        drawHelpIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isSelected);
    }

    /**
     * Draws the help icon from three filled paths, all in the same color, chosen by isSelected.
     * Nothing extends past 2..22 in the 24-unit grid, which leaves a 2-unit margin on every side.
     */
    public static void drawHelpIcon(final Canvas canvas, RectF targetFrame, ResizingBehavior resizing, final boolean isSelected) {
        Paint paint = CacheForHelpIcon.paint;

        PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        int bezierColor = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;
        int bezier2Color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;
        int bezier7Color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // Balanced by the restore at the end of the method, for the same reason as in
        // drawHighlightsIcon.
        canvas.save();
        // Resize to Target Frame
        RectF resizedFrame = CacheForHelpIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHelpIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // At the default 24x24 frame this scale is 1, so one design unit equals one canvas unit.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        // Bezier
        RectF bezierRect = CacheForHelpIcon.bezierRect;
        bezierRect.set(3.51f, 3.51f, 3.51f + 16.98f, 3.51f + 16.98f);

        Path bezierPath = CacheForHelpIcon.bezierPath;
        bezierPath.reset();
        // Four wedges at the corners, each bounded by the 3.51 to 20.49 range. Their inner edges
        // curve around a circle centered at (12,12).
        bezierPath.moveTo(20.49f, 9f);
        bezierPath.lineTo(17.2f, 9f);
        bezierPath.cubicTo(16.67f, 8.09f, 15.91f, 7.33f, 15f, 6.8f);
        bezierPath.cubicTo(15f, 5.75f, 15f, 4.28f, 15f, 3.51f);
        bezierPath.cubicTo(17.56f, 4.42f, 19.58f, 6.44f, 20.49f, 9f);
        bezierPath.close();
        bezierPath.moveTo(9f, 6.8f);
        bezierPath.cubicTo(8.09f, 7.33f, 7.33f, 8.09f, 6.8f, 9f);
        bezierPath.lineTo(3.51f, 9f);
        bezierPath.cubicTo(4.06f, 7.45f, 5.02f, 6.09f, 6.26f, 5.07f);
        bezierPath.cubicTo(6.59f, 4.8f, 6.93f, 4.55f, 7.29f, 4.33f);
        bezierPath.cubicTo(7.46f, 4.22f, 7.64f, 4.12f, 7.82f, 4.03f);
        bezierPath.cubicTo(8.14f, 3.86f, 8.47f, 3.71f, 8.8f, 3.58f);
        bezierPath.lineTo(9f, 3.51f);
        bezierPath.cubicTo(9f, 4.28f, 9f, 5.75f, 9f, 6.8f);
        bezierPath.close();
        bezierPath.moveTo(9f, 17.2f);
        bezierPath.cubicTo(9f, 17.74f, 9f, 19.29f, 9f, 20.49f);
        bezierPath.cubicTo(6.44f, 19.58f, 4.42f, 17.56f, 3.51f, 15f);
        bezierPath.lineTo(6.8f, 15f);
        bezierPath.cubicTo(7.33f, 15.91f, 8.09f, 16.67f, 9f, 17.2f);
        bezierPath.close();
        bezierPath.moveTo(20.49f, 15f);
        bezierPath.cubicTo(19.58f, 17.56f, 17.56f, 19.58f, 15f, 20.49f);
        bezierPath.cubicTo(15f, 19.29f, 15f, 17.74f, 15f, 17.2f);
        bezierPath.cubicTo(15.91f, 16.67f, 16.67f, 15.91f, 17.2f, 15f);
        bezierPath.lineTo(20.49f, 15f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezierColor);
        canvas.drawPath(bezierPath, paint);
        // Bezier 2
        RectF bezier2Rect = CacheForHelpIcon.bezier2Rect;
        bezier2Rect.set(2.5f, 2.5f, 2.5f + 19f, 2.5f + 19f);

        Path bezier2Path = CacheForHelpIcon.bezier2Path;
        bezier2Path.reset();
        // Four rounded-corner pieces of radius 3.5 on a 2.5 to 21.5 square, one per corner. They
        // are open where the tabs of the next path sit.
        bezier2Path.moveTo(6.73f, 3.5f);
        bezier2Path.lineTo(6f, 3.5f);
        bezier2Path.cubicTo(4.62f, 3.5f, 3.5f, 4.62f, 3.5f, 6f);
        bezier2Path.cubicTo(3.5f, 6f, 3.5f, 6.27f, 3.5f, 6.73f);
        bezier2Path.cubicTo(3.09f, 7.4f, 2.75f, 8.11f, 2.5f, 8.87f);
        bezier2Path.cubicTo(2.5f, 7.22f, 2.5f, 6f, 2.5f, 6f);
        bezier2Path.cubicTo(2.5f, 4.07f, 4.07f, 2.5f, 6f, 2.5f);
        bezier2Path.lineTo(8.87f, 2.5f);
        bezier2Path.cubicTo(8.11f, 2.75f, 7.4f, 3.09f, 6.73f, 3.5f);
        bezier2Path.close();
        bezier2Path.moveTo(21.5f, 6f);
        bezier2Path.cubicTo(21.5f, 6f, 21.5f, 7.22f, 21.5f, 8.87f);
        bezier2Path.cubicTo(21.25f, 8.11f, 20.91f, 7.4f, 20.5f, 6.73f);
        bezier2Path.cubicTo(20.5f, 6.27f, 20.5f, 6f, 20.5f, 6f);
        bezier2Path.cubicTo(20.5f, 4.62f, 19.38f, 3.5f, 18f, 3.5f);
        bezier2Path.lineTo(17.27f, 3.5f);
        bezier2Path.cubicTo(16.6f, 3.09f, 15.89f, 2.75f, 15.13f, 2.5f);
        bezier2Path.lineTo(18f, 2.5f);
        bezier2Path.cubicTo(19.93f, 2.5f, 21.5f, 4.07f, 21.5f, 6f);
        bezier2Path.close();
        bezier2Path.moveTo(21.5f, 17.97f);
        bezier2Path.cubicTo(21.5f, 19.93f, 19.93f, 21.5f, 18f, 21.5f);
        bezier2Path.lineTo(15.13f, 21.5f);
        bezier2Path.cubicTo(15.89f, 21.25f, 16.6f, 20.91f, 17.27f, 20.5f);
        bezier2Path.lineTo(18f, 20.5f);
        bezier2Path.cubicTo(19.38f, 20.5f, 20.5f, 19.38f, 20.5f, 18f);
        bezier2Path.cubicTo(20.5f, 18f, 20.5f, 17.73f, 20.5f, 17.27f);
        bezier2Path.cubicTo(20.91f, 16.6f, 21.25f, 15.89f, 21.5f, 15.13f);
        bezier2Path.cubicTo(21.5f, 16.79f, 21.5f, 18f, 21.5f, 18f);
        bezier2Path.lineTo(21.5f, 17.97f);
        bezier2Path.close();
        bezier2Path.moveTo(3.5f, 17.27f);
        bezier2Path.cubicTo(3.5f, 17.73f, 3.5f, 18f, 3.5f, 18f);
        bezier2Path.cubicTo(3.5f, 19.38f, 4.62f, 20.5f, 6f, 20.5f);
        bezier2Path.lineTo(6.73f, 20.5f);
        bezier2Path.cubicTo(7.4f, 20.91f, 8.11f, 21.25f, 8.87f, 21.5f);
        bezier2Path.lineTo(6f, 21.5f);
        bezier2Path.cubicTo(4.07f, 21.5f, 2.5f, 19.93f, 2.5f, 18f);
        bezier2Path.cubicTo(2.5f, 18f, 2.5f, 17.81f, 2.5f, 17.48f);
        bezier2Path.cubicTo(2.5f, 16.97f, 2.5f, 16.13f, 2.5f, 15.13f);
        bezier2Path.cubicTo(2.75f, 15.89f, 3.09f, 16.6f, 3.5f, 17.27f);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier2Color);
        canvas.drawPath(bezier2Path, paint);
        // Bezier 7
        RectF bezier7Rect = CacheForHelpIcon.bezier7Rect;
        bezier7Rect.set(2f, 2f, 2f + 20f, 2f + 20f);

        Path bezier7Path = CacheForHelpIcon.bezier7Path;
        bezier7Path.reset();
        // Four tabs at the middle of each side, top, left, right and bottom in that order. Their
        // inner ends are concave toward the center at (12,12).
        bezier7Path.moveTo(13f, 2f);
        bezier7Path.cubicTo(13f, 2f, 13f, 2.54f, 13f, 3.06f);
        bezier7Path.cubicTo(13.34f, 3.09f, 13.67f, 3.15f, 14f, 3.22f);
        bezier7Path.cubicTo(14f, 3.81f, 14f, 5.43f, 14f, 6.34f);
        bezier7Path.cubicTo(13.37f, 6.12f, 12.7f, 6f, 12f, 6f);
        bezier7Path.cubicTo(11.3f, 6f, 10.63f, 6.12f, 10f, 6.34f);
        bezier7Path.cubicTo(10f, 5.43f, 10f, 3.81f, 10f, 3.22f);
        bezier7Path.cubicTo(10.33f, 3.15f, 10.66f, 3.09f, 11f, 3.05f);
        bezier7Path.cubicTo(11f, 2.54f, 11f, 2f, 11f, 2f);
        bezier7Path.lineTo(13f, 2f);
        bezier7Path.lineTo(13f, 2f);
        bezier7Path.close();
        bezier7Path.moveTo(2f, 11f);
        bezier7Path.cubicTo(2f, 11f, 2.54f, 11f, 3.06f, 11f);
        bezier7Path.cubicTo(3.09f, 10.66f, 3.15f, 10.33f, 3.22f, 10f);
        bezier7Path.cubicTo(3.81f, 10f, 5.43f, 10f, 6.34f, 10f);
        bezier7Path.cubicTo(6.12f, 10.63f, 6f, 11.3f, 6f, 12f);
        bezier7Path.cubicTo(6f, 12.7f, 6.12f, 13.37f, 6.34f, 14f);
        bezier7Path.cubicTo(5.43f, 14f, 3.81f, 14f, 3.22f, 14f);
        bezier7Path.cubicTo(3.15f, 13.67f, 3.09f, 13.34f, 3.05f, 13f);
        bezier7Path.cubicTo(2.54f, 13f, 2f, 13f, 2f, 13f);
        bezier7Path.lineTo(2f, 11f);
        bezier7Path.lineTo(2f, 11f);
        bezier7Path.close();
        bezier7Path.moveTo(22f, 13f);
        bezier7Path.cubicTo(22f, 13f, 21.46f, 13f, 20.94f, 13f);
        bezier7Path.cubicTo(20.91f, 13.34f, 20.85f, 13.67f, 20.78f, 14f);
        bezier7Path.cubicTo(20.19f, 14f, 18.57f, 14f, 17.66f, 14f);
        bezier7Path.cubicTo(17.88f, 13.37f, 18f, 12.7f, 18f, 12f);
        bezier7Path.cubicTo(18f, 11.3f, 17.88f, 10.63f, 17.66f, 10f);
        bezier7Path.cubicTo(18.57f, 10f, 20.19f, 10f, 20.78f, 10f);
        bezier7Path.cubicTo(20.85f, 10.33f, 20.91f, 10.66f, 20.95f, 11f);
        bezier7Path.cubicTo(21.46f, 11f, 22f, 11f, 22f, 11f);
        bezier7Path.lineTo(22f, 13f);
        bezier7Path.lineTo(22f, 13f);
        bezier7Path.close();
        bezier7Path.moveTo(11f, 22f);
        bezier7Path.cubicTo(11f, 22f, 11f, 21.46f, 11f, 20.94f);
        bezier7Path.cubicTo(10.66f, 20.91f, 10.33f, 20.85f, 10f, 20.78f);
        bezier7Path.cubicTo(10f, 20.19f, 10f, 18.57f, 10f, 17.66f);
        bezier7Path.cubicTo(10.63f, 17.88f, 11.3f, 18f, 12f, 18f);
        bezier7Path.cubicTo(12.7f, 18f, 13.37f, 17.88f, 14f, 17.66f);
        bezier7Path.cubicTo(14f, 18.57f, 14f, 20.19f, 14f, 20.78f);
        bezier7Path.cubicTo(13.67f, 20.85f, 13.34f, 20.91f, 13f, 20.95f);
        bezier7Path.cubicTo(13f, 21.46f, 13f, 22f, 13f, 22f);
        bezier7Path.lineTo(11f, 22f);
        bezier7Path.lineTo(11f, 22f);
        bezier7Path.close();

        // The Paint is reset again so that nothing from the corner pieces carries over to the
        // tabs.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier7Color);
        canvas.drawPath(bezier7Path, paint);

        canvas.restore();
    }

    /**
     * Uses the same defaults as the two-argument drawHelpIcon: a new 24x24 frame each call and
     * AspectFit.
     */
    public static void drawAboutBiblePlus(final Canvas canvas, final boolean isSelected) {
        drawAboutBiblePlus(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isSelected);
    }

    /**
     * Draws in a 24x24 design space that is scaled onto frame. It reuses the static objects in
     * CacheForAboutBiblePlus rather than allocating on each draw, so calls must not overlap across
     * threads.
     */
    public static void drawAboutBiblePlus(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForAboutBiblePlus.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        // Balanced by the final restore, which undoes the translate and scale below.
        canvas.save();

        RectF resizedFrame = CacheForAboutBiblePlus.resizedFrame;
        resizingBehaviorApply(resizing, CacheForAboutBiblePlus.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units to pixels. For example, a 48x48 resized frame gives a scale of 2, so
        // the 2-unit stroke below is drawn 4 px wide.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF ovalRect = CacheForAboutBiblePlus.ovalRect;
        // The ring is inset 4 units on every side. With a 2-unit stroke centred on the edge, the
        // ink spans 3..21.
        ovalRect.set(4.0f, 4.0f, 4.0f + 16.0f, 4.0f + 16.0f);
        Path ovalPath = CacheForAboutBiblePlus.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        // The paint is shared with earlier draws, so it is reset before every use; otherwise
        // style, stroke or xfermode from a previous icon would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();


        RectF ij__TextRect = CacheForAboutBiblePlus.textRect;
        ij__TextRect.set(11.0f, 10.0f, 11.0f + 2.0f, 10.0f + 8.0f);
        Path ij__TextPath = CacheForAboutBiblePlus.textPath;
        ij__TextPath.reset();
        // A bar 2 wide and 8 tall spanning x 11..13, centred on x = 12 like the ring.
        ij__TextPath.moveTo(11.0f, 18.0f);
        ij__TextPath.lineTo(13.0f, 18.0f);
        ij__TextPath.lineTo(13.0f, 10.0f);
        ij__TextPath.lineTo(11.0f, 10.0f);
        ij__TextPath.lineTo(11.0f, 18.0f);
        ij__TextPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__TextPath, paint);

        RectF ij__Text2Rect = CacheForAboutBiblePlus.text2Rect;
        ij__Text2Rect.set(10.5f, 6.0f, 10.5f + 3.0f, 6.0f + 3.0f);
        Path ij__Text2Path = CacheForAboutBiblePlus.text2Path;
        ij__Text2Path.reset();
        // A circle of radius 1.5 centred at (12, 7.5), built from eight cubic segments.
        ij__Text2Path.moveTo(12.0f, 9.0f);
        ij__Text2Path.cubicTo(12.42f, 9.0f, 12.77f, 8.85f, 13.06f, 8.56f);
        ij__Text2Path.cubicTo(13.35f, 8.26f, 13.5f, 7.91f, 13.5f, 7.5f);
        ij__Text2Path.cubicTo(13.5f, 7.08f, 13.35f, 6.73f, 13.06f, 6.44f);
        ij__Text2Path.cubicTo(12.77f, 6.15f, 12.42f, 6.0f, 12.0f, 6.0f);
        ij__Text2Path.cubicTo(11.59f, 6.0f, 11.24f, 6.15f, 10.94f, 6.44f);
        ij__Text2Path.cubicTo(10.65f, 6.73f, 10.5f, 7.08f, 10.5f, 7.5f);
        ij__Text2Path.cubicTo(10.5f, 7.91f, 10.65f, 8.26f, 10.94f, 8.56f);
        ij__Text2Path.cubicTo(11.24f, 8.85f, 11.59f, 9.0f, 12.0f, 9.0f);
        ij__Text2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__Text2Path, paint);

        canvas.restore();
    }

    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawNotesIcon(Canvas canvas, boolean tapped) {
        drawNotesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawNotesIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForNotesIcon.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        canvas.save();

        RectF resizedFrame = CacheForNotesIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForNotesIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF ij__BezierRect = CacheForNotesIcon.bezierRect;
        ij__BezierRect.set(4.0f, 2.0f, 4.0f + 16.0f, 2.0f + 20.0f);
        Path ij__BezierPath = CacheForNotesIcon.bezierPath;
        ij__BezierPath.reset();
        // The inner page outline runs counterclockwise on screen while the outer one at the second
        // moveTo runs clockwise. Under the path's default winding fill the inner contour cuts the
        // page interior out. Reversing either contour would fill the page solid.
        ij__BezierPath.moveTo(13.0f, 4.0f);
        ij__BezierPath.cubicTo(10.49f, 4.0f, 6.5f, 4.0f, 6.5f, 4.0f);
        ij__BezierPath.cubicTo(6.22f, 4.0f, 6.0f, 4.22f, 6.0f, 4.5f);
        ij__BezierPath.lineTo(6.0f, 19.5f);
        ij__BezierPath.cubicTo(6.0f, 19.78f, 6.22f, 20.0f, 6.5f, 20.0f);
        ij__BezierPath.lineTo(17.5f, 20.0f);
        ij__BezierPath.cubicTo(17.78f, 20.0f, 18.0f, 19.78f, 18.0f, 19.5f);
        ij__BezierPath.cubicTo(18.0f, 19.5f, 18.0f, 13.42f, 18.0f, 9.0f);
        ij__BezierPath.lineTo(14.0f, 9.0f);
        ij__BezierPath.cubicTo(13.45f, 9.0f, 13.0f, 8.55f, 13.0f, 8.0f);
        ij__BezierPath.cubicTo(13.0f, 8.0f, 13.0f, 5.75f, 13.0f, 4.0f);
        ij__BezierPath.close();
        // Outer outline, including the diagonal folded corner from (13, 2) to (20, 9).
        ij__BezierPath.moveTo(13.0f, 2.0f);
        ij__BezierPath.cubicTo(13.0f, 2.0f, 13.87f, 2.87f, 15.0f, 4.0f);
        ij__BezierPath.cubicTo(15.94f, 4.94f, 17.06f, 6.06f, 18.0f, 7.0f);
        ij__BezierPath.cubicTo(19.13f, 8.13f, 20.0f, 9.0f, 20.0f, 9.0f);
        ij__BezierPath.cubicTo(20.0f, 14.24f, 20.0f, 21.0f, 20.0f, 21.0f);
        ij__BezierPath.cubicTo(20.0f, 21.55f, 19.55f, 22.0f, 19.0f, 22.0f);
        ij__BezierPath.lineTo(5.0f, 22.0f);
        ij__BezierPath.cubicTo(4.45f, 22.0f, 4.0f, 21.55f, 4.0f, 21.0f);
        ij__BezierPath.lineTo(4.0f, 3.0f);
        ij__BezierPath.cubicTo(4.01f, 2.52f, 4.33f, 2.14f, 4.75f, 2.03f);
        ij__BezierPath.cubicTo(4.83f, 2.01f, 4.91f, 2.0f, 5.0f, 2.0f);
        ij__BezierPath.lineTo(13.0f, 2.0f);
        ij__BezierPath.lineTo(13.0f, 2.0f);
        ij__BezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__BezierPath, paint);

        RectF ij__Bezier2Rect = CacheForNotesIcon.bezier2Rect;
        ij__Bezier2Rect.set(7.0f, 6.0f, 7.0f + 10.0f, 6.0f + 13.0f);
        Path ij__Bezier2Path = CacheForNotesIcon.bezier2Path;
        ij__Bezier2Path.reset();
        // Fourteen separate 1-unit-tall bars, each its own closed subpath. They don't overlap, so
        // they fill with a single draw call.
        ij__Bezier2Path.moveTo(7.0f, 19.0f);
        ij__Bezier2Path.lineTo(11.0f, 19.0f);
        ij__Bezier2Path.lineTo(11.0f, 18.0f);
        ij__Bezier2Path.lineTo(7.0f, 18.0f);
        ij__Bezier2Path.lineTo(7.0f, 19.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(12.0f, 19.0f);
        ij__Bezier2Path.lineTo(14.0f, 19.0f);
        ij__Bezier2Path.lineTo(14.0f, 18.0f);
        ij__Bezier2Path.lineTo(12.0f, 18.0f);
        ij__Bezier2Path.lineTo(12.0f, 19.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 17.0f);
        ij__Bezier2Path.lineTo(9.0f, 17.0f);
        ij__Bezier2Path.lineTo(9.0f, 16.0f);
        ij__Bezier2Path.lineTo(7.0f, 16.0f);
        ij__Bezier2Path.lineTo(7.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(13.0f, 17.0f);
        ij__Bezier2Path.lineTo(17.0f, 17.0f);
        ij__Bezier2Path.lineTo(17.0f, 16.0f);
        ij__Bezier2Path.lineTo(13.0f, 16.0f);
        ij__Bezier2Path.lineTo(13.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 13.0f);
        ij__Bezier2Path.lineTo(12.0f, 13.0f);
        ij__Bezier2Path.lineTo(12.0f, 12.0f);
        ij__Bezier2Path.lineTo(7.0f, 12.0f);
        ij__Bezier2Path.lineTo(7.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(14.0f, 15.0f);
        ij__Bezier2Path.lineTo(17.0f, 15.0f);
        ij__Bezier2Path.lineTo(17.0f, 14.0f);
        ij__Bezier2Path.lineTo(14.0f, 14.0f);
        ij__Bezier2Path.lineTo(14.0f, 15.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(15.0f, 13.0f);
        ij__Bezier2Path.lineTo(17.0f, 13.0f);
        ij__Bezier2Path.lineTo(17.0f, 12.0f);
        ij__Bezier2Path.lineTo(15.0f, 12.0f);
        ij__Bezier2Path.lineTo(15.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 15.0f);
        ij__Bezier2Path.lineTo(13.0f, 15.0f);
        ij__Bezier2Path.lineTo(13.0f, 14.0f);
        ij__Bezier2Path.lineTo(7.0f, 14.0f);
        ij__Bezier2Path.lineTo(7.0f, 15.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 9.0f);
        ij__Bezier2Path.lineTo(10.0f, 9.0f);
        ij__Bezier2Path.lineTo(10.0f, 8.0f);
        ij__Bezier2Path.lineTo(7.0f, 8.0f);
        ij__Bezier2Path.lineTo(7.0f, 9.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 11.0f);
        ij__Bezier2Path.lineTo(9.0f, 11.0f);
        ij__Bezier2Path.lineTo(9.0f, 10.0f);
        ij__Bezier2Path.lineTo(7.0f, 10.0f);
        ij__Bezier2Path.lineTo(7.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 11.0f);
        ij__Bezier2Path.lineTo(15.0f, 11.0f);
        ij__Bezier2Path.lineTo(15.0f, 10.0f);
        ij__Bezier2Path.lineTo(10.0f, 10.0f);
        ij__Bezier2Path.lineTo(10.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(11.0f, 9.0f);
        ij__Bezier2Path.lineTo(12.0f, 9.0f);
        ij__Bezier2Path.lineTo(12.0f, 8.0f);
        ij__Bezier2Path.lineTo(11.0f, 8.0f);
        ij__Bezier2Path.lineTo(11.0f, 9.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(13.0f, 13.0f);
        ij__Bezier2Path.lineTo(14.0f, 13.0f);
        ij__Bezier2Path.lineTo(14.0f, 12.0f);
        ij__Bezier2Path.lineTo(13.0f, 12.0f);
        ij__Bezier2Path.lineTo(13.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(16.0f, 11.0f);
        ij__Bezier2Path.lineTo(17.0f, 11.0f);
        ij__Bezier2Path.lineTo(17.0f, 10.0f);
        ij__Bezier2Path.lineTo(16.0f, 10.0f);
        ij__Bezier2Path.lineTo(16.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 17.0f);
        ij__Bezier2Path.lineTo(12.0f, 17.0f);
        ij__Bezier2Path.lineTo(12.0f, 16.0f);
        ij__Bezier2Path.lineTo(10.0f, 16.0f);
        ij__Bezier2Path.lineTo(10.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 7.0f);
        ij__Bezier2Path.lineTo(12.0f, 7.0f);
        ij__Bezier2Path.lineTo(12.0f, 6.0f);
        ij__Bezier2Path.lineTo(10.0f, 6.0f);
        ij__Bezier2Path.lineTo(10.0f, 7.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 7.0f);
        ij__Bezier2Path.lineTo(9.0f, 7.0f);
        ij__Bezier2Path.lineTo(9.0f, 6.0f);
        ij__Bezier2Path.lineTo(7.0f, 6.0f);
        ij__Bezier2Path.lineTo(7.0f, 7.0f);
        ij__Bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__Bezier2Path, paint);

        canvas.restore();
    }
    
    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawSettingsIcon(Canvas canvas, boolean tapped) {
        drawSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawSettingsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForSettingsIcon.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        canvas.save();

        RectF resizedFrame = CacheForSettingsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSettingsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF settingsGearIconRect = CacheForSettingsIcon.settingsGearIconRect;
        settingsGearIconRect.set(2.0f, 2.0f, 2.0f + 20.0f, 2.0f + 20.0f);
        Path settingsGearIconPath = CacheForSettingsIcon.settingsGearIconPath;
        settingsGearIconPath.reset();
        settingsGearIconPath.moveTo(13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 2.95f);
        settingsGearIconPath.cubicTo(13.9f, 2.43f, 13.48f, 2.0f, 12.95f, 2.0f);
        settingsGearIconPath.lineTo(11.05f, 2.0f);
        settingsGearIconPath.cubicTo(10.52f, 2.0f, 10.1f, 2.43f, 10.1f, 2.95f);
        settingsGearIconPath.lineTo(10.1f, 4.62f);
        settingsGearIconPath.cubicTo(9.4f, 4.8f, 8.74f, 5.08f, 8.13f, 5.44f);
        settingsGearIconPath.lineTo(6.95f, 4.25f);
        settingsGearIconPath.cubicTo(6.58f, 3.88f, 5.97f, 3.88f, 5.6f, 4.25f);
        settingsGearIconPath.lineTo(4.25f, 5.6f);
        settingsGearIconPath.cubicTo(3.88f, 5.98f, 3.88f, 6.58f, 4.25f, 6.95f);
        settingsGearIconPath.lineTo(5.44f, 8.13f);
        settingsGearIconPath.cubicTo(5.08f, 8.74f, 4.8f, 9.4f, 4.62f, 10.1f);
        settingsGearIconPath.lineTo(2.95f, 10.1f);
        settingsGearIconPath.cubicTo(2.43f, 10.1f, 2.0f, 10.52f, 2.0f, 11.05f);
        settingsGearIconPath.lineTo(2.0f, 12.95f);
        settingsGearIconPath.cubicTo(2.0f, 13.48f, 2.43f, 13.9f, 2.95f, 13.9f);
        settingsGearIconPath.lineTo(4.62f, 13.9f);
        settingsGearIconPath.cubicTo(4.8f, 14.6f, 5.08f, 15.26f, 5.44f, 15.87f);
        settingsGearIconPath.lineTo(4.25f, 17.05f);
        settingsGearIconPath.cubicTo(3.88f, 17.42f, 3.88f, 18.03f, 4.25f, 18.4f);
        settingsGearIconPath.lineTo(5.6f, 19.75f);
        settingsGearIconPath.cubicTo(5.98f, 20.12f, 6.58f, 20.12f, 6.95f, 19.75f);
        settingsGearIconPath.lineTo(8.13f, 18.56f);
        settingsGearIconPath.cubicTo(8.74f, 18.92f, 9.4f, 19.2f, 10.1f, 19.38f);
        settingsGearIconPath.lineTo(10.1f, 21.05f);
        settingsGearIconPath.cubicTo(10.1f, 21.57f, 10.52f, 22.0f, 11.05f, 22.0f);
        settingsGearIconPath.lineTo(12.95f, 22.0f);
        settingsGearIconPath.cubicTo(13.48f, 22.0f, 13.9f, 21.57f, 13.9f, 21.05f);
        settingsGearIconPath.lineTo(13.9f, 19.38f);
        settingsGearIconPath.cubicTo(14.6f, 19.2f, 15.26f, 18.92f, 15.87f, 18.56f);
        settingsGearIconPath.lineTo(17.05f, 19.75f);
        settingsGearIconPath.cubicTo(17.42f, 20.12f, 18.03f, 20.12f, 18.4f, 19.75f);
        settingsGearIconPath.lineTo(19.75f, 18.4f);
        settingsGearIconPath.cubicTo(20.12f, 18.02f, 20.12f, 17.42f, 19.75f, 17.05f);
        settingsGearIconPath.lineTo(18.56f, 15.87f);
        settingsGearIconPath.cubicTo(18.92f, 15.26f, 19.2f, 14.6f, 19.38f, 13.9f);
        settingsGearIconPath.lineTo(21.05f, 13.9f);
        settingsGearIconPath.cubicTo(21.57f, 13.9f, 22.0f, 13.48f, 22.0f, 12.95f);
        settingsGearIconPath.lineTo(22.0f, 11.05f);
        settingsGearIconPath.cubicTo(22.0f, 10.52f, 21.57f, 10.1f, 21.05f, 10.1f);
        settingsGearIconPath.lineTo(19.38f, 10.1f);
        settingsGearIconPath.cubicTo(19.2f, 9.4f, 18.92f, 8.74f, 18.56f, 8.13f);
        settingsGearIconPath.lineTo(19.75f, 6.95f);
        settingsGearIconPath.cubicTo(20.12f, 6.58f, 20.12f, 5.97f, 19.75f, 5.6f);
        settingsGearIconPath.lineTo(18.4f, 4.25f);
        settingsGearIconPath.cubicTo(18.02f, 3.88f, 17.42f, 3.88f, 17.05f, 4.25f);
        settingsGearIconPath.lineTo(15.87f, 5.44f);
        settingsGearIconPath.cubicTo(15.26f, 5.08f, 14.6f, 4.8f, 13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 4.62f);
        settingsGearIconPath.close();
        settingsGearIconPath.moveTo(12.0f, 16.76f);
        settingsGearIconPath.cubicTo(14.63f, 16.76f, 16.76f, 14.63f, 16.76f, 12.0f);
        settingsGearIconPath.cubicTo(16.76f, 9.37f, 14.63f, 7.24f, 12.0f, 7.24f);
        settingsGearIconPath.cubicTo(9.37f, 7.24f, 7.24f, 9.37f, 7.24f, 12.0f);
        settingsGearIconPath.cubicTo(7.24f, 14.63f, 9.37f, 16.76f, 12.0f, 16.76f);
        settingsGearIconPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Even-odd makes the centre circle a hole whatever the direction of its contour. The fill
        // type survives reset, but setting it here keeps each draw self-contained.
        settingsGearIconPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(settingsGearIconPath, paint);

        // Inner shadow, stage one: open a layer and fill the gear in the shadow color. When this
        // layer is restored it is composited over the gear fill drawn above.
        canvas.saveLayerAlpha(null, 0xff, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(settingsGearIconPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // This paint is only applied when the nested layer below is restored. DST_OUT then erases
        // the shadow layer wherever that nested layer has alpha.
        paint.setXfermode(GlobalCache.blendModeDestinationOut);

        // Nested layer holding the shape to punch out. It must be opened after the shadow fill so
        // the erase acts on that fill.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        // The offset is applied inside the nested layer, so it is undone when that layer restores
        // and does not shift anything drawn later.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Only alpha matters under DST_OUT, so an opaque color removes the shadow fully wherever
        // the offset, blurred gear covers it. What remains is shadow near the edges opposite the
        // offset.
        paint.setColor(0xffffffff);
        sk_iconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(settingsGearIconPath, paint);

        // Restore canvas from setting blurred hole in the inner shadow
        canvas.restore();
        // Restore canvas from saving layer for blurred hole inner shadow effect
        canvas.restore();

        // Restore canvas from scale-resize and drawing with translation
        canvas.restore();
    }

    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawSavedPassagesIcon(Canvas canvas) {
        drawSavedPassagesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit);
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them, so drawing this icon
     * creates no new objects. originalFrame is the 24x24 space all path coordinates are written
     * in.
     */
    static class CacheForAboutBiblePlus {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
        private static RectF textRect = new RectF();
        private static Path textPath = new Path();
        private static RectF text2Rect = new RectF();
        private static Path text2Path = new Path();

        private CacheForAboutBiblePlus() {}
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them. originalFrame is the
     * 24x24 space the paths are written in.
     */
    static class CacheForNotesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesIcon() {}
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them. The gear path keeps its
     * even-odd fill type between calls.
     */
    static class CacheForSettingsIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF settingsGearIconRect = new RectF();
        private static Path settingsGearIconPath = new Path();

        private CacheForSettingsIcon() {}
    }

    //// Drawing Methods

    static public void drawSavedPassagesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing_savedPassagesIcon)
        {
        Paint p = CacheForSavedPassagesIcon.paint;

        //// pageSavedPassagesIcon Drawing
        canvas.save();
        RectF resizedFrame = CacheForSavedPassagesIcon.resizedFrame;
        // The translate and scale below read resizedFrame right after this call, so it must hold
        // the frame for this draw.
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForSavedPassagesIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The path is written in a 24x24 design space. A 48x48 resized frame gives a scale of 2,
        // and a 12x12 frame gives 0.5.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezierRect = CacheForSavedPassagesIcon.bezierRect; bezierRect.set(2f, 2f, 22f, 22f);
        Path bezierPath = CacheForSavedPassagesIcon.bezierPath; bezierPath.reset();
        bezierPath.moveTo(11f, 10f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 10f);
        bezierPath.lineTo(7f, 10f);
        bezierPath.lineTo(7f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 6f);
        bezierPath.lineTo(11f, 6f);
        bezierPath.lineTo(11f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 10f);
        bezierPath.lineTo(11f, 10f);
        bezierPath.close();
        bezierPath.moveTo(19f, 8f);
        bezierPath.lineTo(19f, 12f);
        bezierPath.lineTo(20.5f, 12f);
        bezierPath.cubicTo(20.77f, 12f, 21f, 11.78f, 21f, 11.5f);
        bezierPath.lineTo(21f, 8.5f);
        bezierPath.cubicTo(21f, 8.22f, 20.77f, 8f, 20.5f, 8f);
        bezierPath.lineTo(19f, 8f);
        bezierPath.close();
        bezierPath.moveTo(19f, 3f);
        bezierPath.lineTo(19f, 7f);
        bezierPath.lineTo(21.5f, 7f);
        bezierPath.cubicTo(21.78f, 7f, 22f, 6.78f, 22f, 6.5f);
        bezierPath.lineTo(22f, 3.5f);
        bezierPath.cubicTo(22f, 3.22f, 21.78f, 3f, 21.5f, 3f);
        bezierPath.lineTo(19f, 3f);
        bezierPath.close();
        bezierPath.moveTo(19f, 13f);
        bezierPath.lineTo(19f, 17f);
        bezierPath.lineTo(19.5f, 17f);
        bezierPath.cubicTo(19.78f, 17f, 20f, 16.78f, 20f, 16.5f);
        bezierPath.lineTo(20f, 13.5f);
        bezierPath.cubicTo(20f, 13.22f, 19.78f, 13f, 19.5f, 13f);
        bezierPath.lineTo(19f, 13f);
        bezierPath.close();
        // The outer page edge and the inner rectangle that starts at (5,4) are one contour traced
        // in opposite directions. Under the default winding fill the inside stays hollow, and the
        // plus sign above shows inside it. Reversing either part fills the page solid.
        bezierPath.moveTo(18f, 3f);
        bezierPath.lineTo(18f, 21f);
        bezierPath.cubicTo(18f, 21.55f, 17.55f, 22f, 17f, 22f);
        bezierPath.lineTo(3f, 22f);
        bezierPath.cubicTo(2.45f, 22f, 2f, 21.55f, 2f, 21f);
        bezierPath.lineTo(2f, 3f);
        bezierPath.cubicTo(2f, 2.45f, 2.45f, 2f, 3f, 2f);
        bezierPath.lineTo(5f, 4f);
        bezierPath.lineTo(5f, 20f);
        bezierPath.lineTo(15.24f, 20f);
        bezierPath.cubicTo(15.46f, 20f, 15.57f, 20f, 15.68f, 19.96f);
        bezierPath.cubicTo(15.81f, 19.92f, 15.92f, 19.81f, 15.96f, 19.68f);
        bezierPath.cubicTo(16f, 19.57f, 16f, 19.46f, 16f, 19.24f);
        bezierPath.lineTo(16f, 4.7f);
        bezierPath.cubicTo(16f, 4.7f, 16.02f, 4.37f, 15.91f, 4.21f);
        bezierPath.cubicTo(15.8f, 4.05f, 15.5f, 4.04f, 15.5f, 4.04f);
        bezierPath.lineTo(5f, 4f);
        bezierPath.lineTo(3f, 2f);
        bezierPath.lineTo(17f, 2f);
        bezierPath.cubicTo(17.55f, 2f, 18f, 2.45f, 18f, 3f);
        bezierPath.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(sk_baseIconColor);
        canvas.drawPath(bezierPath, p);

        canvas.restore();
        }

    static public void drawButtonRelatedVerse(Canvas canvas, Context context)
        {
        // By default the button is drawn at its 57x35 design size with aspect-fit resizing.
        drawButtonRelatedVerse(canvas, context, new RectF(0f, 0f, 57f, 35f), ResizingBehavior.AspectFit);
        }

    static public void drawButtonRelatedVerse(Canvas canvas,
                                              Context context,
                                              RectF targetFrame,
                                              ResizingBehavior resizing)
        {
        Paint p = CacheForButtonRelatedVerse.paint;

        //// Color Declarations
        int btnRelatedVerseFillColor = Color.argb(255, 115, 141, 84);
        int black = Color.argb(255, 0, 0, 0);
        // Each shadow object is cached and refilled on every call, so the values are read right
        // away and not kept.
        PaintCodeShadow sk_buttonShadow2Shadow = CacheForButtonRelatedVerse.sk_buttonShadow2.get(PaintCodeColor.colorByChangingAlpha(black, (int)(Color.alpha(black) * 0.12f)), 0f, 0f, 2f);
        PaintCodeShadow sk_buttonShadowShadow = CacheForButtonRelatedVerse.sk_buttonShadow.get(PaintCodeColor.colorByChangingAlpha(black, (int)(Color.alpha(black) * 0.39f)), 1f, 2f, 4f);

        //// pageButton Drawing
        canvas.save();
        RectF resizedFrame = CacheForButtonRelatedVerse.resizedFrame;
        resizingBehaviorApply(resizing, CacheForButtonRelatedVerse.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Scaling by frame size over the 57x35 design size maps path coordinates onto the target.
        // A 114x70 resized frame gives a scale of 2 on both axes.
        canvas.scale(resizedFrame.width() / 57f, resizedFrame.height() / 35f);

        RectF bezier3Rect = CacheForButtonRelatedVerse.bezier3Rect; bezier3Rect.set(0f, 0f, 54f, 32f);
        Path bezier3Path = CacheForButtonRelatedVerse.bezier3Path; bezier3Path.reset();
        bezier3Path.moveTo(2f, 0f);
        bezier3Path.cubicTo(0.9f, 0f, 0f, 0.89f, 0f, 2f);
        bezier3Path.lineTo(0f, 30f);
        bezier3Path.cubicTo(0f, 31.1f, 0.89f, 32f, 2f, 32f);
        bezier3Path.lineTo(52f, 32f);
        bezier3Path.cubicTo(53.1f, 32f, 54f, 31.11f, 54f, 30f);
        bezier3Path.lineTo(54f, 2f);
        bezier3Path.cubicTo(54f, 0.9f, 53.11f, 0f, 52f, 0f);
        bezier3Path.lineTo(2f, 0f);
        bezier3Path.close();
        // The paint is shared between calls and may still carry the DST_OUT mode or blur from the
        // previous draw, so it must be reset before each use.
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        //// Shadow Drawing
        {
            // An isolated full-opacity layer keeps the SRC_IN step below from reaching anything
            // already on the canvas.
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_buttonShadowShadow.dx, sk_buttonShadowShadow.dy);

            Paint shadowPaint = CacheForButtonRelatedVerse.shadowPaint;

            // Copying p after its reset gives the shadow anti-aliasing with no mode or blur left
            // over from an earlier call; the blur is added only to this copy.
            shadowPaint.set(p);
            sk_buttonShadowShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(bezier3Path, shadowPaint);
            //// Cleanup
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // The SRC_IN layer keeps only the pixels the blurred path just covered and paints them
            // with the shadow color, so the blur sets the shape and the shadow sets the color. The
            // two restores below must close this layer first and then the outer one, or the shadow
            // spreads over everything drawn before it.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_buttonShadowShadow.color);

            canvas.restore();
            canvas.restore();
        }


        //// Bezier 3 Drawing
        p.setStyle(Paint.Style.FILL);
        p.setColor(btnRelatedVerseFillColor);
        canvas.drawPath(bezier3Path, p);

        // Inner shadow: this layer is filled with the shadow color inside the button shape, and
        // then an offset, blurred copy of the same shape is cut out of it. What stays is a band
        // along the inside edge.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        //// Shadow path drawing
            {
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setColor(sk_buttonShadow2Shadow.color);
            canvas.drawPath(bezier3Path, p);
            }

        //// Inner shadow cut-out
            {
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setXfermode(GlobalCache.blendModeDestinationOut);
            // This layer takes the DST_OUT mode from p when it is opened, so whatever is drawn
            // into it removes pixels from the colored layer beneath when it is restored.
            canvas.saveLayer(null, p, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_buttonShadow2Shadow.dx, sk_buttonShadow2Shadow.dy);

            // p is reset again so the white path draws normally inside the cut-out layer; the
            // removal comes from that layer's mode, not from this paint.
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);

            p.setColor(Color.WHITE);
            sk_buttonShadow2Shadow.setBlurOfPaint(p);
            canvas.drawPath(bezier3Path, p);

            canvas.restore();
            }

        //// Cleanup
        canvas.restore();

        canvas.restore();
        }

    static public void drawSearchHistoryIcon(Canvas canvas, boolean isTapped)
        {
        // By default the icon is drawn at its 24x24 design size with aspect-fit resizing.
        drawSearchHistoryIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit,
        isTapped);
        }

    static public void drawSearchHistoryIcon(Canvas canvas,
                                             RectF targetFrame,
                                             ResizingBehavior resizing_savedPassagesIcon,
                                             boolean isTapped)
        {
        Paint p = CacheForSearchHistoryIcon.paint;

        // The tapped color replaces the base color for the whole icon; nothing else changes with
        // the tapped state.
        int colorToUse = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();
        RectF resizedFrame = CacheForSearchHistoryIcon.resizedFrame;
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForSearchHistoryIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezierRect = CacheForSearchHistoryIcon.bezierRect; bezierRect.set(2f, 2f, 22f, 22f);
        Path bezierPath = CacheForSearchHistoryIcon.bezierPath; bezierPath.reset();
        bezierPath.moveTo(12f, 22f);
        bezierPath.cubicTo(17.52f, 22f, 22f, 17.52f, 22f, 12f);
        bezierPath.cubicTo(22f, 6.48f, 17.52f, 2f, 12f, 2f);
        bezierPath.cubicTo(6.48f, 2f, 2f, 6.48f, 2f, 12f);
        bezierPath.cubicTo(2f, 17.52f, 6.48f, 22f, 12f, 22f);
        bezierPath.lineTo(12f, 22f);
        bezierPath.close();
        bezierPath.moveTo(12.18f, 20.5f);
        bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
        bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
        bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
        bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);
        bezierPath.lineTo(12.18f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(12.16f, 19.5f);
        bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
        bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
        bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
        bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);
        bezierPath.lineTo(12.16f, 19.5f);
        bezierPath.close();
        bezierPath.moveTo(12f, 12.42f);
        bezierPath.lineTo(12f, 7f);
        bezierPath.cubicTo(12f, 6.22f, 13f, 6.22f, 13f, 7f);
        bezierPath.lineTo(13f, 13.42f);
        bezierPath.lineTo(7f, 13.42f);
        bezierPath.lineTo(7f, 12.42f);
        bezierPath.lineTo(12f, 12.42f);
        bezierPath.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Under even-odd a point is filled when an odd number of the contours above enclose it, so
        // the nested circles alternate between filled and hollow no matter which way they are
        // traced.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToUse);
        canvas.drawPath(bezierPath, p);

        canvas.restore();
        }

    static public void drawBookSearchRangeIcon(Canvas canvas, boolean isTapped)
        {
        drawBookSearchRangeIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
        }

    static public void drawBookSearchRangeIcon(Canvas canvas,
                                               RectF targetFrame,
                                               ResizingBehavior resizing_savedPassagesIcon,
                                               boolean isTapped)
        {
        Paint p = CacheForBookSearchRangeIcon.paint;
        //// Color Declarations
        int colorToDrawWith = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;


        //// Icon Drawing
        canvas.save();
        RectF resizedFrame = CacheForBookSearchRangeIcon.resizedFrame;
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForBookSearchRangeIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezier5Rect = CacheForBookSearchRangeIcon.bezier5Rect; bezier5Rect.set(3f, 2f, 20f, 22f);
        Path bezier5Path = CacheForBookSearchRangeIcon.bezier5Path; bezier5Path.reset();
        // This inner page outline runs opposite to the outer contour that follows, so the default
        // winding fill leaves it hollow.
        bezier5Path.moveTo(17f, 4f);
        bezier5Path.lineTo(7f, 4f);
        bezier5Path.cubicTo(7f, 4f, 7f, 6.43f, 7f, 9.4f);
        bezier5Path.cubicTo(6.31f, 9.8f, 5.8f, 10.46f, 5.59f, 11.25f);
        bezier5Path.cubicTo(5.53f, 11.49f, 5.5f, 11.74f, 5.5f, 12f);
        bezier5Path.cubicTo(5.5f, 13.11f, 6.1f, 14.08f, 7f, 14.6f);
        bezier5Path.cubicTo(7f, 15.47f, 7f, 16.3f, 7f, 17.03f);
        bezier5Path.cubicTo(7f, 18.79f, 7f, 20f, 7f, 20f);
        bezier5Path.lineTo(17f, 20f);
        bezier5Path.cubicTo(17.55f, 20f, 18f, 19.55f, 18f, 19f);
        bezier5Path.lineTo(18f, 5f);
        bezier5Path.cubicTo(18f, 4.45f, 17.55f, 4f, 17f, 4f);
        bezier5Path.close();
        bezier5Path.moveTo(20f, 4f);
        bezier5Path.lineTo(20f, 20f);
        bezier5Path.cubicTo(20f, 21.1f, 19.1f, 22f, 18f, 22f);
        bezier5Path.lineTo(3f, 22f);
        bezier5Path.cubicTo(3f, 22f, 3f, 19.96f, 3f, 17.18f);
        bezier5Path.cubicTo(3f, 12.85f, 3f, 6.73f, 3f, 3.76f);
        bezier5Path.cubicTo(3f, 2.67f, 3f, 2f, 3f, 2f);
        bezier5Path.lineTo(18f, 2f);
        bezier5Path.cubicTo(19.1f, 2f, 20f, 2.9f, 20f, 4f);
        bezier5Path.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToDrawWith);
        canvas.drawPath(bezier5Path, p);

        RectF bezier4Rect = CacheForBookSearchRangeIcon.bezier4Rect; bezier4Rect.set(6.5f, 10f, 17f, 14f);
        Path bezier4Path = CacheForBookSearchRangeIcon.bezier4Path; bezier4Path.reset();
        // The two small circles below run opposite to this outline, so they stay as holes in the
        // filled shape.
        bezier4Path.moveTo(17f, 12f);
        bezier4Path.cubicTo(17f, 13.1f, 16.1f, 14f, 15f, 14f);
        bezier4Path.cubicTo(14.26f, 14f, 13.61f, 13.6f, 13.27f, 13f);
        bezier4Path.cubicTo(13.27f, 13f, 11.6f, 13f, 10.23f, 13f);
        bezier4Path.cubicTo(9.89f, 13.6f, 9.24f, 14f, 8.5f, 14f);
        bezier4Path.cubicTo(7.4f, 14f, 6.5f, 13.1f, 6.5f, 12f);
        bezier4Path.cubicTo(6.5f, 11.86f, 6.51f, 11.72f, 6.54f, 11.59f);
        bezier4Path.cubicTo(6.61f, 11.28f, 6.74f, 10.99f, 6.94f, 10.75f);
        bezier4Path.cubicTo(7.3f, 10.29f, 7.87f, 10f, 8.5f, 10f);
        bezier4Path.cubicTo(9.24f, 10f, 9.89f, 10.4f, 10.23f, 11f);
        bezier4Path.lineTo(13.27f, 11f);
        bezier4Path.cubicTo(13.61f, 10.4f, 14.26f, 10f, 15f, 10f);
        bezier4Path.cubicTo(16.1f, 10f, 17f, 10.9f, 17f, 12f);
        bezier4Path.close();
        bezier4Path.moveTo(15f, 11f);
        bezier4Path.cubicTo(14.51f, 11f, 14.1f, 11.35f, 14.02f, 11.82f);
        bezier4Path.cubicTo(14.01f, 11.88f, 14f, 11.94f, 14f, 12f);
        bezier4Path.cubicTo(14f, 12.55f, 14.45f, 13f, 15f, 13f);
        bezier4Path.cubicTo(15.55f, 13f, 16f, 12.55f, 16f, 12f);
        bezier4Path.cubicTo(16f, 11.45f, 15.55f, 11f, 15f, 11f);
        bezier4Path.close();
        bezier4Path.moveTo(8.5f, 11f);
        bezier4Path.cubicTo(8.02f, 11f, 7.62f, 11.34f, 7.52f, 11.79f);
        bezier4Path.cubicTo(7.51f, 11.86f, 7.5f, 11.93f, 7.5f, 12f);
        bezier4Path.cubicTo(7.5f, 12.55f, 7.95f, 13f, 8.5f, 13f);
        bezier4Path.cubicTo(9.05f, 13f, 9.5f, 12.55f, 9.5f, 12f);
        bezier4Path.cubicTo(9.5f, 11.45f, 9.05f, 11f, 8.5f, 11f);
        bezier4Path.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToDrawWith);
        canvas.drawPath(bezier4Path, p);

        canvas.restore();
        }

    static public void drawSavedSearchRangeIcon(Canvas canvas, boolean isTapped)
        {
        // By default the icon is drawn at its 24x24 design size with aspect-fit resizing.
        drawSavedSearchRangeIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
        }

    /**
     * Every drawing method reuses these static Paint, Path and RectF objects instead of
     * allocating. Calls on more than one thread at once would overwrite each other's path and
     * frame.
     */
    static class CacheForSavedPassagesIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSavedPassagesIcon()
            {
            }
        }

    /**
     * The frame is 57x35 while the button path only covers 54x32. The extra room holds the drop
     * shadow, which is offset by (1,2) and blurred by 4.
     */
    static class CacheForButtonRelatedVerse
        {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow sk_buttonShadow2 = new PaintCodeShadow();
        private static PaintCodeShadow sk_buttonShadow = new PaintCodeShadow();
        private static RectF originalFrame = new RectF(0f, 0f, 57f, 35f);

        private static RectF resizedFrame = new RectF();

        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForButtonRelatedVerse()
            {
            }
        }

    static class CacheForSearchHistoryIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSearchHistoryIcon()
            {
            }
        }

    static class CacheForBookSearchRangeIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        private CacheForBookSearchRangeIcon()
            {
            }
        }

    //// Cache

    static class CacheForSavedSearchRangeIcon
    {
        /**
         * Per-icon scratch objects, allocated once and reused on every draw so drawing does not
         * allocate. Each method resets the Paint and Path before use, so nothing from a previous
         * call carries over.
         */
        private static Paint paint = new Paint();

        /**
         * Design size of this icon. The draw method divides by 24f, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForSavedSearchRangeIcon() {}
    }

    static class CacheForSearchSettingsIcon
    {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF settingsGearIconRect = new RectF();
        private static Path settingsGearIconPath = new Path();

        private CacheForSearchSettingsIcon() {}
    }

    static class CacheForLgCalendar
    {
        private static Paint paint = new Paint();

        /**
         * Design size of this icon. drawLgCalendar divides by 70f, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 70, 70);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForLgCalendar() {}
    }

    //// Drawing Methods

    public static void drawSavedSearchRangeIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean todaySelected)
    {
        /// General Declarations
        Paint paint = CacheForSavedSearchRangeIcon.paint;

        /// Color Declarations
        int calIcon = todaySelected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForSavedSearchRangeIcon.resizedFrame;
        // Fills the cached resizedFrame in place. Its contents are only valid until the next call
        // to this method.
        resizingBehaviorApply(resizing, CacheForSavedSearchRangeIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The divisor must equal the 24-unit design size in originalFrame. Example: a 48 by 48
        // resizedFrame gives a scale of 2, so path x 21 lands 42 pixels right of
        // resizedFrame.left.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        /// Subframes
        RectF bezier7Rect = CacheForSavedSearchRangeIcon.bezier7Rect;
        bezier7Rect.set(4f, 2f, 21f, 22f);

        /// Bezier 7 Drawing
        Path bezier7Path = CacheForSavedSearchRangeIcon.bezier7Path;
        bezier7Path.reset();
        bezier7Path.moveTo(21f, 4f);
        bezier7Path.lineTo(21f, 20f);
        bezier7Path.cubicTo(21f, 21.1f, 20.1f, 22f, 19f, 22f);
        bezier7Path.lineTo(4f, 22f);
        bezier7Path.cubicTo(4f, 22f, 4f, 19.96f, 4f, 17.18f);
        bezier7Path.cubicTo(4f, 12.73f, 4f, 6.38f, 4f, 3.51f);
        bezier7Path.cubicTo(4f, 2.57f, 4f, 2f, 4f, 2f);
        bezier7Path.lineTo(7f, 2f);
        bezier7Path.lineTo(7f, 13f);
        bezier7Path.lineTo(8f, 12f);
        bezier7Path.cubicTo(8f, 13.45f, 8f, 15.86f, 8f, 17.03f);
        bezier7Path.cubicTo(8f, 18.79f, 8f, 20f, 8f, 20f);
        bezier7Path.lineTo(18f, 20f);
        bezier7Path.cubicTo(18.55f, 20f, 19f, 19.55f, 19f, 19f);
        bezier7Path.lineTo(19f, 5f);
        bezier7Path.cubicTo(19f, 4.45f, 18.55f, 4f, 18f, 4f);
        bezier7Path.lineTo(13f, 4f);
        bezier7Path.cubicTo(13f, 2.81f, 13f, 2f, 13f, 2f);
        bezier7Path.lineTo(19f, 2f);
        bezier7Path.cubicTo(20.1f, 2f, 21f, 2.9f, 21f, 4f);
        bezier7Path.close();

        // Each shape resets the Paint, so the fill settings of one shape never depend on the one
        // before.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calIcon);

        canvas.drawPath(bezier7Path, paint);

        /// Rectangle Drawing
        RectF rectangleRect = CacheForSavedSearchRangeIcon.rectangleRect;
        rectangleRect.set(8f, 2f, 12f, 11f);
        Path rectanglePath = CacheForSavedSearchRangeIcon.rectanglePath;
        rectanglePath.reset();
        rectanglePath.moveTo(8f, 11f);
        rectanglePath.lineTo(10f, 9.2f);
        rectanglePath.lineTo(12f, 11f);
        rectanglePath.lineTo(12f, 2f);
        rectanglePath.lineTo(8f, 2f);
        rectanglePath.lineTo(8f, 11f);
        rectanglePath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calIcon);

        canvas.drawPath(rectanglePath, paint);

        // Pairs with the save above, so the translate and scale never leak into the caller's
        // canvas.
        canvas.restore();
    }

    public static void drawSearchSettingsIcon(Canvas canvas, boolean selected)
    {
        // Uses a frame equal to the 24 by 24 design frame, so the caller gets the icon at its own
        // size.
        drawSearchSettingsIcon(canvas, new RectF(0,0,24,24), ResizingBehavior.AspectFit, selected);
    }

    public static void drawSearchSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean selected)
    {
        /// General Declarations
        Paint paint = CacheForSearchSettingsIcon.paint;

        /// Color Declarations
        int searchIconFillColor = selected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForSearchSettingsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSearchSettingsIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Same 24-unit design size as CacheForSearchSettingsIcon.originalFrame.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        /// Subframes
        RectF settingsGearIconRect = CacheForSearchSettingsIcon.settingsGearIconRect;
        settingsGearIconRect.set(2f, 2f, 22f, 22f);

        /// Settings gear Icon Drawing
        Path settingsGearIconPath = CacheForSearchSettingsIcon.settingsGearIconPath;
        settingsGearIconPath.reset();
        settingsGearIconPath.moveTo(13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 2.95f);
        settingsGearIconPath.cubicTo(13.9f, 2.43f, 13.48f, 2f, 12.95f, 2f);
        settingsGearIconPath.lineTo(11.05f, 2f);
        settingsGearIconPath.cubicTo(10.52f, 2f, 10.1f, 2.43f, 10.1f, 2.95f);
        settingsGearIconPath.lineTo(10.1f, 4.62f);
        settingsGearIconPath.cubicTo(9.4f, 4.8f, 8.74f, 5.08f, 8.13f, 5.44f);
        settingsGearIconPath.lineTo(6.95f, 4.25f);
        settingsGearIconPath.cubicTo(6.58f, 3.88f, 5.97f, 3.88f, 5.6f, 4.25f);
        settingsGearIconPath.lineTo(4.25f, 5.6f);
        settingsGearIconPath.cubicTo(3.88f, 5.98f, 3.88f, 6.58f, 4.25f, 6.95f);
        settingsGearIconPath.lineTo(5.44f, 8.13f);
        settingsGearIconPath.cubicTo(5.08f, 8.74f, 4.8f, 9.4f, 4.62f, 10.1f);
        settingsGearIconPath.lineTo(2.95f, 10.1f);
        settingsGearIconPath.cubicTo(2.43f, 10.1f, 2f, 10.52f, 2f, 11.05f);
        settingsGearIconPath.lineTo(2f, 12.95f);
        settingsGearIconPath.cubicTo(2f, 13.48f, 2.43f, 13.9f, 2.95f, 13.9f);
        settingsGearIconPath.lineTo(4.62f, 13.9f);
        settingsGearIconPath.cubicTo(4.8f, 14.6f, 5.08f, 15.26f, 5.44f, 15.87f);
        settingsGearIconPath.lineTo(4.25f, 17.05f);
        settingsGearIconPath.cubicTo(3.88f, 17.42f, 3.88f, 18.03f, 4.25f, 18.4f);
        settingsGearIconPath.lineTo(5.6f, 19.75f);
        settingsGearIconPath.cubicTo(5.98f, 20.12f, 6.58f, 20.12f, 6.95f, 19.75f);
        settingsGearIconPath.lineTo(8.13f, 18.56f);
        settingsGearIconPath.cubicTo(8.74f, 18.92f, 9.4f, 19.2f, 10.1f, 19.38f);
        settingsGearIconPath.lineTo(10.1f, 21.05f);
        settingsGearIconPath.cubicTo(10.1f, 21.57f, 10.52f, 22f, 11.05f, 22f);
        settingsGearIconPath.lineTo(12.95f, 22f);
        settingsGearIconPath.cubicTo(13.48f, 22f, 13.9f, 21.57f, 13.9f, 21.05f);
        settingsGearIconPath.lineTo(13.9f, 19.38f);
        settingsGearIconPath.cubicTo(14.6f, 19.2f, 15.26f, 18.92f, 15.87f, 18.56f);
        settingsGearIconPath.lineTo(17.05f, 19.75f);
        settingsGearIconPath.cubicTo(17.42f, 20.12f, 18.03f, 20.12f, 18.4f, 19.75f);
        settingsGearIconPath.lineTo(19.75f, 18.4f);
        settingsGearIconPath.cubicTo(20.12f, 18.02f, 20.12f, 17.42f, 19.75f, 17.05f);
        settingsGearIconPath.lineTo(18.56f, 15.87f);
        settingsGearIconPath.cubicTo(18.92f, 15.26f, 19.2f, 14.6f, 19.38f, 13.9f);
        settingsGearIconPath.lineTo(21.05f, 13.9f);
        settingsGearIconPath.cubicTo(21.57f, 13.9f, 22f, 13.48f, 22f, 12.95f);
        settingsGearIconPath.lineTo(22f, 11.05f);
        settingsGearIconPath.cubicTo(22f, 10.52f, 21.57f, 10.1f, 21.05f, 10.1f);
        settingsGearIconPath.lineTo(19.38f, 10.1f);
        settingsGearIconPath.cubicTo(19.2f, 9.4f, 18.92f, 8.74f, 18.56f, 8.13f);
        settingsGearIconPath.lineTo(19.75f, 6.95f);
        settingsGearIconPath.cubicTo(20.12f, 6.58f, 20.12f, 5.97f, 19.75f, 5.6f);
        settingsGearIconPath.lineTo(18.4f, 4.25f);
        settingsGearIconPath.cubicTo(18.02f, 3.88f, 17.42f, 3.88f, 17.05f, 4.25f);
        settingsGearIconPath.lineTo(15.87f, 5.44f);
        settingsGearIconPath.cubicTo(15.26f, 5.08f, 14.6f, 4.8f, 13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 4.62f);
        settingsGearIconPath.close();
        settingsGearIconPath.moveTo(12f, 16.76f);
        settingsGearIconPath.cubicTo(14.63f, 16.76f, 16.76f, 14.63f, 16.76f, 12f);
        settingsGearIconPath.cubicTo(16.76f, 9.37f, 14.63f, 7.24f, 12f, 7.24f);
        settingsGearIconPath.cubicTo(9.37f, 7.24f, 7.24f, 9.37f, 7.24f, 12f);
        settingsGearIconPath.cubicTo(7.24f, 14.63f, 9.37f, 16.76f, 12f, 16.76f);
        settingsGearIconPath.close();

        // This Paint is shared across calls, and the inset shadow below leaves it with an xfermode
        // and a blur. The reset clears both before the base fill is drawn.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD makes the inner circle subpath cut a hole through the gear rather than fill
        // over it. The setting lives on the Path, not the Paint, so it is unaffected by
        // paint.reset().
        settingsGearIconPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(searchIconFillColor);

        canvas.drawPath(settingsGearIconPath, paint);

        /// Shadow Inset
        /// Inset for Settings gear Icon Drawing
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(settingsGearIconPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        // The translate comes after the DST_OUT layer is opened, so the restore at the next step
        // undoes it. Moving it before saveLayer would shift everything drawn after it. It works in
        // icon units: dy of -0.5 at a scale of 2 lifts the erasing copy by one pixel.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(paint);

        canvas.drawPath(settingsGearIconPath, paint);
        // Composites the DST_OUT layer into the shadow layer, erasing the offset gear.
        canvas.restore();

        // Composites what is left of the shadow layer onto the canvas.
        canvas.restore();
        // Balances the canvas.save() before the resize. That is three saves and three restores, so
        // the caller's matrix and layer stack come back unchanged.
        canvas.restore();
    }

    public static void drawLgCalendar(Canvas canvas, boolean selected)
    {
        // Uses a frame equal to the 70 by 70 design frame of the calendar.
        drawLgCalendar(canvas, new RectF(0,0,70,70), ResizingBehavior.AspectFit, selected);
    }

    public static void drawLgCalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean selected)
    {
        /// General Declarations
        Paint paint = CacheForLgCalendar.paint;

        /// Color Declarations
        int selectedDateRangeFillColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int unselectedDateRangeFillColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);
        int selectedRangeColor1 = selected ? selectedDateRangeFillColor : unselectedDateRangeFillColor;
        int selectedRangeColor2 = selected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForLgCalendar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForLgCalendar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The divisor must equal the 70-unit width and height of CacheForLgCalendar.originalFrame.
        // Otherwise the icon would not fill resizedFrame. Example: a 140-wide resizedFrame gives a
        // scale of 2.
        canvas.scale(resizedFrame.width() / 70f, resizedFrame.height() / 70f);

        /// Subframes
        RectF bezier2Rect = CacheForLgCalendar.bezier2Rect;
        bezier2Rect.set(2f, 1f, 68f, 68f);

        /// Bezier 2 Drawing
        Path bezier2Path = CacheForLgCalendar.bezier2Path;
        // This path keeps the default winding fill. Each hole is traced in the opposite direction
        // to the shape around it: the four cells, the grid area at 6..64 x 19..61, and the strip
        // at y 14..17. Reversing a hole's direction would fill it solid.
        bezier2Path.reset();
        bezier2Path.moveTo(51f, 19f);
        bezier2Path.cubicTo(51f, 19f, 51f, 23.29f, 51f, 28f);
        bezier2Path.lineTo(64f, 28f);
        bezier2Path.lineTo(64f, 30f);
        bezier2Path.lineTo(51f, 30f);
        bezier2Path.cubicTo(51f, 32.75f, 51f, 35.85f, 51f, 39f);
        bezier2Path.lineTo(64f, 39f);
        bezier2Path.lineTo(64f, 41f);
        bezier2Path.lineTo(51f, 41f);
        bezier2Path.cubicTo(51f, 44.11f, 51f, 47.21f, 51f, 50f);
        bezier2Path.lineTo(64f, 50f);
        bezier2Path.lineTo(64f, 52f);
        bezier2Path.lineTo(51f, 52f);
        bezier2Path.cubicTo(51f, 57.24f, 51f, 61f, 51f, 61f);
        bezier2Path.lineTo(49f, 61f);
        bezier2Path.cubicTo(49f, 61f, 49f, 57.24f, 49f, 52f);
        bezier2Path.lineTo(36f, 52f);
        bezier2Path.cubicTo(36f, 57.24f, 36f, 61f, 36f, 61f);
        bezier2Path.lineTo(34f, 61f);
        bezier2Path.cubicTo(34f, 61f, 34f, 57.24f, 34f, 52f);
        bezier2Path.lineTo(21f, 52f);
        bezier2Path.cubicTo(21f, 57.24f, 21f, 61f, 21f, 61f);
        bezier2Path.lineTo(19f, 61f);
        bezier2Path.cubicTo(19f, 61f, 19f, 57.24f, 19f, 52f);
        bezier2Path.lineTo(6f, 52f);
        bezier2Path.lineTo(6f, 50f);
        bezier2Path.lineTo(19f, 50f);
        bezier2Path.cubicTo(19f, 47.21f, 19f, 44.11f, 19f, 41f);
        bezier2Path.lineTo(6f, 41f);
        bezier2Path.lineTo(6f, 39f);
        bezier2Path.lineTo(19f, 39f);
        bezier2Path.cubicTo(19f, 35.85f, 19f, 32.75f, 19f, 30f);
        bezier2Path.lineTo(6f, 30f);
        bezier2Path.lineTo(6f, 28f);
        bezier2Path.lineTo(19f, 28f);
        bezier2Path.cubicTo(19f, 23.29f, 19f, 19f, 19f, 19f);
        bezier2Path.lineTo(21f, 19f);
        bezier2Path.cubicTo(21f, 19f, 21f, 23.29f, 21f, 28f);
        bezier2Path.lineTo(34f, 28f);
        bezier2Path.cubicTo(34f, 23.29f, 34f, 19f, 34f, 19f);
        bezier2Path.lineTo(36f, 19f);
        bezier2Path.cubicTo(36f, 19f, 36f, 23.29f, 36f, 28f);
        bezier2Path.lineTo(49f, 28f);
        bezier2Path.cubicTo(49f, 23.29f, 49f, 19f, 49f, 19f);
        bezier2Path.lineTo(51f, 19f);
        bezier2Path.lineTo(51f, 19f);
        bezier2Path.close();
        bezier2Path.moveTo(49f, 30f);
        bezier2Path.lineTo(36f, 30f);
        bezier2Path.cubicTo(36f, 32.75f, 36f, 35.85f, 36f, 39f);
        bezier2Path.lineTo(49f, 39f);
        bezier2Path.cubicTo(49f, 35.85f, 49f, 32.75f, 49f, 30f);
        bezier2Path.close();
        bezier2Path.moveTo(34f, 30f);
        bezier2Path.lineTo(21f, 30f);
        bezier2Path.cubicTo(21f, 32.75f, 21f, 35.85f, 21f, 39f);
        bezier2Path.lineTo(34f, 39f);
        bezier2Path.cubicTo(34f, 35.85f, 34f, 32.75f, 34f, 30f);
        bezier2Path.close();
        bezier2Path.moveTo(49f, 41f);
        bezier2Path.lineTo(36f, 41f);
        bezier2Path.cubicTo(36f, 44.11f, 36f, 47.21f, 36f, 50f);
        bezier2Path.lineTo(49f, 50f);
        bezier2Path.cubicTo(49f, 47.21f, 49f, 44.11f, 49f, 41f);
        bezier2Path.close();
        bezier2Path.moveTo(34f, 41f);
        bezier2Path.lineTo(21f, 41f);
        bezier2Path.cubicTo(21f, 44.11f, 21f, 47.21f, 21f, 50f);
        bezier2Path.lineTo(34f, 50f);
        bezier2Path.cubicTo(34f, 47.21f, 34f, 44.11f, 34f, 41f);
        bezier2Path.close();
        bezier2Path.moveTo(60f, 4f);
        bezier2Path.lineTo(66.37f, 4f);
        bezier2Path.cubicTo(67.26f, 4f, 68f, 4.9f, 68f, 5.77f);
        bezier2Path.lineTo(68f, 66.42f);
        bezier2Path.cubicTo(68f, 67.28f, 67.27f, 68f, 66.37f, 68f);
        bezier2Path.lineTo(3.63f, 68f);
        bezier2Path.cubicTo(2.74f, 68f, 2f, 67.29f, 2f, 66.42f);
        bezier2Path.lineTo(2f, 5.77f);
        bezier2Path.cubicTo(2f, 4.91f, 2.73f, 4f, 3.63f, 4f);
        bezier2Path.lineTo(10f, 4f);
        bezier2Path.lineTo(10f, 7.5f);
        bezier2Path.cubicTo(10f, 9.28f, 10.63f, 10f, 12.5f, 10f);
        bezier2Path.lineTo(18.5f, 10f);
        bezier2Path.cubicTo(20.34f, 10f, 21f, 9.31f, 21f, 7.5f);
        bezier2Path.lineTo(21f, 4f);
        bezier2Path.lineTo(49f, 4f);
        bezier2Path.lineTo(49f, 7.5f);
        bezier2Path.cubicTo(49f, 9.28f, 49.63f, 10f, 51.5f, 10f);
        bezier2Path.lineTo(57.5f, 10f);
        bezier2Path.cubicTo(59.34f, 10f, 60f, 9.31f, 60f, 7.5f);
        bezier2Path.lineTo(60f, 4f);
        bezier2Path.close();
        bezier2Path.moveTo(6f, 19f);
        bezier2Path.lineTo(6f, 61f);
        bezier2Path.lineTo(64f, 61f);
        bezier2Path.lineTo(64f, 19f);
        bezier2Path.lineTo(6f, 19f);
        bezier2Path.close();
        bezier2Path.moveTo(6f, 14f);
        bezier2Path.lineTo(6f, 17f);
        bezier2Path.lineTo(64f, 17f);
        bezier2Path.lineTo(64f, 14f);
        bezier2Path.lineTo(6f, 14f);
        bezier2Path.close();
        bezier2Path.moveTo(15.5f, 1f);
        bezier2Path.cubicTo(17.34f, 1f, 19f, 2.43f, 19f, 4.19f);
        bezier2Path.lineTo(19f, 6.5f);
        bezier2Path.cubicTo(19f, 7.43f, 18.42f, 8f, 17.5f, 8f);
        bezier2Path.lineTo(13.57f, 8f);
        bezier2Path.cubicTo(12.61f, 8f, 12f, 7.39f, 12f, 6.5f);
        bezier2Path.lineTo(12f, 4.19f);
        bezier2Path.cubicTo(12f, 2.42f, 13.68f, 1f, 15.5f, 1f);
        bezier2Path.close();
        bezier2Path.moveTo(54.5f, 1f);
        bezier2Path.cubicTo(56.34f, 1f, 58f, 2.43f, 58f, 4.19f);
        bezier2Path.lineTo(58f, 6.5f);
        bezier2Path.cubicTo(58f, 7.43f, 57.42f, 8f, 56.5f, 8f);
        bezier2Path.lineTo(52.57f, 8f);
        bezier2Path.cubicTo(51.61f, 8f, 51f, 7.39f, 51f, 6.5f);
        bezier2Path.lineTo(51f, 4.19f);
        bezier2Path.cubicTo(51f, 2.42f, 52.68f, 1f, 54.5f, 1f);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedRangeColor2);

        canvas.drawPath(bezier2Path, paint);

        /// Rectangle Drawing
        RectF rectangleRect = CacheForLgCalendar.rectangleRect;
        // This is the top-left grid cell, bounded by the frame at x 6 and y 19 and by the grid
        // lines starting at x 19 and y 28. It is drawn after the outline so its fill sits on top.
        rectangleRect.set(6f, 19f, 19f, 28f);
        Path rectanglePath = CacheForLgCalendar.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A partly transparent tint for the selected date range, not an opaque fill.
        paint.setColor(selectedRangeColor1);

        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
    }

    public static void drawLgDailyReadingIcon(Canvas canvas, Context context, String dateString, boolean isButtonTapped) {
        // The default frame equals the 70x70 design frame, so the scale is 1. The date string
        // becomes the label text.
        drawLgDailyReadingIcon(canvas, context, new RectF(0f, 0f, 70f, 70f), ResizingBehavior.AspectFit, dateString, isButtonTapped);
    }

    /**
     * Objects shared by every call to drawLgDailyReadingIcon. Each call resets or overwrites them
     * before use, so no state carries over between calls.
     */
    static class CacheForLgDailyReadingIcon {
        private static Paint paint = new Paint();
        /**
         * The design space of the icon; all path and label coordinates below are in these 70x70
         * units.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 70f, 70f);
        private static RectF resizedFrame = new RectF();
        private static RectF labelRect = new RectF();
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForLgDailyReadingIcon() {}
    }

    public static void drawLgDailyReadingIcon(
            Canvas canvas,
            Context context,
            RectF targetFrame,
            ResizingBehavior resizing,
            String labelText,
            boolean isButtonTapped
    ) {
        Paint paint = CacheForLgDailyReadingIcon.paint;
        RectF resizedFrame = CacheForLgDailyReadingIcon.resizedFrame;
        RectF originalFrame = CacheForLgDailyReadingIcon.originalFrame;
        RectF labelRect = CacheForLgDailyReadingIcon.labelRect;
        TextPaint labelTextPaint = CacheForLgDailyReadingIcon.labelTextPaint;

        // Both colours are plain static ints and are 0, fully transparent, until assigned. Until
        // then nothing visible is drawn.
        int baseIconColor = isButtonTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        // Paired with the final restore, which undoes the translate and scale so the caller's
        // canvas is left unchanged.
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrameResult = resizedFrame;
        // The frame is mapped into the target, then translate and scale let the fixed 70-unit
        // coordinates draw at any size. For example, a 140x140 target with AspectFit scales by 140
        // / 70 = 2.
        resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrameResult);
        canvas.translate(resizedFrameResult.left, resizedFrameResult.top);
        canvas.scale(resizedFrameResult.width() / originalFrame.width(), resizedFrameResult.height() / originalFrame.height());

        //// Label drawn
        labelRect.set(6, 22, 64, 57);
        // The text paint is shared across calls, so prior colour, typeface and size are cleared
        // first.
        labelTextPaint.reset();
        labelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(baseIconColor);
        // The font file must be present in the app's assets for this call to succeed.
        labelTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf"));
        labelTextPaint.setTextSize(37f);

        // The width is truncated to int, giving 58 for 6..64. Text wraps within that width,
        // centred.
        StaticLayout labelStaticLayout = CacheForLgDailyReadingIcon.labelStaticLayout.get((int)labelRect.width(), Layout.Alignment.ALIGN_CENTER, labelText, labelTextPaint);
        canvas.save();
        canvas.clipRect(labelRect);
        // Centres the layout vertically in the 35-unit-tall label area. For example, a layout 25
        // high is drawn from y = 22 + (35 - 25) / 2 = 27. Anything taller overflows, and the clip
        // above trims it to the rect.
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - labelStaticLayout.getHeight()) / 2f);
        labelStaticLayout.draw(canvas);
        canvas.restore();

        //// bezier 3 Drawing
        RectF bezier3Rect = CacheForLgDailyReadingIcon.bezier3Rect;
        bezier3Rect.set(2, 1, 68, 68);
        Path bezier3Path = CacheForLgDailyReadingIcon.bezier3Path;
        // The path is rebuilt on every call. Without the reset, subpaths from earlier calls would
        // accumulate.
        bezier3Path.reset();
        bezier3Path.moveTo(60, 4);
        bezier3Path.lineTo(66.37f, 4);
        bezier3Path.cubicTo(67.26f, 4f, 68, 4.9f, 68, 5.77f);
        bezier3Path.lineTo(68, 66.42f);
        bezier3Path.cubicTo(68, 67.28f, 67.27f, 68f, 66.37f, 68f);
        bezier3Path.lineTo(3.63f, 68f);
        bezier3Path.cubicTo(2.74f, 68f, 2f, 67.29f, 2f, 66.42f);
        bezier3Path.lineTo(2f, 5.77f);
        bezier3Path.cubicTo(2f, 4.91f, 2.73f, 4f, 3.63f, 4f);
        bezier3Path.lineTo(10f, 4);
        bezier3Path.lineTo(10f, 7.5f);
        bezier3Path.cubicTo(10, 9.28f, 10.63f, 10f, 12.5f, 10f);
        bezier3Path.lineTo(18.5f, 10f);
        bezier3Path.cubicTo(20.34f, 10f, 21f, 9.31f, 21f, 7.5f);
        bezier3Path.lineTo(21, 4f);
        bezier3Path.lineTo(49, 4);
        bezier3Path.lineTo(49, 7.5f);
        bezier3Path.cubicTo(49, 9.28f, 49.63f, 10f, 51.5f, 10f);
        bezier3Path.lineTo(57.5f, 10f);
        bezier3Path.cubicTo(59.34f, 10f, 60, 9.31f, 60, 7.5f);
        bezier3Path.lineTo(60, 4);
        bezier3Path.close();
        // This window and the bar below wind counter-clockwise on screen, opposite to the outer
        // outline. Under the default non-zero fill they become holes. Reversing their point order
        // would fill them solid and hide the label.
        bezier3Path.moveTo(6, 19);
        bezier3Path.lineTo(6, 61);
        bezier3Path.lineTo(64, 61);
        bezier3Path.lineTo(64, 19);
        bezier3Path.lineTo(6, 19);
        bezier3Path.close();
        bezier3Path.moveTo(6, 14);
        bezier3Path.lineTo(6, 17);
        bezier3Path.lineTo(64, 17);
        bezier3Path.lineTo(64, 14);
        bezier3Path.lineTo(6, 14);
        bezier3Path.close();
        // The two rings wind the same way as the outline and sit inside its notches, so they fill
        // on their own. The notch spans x 10 to 21 and y down to 10; the ring spans x 12 to 19 and
        // y down to 8. That leaves a 2-unit gap on each side and below.
        bezier3Path.moveTo(15.5f, 1);
        bezier3Path.cubicTo(17.34f, 1f, 19f, 2.43f, 19f, 4.19f);
        bezier3Path.lineTo(19f, 6.5f);
        bezier3Path.cubicTo(19f, 7.43f, 18.42f, 8f, 17.5f, 8f);
        bezier3Path.lineTo(13.57f, 8f);
        bezier3Path.cubicTo(12.61f, 8f, 12f, 7.39f, 12f, 6.5f);
        bezier3Path.lineTo(12, 4.19f);
        bezier3Path.cubicTo(12f, 2.42f, 13.68f, 1f, 15.5f, 1f);
        bezier3Path.close();
        bezier3Path.moveTo(54.5f, 1);
        bezier3Path.cubicTo(56.34f, 1f, 58f, 2.43f, 58f, 4.19f);
        bezier3Path.lineTo(58f, 6.5f);
        bezier3Path.cubicTo(58f, 7.43f, 57.42f, 8f, 56.5f, 8f);
        bezier3Path.lineTo(52.57f, 8f);
        bezier3Path.cubicTo(51.61f, 8f, 51f, 7.39f, 51f, 6.5f);
        bezier3Path.lineTo(51, 4.19f);
        bezier3Path.cubicTo(51f, 2.42f, 52.68f, 1f, 54.5f, 1f);
        bezier3Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseIconColor);
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }

    public static void drawDailyReadingPlaceholderImageTiny(Canvas canvas, boolean isButtonTapped) {
        // The default frame equals the 58x58 design frame of this icon, so the scale is 1.
        drawDailyReadingPlaceholderImageTiny(canvas, new RectF(0f, 0f, 58f, 58f), ResizingBehavior.AspectFit, isButtonTapped);
    }

    public static void drawDailyReadingPlaceholderImageTiny(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isButtonTapped) {
        Paint paint = CacheForDailyReadingPlaceholderImageTiny.paint;
        RectF resizedFrame = CacheForDailyReadingPlaceholderImageTiny.resizedFrame;
        RectF originalFrame = CacheForDailyReadingPlaceholderImageTiny.originalFrame;
        int baseIconColor = isButtonTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrameResult = resizedFrame;
        resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrameResult);
        canvas.translate(resizedFrameResult.left, resizedFrameResult.top);
        canvas.scale(resizedFrameResult.width() / originalFrame.width(), resizedFrameResult.height() / originalFrame.height());

        //// bezier 3 Drawing
        RectF bezier3Rect = CacheForDailyReadingPlaceholderImageTiny.bezier3Rect;
        bezier3Rect.set(2, 2, 56, 56);
        Path bezier3Path = CacheForDailyReadingPlaceholderImageTiny.bezier3Path;
        // Cleared for the same reason as above: the cached path would otherwise keep the previous
        // call's subpaths.
        bezier3Path.reset();
        bezier3Path.moveTo(29.87f, 8.11f);
        bezier3Path.cubicTo(29.6f, 8.19f, 29.3f, 8.23f, 29f, 8.23f);
        bezier3Path.cubicTo(28.7f, 8.23f, 28.4f, 8.19f, 28.13f, 8.11f);
        bezier3Path.cubicTo(25.74f, 9.9f, 20.98f, 13.47f, 17.44f, 16.12f);
        bezier3Path.cubicTo(17.25f, 16.27f, 17.06f, 16.4f, 16.88f, 16.54f);
        bezier3Path.cubicTo(16.93f, 16.54f, 17.19f, 16.54f, 17.44f, 16.54f);
        bezier3Path.cubicTo(22.41f, 16.54f, 41.12f, 16.54f, 41.12f, 16.54f);
        bezier3Path.cubicTo(37.53f, 13.85f, 32.39f, 9.99f, 29.87f, 8.11f);
        bezier3Path.close();
        bezier3Path.moveTo(20.12f, 22.77f);
        bezier3Path.cubicTo(20.12f, 22.77f, 19.68f, 22.77f, 19.68f, 22.77f);
        bezier3Path.cubicTo(18.84f, 22.99f, 17.64f, 23.3f, 16.47f, 23.61f);
        bezier3Path.cubicTo(16.36f, 23.32f, 16.23f, 23.04f, 16.08f, 22.77f);
        bezier3Path.lineTo(20.12f, 22.77f);
        bezier3Path.lineTo(20.12f, 22.77f);
        bezier3Path.close();
        bezier3Path.moveTo(48.98f, 22.77f);
        bezier3Path.cubicTo(49.2f, 22.77f, 49.32f, 22.77f, 49.42f, 22.8f);
        bezier3Path.cubicTo(49.58f, 22.86f, 49.68f, 22.96f, 49.73f, 23.1f);
        bezier3Path.cubicTo(49.77f, 23.22f, 49.77f, 23.33f, 49.77f, 23.56f);
        bezier3Path.lineTo(49.77f, 48.98f);
        bezier3Path.cubicTo(49.77f, 49.2f, 49.77f, 49.32f, 49.74f, 49.42f);
        bezier3Path.cubicTo(49.68f, 49.58f, 49.58f, 49.68f, 49.44f, 49.73f);
        bezier3Path.cubicTo(49.32f, 49.77f, 49.2f, 49.77f, 48.98f, 49.77f);
        bezier3Path.lineTo(9.02f, 49.77f);
        bezier3Path.cubicTo(8.8f, 49.77f, 8.68f, 49.77f, 8.58f, 49.74f);
        bezier3Path.cubicTo(8.42f, 49.68f, 8.32f, 49.58f, 8.27f, 49.44f);
        bezier3Path.cubicTo(8.23f, 49.32f, 8.23f, 49.2f, 8.23f, 48.98f);
        bezier3Path.cubicTo(8.23f, 48.98f, 8.23f, 42.18f, 8.23f, 35.62f);
        bezier3Path.cubicTo(8.23f, 35.12f, 8.23f, 34.62f, 8.23f, 34.12f);
        bezier3Path.cubicTo(8.23f, 33.03f, 8.23f, 31.97f, 8.23f, 30.95f);
        bezier3Path.cubicTo(8.46f, 31.09f, 8.71f, 31.22f, 8.96f, 31.32f);
        bezier3Path.cubicTo(8.73f, 32.22f, 8.48f, 33.18f, 8.23f, 34.12f);
        bezier3Path.cubicTo(8.23f, 34.61f, 8.23f, 35.11f, 8.23f, 35.62f);
        bezier3Path.lineTo(9.7f, 31.58f);
        bezier3Path.cubicTo(10.06f, 31.67f, 10.42f, 31.73f, 10.79f, 31.75f);
        bezier3Path.cubicTo(10.95f, 34.04f, 11.1f, 36.44f, 11.1f, 36.44f);
        bezier3Path.cubicTo(11.1f, 36.44f, 11.26f, 34.04f, 11.42f, 31.75f);
        bezier3Path.cubicTo(11.79f, 31.73f, 12.15f, 31.67f, 12.51f, 31.58f);
        bezier3Path.cubicTo(13.74f, 34.97f, 15.35f, 39.38f, 15.35f, 39.38f);
        bezier3Path.cubicTo(15.35f, 39.38f, 14.16f, 34.83f, 13.25f, 31.32f);
        bezier3Path.cubicTo(13.59f, 31.18f, 13.92f, 31f, 14.23f, 30.79f);
        bezier3Path.cubicTo(15.64f, 32.55f, 17.12f, 34.4f, 17.12f, 34.4f);
        bezier3Path.cubicTo(17.12f, 34.4f, 15.9f, 32.36f, 14.73f, 30.41f);
        bezier3Path.cubicTo(15.02f, 30.17f, 15.28f, 29.9f, 15.51f, 29.61f);
        bezier3Path.cubicTo(18.43f, 31.6f, 22.22f, 34.18f, 22.22f, 34.18f);
        bezier3Path.cubicTo(22.22f, 34.18f, 18.69f, 31.22f, 15.97f, 28.95f);
        bezier3Path.cubicTo(16.17f, 28.63f, 16.33f, 28.28f, 16.47f, 27.92f);
        bezier3Path.cubicTo(18.61f, 28.48f, 20.84f, 29.06f, 20.84f, 29.06f);
        bezier3Path.cubicTo(20.84f, 29.06f, 18.7f, 28.16f, 16.66f, 27.31f);
        bezier3Path.cubicTo(16.75f, 26.94f, 16.81f, 26.56f, 16.84f, 26.17f);
        bezier3Path.cubicTo(20.32f, 25.99f, 24.85f, 25.76f, 24.85f, 25.76f);
        bezier3Path.cubicTo(24.85f, 25.76f, 20.32f, 25.53f, 16.84f, 25.36f);
        bezier3Path.cubicTo(16.81f, 24.97f, 16.75f, 24.59f, 16.66f, 24.22f);
        bezier3Path.cubicTo(17.67f, 23.8f, 18.69f, 23.37f, 19.75f, 22.93f);
        bezier3Path.cubicTo(23.53f, 22.91f, 48.98f, 22.77f, 48.98f, 22.77f);
        bezier3Path.close();
        bezier3Path.moveTo(33.16f, 31.08f);
        bezier3Path.cubicTo(33.15f, 31.08f, 37.31f, 35.23f, 37.31f, 35.23f);
        bezier3Path.lineTo(33.15f, 34.19f);
        bezier3Path.lineTo(29f, 37.31f);
        bezier3Path.cubicTo(29f, 37.31f, 32.56f, 31.97f, 33.09f, 31.17f);
        bezier3Path.lineTo(33.16f, 31.08f);
        bezier3Path.close();
        bezier3Path.moveTo(33.15f, 29f);
        bezier3Path.cubicTo(33.15f, 29f, 32.76f, 29.49f, 32.14f, 30.26f);
        bezier3Path.cubicTo(29.93f, 33.03f, 24.85f, 39.38f, 24.85f, 39.38f);
        bezier3Path.lineTo(20.69f, 35.23f);
        bezier3Path.lineTo(10.31f, 47.69f);
        bezier3Path.lineTo(47.69f, 47.69f);
        bezier3Path.lineTo(45.62f, 39.38f);
        bezier3Path.lineTo(39.38f, 35.23f);
        bezier3Path.lineTo(33.15f, 29f);
        bezier3Path.close();
        bezier3Path.moveTo(20.69f, 37.31f);
        bezier3Path.cubicTo(20.69f, 37.31f, 24.85f, 41.46f, 24.85f, 41.46f);
        bezier3Path.lineTo(20.69f, 39.38f);
        bezier3Path.lineTo(16.54f, 43.54f);
        bezier3Path.lineTo(20.69f, 37.31f);
        bezier3Path.close();
        bezier3Path.moveTo(50.26f, 20.69f);
        bezier3Path.lineTo(7.74f, 20.69f);
        bezier3Path.cubicTo(7.28f, 20.69f, 7.06f, 20.69f, 6.81f, 20.77f);
        bezier3Path.cubicTo(6.54f, 20.87f, 6.33f, 21.08f, 6.23f, 21.35f);
        bezier3Path.cubicTo(6.15f, 21.59f, 6.15f, 21.82f, 6.15f, 22.28f);
        bezier3Path.lineTo(6.15f, 50.26f);
        bezier3Path.cubicTo(6.15f, 50.72f, 6.15f, 50.94f, 6.23f, 51.19f);
        bezier3Path.cubicTo(6.33f, 51.46f, 6.54f, 51.67f, 6.81f, 51.77f);
        bezier3Path.cubicTo(7.06f, 51.85f, 7.28f, 51.85f, 7.74f, 51.85f);
        bezier3Path.lineTo(50.26f, 51.85f);
        bezier3Path.cubicTo(50.72f, 51.85f, 50.94f, 51.85f, 51.19f, 51.77f);
        bezier3Path.cubicTo(51.46f, 51.67f, 51.67f, 51.46f, 51.77f, 51.19f);
        bezier3Path.cubicTo(51.85f, 50.94f, 51.85f, 50.72f, 51.85f, 50.26f);
        bezier3Path.lineTo(51.85f, 22.28f);
        bezier3Path.cubicTo(51.85f, 21.82f, 51.85f, 21.59f, 51.77f, 21.35f);
        bezier3Path.cubicTo(51.67f, 21.08f, 51.46f, 20.87f, 51.19f, 20.77f);
        bezier3Path.cubicTo(50.94f, 20.69f, 50.72f, 20.69f, 50.26f, 20.69f);
        bezier3Path.close();
        bezier3Path.moveTo(32.12f, 5.12f);
        bezier3Path.cubicTo(32.12f, 5.74f, 31.93f, 6.33f, 31.61f, 6.81f);
        bezier3Path.cubicTo(34.92f, 9.3f, 41.5f, 14.23f, 44.58f, 16.54f);
        bezier3Path.lineTo(53.92f, 16.54f);
        bezier3Path.cubicTo(55.06f, 16.54f, 56f, 17.47f, 56f, 18.62f);
        bezier3Path.lineTo(56f, 53.92f);
        bezier3Path.cubicTo(56f, 55.06f, 55.07f, 56f, 53.92f, 56f);
        bezier3Path.lineTo(4.08f, 56f);
        bezier3Path.cubicTo(2.94f, 56f, 2f, 55.07f, 2f, 53.92f);
        bezier3Path.lineTo(2f, 18.62f);
        bezier3Path.cubicTo(2f, 17.48f, 2.93f, 16.54f, 4.08f, 16.54f);
        bezier3Path.lineTo(13.42f, 16.54f);
        bezier3Path.cubicTo(14.11f, 16.03f, 14.96f, 15.38f, 15.92f, 14.67f);
        bezier3Path.cubicTo(19.26f, 12.16f, 23.82f, 8.74f, 26.39f, 6.81f);
        bezier3Path.cubicTo(26.27f, 6.64f, 26.18f, 6.45f, 26.1f, 6.25f);
        bezier3Path.cubicTo(25.96f, 5.9f, 25.88f, 5.52f, 25.88f, 5.12f);
        bezier3Path.cubicTo(25.88f, 3.39f, 27.28f, 2f, 29f, 2f);
        bezier3Path.cubicTo(30.72f, 2f, 32.12f, 3.39f, 32.12f, 5.12f);
        bezier3Path.close();
        // This paint later gets DST_OUT and a blur in this method. The resets before each use keep
        // those settings from leaking into the next fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseIconColor);
        canvas.drawPath(bezier3Path, paint);

        // inner shadow
        {
            // Inner shadow: the silhouette is painted in the shadow colour on its own layer, then
            // a blurred copy moved by the shadow offset is cut out of it. Only the rim the moved
            // copy leaves uncovered survives, and it is composited over the filled icon.
            canvas.saveLayerAlpha(null, 255, 31);

            // draw silhouette
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezier3Path, paint);

            // clipping from silhouette in shape
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            // This layer is composited back with DST_OUT at its restore. Wherever the layer has
            // alpha, the silhouette on the outer layer is erased.
            canvas.saveLayer(null, paint, 31);
            {
                // This offset lives inside the inner layer and is undone by the matching restore.
                // The silhouette and the outer layer are not shifted.
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

                // draw shadow
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // Opaque white. DST_OUT uses only the source alpha, so the colour itself has no
                // effect.
                paint.setColor(-1);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezier3Path, paint);
            }
            // The inner restore must come first: it applies the cut-out. The outer restore then
            // blends the remaining rim onto the canvas.
            canvas.restore();

            canvas.restore();
        }

        canvas.restore();
    }

    public static void drawDailyReadingPlaceholderImageSmall(Canvas canvas, boolean isButtonTapped) {
        // Draws into a 180x120 frame with AspectFit.
        drawDailyReadingPlaceholderImageSmall(canvas, new RectF(0f, 0f, 180f, 120f), ResizingBehavior.AspectFit, isButtonTapped);
    }

    //// Cache

    static class CacheForDailyReadingPlaceholderImageTiny {
        private static Paint paint = new Paint();
        /**
         * Design space of the tiny placeholder. The path coordinates below span 2..56 inside it.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 58f, 58f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForDailyReadingPlaceholderImageTiny() {}
    }

    /**
     * Objects allocated once and reused by every call, so draws must not run concurrently on
     * different threads or they overwrite each other's path, frame and paint. The private
     * constructor blocks instances.
     */
    static class CacheForDailyReadingPlaceholderImageSmall {
        private static Paint paint = new Paint();
        /**
         * Design size of the icon. The scale factors in the draw method repeat 180 and 120, so
         * both places must change together.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 180f, 120f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private CacheForDailyReadingPlaceholderImageSmall() {}
    }
    /**
     * Draws the placeholder icon into targetFrame, using the tapped color when isTapped is true.
     */
    public static void drawDailyReadingPlaceholderImageSmall(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped) {
        //// General Declarations
        Paint paint = CacheForDailyReadingPlaceholderImageSmall.paint;

        //// Color Declarations
        int fillColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        // Paired with the restore at the end so the translate and scale below do not leak into
        // later drawing on this canvas.
        canvas.save();

        //// Resize to Target Frame
        {
            RectF resizedFrame = CacheForDailyReadingPlaceholderImageSmall.resizedFrame;
            // The fitted frame is read back from the cached resizedFrame.
            resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageSmall.originalFrame, targetFrame, resizedFrame);
            canvas.translate(resizedFrame.left, resizedFrame.top);
            // Maps design units to the fitted frame. For example, a 360 by 240 frame gives a scale
            // of 2 on both axes. A frame with zero width or height yields a zero scale and nothing
            // visible.
            canvas.scale(resizedFrame.width() / 180f, resizedFrame.height() / 120f);


            //// The placeholder icon

            RectF bezierRect = CacheForDailyReadingPlaceholderImageSmall.bezierRect;
            bezierRect.set(22f, 2f, 158f, 118f);
            Path bezierPath = CacheForDailyReadingPlaceholderImageSmall.bezierPath;
            // The path is shared across calls, so it must be cleared first; otherwise contours
            // from earlier draws would pile up.
            bezierPath.reset();
                // Several closed contours are built into one path and filled in a single drawPath
                // call.
                bezierPath.moveTo(92.2f, 15.12f);
                bezierPath.cubicTo(91.5f, 15.29f, 90.76f, 15.38f, 90f, 15.38f);
                bezierPath.cubicTo(89.24f, 15.38f, 88.5f, 15.29f, 87.8f, 15.12f);
                bezierPath.cubicTo(81.79f, 18.96f, 69.81f, 26.63f, 60.88f, 32.34f);
                bezierPath.cubicTo(60.41f, 32.64f, 59.94f, 32.94f, 59.49f, 33.23f);
                bezierPath.cubicTo(59.59f, 33.23f, 60.26f, 33.23f, 60.88f, 33.23f);
                bezierPath.cubicTo(73.39f, 33.23f, 120.51f, 33.23f, 120.51f, 33.23f);
                bezierPath.cubicTo(111.48f, 27.45f, 98.53f, 19.17f, 92.2f, 15.12f);
                bezierPath.close();
                bezierPath.moveTo(67.64f, 46.62f);
                bezierPath.cubicTo(67.64f, 46.62f, 66.54f, 46.62f, 66.54f, 46.62f);
                bezierPath.cubicTo(64.4f, 47.09f, 61.38f, 47.76f, 58.44f, 48.42f);
                bezierPath.cubicTo(58.17f, 47.79f, 57.84f, 47.19f, 57.47f, 46.62f);
                bezierPath.lineTo(67.64f, 46.62f);
                bezierPath.lineTo(67.64f, 46.62f);
                bezierPath.close();
                bezierPath.moveTo(140.31f, 46.62f);
                bezierPath.cubicTo(140.88f, 46.62f, 141.17f, 46.62f, 141.43f, 46.69f);
                bezierPath.cubicTo(141.82f, 46.8f, 142.09f, 47.03f, 142.21f, 47.32f);
                bezierPath.cubicTo(142.31f, 47.58f, 142.31f, 47.83f, 142.31f, 48.32f);
                bezierPath.lineTo(142.31f, 102.91f);
                bezierPath.cubicTo(142.31f, 103.4f, 142.31f, 103.65f, 142.22f, 103.87f);
                bezierPath.cubicTo(142.09f, 104.2f, 141.82f, 104.43f, 141.48f, 104.53f);
                bezierPath.cubicTo(141.17f, 104.62f, 140.88f, 104.62f, 140.31f, 104.62f);
                bezierPath.lineTo(39.69f, 104.62f);
                bezierPath.cubicTo(39.12f, 104.62f, 38.83f, 104.62f, 38.57f, 104.54f);
                bezierPath.cubicTo(38.18f, 104.43f, 37.91f, 104.2f, 37.79f, 103.91f);
                bezierPath.cubicTo(37.69f, 103.65f, 37.69f, 103.4f, 37.69f, 102.91f);
                bezierPath.cubicTo(37.69f, 102.91f, 37.69f, 88.32f, 37.69f, 74.22f);
                bezierPath.cubicTo(37.69f, 73.14f, 37.69f, 72.07f, 37.69f, 71f);
                bezierPath.cubicTo(37.69f, 68.66f, 37.69f, 66.37f, 37.69f, 64.2f);
                bezierPath.cubicTo(38.28f, 64.5f, 38.89f, 64.77f, 39.53f, 64.99f);
                bezierPath.cubicTo(38.94f, 66.92f, 38.31f, 68.99f, 37.69f, 71f);
                bezierPath.cubicTo(37.69f, 72.06f, 37.69f, 73.13f, 37.69f, 74.22f);
                bezierPath.lineTo(41.4f, 65.53f);
                bezierPath.cubicTo(42.29f, 65.73f, 43.21f, 65.85f, 44.15f, 65.9f);
                bezierPath.cubicTo(44.53f, 70.82f, 44.93f, 75.97f, 44.93f, 75.97f);
                bezierPath.cubicTo(44.93f, 75.97f, 45.33f, 70.82f, 45.71f, 65.9f);
                bezierPath.cubicTo(46.66f, 65.85f, 47.57f, 65.73f, 48.46f, 65.53f);
                bezierPath.cubicTo(51.57f, 72.82f, 55.63f, 82.31f, 55.63f, 82.31f);
                bezierPath.cubicTo(55.63f, 82.31f, 52.63f, 72.52f, 50.33f, 64.99f);
                bezierPath.cubicTo(51.2f, 64.68f, 52.02f, 64.3f, 52.79f, 63.85f);
                bezierPath.cubicTo(56.36f, 67.64f, 60.09f, 71.59f, 60.09f, 71.59f);
                bezierPath.cubicTo(60.09f, 71.59f, 57.01f, 67.22f, 54.06f, 63.04f);
                bezierPath.cubicTo(54.78f, 62.52f, 55.44f, 61.94f, 56.04f, 61.3f);
                bezierPath.cubicTo(63.38f, 65.58f, 72.93f, 71.13f, 72.93f, 71.13f);
                bezierPath.cubicTo(72.93f, 71.13f, 64.03f, 64.78f, 57.19f, 59.89f);
                bezierPath.cubicTo(57.68f, 59.19f, 58.1f, 58.46f, 58.44f, 57.68f);
                bezierPath.cubicTo(63.82f, 58.88f, 69.45f, 60.13f, 69.45f, 60.13f);
                bezierPath.cubicTo(69.45f, 60.13f, 64.07f, 58.2f, 58.92f, 56.36f);
                bezierPath.cubicTo(59.16f, 55.57f, 59.31f, 54.76f, 59.37f, 53.93f);
                bezierPath.cubicTo(68.14f, 53.54f, 79.54f, 53.05f, 79.54f, 53.05f);
                bezierPath.cubicTo(79.54f, 53.05f, 68.14f, 52.55f, 59.37f, 52.17f);
                bezierPath.cubicTo(59.31f, 51.34f, 59.16f, 50.52f, 58.92f, 49.74f);
                bezierPath.cubicTo(61.45f, 48.83f, 64.04f, 47.91f, 66.7f, 46.95f);
                bezierPath.cubicTo(76.22f, 46.91f, 140.31f, 46.62f, 140.31f, 46.62f);
                bezierPath.close();
                bezierPath.moveTo(100.48f, 64.47f);
                bezierPath.cubicTo(100.46f, 64.46f, 110.92f, 73.38f, 110.92f, 73.38f);
                bezierPath.lineTo(100.46f, 71.15f);
                bezierPath.lineTo(90f, 77.85f);
                bezierPath.cubicTo(90f, 77.85f, 98.97f, 66.37f, 100.3f, 64.67f);
                bezierPath.lineTo(100.48f, 64.47f);
                bezierPath.close();
                bezierPath.moveTo(100.46f, 60f);
                bezierPath.cubicTo(100.46f, 60f, 99.47f, 61.06f, 97.91f, 62.72f);
                bezierPath.cubicTo(92.34f, 68.66f, 79.54f, 82.31f, 79.54f, 82.31f);
                bezierPath.lineTo(69.08f, 73.38f);
                bezierPath.lineTo(42.92f, 100.15f);
                bezierPath.lineTo(137.08f, 100.15f);
                bezierPath.lineTo(131.85f, 82.31f);
                bezierPath.lineTo(116.15f, 73.38f);
                bezierPath.lineTo(100.46f, 60f);
                bezierPath.close();
                bezierPath.moveTo(69.08f, 77.85f);
                bezierPath.cubicTo(69.08f, 77.85f, 79.54f, 86.77f, 79.54f, 86.77f);
                bezierPath.lineTo(69.08f, 82.31f);
                bezierPath.lineTo(58.62f, 91.23f);
                bezierPath.lineTo(69.08f, 77.85f);
                bezierPath.close();
                bezierPath.moveTo(143.54f, 42.15f);
                bezierPath.lineTo(36.46f, 42.15f);
                bezierPath.cubicTo(35.31f, 42.15f, 34.73f, 42.15f, 34.11f, 42.32f);
                bezierPath.cubicTo(33.44f, 42.53f, 32.9f, 42.99f, 32.66f, 43.56f);
                bezierPath.cubicTo(32.46f, 44.09f, 32.46f, 44.58f, 32.46f, 45.56f);
                bezierPath.lineTo(32.46f, 105.67f);
                bezierPath.cubicTo(32.46f, 106.65f, 32.46f, 107.14f, 32.66f, 107.67f);
                bezierPath.cubicTo(32.9f, 108.25f, 33.44f, 108.7f, 34.11f, 108.91f);
                bezierPath.cubicTo(34.73f, 109.08f, 35.31f, 109.08f, 36.46f, 109.08f);
                bezierPath.lineTo(143.54f, 109.08f);
                bezierPath.cubicTo(144.69f, 109.08f, 145.27f, 109.08f, 145.89f, 108.91f);
                bezierPath.cubicTo(146.56f, 108.7f, 147.1f, 108.25f, 147.34f, 107.67f);
                bezierPath.cubicTo(147.54f, 107.14f, 147.54f, 106.65f, 147.54f, 105.67f);
                bezierPath.lineTo(147.54f, 45.56f);
                bezierPath.cubicTo(147.54f, 44.58f, 147.54f, 44.09f, 147.34f, 43.56f);
                bezierPath.cubicTo(147.1f, 42.99f, 146.56f, 42.53f, 145.89f, 42.32f);
                bezierPath.cubicTo(145.27f, 42.15f, 144.69f, 42.15f, 143.54f, 42.15f);
                bezierPath.close();
                bezierPath.moveTo(97.85f, 8.69f);
                bezierPath.cubicTo(97.85f, 10.04f, 97.38f, 11.29f, 96.58f, 12.34f);
                bezierPath.cubicTo(104.91f, 17.67f, 121.48f, 28.27f, 129.23f, 33.23f);
                bezierPath.lineTo(152.75f, 33.23f);
                bezierPath.cubicTo(155.64f, 33.23f, 158f, 35.23f, 158f, 37.71f);
                bezierPath.lineTo(158f, 113.52f);
                bezierPath.cubicTo(158f, 115.99f, 155.65f, 118f, 152.75f, 118f);
                bezierPath.lineTo(27.25f, 118f);
                bezierPath.cubicTo(24.36f, 118f, 22f, 116f, 22f, 113.52f);
                bezierPath.lineTo(22f, 37.71f);
                bezierPath.cubicTo(22f, 35.24f, 24.35f, 33.23f, 27.25f, 33.23f);
                bezierPath.lineTo(50.77f, 33.23f);
                bezierPath.cubicTo(52.49f, 32.13f, 54.65f, 30.75f, 57.06f, 29.21f);
                bezierPath.cubicTo(65.48f, 23.82f, 76.94f, 16.49f, 83.42f, 12.34f);
                bezierPath.cubicTo(83.13f, 11.96f, 82.89f, 11.56f, 82.69f, 11.13f);
                bezierPath.cubicTo(82.34f, 10.37f, 82.15f, 9.55f, 82.15f, 8.69f);
                bezierPath.cubicTo(82.15f, 5f, 85.67f, 2f, 90f, 2f);
                bezierPath.cubicTo(94.33f, 2f, 97.85f, 5f, 97.85f, 8.69f);
                bezierPath.close();
            // The shared paint may still hold settings from an earlier draw, so it is reset before
            // configuring.
            paint.reset();
            // setFlags replaces all flags, leaving anti-aliasing as the only one set.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(bezierPath, paint);
        }
        canvas.restore();
    }

    /**
     * Convenience form that draws into a fixed 393 by 221 frame at the canvas origin with
     * AspectFit.
     */
    public static void drawDailyReadingPlaceholderImageMed(Canvas canvas, boolean isTapped) {
        drawDailyReadingPlaceholderImageMed(canvas, new RectF(0f, 0f, 393f, 221f), ResizingBehavior.AspectFit, isTapped);
    }

    /**
     * These objects are reused on every draw call so nothing is allocated while drawing. All
     * callers share the same instances, so draw calls must not run at the same time.
     */
    static class CacheForDailyReadingPlaceholderImageMed {
        private CacheForDailyReadingPlaceholderImageMed() {}

        private static Paint paint = new Paint();

        /**
         * These are the design-space bounds. The scale step divides by the same 393 and 221, so
         * change both places together.
         */
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 393.0f, 221.0f);

        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
    }

    public static void drawDailyReadingPlaceholderImageMed(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tap) {
        Paint paint = CacheForDailyReadingPlaceholderImageMed.paint;
        int color = tap ? sk_baseIconColorTapped : sk_baseIconColor;

        // Matched by the restore at the end, so the translate and scale below affect only this
        // drawing.
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrame = CacheForDailyReadingPlaceholderImageMed.resizedFrame;
        resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageMed.originalFrame, frame, resizedFrame);
        // Translate first, then scale, so path coordinates in design units land inside
        // resizedFrame. For example, a 786 x 442 frame with Stretch gives a scale of 2, and the
        // design point (196, 2) is drawn at left + 392, top + 4.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 393.0f, resizedFrame.height() / 221.0f);

        // Bezier 2 Drawing
        RectF bezier2Rect = CacheForDailyReadingPlaceholderImageMed.bezier2Rect;
        bezier2Rect.set(70.0f, 2.0f, 322.0f, 213.0f);

        Path bezier2Path = CacheForDailyReadingPlaceholderImageMed.bezier2Path;
        // The path is cached, so it must be cleared first. Otherwise every call would append
        // another copy of all the subpaths.
        bezier2Path.reset();
        // The subpaths overlap. Whether a region shows as a cut-out depends on each subpath's
        // point order under the path's fill type, so reversing a subpath can change the image.
        bezier2Path.moveTo(200.07f, 25.86f);
        bezier2Path.cubicTo(198.78f, 26.18f, 197.41f, 26.35f, 196.0f, 26.35f);
        bezier2Path.cubicTo(194.59f, 26.35f, 193.22f, 26.18f, 191.93f, 25.86f);
        bezier2Path.cubicTo(180.8f, 32.85f, 158.58f, 46.8f, 142.04f, 57.19f);
        bezier2Path.cubicTo(141.16f, 57.74f, 140.3f, 58.28f, 139.46f, 58.81f);
        bezier2Path.cubicTo(139.66f, 58.81f, 140.9f, 58.81f, 142.04f, 58.81f);
        bezier2Path.cubicTo(165.23f, 58.81f, 252.54f, 58.81f, 252.54f, 58.81f);
        bezier2Path.cubicTo(235.8f, 48.3f, 211.8f, 33.22f, 200.07f, 25.86f);
        bezier2Path.close();
        bezier2Path.moveTo(154.56f, 83.15f);
        bezier2Path.cubicTo(154.57f, 83.15f, 152.52f, 83.15f, 152.52f, 83.15f);
        bezier2Path.cubicTo(148.57f, 84.02f, 142.98f, 85.24f, 137.52f, 86.43f);
        bezier2Path.cubicTo(137.02f, 85.29f, 136.41f, 84.19f, 135.72f, 83.15f);
        bezier2Path.lineTo(154.57f, 83.15f);
        bezier2Path.lineTo(154.56f, 83.15f);
        bezier2Path.close();
        bezier2Path.moveTo(289.23f, 83.15f);
        bezier2Path.cubicTo(290.29f, 83.15f, 290.82f, 83.15f, 291.3f, 83.29f);
        bezier2Path.cubicTo(292.02f, 83.5f, 292.51f, 83.91f, 292.74f, 84.44f);
        bezier2Path.cubicTo(292.92f, 84.92f, 292.92f, 85.36f, 292.92f, 86.26f);
        bezier2Path.lineTo(292.92f, 185.55f);
        bezier2Path.cubicTo(292.92f, 186.45f, 292.92f, 186.89f, 292.76f, 187.29f);
        bezier2Path.cubicTo(292.51f, 187.9f, 292.02f, 188.31f, 291.39f, 188.5f);
        bezier2Path.cubicTo(290.82f, 188.65f, 290.29f, 188.65f, 289.22f, 188.65f);
        bezier2Path.lineTo(102.78f, 188.65f);
        bezier2Path.cubicTo(101.71f, 188.65f, 101.18f, 188.65f, 100.7f, 188.52f);
        bezier2Path.cubicTo(99.98f, 188.31f, 99.49f, 187.9f, 99.26f, 187.37f);
        bezier2Path.cubicTo(99.08f, 186.89f, 99.08f, 186.45f, 99.08f, 185.55f);
        bezier2Path.cubicTo(99.08f, 185.55f, 99.08f, 159.0f, 99.08f, 133.36f);
        bezier2Path.cubicTo(99.08f, 131.4f, 99.08f, 129.45f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 123.26f, 99.08f, 119.09f, 99.08f, 115.13f);
        bezier2Path.cubicTo(100.17f, 115.68f, 101.3f, 116.17f, 102.48f, 116.58f);
        bezier2Path.cubicTo(101.39f, 120.08f, 100.22f, 123.84f, 99.08f, 127.51f);
        bezier2Path.cubicTo(99.08f, 129.43f, 99.08f, 131.38f, 99.08f, 133.36f);
        bezier2Path.lineTo(105.95f, 117.56f);
        bezier2Path.cubicTo(107.59f, 117.92f, 109.29f, 118.15f, 111.04f, 118.23f);
        bezier2Path.cubicTo(111.75f, 127.18f, 112.49f, 136.55f, 112.49f, 136.55f);
        bezier2Path.cubicTo(112.49f, 136.55f, 113.23f, 127.18f, 113.94f, 118.23f);
        bezier2Path.cubicTo(115.69f, 118.15f, 117.39f, 117.92f, 119.02f, 117.56f);
        bezier2Path.cubicTo(124.8f, 130.83f, 132.31f, 148.08f, 132.31f, 148.08f);
        bezier2Path.cubicTo(132.31f, 148.08f, 126.76f, 130.27f, 122.5f, 116.58f);
        bezier2Path.cubicTo(124.1f, 116.02f, 125.62f, 115.32f, 127.06f, 114.51f);
        bezier2Path.cubicTo(133.66f, 121.39f, 140.57f, 128.59f, 140.57f, 128.59f);
        bezier2Path.cubicTo(140.57f, 128.59f, 134.86f, 120.63f, 129.41f, 113.02f);
        bezier2Path.cubicTo(130.74f, 112.08f, 131.97f, 111.02f, 133.07f, 109.87f);
        bezier2Path.cubicTo(146.67f, 117.64f, 164.37f, 127.75f, 164.37f, 127.75f);
        bezier2Path.cubicTo(164.37f, 127.75f, 147.89f, 116.19f, 135.21f, 107.3f);
        bezier2Path.cubicTo(136.12f, 106.04f, 136.89f, 104.69f, 137.51f, 103.29f);
        bezier2Path.cubicTo(147.49f, 105.46f, 157.93f, 107.74f, 157.93f, 107.74f);
        bezier2Path.cubicTo(157.93f, 107.74f, 147.95f, 104.23f, 138.42f, 100.88f);
        bezier2Path.cubicTo(138.85f, 99.45f, 139.14f, 97.97f, 139.25f, 96.45f);
        bezier2Path.cubicTo(155.49f, 95.76f, 176.62f, 94.86f, 176.62f, 94.86f);
        bezier2Path.cubicTo(176.62f, 94.86f, 155.49f, 93.96f, 139.25f, 93.26f);
        bezier2Path.cubicTo(139.13f, 91.74f, 138.85f, 90.26f, 138.41f, 88.84f);
        bezier2Path.cubicTo(143.1f, 87.19f, 147.9f, 85.5f, 152.83f, 83.77f);
        bezier2Path.cubicTo(170.46f, 83.69f, 289.23f, 83.15f, 289.23f, 83.15f);
        bezier2Path.close();
        bezier2Path.moveTo(215.41f, 115.64f);
        bezier2Path.cubicTo(215.38f, 115.62f, 234.77f, 131.85f, 234.77f, 131.85f);
        bezier2Path.lineTo(215.38f, 127.79f);
        bezier2Path.lineTo(196.0f, 139.96f);
        bezier2Path.cubicTo(196.0f, 139.96f, 212.62f, 119.09f, 215.08f, 116.0f);
        bezier2Path.lineTo(215.41f, 115.64f);
        bezier2Path.close();
        bezier2Path.moveTo(215.38f, 107.5f);
        bezier2Path.cubicTo(215.38f, 107.5f, 213.54f, 109.43f, 210.66f, 112.44f);
        bezier2Path.cubicTo(200.33f, 123.26f, 176.62f, 148.08f, 176.62f, 148.08f);
        bezier2Path.lineTo(157.23f, 131.85f);
        bezier2Path.lineTo(108.77f, 180.54f);
        bezier2Path.lineTo(283.23f, 180.54f);
        bezier2Path.lineTo(273.54f, 148.08f);
        bezier2Path.lineTo(244.46f, 131.85f);
        bezier2Path.lineTo(215.38f, 107.5f);
        bezier2Path.close();
        bezier2Path.moveTo(157.24f, 139.97f);
        bezier2Path.cubicTo(157.23f, 139.96f, 176.62f, 156.19f, 176.62f, 156.19f);
        bezier2Path.lineTo(157.23f, 148.08f);
        bezier2Path.lineTo(137.85f, 164.31f);
        bezier2Path.lineTo(157.24f, 139.97f);
        bezier2Path.close();
        // This is an inner rectangle spanning x 89.38–302.62 and y 75.04–196.77, set inside the
        // outer outline below.
        bezier2Path.moveTo(295.21f, 75.04f);
        bezier2Path.lineTo(96.79f, 75.04f);
        bezier2Path.cubicTo(94.66f, 75.04f, 93.59f, 75.04f, 92.44f, 75.34f);
        bezier2Path.cubicTo(91.19f, 75.72f, 90.2f, 76.55f, 89.75f, 77.6f);
        bezier2Path.cubicTo(89.38f, 78.56f, 89.38f, 79.46f, 89.38f, 81.24f);
        bezier2Path.lineTo(89.38f, 190.57f);
        bezier2Path.cubicTo(89.38f, 192.35f, 89.38f, 193.25f, 89.75f, 194.21f);
        bezier2Path.cubicTo(90.2f, 195.26f, 91.19f, 196.08f, 92.44f, 196.47f);
        bezier2Path.cubicTo(93.59f, 196.77f, 94.66f, 196.77f, 96.79f, 196.77f);
        bezier2Path.lineTo(295.21f, 196.77f);
        bezier2Path.cubicTo(297.34f, 196.77f, 298.41f, 196.77f, 299.56f, 196.47f);
        bezier2Path.cubicTo(300.81f, 196.08f, 301.8f, 195.26f, 302.25f, 194.21f);
        bezier2Path.cubicTo(302.62f, 193.25f, 302.62f, 192.35f, 302.62f, 190.57f);
        bezier2Path.lineTo(302.62f, 81.24f);
        bezier2Path.cubicTo(302.62f, 79.46f, 302.62f, 78.56f, 302.25f, 77.6f);
        bezier2Path.cubicTo(301.8f, 76.55f, 300.81f, 75.72f, 299.56f, 75.34f);
        bezier2Path.cubicTo(298.41f, 75.04f, 297.34f, 75.04f, 295.21f, 75.04f);
        bezier2Path.close();
        // This is the outer outline: a card spanning x 70–322 and y 58.81–213, with a rounded knob
        // centred near (196, 14.17) that reaches up to y 2. Its extent matches the 70, 2, 322, 213
        // rectangle set above.
        bezier2Path.moveTo(210.54f, 14.17f);
        bezier2Path.cubicTo(210.54f, 16.62f, 209.67f, 18.9f, 208.19f, 20.81f);
        bezier2Path.cubicTo(223.63f, 30.51f, 254.33f, 49.79f, 268.69f, 58.81f);
        bezier2Path.lineTo(312.28f, 58.81f);
        bezier2Path.cubicTo(317.63f, 58.81f, 322.0f, 62.45f, 322.0f, 66.95f);
        bezier2Path.lineTo(322.0f, 204.86f);
        bezier2Path.cubicTo(322.0f, 209.34f, 317.65f, 213.0f, 312.28f, 213.0f);
        bezier2Path.lineTo(79.72f, 213.0f);
        bezier2Path.cubicTo(74.37f, 213.0f, 70.0f, 209.35f, 70.0f, 204.86f);
        bezier2Path.lineTo(70.0f, 66.95f);
        bezier2Path.cubicTo(70.0f, 62.47f, 74.35f, 58.81f, 79.72f, 58.81f);
        bezier2Path.lineTo(123.31f, 58.81f);
        bezier2Path.cubicTo(126.5f, 56.8f, 130.5f, 54.29f, 134.96f, 51.49f);
        bezier2Path.cubicTo(150.57f, 41.69f, 171.8f, 28.35f, 183.82f, 20.81f);
        bezier2Path.cubicTo(183.28f, 20.12f, 182.82f, 19.38f, 182.46f, 18.6f);
        bezier2Path.cubicTo(181.81f, 17.23f, 181.46f, 15.74f, 181.46f, 14.17f);
        bezier2Path.cubicTo(181.46f, 7.45f, 187.97f, 2.0f, 196.0f, 2.0f);
        bezier2Path.cubicTo(204.03f, 2.0f, 210.54f, 7.45f, 210.54f, 14.17f);
        bezier2Path.close();

        // The paint is shared through the cache and may hold settings from an earlier call, so it
        // is reset before use.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);

        // Restores the canvas state saved before the resize, leaving the caller's transform
        // unchanged.
        canvas.restore();
    }

    /**
     * Draws into a 640 x 312 frame at the canvas origin with AspectFit. The 393 x 221 design
     * therefore scales by about 1.41, limited by the height (312 / 221), and is centred
     * horizontally if the fit centres it.
     */
    public static void drawDailyReadingPlaceholderImageLarge(Canvas canvas, boolean tap) {
        drawDailyReadingPlaceholderImageLarge(canvas, new RectF(0.0f, 0.0f, 640.0f, 312.0f), ResizingBehavior.AspectFit, tap);
    }

	/**
	 * Shared objects reused by every draw call so that drawing allocates nothing. Their contents
	 * change on each call, so two draws running at once on different threads would overwrite each
	 * other's frame, path and paint.
	 */
	static class CacheForDailyReadingPlaceholderImageLarge
	{
		private static Paint paint = new Paint();
		/**
		 * The reference size of the drawing, in design units. The divisors 640 and 312 in the
		 * scale step must match it.
		 */
		private static RectF originalFrame = new RectF( 0, 0, 640, 312 );
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private CacheForDailyReadingPlaceholderImageLarge(){ }
	}

	/**
	 * <p>
	 * Draw the large placeholder Daily Reading icon
	 * <p/>
	 *
	 * @param canvas           The canvas on which to draw; typically passed by an <code>android.view.View.onDraw()</code> derived method
	 * @param frame            The frame in which to draw; Use 640pt x 312pt as reference to use the image as-is
	 * @param isTapped         Indicates that the peer is in a tapped state
	 */
	public static void drawDailyReadingPlaceholderImageLarge( Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isTapped )
	{
		// An unassigned color field yields 0, which draws nothing visible.
		int color = ( isTapped ? sk_baseIconColorTapped : sk_baseIconColor );

		// Paired with restore at the end so the translate and scale do not carry over into the
		// caller's later drawing on this canvas.
		canvas.save();

		// This is the shared instance, so its value is only good until the next draw call.
		RectF resizedFrame = CacheForDailyReadingPlaceholderImageLarge.resizedFrame;
		resizingBehaviorApply( resizing, CacheForDailyReadingPlaceholderImageLarge.originalFrame, frame, resizedFrame );
		// Translation comes before scale, so the offset stays in canvas units while the path
		// points are scaled. For example, a resized frame at (10, 20) of 320 by 156 gives a scale
		// of 0.5 on both axes. Design point (640, 312) then lands at (330, 176).
		canvas.translate( resizedFrame.left, resizedFrame.top );
		canvas.scale( resizedFrame.width() / 640, resizedFrame.height() / 312 );

		RectF bezierRect = CacheForDailyReadingPlaceholderImageLarge.bezierRect;
		bezierRect.set( 131.5f, 8f, 508f, 306f );
		Path bezierPath = CacheForDailyReadingPlaceholderImageLarge.bezierPath;
		// The path is static and reused, so without this reset every call would append another
		// copy of the outline.
		bezierPath.reset();
		// All coordinates are in 640 by 312 design units. The outline stays within x 131.5 to 508
		// and y 8 to 306, the same bounds set on bezierRect. Each moveTo starts a new closed
		// subpath, and all of them are filled together in one drawPath.
		bezierPath.moveTo( 325.84f, 41.7f );
		bezierPath.cubicTo( 323.9f, 42.15f, 321.86f, 42.38f, 319.75f, 42.38f );
		bezierPath.cubicTo( 317.64f, 42.38f, 315.6f, 42.15f, 313.67f, 41.7f );
		bezierPath.cubicTo( 297.03f, 51.57f, 263.85f, 71.27f, 239.13f, 85.94f );
		bezierPath.cubicTo( 237.82f, 86.72f, 236.54f, 87.48f, 235.28f, 88.23f );
		bezierPath.cubicTo( 235.57f, 88.23f, 237.42f, 88.23f, 239.13f, 88.23f );
		bezierPath.cubicTo( 273.78f, 88.23f, 404.22f, 88.23f, 404.22f, 88.23f );
		bezierPath.cubicTo( 379.21f, 73.39f, 343.35f, 52.1f, 325.84f, 41.7f );
		bezierPath.close();
		bezierPath.moveTo( 257.84f, 122.62f );
		bezierPath.cubicTo( 257.86f, 122.62f, 254.79f, 122.62f, 254.79f, 122.62f );
		bezierPath.cubicTo( 248.89f, 123.83f, 240.53f, 125.56f, 232.38f, 127.24f );
		bezierPath.cubicTo( 231.63f, 125.63f, 230.73f, 124.09f, 229.69f, 122.62f );
		bezierPath.lineTo( 257.86f, 122.62f );
		bezierPath.lineTo( 257.84f, 122.62f );
		bezierPath.close();
		bezierPath.moveTo( 459.04f, 122.62f );
		bezierPath.cubicTo( 460.62f, 122.62f, 461.41f, 122.62f, 462.13f, 122.8f );
		bezierPath.cubicTo( 463.21f, 123.1f, 463.95f, 123.68f, 464.29f, 124.42f );
		bezierPath.cubicTo( 464.56f, 125.1f, 464.56f, 125.73f, 464.56f, 127f );
		bezierPath.lineTo( 464.56f, 267.24f );
		bezierPath.cubicTo( 464.56f, 268.5f, 464.56f, 269.13f, 464.32f, 269.7f );
		bezierPath.cubicTo( 463.95f, 270.55f, 463.21f, 271.13f, 462.27f, 271.4f );
		bezierPath.cubicTo( 461.41f, 271.62f, 460.62f, 271.62f, 459.02f, 271.62f );
		bezierPath.lineTo( 180.48f, 271.62f );
		bezierPath.cubicTo( 178.88f, 271.62f, 178.09f, 271.62f, 177.37f, 271.43f );
		bezierPath.cubicTo( 176.29f, 271.13f, 175.55f, 270.55f, 175.21f, 269.81f );
		bezierPath.cubicTo( 174.94f, 269.13f, 174.94f, 268.5f, 174.94f, 267.24f );
		bezierPath.cubicTo( 174.94f, 267.24f, 174.94f, 229.74f, 174.94f, 193.53f );
		bezierPath.cubicTo( 174.94f, 190.76f, 174.94f, 188f, 174.94f, 185.27f );
		bezierPath.cubicTo( 174.94f, 179.26f, 174.94f, 173.37f, 174.94f, 167.78f );
		bezierPath.cubicTo( 176.57f, 168.56f, 178.27f, 169.24f, 180.03f, 169.83f );
		bezierPath.cubicTo( 178.4f, 174.77f, 176.65f, 180.08f, 174.94f, 185.27f );
		bezierPath.cubicTo( 174.94f, 187.97f, 174.94f, 190.73f, 174.94f, 193.53f );
		bezierPath.lineTo( 185.22f, 171.21f );
		bezierPath.cubicTo( 187.67f, 171.72f, 190.21f, 172.04f, 192.81f, 172.15f );
		bezierPath.cubicTo( 193.87f, 184.8f, 194.98f, 198.03f, 194.98f, 198.03f );
		bezierPath.cubicTo( 194.98f, 198.03f, 196.09f, 184.8f, 197.15f, 172.16f );
		bezierPath.cubicTo( 199.76f, 172.04f, 202.3f, 171.72f, 204.75f, 171.21f );
		bezierPath.cubicTo( 213.37f, 189.95f, 224.59f, 214.31f, 224.59f, 214.31f );
		bezierPath.cubicTo( 224.59f, 214.31f, 216.3f, 189.16f, 209.93f, 169.82f );
		bezierPath.cubicTo( 212.33f, 169.03f, 214.61f, 168.05f, 216.74f, 166.9f );
		bezierPath.cubicTo( 226.61f, 176.62f, 236.94f, 186.78f, 236.94f, 186.78f );
		bezierPath.cubicTo( 236.94f, 186.78f, 228.41f, 175.54f, 220.26f, 164.8f );
		bezierPath.cubicTo( 222.25f, 163.46f, 224.08f, 161.97f, 225.72f, 160.35f );
		bezierPath.cubicTo( 246.05f, 171.32f, 272.49f, 185.6f, 272.49f, 185.6f );
		bezierPath.cubicTo( 272.49f, 185.6f, 247.87f, 169.27f, 228.93f, 156.71f );
		bezierPath.cubicTo( 230.29f, 154.93f, 231.44f, 153.04f, 232.37f, 151.05f );
		bezierPath.cubicTo( 247.28f, 154.12f, 262.87f, 157.34f, 262.87f, 157.34f );
		bezierPath.cubicTo( 262.87f, 157.34f, 247.97f, 152.38f, 233.72f, 147.65f );
		bezierPath.cubicTo( 234.37f, 145.63f, 234.79f, 143.54f, 234.96f, 141.39f );
		bezierPath.cubicTo( 259.23f, 140.42f, 290.79f, 139.14f, 290.79f, 139.14f );
		bezierPath.cubicTo( 290.79f, 139.14f, 259.23f, 137.87f, 234.97f, 136.9f );
		bezierPath.cubicTo( 234.79f, 134.75f, 234.37f, 132.66f, 233.71f, 130.64f );
		bezierPath.cubicTo( 240.72f, 128.31f, 247.89f, 125.93f, 255.25f, 123.48f );
		bezierPath.cubicTo( 281.6f, 123.37f, 459.04f, 122.62f, 459.04f, 122.62f );
		bezierPath.close();
		bezierPath.moveTo( 348.75f, 168.49f );
		bezierPath.cubicTo( 348.71f, 168.46f, 377.67f, 191.38f, 377.67f, 191.38f );
		bezierPath.lineTo( 348.71f, 185.65f );
		bezierPath.lineTo( 319.75f, 202.85f );
		bezierPath.cubicTo( 319.75f, 202.85f, 344.58f, 173.36f, 348.26f, 169f );
		bezierPath.lineTo( 348.75f, 168.49f );
		bezierPath.close();
		bezierPath.moveTo( 348.71f, 157f );
		bezierPath.cubicTo( 348.71f, 157f, 345.96f, 159.72f, 341.66f, 163.98f );
		bezierPath.cubicTo( 326.22f, 179.25f, 290.79f, 214.31f, 290.79f, 214.31f );
		bezierPath.lineTo( 261.83f, 191.38f );
		bezierPath.lineTo( 189.42f, 260.15f );
		bezierPath.lineTo( 450.08f, 260.15f );
		bezierPath.lineTo( 435.6f, 214.31f );
		bezierPath.lineTo( 392.15f, 191.38f );
		bezierPath.lineTo( 348.71f, 157f );
		bezierPath.close();
		bezierPath.moveTo( 261.84f, 202.85f );
		bezierPath.cubicTo( 261.83f, 202.85f, 290.79f, 225.77f, 290.79f, 225.77f );
		bezierPath.lineTo( 261.83f, 214.31f );
		bezierPath.lineTo( 232.87f, 237.23f );
		bezierPath.lineTo( 261.84f, 202.85f );
		bezierPath.close();
		bezierPath.moveTo( 467.97f, 111.15f );
		bezierPath.lineTo( 171.53f, 111.15f );
		bezierPath.cubicTo( 168.34f, 111.15f, 166.75f, 111.15f, 165.03f, 111.58f );
		bezierPath.cubicTo( 163.16f, 112.12f, 161.69f, 113.29f, 161f, 114.77f );
		bezierPath.cubicTo( 160.46f, 116.13f, 160.46f, 117.39f, 160.46f, 119.91f );
		bezierPath.lineTo( 160.46f, 274.32f );
		bezierPath.cubicTo( 160.46f, 276.84f, 160.46f, 278.1f, 161f, 279.46f );
		bezierPath.cubicTo( 161.69f, 280.94f, 163.16f, 282.11f, 165.03f, 282.65f );
		bezierPath.cubicTo( 166.75f, 283.08f, 168.34f, 283.08f, 171.53f, 283.08f );
		bezierPath.lineTo( 467.97f, 283.08f );
		bezierPath.cubicTo( 471.16f, 283.08f, 472.75f, 283.08f, 474.47f, 282.65f );
		bezierPath.cubicTo( 476.34f, 282.11f, 477.81f, 280.94f, 478.5f, 279.46f );
		bezierPath.cubicTo( 479.04f, 278.1f, 479.04f, 276.84f, 479.04f, 274.32f );
		bezierPath.lineTo( 479.04f, 119.91f );
		bezierPath.cubicTo( 479.04f, 117.39f, 479.04f, 116.13f, 478.5f, 114.77f );
		bezierPath.cubicTo( 477.81f, 113.29f, 476.34f, 112.12f, 474.47f, 111.58f );
		bezierPath.cubicTo( 472.75f, 111.15f, 471.16f, 111.15f, 467.97f, 111.15f );
		bezierPath.close();
		bezierPath.moveTo( 341.47f, 25.19f );
		bezierPath.cubicTo( 341.47f, 28.65f, 340.18f, 31.87f, 337.96f, 34.57f );
		bezierPath.cubicTo( 361.03f, 48.26f, 406.89f, 75.49f, 428.36f, 88.23f );
		bezierPath.lineTo( 493.47f, 88.23f );
		bezierPath.cubicTo( 501.47f, 88.23f, 508f, 93.38f, 508f, 99.73f );
		bezierPath.lineTo( 508f, 294.5f );
		bezierPath.cubicTo( 508f, 300.83f, 501.5f, 306f, 493.47f, 306f );
		bezierPath.lineTo( 146.03f, 306f );
		bezierPath.cubicTo( 138.03f, 306f, 131.5f, 300.85f, 131.5f, 294.5f );
		bezierPath.lineTo( 131.5f, 99.73f );
		bezierPath.cubicTo( 131.5f, 93.4f, 138f, 88.23f, 146.03f, 88.23f );
		bezierPath.lineTo( 211.14f, 88.23f );
		bezierPath.cubicTo( 215.91f, 85.4f, 221.89f, 81.85f, 228.55f, 77.9f );
		bezierPath.cubicTo( 251.87f, 64.05f, 283.6f, 45.22f, 301.55f, 34.57f );
		bezierPath.cubicTo( 300.74f, 33.59f, 300.06f, 32.55f, 299.51f, 31.45f );
		bezierPath.cubicTo( 298.55f, 29.51f, 298.03f, 27.4f, 298.03f, 25.19f );
		bezierPath.cubicTo( 298.03f, 15.7f, 307.75f, 8f, 319.75f, 8f );
		bezierPath.cubicTo( 331.75f, 8f, 341.47f, 15.7f, 341.47f, 25.19f );
		bezierPath.close();

		Paint paint = CacheForDailyReadingPlaceholderImageLarge.paint;
		// The shared paint may still hold the settings from an earlier draw, so it is cleared
		// before the flags, style and color are set.
		paint.reset();
		paint.setFlags( Paint.ANTI_ALIAS_FLAG );
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( color );
		canvas.drawPath( bezierPath, paint );

		// This restore undoes the save above, and the two must stay balanced. An extra or missing
		// restore would shift the transform for whatever the caller draws next.
		canvas.restore();
	}

	/**
	 * <p>
	 * Draw the large placeholder Daily Reading icon
	 * <p/>
	 *
	 * @param canvas   The canvas on which to draw; typically passed by an <code>android.view.View.onDraw()</code> derived method
	 * @param isTapped Indicates that the peer is in a tapped state
	 */
	public static void drawDailyReadingPlaceholderImageLarge2( Canvas canvas, boolean isTapped )
	{
		// Delegates to the four-argument overload with a fixed 828 by 414 frame at the origin and
		// AspectFit. The caller cannot choose the size or the resizing here.
		drawDailyReadingPlaceholderImageLarge2( canvas, new RectF( 0, 0, 828, 414 ), ResizingBehavior.AspectFit, isTapped );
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
}
