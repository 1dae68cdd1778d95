package core.otReader.readerSettings;

import core.otFoundation.application.android.IoC;
import core.otFoundation.exception.otException;

import unnamed.ColorPalette;
import unnamed.ComparableObject;
import unnamed.RgbColor;
import unnamed.SettingsManager;

/**
 * Handles various color theme operations.
 */
public class otColorThemer extends ComparableObject {
    /**
     * GetDefaultColorForId returns these fields directly, so repeated calls for the same id yield
     * the same object.
     */
    private ColorPalette mColors = new ColorPalette();

    /**
     * Creates a color themer for the application.
     */
    public static otColorThemer CreateColorThemer() {
        // Returns the themer held by the IoC graph rather than a new instance of this class.
        return IoC.Graph().ColorThemer();
    }

    /**
     * Returns a color if it is currently in the color map for the application.
     *
     * @param colorId Id of the color
     * @return The actual color loaded for the application or null if not found
     */
    public RgbColor GetColorForId(final int colorId) {
        // Looks only at the stored settings. An id with no stored color yields null and does not
        // fall back to GetDefaultColorForId.
        return SettingsManager.getInstance().getColorOrDefault(colorId, null);
    }

    /**
     * Returns the default color defined for the specified color id.
     *
     * @param colorId Id of the color
     * @return The default color for the specified ID, or null if no default
     * color is defined for it.
     */
    public RgbColor GetDefaultColorForId(final int colorId) {
        // Only ids 401 to 423 and 442 to 453 have defaults, and several ids share one palette
        // color. Ids 405 and 453 build a new RgbColor on every call.
        switch (colorId) {
            case 401:
                return mColors.black;
            case 402:
                return mColors.white;
            case 403:
                return mColors.blue;
            case 404:
                return mColors.deepGreen;
            case 405:
                return new RgbColor(233, 227, 214, 250);

            case 406:
                return mColors.white;

            case 407:
                return mColors.darkGreen;

            case 408:
                return mColors.dimGray;

            case 409:
                return mColors.yellow;

            case 410:
                return mColors.white;

            case 411:
                return mColors.black;

            case 412:
                return mColors.yellow;

            case 413:
                return mColors.dimGray;

            case 414:
                return mColors.blue;

            case 415:
                return mColors.deepGreen;

            case 416:
                return mColors.yellow;

            case 417:
                return mColors.dimGray;

            case 418:
                return mColors.blue;

            case 419:
                return mColors.deepGreen;

            case 420:
                return mColors.darkRed;

            case 421:
                return mColors.blue;

            case 422:
                return mColors.blue;

            case 423:
                return mColors.blue;

            case 442:
                return mColors.darkGreen;

            case 443:
                return mColors.orchid;

            case 444:
                return mColors.dodgerBlue;

            case 445:
                return mColors.silver;

            case 446:
                return mColors.dimGray;

            case 447:
                return mColors.gray;

            case 448:
                return mColors.blue;

            case 449:
                return mColors.black;

            case 450:
                return mColors.lightGreen;

            case 451:
                return mColors.black;

            case 452:
                return mColors.lightGreen;

            case 453:
                return new RgbColor(230, 201, 139, 170);
        }

        // No default color is defined for other ids
        return null;
    }

    /**
     * Returns true if the application is set to use the default color theme.  This method needs to
     * be overridden on the platform implementation.
     */
    public boolean IsUsingDefaultColorTheme() {
        // Always throws here, so a subclass must override it before ShouldForceThemeColors or
        // IsUsingDarkColorTheme can be used.
        throw new otException("This method should only be called on the derived platform implementation.");
    }

    /**
     * Returns true if the color methods should return the theme colors.
     */
    public boolean ShouldForceThemeColors() {
        return !IsUsingDefaultColorTheme();
    }

    /**
     * Returns true if the current color theme is set to night/dark
     */
    public boolean IsUsingDarkColorTheme() {
        // Same expression as ShouldForceThemeColors, so the two always return the same value; any
        // non-default theme counts as dark.
        return !IsUsingDefaultColorTheme();
    }

}
