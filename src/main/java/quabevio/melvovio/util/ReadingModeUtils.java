/*
 * Stores the user's reading mode (day, night or black) separately for the system's dark and light
 * UI modes, maps that mode to a theme style, and holds one color table per mode. The singleton's
 * constructor reads every color attribute from the three styles into maps keyed by numeric setting
 * id. setReadingMode saves the choice and then tells the rest of the app through a notification,
 * the main activity's theme, the badge and a bus event.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.google.common.primitives.Ints;

import core.otFoundation.application.otNotificationCenter;

import java.util.Arrays;

import unnamed.RgbColor;

public class ReadingModeUtils {

    private static final String TAG = "ReadingModeUtils";

    /**
     * Preference keys for the mode chosen while the system is in dark or light UI mode; each holds
     * one of the mode constants below, or is absent.
     */
    private static final String CHOSEN_DARK_THEME = "CHOSEN_DARK_THEME";
    private static final String CHOSEN_LIGHT_THEME = "CHOSEN_LIGHT_THEME";
    /**
     * Older single key. It is read only when the key for the current UI mode is absent, and
     * written only by setReadingMode's default branch.
     */
    private static final String legacy_OT_DATA_otDisplaySettings_CurrentThemeID = "OT_DATA_otDisplaySettings_CurrentThemeID";

    /**
     * Mode values as saved in preferences and passed to ReadingModeEvent; other values fall to the
     * default branches, which differ between methods.
     */
    public static final int DAY_MODE = 0;
    public static final int NIGHT_MODE = 1;
    public static final int BLACK_MODE = 2;

    private static ReadingModeUtils mInstance;

    /**
     * Static color tables, one per mode, filled only by the constructor and keyed by the setting
     * ids in mSettingIds.
     */
    private static SparseArray<RgbColor> DAY_MAP;
    private static SparseArray<RgbColor> NIGHT_MAP;
    private static SparseArray<RgbColor> BLACK_MAP;

    // Color attributes read from the reading-mode styles; mSettingIds holds the matching setting ids
    public static final int[] mAttributeIds = {
            R.attr.OT_DATA_otColorValues_mainBackColor,
            R.attr.OT_DATA_otColorValues_mainForeColor,
            R.attr.OT_DATA_otColorValues_wordsOfJesus,
            R.attr.OT_DATA_otColorValues_strongsColor,
            R.attr.OT_DATA_otColorValues_verseNumberColor,
            R.attr.OT_DATA_otColorValues_footnoteRenderColor,
            R.attr.OT_DATA_otColorValues_hyperlinkUnderline,

            R.attr.OT_DATA_otColorValues_win2BackColor,
            R.attr.OT_DATA_otColorValues_win2ForeColor,
            R.attr.OT_DATA_otColorValues_win2WordsOfJesus,
            R.attr.OT_DATA_otColorValues_win2StrongsColor,
            R.attr.OT_DATA_otColorValues_win2VerseNumberColor,
            R.attr.OT_DATA_otColorValues_win2FootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_win2HyperlinkUnderline,

            R.attr.OT_DATA_otColorValues_popupBackColor,
            R.attr.OT_DATA_otColorValues_popupForeColor,
            R.attr.OT_DATA_otColorValues_popupWordsOfJesus,
            R.attr.OT_DATA_otColorValues_popupStrongsColor,
            R.attr.OT_DATA_otColorValues_popupVerseNumberColor,
            R.attr.OT_DATA_otColorValues_popupFootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_popupHyperlinkUnderline,

            R.attr.OT_DATA_otColorValues_floatingWinBackColor,
            R.attr.OT_DATA_otColorValues_floatingWinForeColor,
            R.attr.OT_DATA_otColorValues_floatingWordsOfJesus,
            R.attr.OT_DATA_otColorValues_floatingStrongsColor,
            R.attr.OT_DATA_otColorValues_floatingWinVerseNumberColor,
            R.attr.OT_DATA_otColorValues_floatingWinFootnoteRenderColor,
            R.attr.OT_DATA_otColorValues_floatingWinHyperlinkUnderline,

            R.attr.OT_DATA_otColorValues_searchResultMatchBackground,
            R.attr.OT_DATA_otColorValues_notesForeColor,
            R.attr.OT_DATA_otColorValues_notesBackColor,
            R.attr.OT_DATA_otColorValues_resourceGuideForeColor,
            R.attr.OT_DATA_otColorValues_resourceGuideBackColor,

            R.attr.OT_DATA_otColorValues_dailyReadingButtonBackground,
            R.attr.OT_DATA_otColorValues_dailyReadingButtonForeground,
            R.attr.OT_DATA_otColorValues_dailyReadingBtnPressedBackground
    };

    /**
     * Entry i is the setting id for mAttributeIds[i], so both arrays must keep the same length (36
     * each) and the same order; for example, index 0 pairs mainBackColor with 402.
     */
    public static final int[] mSettingIds = {
            402, 401, 409, 408, 403, 404, 421,

            410, 411, 412, 413, 414, 415, 422,

            406, 407, 416, 417, 418, 419, 423,

            443, 442, 447, 446, 444, 445, 448,

            405, 449, 450, 451, 452,

            461, 462, 463
    };

    private ReadingModeUtils() {

        // Uses the application context, so the tables do not depend on any activity's theme; each
        // run of this constructor replaces all three static maps.
        NIGHT_MAP = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Night);
        BLACK_MAP = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Black);
        DAY_MAP = createMapWithTheme(QuabeVioApplication.getInstance(), R.style.Day);

    }

    public static ReadingModeUtils getInstance() {

        // Lazy creation without locking; the first caller pays for reading all three styles.
        if (mInstance == null) {
            mInstance = new ReadingModeUtils();
        }
        return mInstance;

    }

    public int getReadingMode(Context context) {
        // Keeps only the night bits of uiMode, giving UNDEFINED, NO or YES.
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // -1 marks that no choice is saved; it stays -1 if the masked bits match no case, and the
        // legacy key then decides.
        int readingMode = -1;

        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                readingMode = preferences.getInt(CHOSEN_DARK_THEME, -1);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                readingMode = preferences.getInt(CHOSEN_LIGHT_THEME, -1);
                break;
        }

        if (readingMode == -1) {
            // A mode absent under every key gives DAY_MODE. Example: with the system dark,
            // CHOSEN_DARK_THEME unset and the legacy key at 2, the result is BLACK_MODE.
            readingMode = preferences.getInt(legacy_OT_DATA_otDisplaySettings_CurrentThemeID, DAY_MODE);
        }

        return readingMode;
    }

    public int getThemeResId(Context context) {
        // Maps the saved mode to a style; a saved value outside 0 to 2 gets the AppCompat light
        // theme.
        switch (getReadingMode(context)) {
            case NIGHT_MODE:
                return R.style.Night;

            case BLACK_MODE:
                return R.style.Black;

            case DAY_MODE:
                return R.style.Day;

            default:
                // fallback
                return R.style.Theme_AppCompat_Light_NoActionBar;
        }
    }

    public void setReadingMode(Context context, int readingMode) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();

        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        // Saves under the key for the current system UI mode only, so dark and light each keep
        // their own choice; the legacy key is written only when the masked bits match none of the
        // listed cases.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                preferences.putInt(CHOSEN_DARK_THEME, readingMode);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                preferences.putInt(CHOSEN_LIGHT_THEME, readingMode);
                break;

            default:
                preferences.putInt(legacy_OT_DATA_otDisplaySettings_CurrentThemeID, readingMode);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the listeners notified below already read the new value through getReadingMode.
        preferences.apply();

        // Listeners are told in this order: the core notification center, the main activity's
        // theme, the notifications badge, and then ReadingModeBus subscribers with the new mode.
        otNotificationCenter.Instance().PostNotification(null, "ThemeChanged");
        switch (readingMode) {
            case NIGHT_MODE:
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Night);
                break;
            case BLACK_MODE:
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Black);
                break;
            case DAY_MODE:
            // Unlike getThemeResId, an unknown mode here falls to the Day style.
            default:
                ActivityManager.Instance().GetAsQuabeVioMainActivity().setTheme(R.style.Day);
        }
        NotificationsBadgeUtil.getInstance().updateBadge(context);
        ReadingModeBus.getDefault().post(new ReadingModeEvent(readingMode));
    }

    /**
     * Builds the setting-id to RGB table for one style; the alpha channel of each color is
     * dropped.
     */
    public SparseArray<RgbColor> createMapWithTheme(Context quabeVioApplication,
                                                    int styleResourceId) {
        SparseArray<RgbColor> map = new SparseArray<>();
        // obtainStyledAttributes expects the attribute array in ascending order. A sorted copy is
        // used so that the public array keeps its pairing with mSettingIds.
        int[] attributeIds = mAttributeIds.clone();
        Arrays.sort(attributeIds);
        TypedArray typedAtts = quabeVioApplication.obtainStyledAttributes(styleResourceId, attributeIds);

        for (int i = 0; i < attributeIds.length; i++) {
            // Index i refers to the sorted copy; an attribute that the style does not define reads
            // as 0 and is stored as black (0, 0, 0).
            int color = typedAtts.getColor(i, 0);
            RgbColor rgbColor = new RgbColor(Color.red(color), Color.green(color), Color.blue(color));
            // Maps back to the unsorted position to find the setting id. Example: if mainBackColor
            // sorts to position 5, its color is read at i = 5, indexOf gives 0, and it is stored
            // under 402.
            final int index = Ints.indexOf(mAttributeIds, attributeIds[i]);
            map.put(mSettingIds[index], rgbColor);
        }
        // Returns the TypedArray to the system's pool; it must not be read after this.
        typedAtts.recycle();
        return map;
    }

    /**
     * Unknown modes get the day table.
     */
    public SparseArray<RgbColor> getMapForReadingMode(int readingMode) {
        switch (readingMode) {
            case NIGHT_MODE:
                return NIGHT_MAP;

            case BLACK_MODE:
                return BLACK_MAP;

            case DAY_MODE:
            default:
                return DAY_MAP;
        }
    }

}
