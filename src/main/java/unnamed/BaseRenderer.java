/*
 * Base renderer whose primitive drawing and measuring calls (the eight-argument DrawImage,
 * FillRect, DrawLine, Erase, and the glyph and string metrics) do nothing or return zero here. The
 * composite operations are built only from those primitives: the four slide transitions from
 * DrawImage, the arrow and check mark from DrawLine, and the checked area and rounded fill from
 * FillRect. A subclass that overrides the primitives therefore gets working composites. Colours
 * live in two RgbColor objects owned by the renderer, and glyph and offset runs are cached in
 * arrays that are reused between calls.
 */
package unnamed;

import core.otFoundation.font.otFontManager;
import core.otFoundation.image.otImage;

public class BaseRenderer extends ComparableObject {
   /**
    * SetForeColor updates this object through copyFrom rather than reassigning it, so GetForeColor
    * returns this same instance.
    */
   protected RgbColor mForeColor = new RgbColor();
   protected RgbColor mBackColor = new RgbColor();
   protected int mRenderingStringWidth;
   protected int mRenderingStringHeight;
   protected boolean mIgnoreDoubleBuffer;
   protected boolean mFontSet;
   protected TextFont mFont;
   /**
    * Cache filled by CopyGlyphsOffsets. Its capacity is mGlyphOffsetArraySize, and only the first
    * mGlyphOffsetsLen entries are meaningful.
    */
   protected int[] mGlyphs;
   protected int[] mOffsets;
   protected int mGlyphOffsetArraySize;
   protected int mGlyphOffsetsLen;
   protected boolean mDrawRenderStringWithGlyphs;
   public void SetIgnoreDoubleBuffer(boolean bIgnoreDoubleBuffer) {
      this.mIgnoreDoubleBuffer = bIgnoreDoubleBuffer;
   }

   public void InitializeDraw() {
   }

   public void FinalizeDraw() {
   }

   /**
    * Reveals lpImageFrom growing upward from the bottom edge. The step starts at 20 pixels and
    * shrinks by one per frame down to 5, so the motion slows. For height 100 the strips are 0, 19,
    * 37, 54, 70, 85 and 99 rows, followed by a full draw. Each frame sleeps 5 ms on the calling
    * thread.
    */
   public void DoSlideUp(otImage lpImageFrom, otImage lpImageTo, int iAnimRectLeft, int iAnimRectTop, int iAnimRectOffsetX, int iAnimRectOffsetY, int iAnimRectWidth, int iAnimRectHeight) {
      int iYOffset;
      int iDeltaOffset = 20;

      for(iYOffset = 0; iYOffset < iAnimRectHeight; iYOffset += iDeltaOffset) {
         // The strip is anchored at the bottom: it is drawn at top + height - iYOffset and takes
         // iYOffset rows from the top of the source.
         this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop + iAnimRectHeight - iYOffset, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iYOffset);
         ThreadUtils.sleep(5);
         if (iDeltaOffset > 5) {
            --iDeltaOffset;
         }
      }

      // The loop stops short of the full height, so the complete source rectangle is drawn once at
      // the end.
      this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iAnimRectHeight);
   }

   /**
    * lpImageFrom fills in from the top while lpImageTo is pushed down. Here the step starts at 1
    * and grows to 20, so the motion speeds up.
    */
   public void DoSlideDown(otImage lpImageFrom, otImage lpImageTo, int iAnimRectLeft, int iAnimRectTop, int iAnimRectOffsetX, int iAnimRectOffsetY, int iAnimRectWidth, int iAnimRectHeight) {
      int iYOffset;
      int iDeltaOffset = 1;

      for(iYOffset = 0; iYOffset < iAnimRectHeight; iYOffset += iDeltaOffset) {
         this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iYOffset);
         // lpImageTo is shifted down by iYOffset and shortened by the same amount, so its lower
         // part leaves the rectangle.
         this.DrawImage(lpImageTo, iAnimRectLeft, iAnimRectTop + iYOffset, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iAnimRectHeight - iYOffset);
         ThreadUtils.sleep(5);
         if (iDeltaOffset < 20) {
            ++iDeltaOffset;
         }
      }

      this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iAnimRectHeight);
   }

   /**
    * lpImageFrom enters from the left: its right-hand strip of width iXOffset is drawn at the left
    * edge, while lpImageTo is shifted right by the same amount. The step slows from 20 to 5
    * pixels.
    */
   public void DoSlideRight(otImage lpImageFrom, otImage lpImageTo, int iAnimRectLeft, int iAnimRectTop, int iAnimRectOffsetX, int iAnimRectOffsetY, int iAnimRectWidth, int iAnimRectHeight) {
      int iXOffset;
      int iDeltaOffset = 20;

      for(iXOffset = 0; iXOffset < iAnimRectWidth; iXOffset += iDeltaOffset) {
         this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX + iAnimRectWidth - iXOffset, iAnimRectOffsetY, iXOffset, iAnimRectHeight);
         this.DrawImage(lpImageTo, iAnimRectLeft + iXOffset, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth - iXOffset, iAnimRectHeight);
         ThreadUtils.sleep(5);
         if (iDeltaOffset > 5) {
            --iDeltaOffset;
         }
      }

      this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iAnimRectHeight);
   }

   public void DoSlideLeft(otImage lpImageFrom, otImage lpImageTo, int iAnimRectLeft, int iAnimRectTop, int iAnimRectOffsetX, int iAnimRectOffsetY, int iAnimRectWidth, int iAnimRectHeight) {
      int iXOffset;
      int iDeltaOffset = 20;

      // Counts down from width - 1 so lpImageFrom enters from the right. lpImageTo's trailing
      // columns shrink at the left while lpImageFrom grows at left + iXOffset. The loop ends once
      // iXOffset goes negative.
      for(iXOffset = iAnimRectWidth - 1; iXOffset >= 0; iXOffset -= iDeltaOffset) {
         this.DrawImage(lpImageTo, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX + iAnimRectWidth - iXOffset, iAnimRectOffsetY, iXOffset, iAnimRectHeight);
         this.DrawImage(lpImageFrom, iAnimRectLeft + iXOffset, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth - iXOffset, iAnimRectHeight);
         ThreadUtils.sleep(5);
         if (iDeltaOffset > 5) {
            --iDeltaOffset;
         }
      }

      this.DrawImage(lpImageFrom, iAnimRectLeft, iAnimRectTop, iAnimRectOffsetX, iAnimRectOffsetY, iAnimRectWidth, iAnimRectHeight);
   }

   /**
    * Draws the whole image at full opacity.
    */
   public void DrawImage(otImage img, int x, int y) {
      this.DrawImage(img, x, y, 0, 0, img.GetWidth(), img.GetHeight());
   }

   public void DrawImage(otImage img, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
      this.DrawImage(img, x, y, srcX, srcY, srcWidth, srcHeight, 100);
   }

   public void DrawImage(otImage img, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int opacity) {
   }

   public void DrawImage(otImage img, int x, int y, int clipX, int clipY, int srcX, int srcY, int srcWidth, int srcHeight, int opacity) {
      this.DrawImage(img, x, y, srcX, srcY, srcWidth, srcHeight, opacity);
   }

   public void Erase(int iX, int iY, int iCX, int iCY) {
   }

   public void FillRect(int iX, int iY, int iCX, int iCY) {
   }

   /**
    * Falls back to a square-cornered FillRect unless a subclass overrides it.
    */
   public void FillRoundedRect(int iX, int iY, int iCX, int iCY) {
      this.FillRect(iX, iY, iCX, iCY);
   }

   public void FillCircle(int iX, int iY, int iSize) {
   }

   /**
    * The Supports queries report false here; a subclass that can draw these highlights returns
    * true.
    */
   public boolean SupportsOverdrawHighlights() {
      return false;
   }

   public boolean SupportsOverdrawUnderlineHighlights() {
      return false;
   }

   public boolean SupportsOverdrawBrushHighlights() {
      return false;
   }

   public boolean SupportsOverdrawPenHighlights() {
      return false;
   }

   public void DrawHighlightLine(int x1, int y1, int x2, int y2, int lineThickness, Pen highlightAction, int area1, boolean curved) {
   }

   public int GetGlyphForCharacter(char c) {
      return 0;
   }

   public int GetGlyphWidth(int glyph) {
      return 0;
   }

   public int GetGlyphHeight(int glyph) {
      return 0;
   }

   public boolean DisplayIsOK() {
      return true;
   }

   // Reverses the glyph order and mirrors the offsets so the run reads left to right.
   public void ConvertRTLGlyphsOffsetsToLTR(int[] glyphs, int[] offsets, int num) {
      if (num > 0) {
         // len is the right edge of the last glyph in the incoming order, which is the run's total
         // width. It is taken before the arrays are reversed.
         int len = offsets[num - 1] + this.GetGlyphWidth(glyphs[num - 1]);

         int i;
         int tmpI;
         for(tmpI = 0; tmpI < num / 2; ++tmpI) {
            i = glyphs[tmpI];
            glyphs[tmpI] = glyphs[num - tmpI - 1];
            glyphs[num - tmpI - 1] = i;
            i = offsets[tmpI];
            offsets[tmpI] = offsets[num - tmpI - 1];
            offsets[num - tmpI - 1] = i;
         }

         for(i = 0; i < num; ++i) {
            // Mirrors each offset within that width. Example: A (width 10) at 0 and B (width 5) at
            // 10 give len 15. After reversal, B lands at 15-10-5 = 0 and A at 15-0-10 = 5. The
            // arrays change in place and must hold at least num entries.
            offsets[i] = len - offsets[i] - this.GetGlyphWidth(glyphs[i]);
         }

      }
   }

   public int GetCurrentFontAscender() {
      return 0;
   }

   public int GetCurrentFontDescender() {
      return 0;
   }

   public void CopyGlyphsOffsets(int[] pGlyphs, int[] pOffsets, int iLen) {
      // Reallocates only when the run exceeds capacity, adding 10 spare slots. For example, 30
      // entries allocate 40, and a later call with 35 reuses those arrays.
      if (this.mGlyphOffsetArraySize < iLen) {
         if (this.mGlyphs != null) {
            this.mGlyphs = null;
         }

         if (this.mOffsets != null) {
            this.mOffsets = null;
         }

         this.mGlyphOffsetArraySize = iLen + 10;
         this.mGlyphs = new int[this.mGlyphOffsetArraySize];
         this.mOffsets = new int[this.mGlyphOffsetArraySize];
      }

      arrcpy(this.mGlyphs, pGlyphs, iLen);

      arrcpy(this.mOffsets, pOffsets, iLen);


      // Records how many entries are valid, which may be fewer than the capacity.
      this.mGlyphOffsetsLen = iLen;
   }

   public int GetRenderingStringWidth() {
      return this.mRenderingStringWidth;
   }

   public int GetRenderingStringHeight() {
      return this.mRenderingStringHeight;
   }

   public int GetStringWidth(String str, int len) {
      return 0;
   }

   public int GetStringWidth(MutableString str) {
      // Measures the whole buffer through the String overload.
      return this.GetStringWidth(str.buffer.toString(), str.buffer.length());
   }

   public int GetStringHeight(String str, int len) {
      return 0;
   }

   public int GetStringHeight(MutableString str) {
      return this.GetStringHeight(str.buffer.toString(), str.buffer.length());
   }

   public void GradientFillHoriz(int iX, int iY, int iCX, int iCY, RgbColor lStartColor, RgbColor lEndColor) {
   }

   public void GradientFillVert(int iX, int iY, int iCX, int iCY, RgbColor lStartColor, RgbColor lEndColor) {
   }

   /**
    * Calls copyFrom on the renderer's own colour object instead of keeping the caller's reference.
    */
   public void SetForeColor(RgbColor lColor) {
      this.mForeColor.copyFrom(lColor);
   }

   public void SetBackColor(RgbColor lColor) {
      this.mBackColor.copyFrom(lColor);
   }

   public RgbColor GetForeColor() {
      return this.mForeColor;
   }

   public RgbColor GetBackColor() {
      return this.mBackColor;
   }

   public void DrawRect(int iX, int iY, int iCX, int iCY) {
   }

   public void DrawLine(int iX1, int iY1, int iX2, int iY2) {
   }

   /**
    * Draws a fixed-size right-pointing chevron, about 7 pixels wide and 11 tall. Its tip ends 6
    * pixels left of the box's right edge, at the box's vertical centre.
    */
   public void DrawArrow(int iPosX, int iPosY, int iSizeCX, int iSizeCY) {
      int iMiddle = iPosX + iSizeCX - 1;
      int iMiddleV = iPosY + iSizeCY / 2;
      int iArrSize = 4;

      for(int iX = 0; iX < 3; ++iX) {
         // Each of the three passes moves the tip one pixel right. The tails move 0, 1, 1 pixels
         // right and 0, 0, 1 outward, which thickens the strokes. The last pass runs from (iMiddle
         // - 11, iMiddleV ∓ 5) to (iMiddle - 6, iMiddleV).
         this.DrawLine(iMiddle - 12 + iX - iX / 2, iMiddleV - 4 - iX / 2, iMiddle - 12 + iArrSize + iX, iMiddleV);
         this.DrawLine(iMiddle - 12 + iX - iX / 2, iMiddleV + 4 + iX / 2, iMiddle - 12 + iArrSize + iX, iMiddleV);
      }

   }

   /**
    * Draws a fixed-size check mark centred vertically. A short stroke runs down to (iPosX + 4,
    * centre + 4) and a long stroke runs up to about (iPosX + 12, centre - 4). Three passes shifted
    * by one pixel thicken it.
    */
   public void DrawCheck(int iPosX, int iPosY, int iSizeCX, int iSizeCY) {
      int iCenter = iPosY + iSizeCY / 2;

      for(int i = 0; i < 3; ++i) {
         this.DrawLine(iPosX + i, iCenter, iPosX + 4, iCenter + 4 - i);
         this.DrawLine(iPosX + 4, iCenter + 4 - i, iPosX + 4 + 8 - i, iCenter + 4 - 8);
      }

   }

   /**
    * Fills the rectangle with headerColor. When bShowCheckedArea is set, it then draws a
    * checkerboard of iStartOffset-sized squares in checkColor, row by row from the bottom. The
    * back colour is left as checkColor.
    */
   public void DrawCheckedArea(int iX, int iY, int iCX, int iCY, int iStartOffset, RgbColor headerColor, RgbColor checkColor, boolean bShowCheckedArea) {
      this.SetBackColor(headerColor);
      this.FillRect(iX, iY, iCX, iCY);
      this.SetBackColor(checkColor);
      if (bShowCheckedArea) {
         // Fill alternating squares row by row, from the bottom edge upwards.
         int lCurBracketY = iY + iCY;
         int lCurToggleBrackets = 0;
         int lCurX = iX;

         while(true) {
            int lEndX = iX + iCX;
            // Squares at the right edge are narrowed to fit: with iX 0, iCX 25 and side 10, the
            // square at x 20 is 5 wide.
            int lCurW = lCurX + iStartOffset > lEndX ? lEndX - lCurX : iStartOffset;
            int lCurBracketYEnd = lCurBracketY - iStartOffset;
            int lCurHBracket;
            int lCurTopY;
            // The top row is clipped at iY: with iY 0, iCY 25 and side 10, the rows span 15 to 25,
            // 5 to 15 and 0 to 5.
            if (lCurBracketYEnd < iY) {
               lCurHBracket = lCurBracketY - iY;
               lCurTopY = iY;
            } else {
               lCurHBracket = iStartOffset;
               lCurTopY = lCurBracketYEnd;
            }

            this.FillRect(lCurX, lCurTopY, lCurW, lCurHBracket);
            // iStartOffset must be positive, otherwise lCurX never advances and the loop does not
            // end.
            lCurX += iStartOffset * 2;
            if (lCurX >= lEndX) {
               ++lCurToggleBrackets;
               // Odd rows start one square in and even rows start at iX, which gives the
               // alternating pattern.
               if (lCurToggleBrackets % 2 == 1) {
                  lCurX = iX + iStartOffset;
               } else {
                  lCurX = iX;
               }

               // Stops after the row whose top reached iY.
               if (lCurBracketYEnd <= iY) {
                  return;
               }

               lCurBracketY = lCurBracketYEnd;
            }
         }
      }
   }

   /**
    * Returns null in this class.
    */
   public static BaseRenderer CreateInstance() {
      return null;
   }

   /**
    * Initial colours come from the settings manager and the font from the font manager's default
    * font. The glyph cache starts at zero capacity, so the first CopyGlyphsOffsets allocates it.
    */
   public BaseRenderer() {
      this.mForeColor.copyFrom(SettingsManager.getInstance().getColor(401));
      this.mBackColor.copyFrom(SettingsManager.getInstance().getColor(402));
      this.mFontSet = false;
      this.mFont = new TextFont();
      this.mFont.copyFrom(otFontManager.Instance().GetDefaultFont());
      this.mGlyphs = null;
      this.mOffsets = null;
      this.mGlyphOffsetArraySize = 0;
      this.mGlyphOffsetsLen = 0;
      this.mDrawRenderStringWithGlyphs = false;
   }

   public void BitBlt(int otGraphics, int col1, int col2, int col3, int col4, int col5) {
   }
}
