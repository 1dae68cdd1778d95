package quabevio.melvovio.util;

import java.util.Locale;

import unnamed.RgbColor;

/**
 * Colour conversions for the settings screens.
 */
public class ColorUtils
{
    /**
     * "#rrggbb" in lower-case hex, e.g. red 255, green 128, blue 0 gives "#ff8000"; alpha is left
     * out.
     */
    public static String rgbToHex(RgbColor color)
    {
        return String.format(Locale.ROOT, "#%02x%02x%02x", color.red, color.green, color.blue);
    }
}
