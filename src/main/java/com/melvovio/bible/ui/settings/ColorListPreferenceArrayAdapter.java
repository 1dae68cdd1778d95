/*
 * Supplies the rows of a color picker list, each showing a swatch, a name and a check mark on the
 * color whose hex string matches the one given to the constructor. Swatches, names and stored
 * values live in three parallel static 50-slot arrays. They are filled once at class load from the
 * palette into slots 1 to 49. Each constructor rebuilds slot 0 from the color that the current
 * reading mode maps to the given setting id. getView reads the color and name tables by list
 * position, so row n always shows slot n.
 */
package com.melvovio.bible.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ColorUtils;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.views.SwatchView;

import unnamed.ColorPalette;
import unnamed.Localizer;
import unnamed.MutableString;
import unnamed.RgbColor;

/**
 * The adapter's items are the shared name table itself, so it always has 50 rows and edits to any
 * slot show up in every adapter built on it.
 */
public class ColorListPreferenceArrayAdapter extends ArrayAdapter<CharSequence> {

    private String key = null;
    /**
     * Hex string of the selected color; a row is checked only when ColorUtils.rgbToHex of its
     * swatch equals this exactly, so its format and case must match what rgbToHex produces.
     */
    private String color = null;
    /**
     * Name left in slot 0 when the reading mode yields no color for coreSettingId.
     */
    private String defaultLabel;
    /**
     * Key looked up in the current reading mode's color map to find the color for slot 0.
     */
    private int coreSettingId;

    /**
     * These tables are static and shared by every adapter; each constructor rewrites slot 0, so
     * the most recently built adapter sets it for all adapters.
     */
    public static final RgbColor[] sOtColors = new RgbColor[50];

    /**
     * Display names, indexed like sOtColors; these strings become the row texts.
     */
    public static final String [] sColorNames = new String[50];
    /**
     * Stored value per slot: the palette index as text for slots 1 to 49, and "49" for slot 0 once
     * a default color is found.
     */
    public static final String [] sColorValues = new String[50];

    static {
        // Runs once when the class loads, before any constructor, so slots 1 to 49 are ready and
        // localized before the first adapter exists.
        init(sColorNames, sColorValues, sOtColors);
    }

    public ColorListPreferenceArrayAdapter(Context context, int navigation_colors,
                                           String key, String color, String defaultLabel, int coreSettingId)
    {
        // The shared name array becomes the item list here, and addDefaultColor then edits its
        // slot 0 in place.
        super(context, navigation_colors, sColorNames);
        this.key = key;
        this.color = color;
        this.defaultLabel = defaultLabel;
        this.coreSettingId = coreSettingId;

        // Must run after the fields are set, because it reads defaultLabel and coreSettingId.
        addDefaultColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is reset, so no state from its old
        // position survives.
        View view = convertView;
        if (view == null) {
            // The context is cast to Activity, so this adapter only works when built with an
            // Activity context.
            LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
            view = layoutInflater.inflate(R.layout.color_list_item, parent, false);
        }

        SwatchView swatchView = (SwatchView) view.findViewById(R.id.swatch);

        CheckedTextView checkView = (CheckedTextView) view.findViewById(R.id.color_list_check);

        swatchView.SetOTColor(sOtColors[position]);

        checkView.setText(sColorNames[position]);

        // Compares hex strings rather than RgbColor objects, so the selection is matched by value
        // even when the stored color came from elsewhere.
        checkView.setChecked(ColorUtils.rgbToHex(sOtColors[position]).equals(this.color));

        return view;
    }

    // Slot 0 is reserved for the reading mode's default color; palette colors start at 1.
    private static void init(String [] colorNames, String [] colorValues, RgbColor [] otColors) {
        // The palette supplies 49 entries, filling slots 1 to 49 of the 50-slot tables.
        int cStandardColors = 49;

        ColorPalette colors = new ColorPalette();

        for (int i=0;i<cStandardColors;i++)
        {
            // Palette entry i goes to slot i + 1; for example, entry 0 lands in slot 1 and entry
            // 48 in slot 49.
            RgbColor rgbColor = colors.colors[i];
            // The table holds the palette's own object, so the name assigned below is set on that
            // entry.
            otColors[i + 1] = rgbColor;

            // Only unnamed entries with a non-negative id get a localized name; an entry that
            // already has a userName keeps it.
            if (rgbColor.userName == null && rgbColor.colorId >= 0) {
                // Maps colorId 1 to 49 to a localization key; ids outside that range match no
                // branch and keep their current name.
                if (1 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_midnight"));
                } else if (2 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_white"));
                } else if (3 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_red"));
                } else if (4 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_dark_red"));
                } else if (5 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_green"));
                } else if (6 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_brown"));
                } else if (7 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_purple"));
                } else if (8 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_dark_green"));
                } else if (9 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_light_green"));
                } else if (10 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_medium_green"));
                } else if (11 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_medium_gray"));
                } else if (12 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_dark_gray"));
                } else if (13 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_orange"));
                } else if (14 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_blue"));
                } else if (15 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_light_blue"));
                } else if (16 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_apple_blue"));
                } else if (17 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_light_gray"));
                } else if (18 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_magenta"));
                } else if (19 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_royal_blue"));
                } else if (20 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_sky_blue"));
                } else if (21 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_teal"));
                } else if (22 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_turquoise"));
                } else if (23 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_olive"));
                } else if (24 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_wheat"));
                } else if (25 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_sandy_brown"));
                } else if (26 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_yellow"));
                } else if (27 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_gold"));
                } else if (28 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_light_tan"));
                } else if (29 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_sepia"));
                } else if (30 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_beige"));
                } else if (31 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_azure"));
                } else if (32 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_antiquewhite"));
                } else if (33 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_ivory"));
                } else if (34 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_mistyrose"));
                } else if (35 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_chartreuse"));
                } else if (36 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_burlywood"));
                } else if (37 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_goldenrod"));
                } else if (38 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_khaki"));
                } else if (39 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_peachpuff"));
                } else if (40 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_navajowhite"));
                } else if (41 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_powderblue"));
                } else if (42 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_saddlebrown"));
                } else if (43 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_firebrick"));
                } else if (44 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_bright_pink"));
                } else if (45 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_salmon_pink"));
                } else if (46 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_navy"));
                } else if (47 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_lightslategray"));
                } else if (48 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_chocolate"));
                } else if (49 == rgbColor.colorId) {
                    otColors[i + 1].userName = new MutableString(Localizer.localize("color_tan"));
                }
            }

            // userName.toString() is called directly, so every entry reaching this line needs a
            // name, either preset or assigned by the branches above.
            colorNames[i+1] = otColors[i+1].userName.toString();
            // The stored value is the palette index, one less than the slot: slot 1 stores "0" and
            // slot 49 stores "48".
            colorValues[i+1] = String.valueOf(i);
        }
    }

    private void addDefaultColor() {
        // Slot 0 holds the default color; its shown name starts as the caller's label.
        sColorNames[0] = defaultLabel;

        // The default depends on the reading mode active when this adapter is built, so a later
        // change of mode is not seen until a new adapter is made.
        int readingModeId = ReadingModeUtils.getInstance().getReadingMode(getContext());

        // The color mapped to coreSettingId in that mode is turned into a hex string so it can be
        // parsed back into channel values.
        String newValue = ColorUtils.rgbToHex(ReadingModeUtils.getInstance()
                .getMapForReadingMode(readingModeId).get(coreSettingId));

        // With no color found, slot 0 keeps defaultLabel as its name and its previous color and
        // value.
        if (null != newValue) {

            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise; "#FF0000" gives alpha 255, red 255, green 0,
            // blue 0.
            int argb = Color.parseColor(newValue);

            // Slot 0 gets a fresh RgbColor built from the parsed channels, replacing whatever an
            // earlier adapter put there.
            sOtColors[0] = new RgbColor(Color.red(argb), Color.green(argb), Color.blue(argb), Color.alpha(argb));
            // Slot 0 stores "49", which no palette slot uses, since those store "0" to "48".
            sColorValues[0] = String.valueOf(49);
            // Once a mode color exists, the localized setting_default string replaces the caller's
            // label as the row name.
            sColorNames[0] = getContext().getResources().getString(com.melvovio.core.R.string.setting_default);
        }
    }
}
