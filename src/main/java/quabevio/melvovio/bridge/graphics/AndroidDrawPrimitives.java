/*
 * Draws rectangles, lines, circles, vertical gradients, bitmaps and text onto an Android Canvas
 * for the renderer base class. Each drawing call first asks GetGraphics for its target: the canvas
 * over the double-buffer bitmap when SetDoubleBuffer has run, otherwise the canvas passed to
 * SetGraphics. Most calls do nothing until one of these is set. One shared Paint carries state
 * from call to call: SetForeColor and SetBackColor pack colors into ints, SetFont sets text size
 * and typeface, and each draw sets the style and color it needs. Text widths can be cached per
 * character in a static map, and glyph calls map glyph indices to characters through a static
 * table.
 */
package quabevio.melvovio.bridge.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.util.DebugCanvas;

import core.otFoundation.font.otFontManager;
import core.otFoundation.image.otImage;

import java.util.HashMap;

import unnamed.BaseRenderer;
import unnamed.GlyphTable;
import unnamed.MutableString;
import unnamed.RgbColor;
import unnamed.TextFont;

public class AndroidDrawPrimitives extends BaseRenderer
{
   private static final boolean CACHE_ASC_DESC = false;
   
   /**
    * The top two bits of a width-cache key flag bold and italic. Character and size sit in the low
    * bits, so a bold and a plain rendering of the same character at the same size get separate
    * cache entries.
    */
   private static final long BOLD_MASK = 0x8000000000000000L;
   private static final long ITALLIC_MASK = 0x4000000000000000L;

   /**
    * When true, GetStringWidth sums per-character widths taken from the static charWidths cache.
    * When false it measures the whole run with the Paint each time.
    */
   private boolean shouldCacheCharWidths = true;
    /**
     * Static table, shared by every instance, that maps characters to glyph indices and back for
     * the glyph-based methods below.
     */
    static GlyphTable lookupHebrew = new GlyphTable();
    /**
     * Holds the canvas most recently returned by GetGraphics. Each draw method reassigns it before
     * use, so it is never relied on across calls.
     */
    protected Canvas canvas;
    protected Bitmap mBuffer;
    protected Paint mPainter;
    protected MutableString mRenderingString;
    protected int mCachedTextHeight;
    protected int background_color;
    protected int forground_color;
    protected int tempColor;
    protected AndroidFontManager fontManager;
    protected Typeface mTypeface;
    protected Typeface mCachedTypeface;
    /**
     * dstRect and srcRect are reused by every DrawImage call instead of being allocated per draw.
     */
    Rect dstRect;
    Rect srcRect;
    int cached_alpha;
    private Bitmap checkBitmap;
    private Bitmap arrowBitmap;
    private Bitmap copy;
    /**
     * Offset added to the destination rectangle by the two DrawImage overloads that build dstRect.
     * Lines, rects, text, BitBlt, arrows and checks ignore it.
     */
    private int mXoffset;
    private int mYoffset;
    boolean logging;
    // This canvas is where all the real work is done.
    // It could be the screen, or an off screen bitmap, as passed through by the client
    // SetGraphics()
    protected Canvas mCanvasExternal;
    // if our client has given us a bitmap to do double buffering, then
    // this canvas corresponds to that bitmap.
    protected Canvas mCanvasInternal;
    // A flag used in debug mode only.
    private boolean mDebuggableCanvas;
    private int mCachedFontSize;
    private int mFontSize;
    private Paint eraser;
    private int mCurrentFontAscender;
    private int mCurrentFontDescender;
    public boolean ignoreClears_DEBUG_FLAG = false;

    public AndroidDrawPrimitives()
    {
        this.mCanvasExternal = null;
        this.mCanvasInternal = null;
        this.canvas = null;
        this.mBuffer = null;
        this.mPainter = new Paint();
        this.mRenderingString = new MutableString();
        this.mCachedTextHeight = 0;
        this.background_color = 0;
        this.forground_color = 0;
        this.tempColor = 0;
        this.fontManager = null;
        this.mTypeface = null;
        this.mCachedTypeface = null;
        this.dstRect = new Rect(0, 0, 0, 0);
        this.srcRect = new Rect(0, 0, 0, 0);
        this.cached_alpha = 0;
        this.checkBitmap = null;
        this.arrowBitmap = null;
        this.copy = null;
        this.mXoffset = 0;
        this.mYoffset = 0;
        this.logging = false;
        this.mDebuggableCanvas = false;
        this.mCachedFontSize = 0;
        this.mFontSize = 0;
        this.mPainter.setAntiAlias(true);
        this.mPainter.setSubpixelText(true);
        this.mPainter.setFilterBitmap(true);
    }

    /**
     * Same setup as the no-argument constructor, except the caller chooses whether string widths
     * come from the per-character cache.
     */
    public AndroidDrawPrimitives(final boolean shouldCacheCharWidths)
    {
        this.mCanvasExternal = null;
        this.mCanvasInternal = null;
        this.canvas = null;
        this.mBuffer = null;
        this.mPainter = new Paint();
        this.mRenderingString = new MutableString();
        this.mCachedTextHeight = 0;
        this.background_color = 0;
        this.forground_color = 0;
        this.tempColor = 0;
        this.fontManager = null;
        this.mTypeface = null;
        this.mCachedTypeface = null;
        this.dstRect = new Rect(0, 0, 0, 0);
        this.srcRect = new Rect(0, 0, 0, 0);
        this.cached_alpha = 0;
        this.checkBitmap = null;
        this.arrowBitmap = null;
        this.copy = null;
        this.mXoffset = 0;
        this.mYoffset = 0;
        this.logging = false;
        this.mDebuggableCanvas = false;
        this.mCachedFontSize = 0;
        this.mFontSize = 0;
        this.mPainter.setAntiAlias(true);
        this.mPainter.setSubpixelText(true);
        this.mPainter.setFilterBitmap(true);
        this.shouldCacheCharWidths = shouldCacheCharWidths;
    }

    public void setDrawingOffset(final int xOfs, final int yOfs) {
        this.mXoffset = xOfs;
        this.mYoffset = yOfs;
    }
    
    /**
     * Drops references to the canvases, bitmaps, paint and font data when the garbage collector
     * finalizes the object.
     */
    @Override
    public void finalize()
    {
        this.mCanvasExternal = null;
        this.mCanvasInternal = null;
        this.canvas = null;
        this.mBuffer = null;
        this.mPainter = null;
        this.mRenderingString = null;
        this.fontManager = null;
        this.mTypeface = null;
        this.dstRect = null;
        this.srcRect = null;
        this.checkBitmap = null;
        this.arrowBitmap = null;
        this.copy = null;
    }

    /** 
     * Sets the external canvas to be rendered to.
     * 
     * Only a reference is stored; callers remain responsible for the canvas.
     * This must be called before any drawing is done.
     */

    public void SetGraphics(final Canvas externalCanvas)
    {
        this.mCanvasExternal = externalCanvas;
        // The debug flag is recomputed from the new canvas here, and again in SetDoubleBuffer,
        // because the two setters can change which canvas drawing goes to.
        this.mDebuggableCanvas = (externalCanvas instanceof DebugCanvas);
    }
    /**
     * This is the main canvas used by this object.
     *
     * Returns our own internal bitmap-backed canvas when a double buffer
     * has been set, otherwise the externally-managed canvas.
     */
    public Canvas GetGraphics()
    {
        // Both the buffer and its canvas must be set for the internal canvas to win.
        // SetDoubleBuffer sets the two together.
        if(this.mBuffer != null && this.mCanvasInternal != null) {
            return this.mCanvasInternal;
        }
        else {
            return this.mCanvasExternal;
        }
    }

    /*
     * Set the current pen color.
     */
    @Override
    public void SetForeColor(final RgbColor color)
    {
        super.SetForeColor(color);
        // Packs the components as 0xAARRGGBB, assuming each lies in 0..255. For example, alpha
        // 255, red 16, green 32, blue 48 gives 0xFF102030.
        this.forground_color = (color.alpha<<24 | color.red << 16 | color.green << 8 | color.blue);
    }

    /*
     * Set the current back color.
     */
    @Override
    public void SetBackColor(final RgbColor color)
    {
        super.SetBackColor(color);
        this.background_color = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
    }

    public void SetFont(final TextFont font)
    {
        this.mFontSize = font.getSize();
        // The Paint's text size is changed only when the size differs from the last one applied.
        // Because mCachedFontSize starts at 0, the first non-zero size is always applied.
        if (this.mCachedFontSize != this.mFontSize)
        {
            this.mPainter.setTextSize(this.mFontSize);
            this.mCachedFontSize = this.mFontSize;
        }
        this.setPainterFontTypeface(font);
        this.mFont = font;
    }

    private void setPainterFontTypeface(final TextFont font)
    {
        // Fetches the font manager singleton and casts it to the Android subclass on every call.
        // The cast fails if another manager type is installed.
        this.fontManager = (AndroidFontManager) otFontManager.Instance();
        this.mTypeface = this.fontManager.getTypeFace(font.getFace().toString(), font.isBold(), font.isItalic());
        // This is an identity comparison, so the Paint is touched only when the font manager hands
        // back a different Typeface object.
        if (this.mTypeface != this.mCachedTypeface)
        {
            this.mPainter.setTypeface(this.mTypeface);
            this.mFontSize = font.getSize();
        }
        this.mCachedTypeface = this.mTypeface;
    }

    public TextFont GetFont()
    {
        return this.mFont;
    }

    @Override
    public int GetCurrentFontAscender()
    {
        // Uses the font's top metric, which is negative above the baseline, so its absolute value
        // is the full height above the baseline. The cast truncates, so a top of -14.8 gives 14.
        return (int) Math.abs(this.mPainter.getFontMetrics().top);
    }

    @Override
    public int GetCurrentFontDescender()
    {
        // The bottom metric is the lowest extent below the baseline. Added to the ascender, it
        // gives the line height used by GetStringHeight and GetGlyphHeight.
        return (int) Math.abs(this.mPainter.getFontMetrics().bottom);
    }

    /**
     * Causes this class to do all its rendering to a bitmap in this class, and
     * then draw that to the canvas. You do this by giving this class a Bitmap
     * to draw to.
     *
     * The bitmap you pass in should be mutable.
     *
     * @param buffer The bitmap that will act as an offscreen render surface.
     */
    public void SetDoubleBuffer(final Bitmap buffer)
    {
        // A Canvas built over a Bitmap requires the bitmap to be mutable, or the constructor
        // throws.
        this.mBuffer = buffer;
        this.mCanvasInternal = new Canvas(this.mBuffer);
        // GetGraphics now returns the canvas built just above, which is a plain Canvas. The debug
        // flag therefore ends up false after this call.
        this.mDebuggableCanvas = (this.GetGraphics() instanceof DebugCanvas);
    }

    public Bitmap GetDoubleBuffer()
    {
        return this.mBuffer;
    }

    public int GetDoubleBufferWidth()
    {
        // Both size getters need SetDoubleBuffer to have run first, or mBuffer is null.
        return this.mBuffer.getWidth();
    }

    public int GetDoubleBufferHeight()
    {
        return this.mBuffer.getHeight();
    }

    @Override
    public void BitBlt(final int destX, final int destY, final int width, final int height, final int srcX, final int srcY)
    {
        this.canvas = this.GetGraphics();
        if(this.canvas == null)
        {
            return;
        }

        // Crops the requested region out of the double buffer into a new bitmap. The region must
        // lie inside mBuffer, or createBitmap throws.
        this.copy = Bitmap.createBitmap(this.mBuffer, srcX,  srcY, width, height);
        this.mPainter.setStyle(Paint.Style.FILL);
        this.canvas.drawBitmap(this.copy, destX, destY, this.mPainter);
        // Leaves the shared Paint in STROKE style after the blit, then frees the temporary bitmap
        // at once instead of waiting for garbage collection.
        this.mPainter.setStyle(Paint.Style.STROKE);
        this.copy.recycle();
        this.copy = null;
    }

    @Override
    public void DrawImage(final otImage bmp, final int x, final int y, final int srcX, final int srcY, final int width, final int height,final int brightness)
    {
        this.canvas = this.GetGraphics();
        this.cached_alpha = this.mPainter.getAlpha();
        final int prevColor = this.mPainter.getColor();
        // A brightness below 100 becomes a Paint alpha. For example, 50 gives (int)(0.5 * 255) =
        // 127, so the image is drawn half transparent. A value of 100 or more leaves the current
        // alpha as it is.
        if (brightness < 100)
        {
            final int alpha = (int) (brightness / 100. * 0xFF);
            this.mPainter.setAlpha(alpha);
        }
        // Only the destination is shifted by the drawing offset. The source rectangle stays in the
        // image's own pixel coordinates.
        this.dstRect.left = this.mXoffset + x;
        this.dstRect.top = this.mYoffset + y;
        this.dstRect.right = x + width + this.mXoffset;   // (x,y) is top left, (dstRect.right, dstRect.bottom) is bottom right
        this.dstRect.bottom = y + height + this.mYoffset;

        this.srcRect.left = srcX;
        this.srcRect.top = srcY;
        this.srcRect.right = srcX + width;
        this.srcRect.bottom = srcY + height;

        // The image must be an AndroidImage so its Bitmap can be drawn. Unlike the shape methods,
        // there is no null-canvas check here.
        this.canvas.drawBitmap(((AndroidImage) bmp).GetBitmap(), this.srcRect, this.dstRect, this.mPainter);
        // Restores the Paint's color and alpha so the brightness fade does not leak into later
        // draws.
        this.mPainter.setColor(prevColor);
        this.mPainter.setAlpha(this.cached_alpha);
    }

    @Override
    public void Erase(final int x, final int y, final int width, final int height)
    {
        this.canvas = this.GetGraphics();
        // The background color is saved here and restored at the end, because debug image capture
        // temporarily swaps in white.
        final int tempcolor = this.background_color;
        if(this.mDebuggableCanvas)
        {
            if(AndroidDrawPrimitives.drawDebugImages)
            {
                ((DebugCanvas)this.canvas).SaveToFile("Erase_canvas_before_");
                this.background_color = Color.WHITE;
            }
        }

        if (this.canvas != null)
        {
            this.mPainter.setStyle(Paint.Style.FILL);
            this.mPainter.setColor(this.background_color);
            // Erase fills with the background color, the same as FillRect, but it also allows the
            // debug before-and-after snapshots.
            this.canvas.drawRect(x, y, x + width, y + height, this.mPainter);
        }

        if(this.mDebuggableCanvas)
        {
            if(AndroidDrawPrimitives.drawDebugImages)
            {
                ((DebugCanvas)this.canvas).SaveToFile("Erase_canvas_after_");
            }
        }

        this.background_color = (tempcolor);
    }

    /**
     * Static switch that tells Erase whether to save debug snapshots. It is shared by all
     * instances.
     */
    public static boolean drawDebugImages = false;

    @Override
    public void DrawLine(final int x1, final int y1, final int x2, final int y2)
    {
        this.canvas = this.GetGraphics();
        
        if (this.canvas != null)
        {
            this.mPainter.setColor(this.forground_color);
            this.canvas.drawLine(x1, y1, x2 + 2, y2, this.mPainter);
        }
    }

    @Override
    public void DrawRect(final int x, final int y, final int width, final int height)
    {
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            // Sets STROKE style explicitly, because other methods may have left the shared Paint
            // in FILL.
            this.mPainter.setStyle(Paint.Style.STROKE);
            this.mPainter.setColor(this.forground_color);
            this.canvas.drawRect(x, y, x + width, y + height, this.mPainter);
        }
    }

    @Override
    public void FillRect(final int x, final int y, final int width, final int height)
    {
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            this.mPainter.setStyle(Paint.Style.FILL);
            // Filled rectangles use the background color, while outlines, lines, circles and text
            // use the foreground color.
            this.mPainter.setColor(this.background_color);
            this.canvas.drawRect(x, y, x + width, y + height, this.mPainter);
        }
    }

    @Override
    public void FillCircle(final int x, final int y, final int radius)
    {
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            this.mPainter.setStyle(Paint.Style.FILL);
            this.mPainter.setColor(this.forground_color);
            this.canvas.drawCircle(x, y, radius, this.mPainter);
        }
    }

    @Override
    public void GradientFillHoriz(final int x, final int y, final int width, final int height, final RgbColor fromColor, final RgbColor toColor)
    {
    }

    @Override
    public void GradientFillVert(final int x, final int y, final int width, final int height, final RgbColor fromColor, final RgbColor toColor)
    {
        // Both endpoint colors are packed as 0xAARRGGBB in the same way as SetForeColor.
        final int fromColorInt = fromColor.alpha << 24 | fromColor.red << 16 | fromColor.green << 8 | fromColor.blue;
        final int toColorInt = toColor.alpha << 24 | toColor.red << 16 | toColor.green << 8 | toColor.blue;

        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            // A fresh Paint holds the shader, so the gradient never sticks to the shared Paint
            // used by other draws.
            final Paint paint = new Paint();
            // The gradient runs from the top edge down to the bottom edge. CLAMP extends the end
            // colors beyond that span.
            final LinearGradient gradient = new LinearGradient(x,y,x, y+height, toColorInt,fromColorInt, Shader.TileMode.CLAMP);

            paint.setShader(gradient);
            paint.setStyle(Paint.Style.FILL);
            this.canvas.drawRect(x,y, x+width, y+height, paint);
        }
    }

    @Override
    public int GetRenderingStringWidth()
    {
        return this.mRenderingStringWidth;
    }

    @Override
    public int GetRenderingStringHeight()
    {
        return this.mRenderingStringHeight;
    }

    public void DrawString(int x, int y, char[] chars, int length)
    {
        this.canvas = this.GetGraphics();
        
        if (this.canvas != null)
        {
            this.mPainter.setColor(this.forground_color);
            this.mPainter.setStyle(Paint.Style.STROKE);

            // Adds the ascender to y, so callers pass the top of the text line rather than its
            // baseline.
            this.canvas.drawText(chars, 0, length, x, y+this.GetCurrentFontAscender(),this.mPainter);
        }
    }

    /**
     * Builds the cache key from the character in the low 16 bits, the font size shifted above it,
     * and the style flags in the top two bits. For example, size 12, 'A' (0x41) and bold give
     * 0x80000000000C0041.
     */
    private long getKey(int fontSize, char c) {
        long keyChar = c;
        
        if (mFont.isBold()) {
           keyChar = keyChar | BOLD_MASK;
        }
        
        if (mFont.isItalic()) {
           keyChar = keyChar | ITALLIC_MASK;
        }
        
        return (fontSize << 16) | keyChar;
    }
    
    public int GetStringWidth(char[] chars, int length)
    {
        if (shouldCacheCharWidths) {
            float stringWidth = 0;
            
            final String fontName = mFont.getFace().toString();
            // The cache is keyed first by face name, then by the long key above. The map is
            // static, so instances with the same face share their measurements.
            LongSparseArray<Float> charCache = charWidths.get(fontName);
            
            if (charCache == null) {
               charCache = new LongSparseArray<Float>();
               charWidths.put(fontName, charCache);
            }
           
            for (int i = 0; i < length; i++) {
                final float charWidth;
               
                long key = getKey(mFontSize, chars[i]);
                
                Float cachedCharWidth = charCache.get(key);
                if (cachedCharWidth == null) {
                    // A cache miss measures the single character with the current Paint and stores
                    // the result. Later lookups for the same face, size, style and character skip
                    // measurement.
                    charWidth = mPainter.measureText(chars, i, 1);
                    charCache.put(key, charWidth);
                } else {
                    charWidth = cachedCharWidth;
                }
               
                stringWidth += charWidth;
            }
            
            // Rounds once over the summed float widths. Three characters of 5.4 each give 16.2 and
            // round to 16, where rounding each character first would give 15.
            return Math.round(stringWidth);
        }
        else {
            // TODO: Do we need to pass full GetStringWidth contract or can we get away with just this
            return Math.round(mPainter.measureText(chars, 0, length));
        }        
    }
    
    private static HashMap<String, LongSparseArray<Float>> charWidths = new HashMap<String, LongSparseArray<Float>>();

   /**
    * Both arguments are ignored. The height is the font's line height from the current Paint
    * metrics.
    */
   public int GetStringHeight(char[] sz, int length)
   {
      return this.GetCurrentFontDescender() + this.GetCurrentFontAscender();
   }

    // Transition effects. These are just placeholders that draw the first image.
    @Override
    public void DoSlideUp(final otImage bitmap1, final otImage bitmap2, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
    {
        this.DrawImage(bitmap1, x, y, srcX, srcY, width, height);
    }

    @Override
    public void DoSlideDown(final otImage bitmap1, final otImage bitmap2, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
    {
        this.DrawImage(bitmap1, x, y, srcX, srcY, width, height);
    }

    @Override
    public void DoSlideRight(final otImage bitmap1, final otImage bitmap2, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
    {
        this.DrawImage(bitmap1, x, y, srcX, srcY, width, height);
    }

    @Override
    public void DoSlideLeft(final otImage bitmap1, final otImage bitmap2, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
    {
        this.DrawImage(bitmap1, x, y, srcX, srcY, width, height);
    }

    /**
     * Checks whether a canvas is available for drawing, guarding against
     * exceptions thrown while getting it.
     *
     * @return true if we did get the surface OK.
     */
    @Override
	public boolean DisplayIsOK()
    {
        // GetGraphics is wrapped so that any Throwable turns into a false result, with the cached
        // canvas cleared.
        try
        {
            this.canvas = this.GetGraphics();
            return (this.canvas != null);
        }
        catch (final Throwable e)
        {
            e.printStackTrace();
            this.canvas = null;
            return false;
        }
    }

    @Override
    public void SetIgnoreDoubleBuffer(final boolean ignoreDoubleBuffer)
    {
        this.mIgnoreDoubleBuffer = ignoreDoubleBuffer;
    }

    @Override
    public void DrawImage(final otImage bmp, final int x, final int y)
    {
        // Draws the whole image at its natural size with full brightness.
        this.DrawImage(bmp, x, y, 0, 0, bmp.GetWidth(), bmp.GetHeight());
    }

    @Override
    public void DrawImage(final otImage bmp, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
    {
        this.DrawImage(bmp, x, y, srcX, srcY, width, height, 100);
    }

    /**
     * Unlike the other full DrawImage overload, source and destination sizes are independent here,
     * so the image is scaled to width by height.
     */
    @Override
    public void DrawImage(final otImage bmp, final int x, final int y, final int width, final int height, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int brightness)
    {
        this.canvas = this.GetGraphics();
        this.cached_alpha = this.mPainter.getAlpha();
        final int prevColor = this.mPainter.getColor();
        if (brightness < 100)
        {
            final int alpha = (int) (brightness / 100. * 0xFF);
            this.mPainter.setAlpha(alpha);
        }
        this.dstRect.left = this.mXoffset + x;
        this.dstRect.top = this.mYoffset +y;
        this.dstRect.right = x + width +this.mXoffset;   // (x,y) is top left, (dstRect.right, dstRect.bottom) is bottom right
        this.dstRect.bottom = y + height +this.mYoffset;

        this.srcRect.left = srcX;
        this.srcRect.top = srcY;
        this.srcRect.right = srcX + srcWidth;
        this.srcRect.bottom = srcY + srcHeight;

        this.canvas.drawBitmap(((AndroidImage) bmp).GetBitmap(), this.srcRect, this.dstRect, this.mPainter);
        this.mPainter.setColor(prevColor);
        this.mPainter.setAlpha(this.cached_alpha);
    }

    /**
     * Reports which highlight styles this renderer can overdraw: pen and underline are supported,
     * brush and general overdraw are not.
     */
    @Override
    public boolean SupportsOverdrawBrushHighlights()
    {
        return false;
    }

    @Override
    public boolean SupportsOverdrawHighlights()
    {
        return false;
    }

    @Override
    public boolean SupportsOverdrawPenHighlights()
    {
        return true;
    }

    @Override
    public boolean SupportsOverdrawUnderlineHighlights()
    {
        return true;
    }

    @Override
    public void FillRoundedRect(final int x, final int y, final int width, final int height)
    {
        this.FillRect(x, y, width, height); //don't do rounded rects for now
    }

    public Bitmap getColorVersionOfGrayBitmap(final Bitmap originalBitmap, final int color)
    {
        final int w = originalBitmap.getWidth();
        final int h = originalBitmap.getHeight();
        int[] pix = new int[w * h];
        // Works on a mutable ARGB_8888 copy, so the original bitmap is never modified.
        Bitmap newBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        try
        {
            newBitmap.getPixels(pix, 0, w, 0, 0, w, h);
            pix = this.getColorVersionOfGrayImageArray(pix, color);
            newBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        }
        catch (final Throwable t)
        {
            // If reading, tinting or writing the pixels throws, the untinted original is returned
            // instead.
            newBitmap = originalBitmap;
        }
        return newBitmap;
    }

    public int[] getColorVersionOfGrayImageArray(final int[] src, final int color)
    {
        final int[] dst = new int[src.length];
        // Only the tint's RGB is used. Its alpha is ignored, and each pixel keeps an alpha derived
        // from its own data.
        final int colorR = (color & 0x00ff0000) >> 16;
        final int colorG = (color & 0x0000ff00) >> 8;
        final int colorB = (color & 0x000000ff);
        int alpha;
        int gray;

        for (int i = 0; i < src.length; i++)
        {
            final int s = src[i];

            // get gray
            gray = (s & 0x000000ff);

            // Only the blue channel is read as the gray level, then inverted, so dark pixels give
            // strong coverage and white gives none.
            gray = 255 - gray;

            // get alpha
            alpha = (s >> 24) & 0x000000ff;

            // Scales the pixel's alpha by the inverted gray. For example, 0xFF404040 tinted with
            // 0xFF0000: gray 64 inverts to 191, alpha 255 becomes 191, and the result is
            // 0xBFFF0000.
            alpha = (int) (alpha * (gray / 255.0));

            // make new rgb, simply replace RGB
            int d = 0x00000000 | (alpha << 24);
            d |= (colorR << 16) | (colorG << 8) | colorB;
            dst[i] = d;
        }
        return dst;
    }

    @Override
    public void InitializeDraw()
    {
    }

    @Override
    public void FinalizeDraw()
    {
    }
    
    @Override
    public int GetGlyphForCharacter(final char charToLookup)
    {
    	char currentChar = charToLookup;
    	// Looks the character up in the shared static glyph table.
    	int foundIt = lookupHebrew.glyphByChar.get(currentChar & 0xFFFF);
    	return foundIt;
    }

    @Override
    public int GetGlyphWidth(final int glyphIdx)
    {
        // Maps the glyph back to its character and measures only that one character, so the
        // appended terminator is never measured.
        final String charFromGlyphIndex = lookupHebrew.getCharForGlyph(glyphIdx) + "\0";
        return this.GetStringWidth(charFromGlyphIndex.toCharArray(), 1);
    }

    @Override
    public int GetGlyphHeight(final int glyphIdx){
        return this.GetCurrentFontDescender() + this.GetCurrentFontAscender();
    }

    @Override
    public void DrawArrow(final int x,final  int y,final  int w, final int h)
    {
        // Falls back to the base class drawing when no arrow bitmap is set.
        if (this.arrowBitmap == null)
        {
            super.DrawArrow(x, y, w, h);
            return;
        }
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            // Right-aligns the bitmap in the box and centres it vertically. For example, a box at
            // x 0 with w 100 and h 40 and a 16x10 bitmap gives my_x 84 and my_y 15.
            final int my_y = y + h / 2 - this.arrowBitmap.getHeight() / 2;
            final int my_x = x + w - this.arrowBitmap.getWidth();
            this.canvas.drawBitmap(this.arrowBitmap, my_x, my_y, this.mPainter);
        }
    }

    @Override
    public void DrawCheck(final int x, final int y, final int w, final int h)
    {
        // Falls back to the base class when no check bitmap is set. Otherwise the bitmap is drawn
        // unscaled at the box's top-left corner.
        if (this.checkBitmap == null)
        {
            super.DrawCheck(x, y, w, h);
            return;
        }
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            this.canvas.drawBitmap(this.checkBitmap, x, y, this.mPainter);
        }
    }
    
	public void DrawStringWithGlyphsAtOffset(
			int[] glyphs,
			int[] offsets,
			int size,
			int x,
			int y)
    {
        this.canvas = this.GetGraphics();
        if (this.canvas != null)
        {
            this.mPainter.setColor(this.forground_color);
            this.mPainter.setStyle(Paint.Style.STROKE);
            // Draws each glyph as its own character at x plus its offset, so glyphs and offsets
            // must each hold at least size entries.
            for(int i = 0; i < size; i++){
                char[] chars = new String(lookupHebrew.getCharForGlyph(glyphs[i]) + "\0").toCharArray();
                this.canvas.drawText(chars, 0, 1, offsets[i] + x, y + this.GetCurrentFontAscender(), this.mPainter);
            }
        }
    }
}
