/*
 * Derives new ARGB colour ints from existing ones through static helpers. Each HSV helper converts
 * through ColorToHSV, then either reads one component or replaces it and rebuilds the colour with
 * the original alpha. Blending interpolates every channel, alpha included, in a straight line.
 * Highlight and shadow are blends toward white or black at the colour's own alpha, so only RGB
 * changes.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Color;

//Android Color class extended with helpers for PaintCode styling
public class PaintCodeColor extends Color {

    /**
     * Drops alpha; callers that rebuild a colour read alpha from the original separately.
     */
    private static float[] ColorToHSV(int color) {
        float[] hsv = new float[3];
        int r = red(color);
        int g = green(color);
        int b = blue(color);
        RGBToHSV(r, g, b, hsv);
        return hsv;
    }

    /**
     * Hue is in degrees, 0 to 360, as used by Color.RGBToHSV and HSVToColor.
     */
    public static int colorByChangingHue(int color, float newHue) {
        float[] hsv = ColorToHSV(color);
        hsv[0] = newHue;
        int alpha = alpha(color);
        return HSVToColor(alpha, hsv);
    }

    /**
     * Saturation and value are fractions from 0 to 1.
     */
    public static int colorByChangingSaturation(int color, float newSat) {
        float[] hsv = ColorToHSV(color);
        hsv[1] = newSat;
        int alpha = alpha(color);
        return HSVToColor(alpha, hsv);
    }

    public static int colorByChangingValue(int color, float newVal) {
        float[] hsv = ColorToHSV(color);
        hsv[2] = newVal;
        int alpha = alpha(color);
        return HSVToColor(alpha, hsv);
    }

    public static float hue(int color) {
        float[] hsv = ColorToHSV(color);
        float hue = hsv[0];
        return hue;
    }

    public static float saturation(int color) {
        float[] hsv = ColorToHSV(color);
        float sat = hsv[1];
        return sat;
    }

    public static float brightness(int color) {
        float[] hsv = ColorToHSV(color);
        float val = hsv[2];
        return val;
    }

    /**
     * Keeps the RGB channels and swaps only alpha, which is expected in 0 to 255.
     */
    public static int colorByChangingAlpha(int color, int newAlpha) {
        int r = red(color);
        int g = green(color);
        int b = blue(color);
        return argb(newAlpha, r, g, b);
    }

    /**
     * A percentColor2 of 0 yields color1 and 1 yields color2. For example, red channels 200 and
     * 100 at 0.25 give 200*0.75+100*0.25 = 175. The int cast truncates any fraction.
     */
    public static int colorByBlendingColors(int color1, float percentColor2, int color2) {
        int RA = red(color1);
        int GA = green(color1);
        int BA = blue(color1);
        int alphaA = alpha(color1);

        int RB = red(color2);
        int GB = green(color2);
        int BB = blue(color2);
        int alphaB = alpha(color2);

        int R = (int)(RA * (1 - percentColor2) + RB * percentColor2);
        int G = (int)(GA * (1 - percentColor2) + GB * percentColor2);
        int B = (int)(BA * (1 - percentColor2) + BB * percentColor2);
        int alpha = (int)(alphaA * (1 - percentColor2) + alphaB * percentColor2);

        return argb(alpha, R, G, B);
    }

    /**
     * The white keeps the colour's alpha, so blending moves only RGB toward 255. For example, a
     * channel of 100 with highlight 0.5 becomes 177.
     */
    public static int colorByApplyingHighlight(int color, float highlight) {
        int highlightColor = colorByChangingAlpha(Color.WHITE, alpha(color));
        return colorByBlendingColors(color, highlight, highlightColor);
    }

    /**
     * The black keeps the colour's alpha, so blending moves only RGB toward 0. For example, a
     * channel of 100 with shadow 0.5 becomes 50.
     */
    public static int colorByApplyingShadow(int color, float shadow) {
        int shadowColor = colorByChangingAlpha(Color.BLACK, alpha(color));
        return colorByBlendingColors(color, shadow, shadowColor);
    }
}
