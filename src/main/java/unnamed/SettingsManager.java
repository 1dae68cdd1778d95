/*
 * Stores reader settings as id, type and value rows in an SQLite table named settings, and turns
 * them into CSS stylesheets for reading layouts. getInstance builds the single shared instance
 * under a static lock. When shouldInitialize is set, it creates the table if needed and inserts
 * default rows built by the static put helpers, which append each setting as three consecutive
 * items to one ValueList. resetColors and resetFonts rebuild the color or font part of those
 * defaults, overwrite the stored rows through saveSettings and post SettingsChangeEvent
 * notifications. createStylesheet has addRules emit the layout's color, font and visibility rules,
 * resolving colors through getColorOrDefault, where forced theme colors win over stored values,
 * and then appends optional verse-break and Strong's-number rules.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.css.otCSSRule;
import core.otFoundation.css.otStylesheet;
import core.otFoundation.font.otFontManager;
import core.otReader.readerSettings.otColorThemer;

/**
 * Manages settings and stylesheets.
 */
public final class SettingsManager extends Settings2 {
    /**
     * The shared instance; it is only read or assigned inside the synchronized block on
     * instanceLock in getInstance.
     */
    static SettingsManager instance;
    /**
     * Static monitor for lazy creation in getInstance, distinct from the per-instance lock used by
     * resetColors, resetFonts and getOverrideStore.
     */
    static Object instanceLock = new Object();

    /**
     * Serializes resetColors, resetFonts and the lazy creation in getOverrideStore on one
     * instance.
     */
    protected Object lock = new Object();
    /**
     * Stays null until the first getOverrideStore call creates it.
     */
    protected SearchQuery3 overrideStore = null;
    protected ColorPalette settingsTable = new ColorPalette();

    /**
     * Per-instance themer that getColorOrDefault asks about forced theme colors; the static
     * helpers and addRules create their own themers instead of using this one.
     */
    protected otColorThemer colorThemer = otColorThemer.CreateColorThemer();

    /**
     * Creates the instance at most once; later calls return the same object. The instance is
     * stored and returned even when open fails, but defaults are seeded only when shouldInitialize
     * is set, open succeeds and database is non-null.
     */
    public static SettingsManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new SettingsManager();

                boolean shouldInitialize = false;
                FolderEntry folder = AppFolders.getConfigFolder();
                // shouldInitialize is set only when createFile returns null; that branch then
                // fetches the entry by the same name, and it is the only path that seeds defaults.
                FileEntry file = folder.createFile("setting_db.sqlite");
                if (file == null) {
                    file = folder.getFileEntry("setting_db.sqlite");
                    shouldInitialize = true;
                }

                // A failed open skips seeding entirely, yet the unseeded instance is still kept
                // and returned below.
                if (instance.open(file)) {
                    if (shouldInitialize && instance.database != null) {
                        instance.database.isOpen();

                        // Looks in sqlite_master for a table named settings; the CREATE TABLE text
                        // is handed to the database only when the query returns null or has no
                        // row.
                        IQueryResult queryResult = instance.database.rawQuery(
                                "SELECT * FROM sqlite_master WHERE type='table' AND name='settings'", null);
                        try {
                            if (queryResult == null || !queryResult.hasRow()) {
                                instance.database.clearStatementByText(
                                        "CREATE TABLE IF NOT EXISTS settings (id integer PRIMARY KEY, type varchar, value varchar)");
                            }
                        } finally {
                            // Disposal sits in finally, so the result is released even when the
                            // table step throws.
                            if (queryResult != null)
                                queryResult.Dispose();
                        }

                        // Every helper call appends exactly three items, id, type and value, so
                        // args.size() stays a multiple of three, which the placeholder count below
                        // relies on. Booleans are stored as int64 1 or 0 under the type bool.
                        ValueList args = new ValueList();
                        putBool(args, 192, true);
                        putBool(args, 145, true);
                        putBool(args, 191, false);
                        putLong(args, 1275, 0);
                        putBool(args, 1301, true);
                        putBool(args, 1316, true);
                        putBool(args, 1299, true);
                        putBool(args, 1294, true);
                        putBool(args, 1290, true);
                        putLong(args, 157, 1);
                        putBool(args, 156, false);
                        putBool(args, 139, true);
                        putBool(args, 1364, true);
                        putLong(args, 107, 0);
                        putLong(args, 146, 0);
                        // This row is written with raw appends of type string; the three appends
                        // must stay in id, type, value order, or every following triple would be
                        // misaligned.
                        args.appendLong(174L);
                        args.appendString("string");
                        args.appendString("");
                        putBool(args, 1310, true);
                        putLong(args, 132, 1);
                        putLong(args, 154, 200);
                        putLong(args, 170, 4);
                        putLong(args, 137, -1);
                        putLong(args, 143, -1);
                        putBool(args, 175, true);
                        putBool(args, 176, true);
                        putLong(args, 126, 1);
                        putLong(args, 127, 1);
                        putLong(args, 129, 3);
                        putLong(args, 131, 1);
                        putLong(args, 158, 1);
                        putBool(args, 128, true);
                        putLong(args, 103, 1);
                        putLong(args, 180, 2);
                        putLong(args, 181, 2);
                        putBool(args, 1347, true);

                        // One empty list is shared by four keys; each call serializes it to JSON
                        // at append time, so all four rows get the same JSON text.
                        SortableList cols = new SortableList();
                        putIntCollection(args, 122, cols);
                        putIntCollection(args, 1201, cols);
                        putIntCollection(args, 123, cols);
                        putIntCollection(args, 119, cols);

                        putBool(args, 183, false);
                        putLong(args, 1314, -1);
                        putBool(args, 1319, true);
                        putBool(args, 1326, true);
                        putBool(args, 1321, false);
                        putLong(args, 1322, 0);
                        putLong(args, 1351, 2);
                        putLong(args, 1324, 0);
                        putBool(args, 1233, false);
                        putBool(args, 1329, false);
                        putLong(args, 1336, 471);
                        putLong(args, 1335, 300);
                        putBool(args, 1332, true);
                        putBool(args, 1349, true);
                        putBool(args, 1350, true);
                        putBool(args, 1296, true);
                        putLong(args, 1354, 12);
                        putLong(args, 1355, 0);
                        putBool(args, 1365, true);

                        // Color and font defaults are appended after the fixed values, so the
                        // whole seed goes out as one INSERT statement.
                        instance.putColorDefaults(args);
                        instance.putFontDefaults(args);

                        // OR IGNORE leaves any existing row with the same id untouched, so seeding
                        // never overwrites stored values.
                        MutableString query = new MutableString(
                                "INSERT OR IGNORE INTO settings(id, type, value) VALUES(?, ?, ?)");
                        // Needs one "(?, ?, ?)" group per triple. For example, 60 items give argc
                        // 20: the base group plus 19 appended groups bind all 60 values.
                        int argc = args.size() / 3;
                        for (int i = 1; i < argc; i++) {
                            query.appendString(", (?, ?, ?)");
                        }
                        instance.database.executeQuery(query.buffer.toString(), args);

                        // Called once after the bulk insert, while still inside the creation lock.
                        instance.database.checkpointWal();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Alias that returns the same singleton as getInstance.
     */
    public static SettingsManager getSettingsManager() {
        return getInstance();
    }

    /**
     * Casts the id list to ComparableObject and posts it as the argument of a SettingsChangeEvent,
     * with this manager as sender. Both reset methods call it after leaving lock.
     */
    private void postChangeEvent(PcList<LongValue> ids) {
        ComparableObject argument = ComparableObject.asType(ids, ComparableObject.class);

        // Post change event notification
        otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", argument);
    }

    /**
     * Rebuilds the default colors and overwrites them with saveSettings under lock, posting one
     * notification that lists every id written. After the lock is released, it posts a second
     * notification with a fixed set of eight ids.
     */
    public final void resetColors() {
        synchronized (lock) {
            ValueList args = new ValueList();
            putColorDefaults(args);

            saveSettings(args);

            // Build notification arguments
            SortableList settingIds = new SortableList();
            // Ids sit at every third index because each triple starts with its key; nine items
            // yield the ids at indexes 0, 3 and 6. Keys that putColor skipped for lack of a
            // default are not in the list.
            int count = args.size();
            for (int i = 0; i < count; i += 3) {
                LongValue settingId = ComparableObject.asType(args.getItem(i), LongValue.class);
                settingIds.add(settingId);
            }

            // Post change event notification
            otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", settingIds);
        }

        // Build change event payload
        SortableList ids = new SortableList();
        // This payload is fixed and is sent whether or not these ids were among the colors just
        // written.
        ids.add(LongValue.create(402L));
        ids.add(LongValue.create(401L));
        ids.add(LongValue.create(443L));
        ids.add(LongValue.create(442L));
        ids.add(LongValue.create(410L));
        ids.add(LongValue.create(411L));
        ids.add(LongValue.create(452L));
        ids.add(LongValue.create(451L));

        // Post change event notification
        postChangeEvent(ids);
    }

    /**
     * Same flow as resetColors, applied to font defaults: save under lock, notify with every
     * written id, then notify with a fixed set of four ids after the lock is released.
     */
    public final void resetFonts() {
        synchronized (lock) {
            ValueList args = new ValueList();
            putFontDefaults(args);

            saveSettings(args);

            // Collects the key at indexes 0, 3, 6 and so on, one per saved font triple.
            SortableList settingIds = new SortableList();
            int count = args.size();
            for (int i = 0; i < count; i += 3) {
                LongValue settingId = ComparableObject.asType(args.getItem(i), LongValue.class);
                settingIds.add(settingId);
            }

            otNotificationCenter.Instance().PostNotification(this, "SettingsChangeEvent", settingIds);
        }

        // Fixed payload of four font ids, posted outside the lock through postChangeEvent.
        SortableList ids = new SortableList();
        ids.add(LongValue.create(110L));
        ids.add(LongValue.create(159L));
        ids.add(LongValue.create(1271L));
        ids.add(LongValue.create(1205L));

        postChangeEvent(ids);
    }

    /**
     * Returns the field itself, so callers share the same table object.
     */
    public final ColorPalette getSettingsTable() {
        return settingsTable;
    }

    /**
     * OR REPLACE overwrites rows with matching ids, unlike the OR IGNORE used for seeding. It uses
     * the same one-group-per-triple placeholder count, so args must hold whole triples.
     */
    private void saveSettings(ValueList args) {
        MutableString query = new MutableString(
                "INSERT OR REPLACE INTO settings (id, type, value) VALUES (?, ?, ?)");
        int argc = args.size() / 3;
        for (int i = 1; i < argc; i++) {
            query.appendString(", (?, ?, ?)");
        }
        database.executeQuery(query.buffer.toString(), args);
    }

    /**
     * Serializes the collection through ToJsonValue and stores the JSON text under the type
     * int32_collection.
     */
    private static void putIntCollection(ValueList args, int key, PcList<IntValue> value) {
        args.appendLong(key);
        args.appendString("int32_collection");
        args.appendString(value.ToJsonValue().toJsonString());
    }

    /**
     * Stores the font's JSON text under the int32_collection type. A null font still appends a
     * full triple, with a null value, unlike putColor, which appends nothing.
     */
    private static void putFont(ValueList args, int key, TextFont value) {
        args.appendLong(key);
        args.appendString("int32_collection");
        args.appendString(value != null ? value.toJson().value : null);
    }

    /**
     * Takes the default from a newly created themer's GetDefaultColorForId, not from stored
     * settings. When that is null, no triple is appended, so the key is absent from the saved rows
     * and from resetColors' first notification.
     */
    private static void putColor(ValueList args, int key) {
        RgbColor color = otColorThemer.CreateColorThemer().GetDefaultColorForId(key);
        if (color != null) {
            args.appendLong(key);
            args.appendString("color");
            args.appendString(color != null ? color.toJson().value : null);
        }
    }

    /**
     * Maps true to 1 and false to 0, stored under the type bool.
     */
    private static void putBool(ValueList args, int key, boolean value) {
        putValue(args, key, "bool", value ? 1 : 0);
    }

    private static void putLong(ValueList args, int key, long value) {
        putValue(args, key, "int64", value);
    }

    /**
     * Shared writer for bool and int64 rows; appends key, type name and numeric value in that
     * order.
     */
    private static void putValue(ValueList args, int key, String type, long value) {
        args.appendLong(key);
        args.appendString(type);
        args.appendLong(value);
    }

    /**
     * Base faces come from the default text-engine font. Hebrew and Greek keys use the manager's
     * language defaults when they exist, and otherwise copy the currently stored font of a paired
     * base key.
     */
    private void putFontDefaults(ValueList args) {
        putFont(args, 110,
                otFontManager.Instance().GetDefaultTextEngineFont());
        putFont(args, 159,
                otFontManager.Instance().GetDefaultTextEngineFont());
        putFont(args, 160,
                otFontManager.Instance().GetDefaultTextEngineFont());

        // Built from the default text font and set to size 12, then written under three keys.
        TextFont notesFont = new TextFont(otFontManager.Instance().GetDefaultTextEngineFont());
        notesFont.setSize(12);
        putFont(args, 1302, notesFont);
        putFont(args, 1303, notesFont);
        putFont(args, 1305, notesFont);

        putFont(args, 1271,
                otFontManager.Instance().GetDefaultTextEngineFont());
        putFont(args, 1205,
                new TextFont(otFontManager.Instance().GetDefaultTextEngineFont()));

        // A TextFont from the no-argument constructor, sized 14, is the default for key 1231.
        TextFont fitFont = new TextFont();
        fitFont.setSize(14);
        putFont(args, 1231, fitFont);

        // With a Hebrew default, six keys take that font and 1304 gets a size-16 variant. Without
        // one, each key copies a stored base font: 177 from 110, 178 from 159, 179 from 160, 1208
        // from 1205 and 1274 from 1271, while 1304 comes from the text font at size 16.
        TextFont font = otFontManager.Instance().GetDefaultHebrewFont();
        if (font != null) {
            putFont(args, 177, font);
            putFont(args, 178, font);
            putFont(args, 179, font);

            TextFont hebrewEditorFont = new TextFont(font);
            hebrewEditorFont.setSize(16);
            putFont(args, 1304, hebrewEditorFont);

            putFont(args, 1208, font);
            putFont(args, 1274, font);
        } else {
            putFont(args, 177,
                    getFont(110, (TextFont)null));
            putFont(args, 178,
                    getFont(159, (TextFont)null));
            putFont(args, 179,
                    getFont(160, (TextFont)null));

            TextFont defaultFont = otFontManager.Instance().GetDefaultTextEngineFont();
            TextFont hebrewEditorFont = new TextFont(defaultFont);
            hebrewEditorFont.setSize(16);
            putFont(args, 1304, hebrewEditorFont);

            putFont(args, 1208,
                    getFont(1205, (TextFont)null));
            putFont(args, 1274,
                    getFont(1271, (TextFont)null));
        }

        // Greek follows the Hebrew pattern. With a Greek default, 1303 gets a size-14 variant.
        // Without one, the fallbacks are 118 from 110, 161 from 159, 162 from 160, 1303 from 1302,
        // 1206 from 1205 and 1272 from 1271.
        font = otFontManager.Instance().GetDefaultGreekFont();
        if (font != null) {
            putFont(args, 118, font);
            putFont(args, 161, font);
            putFont(args, 162, font);

            TextFont greekFitFont = new TextFont(font);
            greekFitFont.setSize(14);
            putFont(args, 1303, greekFitFont);
            putFont(args, 1206, font);
            putFont(args, 1272, font);
        } else {
            putFont(args, 118,
                    getFont(110, (TextFont)null));
            putFont(args, 161,
                    getFont(159, (TextFont)null));
            putFont(args, 162,
                    getFont(160, (TextFont)null));
            putFont(args, 1303,
                    getFont(1302, (TextFont)null));
            putFont(args, 1206,
                    getFont(1205, (TextFont)null));
            putFont(args, 1272,
                    getFont(1271, (TextFont)null));
        }
    }

    /**
     * Appends one triple per listed key that has a themer default; the call order sets the row
     * order in the resulting INSERT.
     */
    private void putColorDefaults(ValueList args) {
        putColor(args, 401);
        putColor(args, 402);
        putColor(args, 403);
        putColor(args, 404);
        putColor(args, 405);
        putColor(args, 453);
        putColor(args, 406);
        putColor(args, 407);
        putColor(args, 408);
        putColor(args, 409);
        putColor(args, 410);
        putColor(args, 411);
        putColor(args, 412);
        putColor(args, 413);
        putColor(args, 414);
        putColor(args, 415);
        putColor(args, 416);
        putColor(args, 417);
        putColor(args, 418);
        putColor(args, 419);
        putColor(args, 420);
        putColor(args, 421);
        putColor(args, 422);
        putColor(args, 423);
        putColor(args, 442);
        putColor(args, 443);
        putColor(args, 444);
        putColor(args, 445);
        putColor(args, 446);
        putColor(args, 447);
        putColor(args, 448);
        putColor(args, 454);
        putColor(args, 455);
        putColor(args, 456);
        putColor(args, 457);
        putColor(args, 458);
        putColor(args, 459);
        putColor(args, 460);
        putColor(args, 449);
        putColor(args, 450);
        putColor(args, 451);
    }

    /**
     * Lazy creation under lock, so concurrent first callers all receive the same object.
     */
    public final SearchQuery3 getOverrideStore() {
        synchronized (lock) {
            if (overrideStore == null) {
                overrideStore = new SearchQuery3();
            }
            return overrideStore;
        }
    }

    /**
     * Base rules come first and the optional rules are appended after them. Layout 12 never
     * receives either optional block.
     */
    public final otStylesheet createStylesheet(int layout) {
        otStylesheet stylesheet = new otStylesheet();

        // Base colors and fonts for the layout
        addRules(stylesheet, layout);

        // Apply additional filters to the stylesheet
        if (layout != 12 && SettingsManager.getInstance().getBoolOrDefault(172, false)) {
            // Gated on setting 172. The CSS content "\A" with white-space pre-line renders as a
            // line break before matched verse-number anchors. The selector skips the first anchor
            // of its type and any anchor directly after a.note, and also matches anchors inside
            // red-letter spans.
            otCSSRule numRule = new otCSSRule("a:not(:first-of-type, a.note + a.vnum)[data-vnum]:before, span.red-letter > a[data-vnum]:before");
            numRule.SetProperty("content", "\"\\A\"");
            numRule.SetProperty("white-space", "pre-line");
            numRule.SetProperty("position", "static");
            numRule.SetProperty("display", "inline");
            stylesheet.AddRule(numRule);

            // Forces br.pre-note-break inline with !important while the verse breaks are on.
            otCSSRule brRule = new otCSSRule("br.pre-note-break");
            brRule.SetProperty("display", "inline !important");
            stylesheet.AddRule(brRule);
        }

        // Show Strong's numbers after the words
        if (SettingsManager.getInstance().getBoolOrDefault(130, false) && layout != 12) {
            // Gated on setting 130. Strong's spans take currentColor, and the ::after rule shows
            // the data-strongs attribute at 65% size, aligned to the top of the text.
            otCSSRule strongsRule = new otCSSRule(String.format(
                    "%1$s .strongs[data-strongs]", otStylesheet.GetBodySelector().value));
            strongsRule.SetProperty("color", "currentColor");
            stylesheet.AddRule(strongsRule);

            otCSSRule beforeRule = new otCSSRule(".strongs::after");
            beforeRule.SetProperty("content", "attr(data-strongs)");
            beforeRule.SetProperty("font-size", "65%");
            beforeRule.SetProperty("vertical-align", "text-top");
            stylesheet.AddRule(beforeRule);
        }

        return stylesheet;
    }

    /**
     * Maps the layout to setting ids, then appends rules in a fixed order: font, body, red-letter,
     * Strong's, notes, verse numbers, footnotes, search hits, links, Hebrew, Greek, hiding and
     * daily reading. An id of -1 means the layout has none, and the lookups below then fall back
     * to ids such as 401 to 404, 408, 409 and 421.
     */
    private void addRules(otStylesheet stylesheet, int layout) {
        OTString backgroundProp = new OTString("background");
        OTString colorProp = new OTString("color");

        int colorText = -1;
        int colorVerseNumber = -1;
        int footnote = -1;
        int hidePrefs = -1;
        int font = -1;
        int background = -1;
        int redLetter = -1;
        int hebrewFont = -1;
        int greekFont = -1;
        int link = -1;
        int strongs = -1;

        // Layouts 1; 2 and 7; and 3 and 11 each have their own set of color and font ids. Only
        // layouts 3 and 11 read the note-hiding flag from 1319 instead of 1233.
        if (layout == 1) {
            colorText = 401;
            background = 402;
            colorVerseNumber = 403;
            footnote = 404;
            strongs = 408;
            font = 110;
            redLetter = 409;
            hidePrefs = 1233;
            hebrewFont = 177;
            greekFont = 118;
            link = 421;
        } else if (layout == 2 || layout == 7) {
            colorText = 411;
            background = 410;
            colorVerseNumber = 414;
            footnote = 415;
            strongs = 413;
            font = 159;
            redLetter = 412;
            hidePrefs = 1233;
            hebrewFont = 178;
            greekFont = 161;
            link = 422;
        } else if (layout == 3 || layout == 11) {
            colorText = 407;
            background = 406;
            colorVerseNumber = 418;
            footnote = 419;
            strongs = 417;
            font = 160;
            redLetter = 416;
            hidePrefs = 1319;
            hebrewFont = 179;
            greekFont = 162;
            link = 423;
        } else if (layout == 12) {
            colorText = 451;
            background = 452;
            font = 1205;
            redLetter = -1;
            hidePrefs = 1233;
            hebrewFont = 1208;
            greekFont = 1206;
        } else if (layout == 4 || layout != 13) {
            colorText = 442;
            background = 443;
            redLetter = 447;
            colorVerseNumber = 444;
            footnote = 445;
            font = 1271;
            strongs = 446;
            hidePrefs = 1233;
            hebrewFont = 1274;
            greekFont = 1272;
            link = 448;
        } else {
            colorText = 454;
            background = 455;
            redLetter = 459;
            strongs = 458;
            font = 1302;
            colorVerseNumber = 456;
            footnote = 457;
            hidePrefs = 1233;
            hebrewFont = 1305;
            greekFont = 1303;
            link = 448;
        }

        // Both flags read false when unset, which turns off Strong's coloring and red-letter
        // coloring.
        boolean showStrongs = SettingsManager.getInstance().getBoolOrDefault(1349, false);
        SettingsManager.getInstance().getBoolOrDefault(130, false);
        boolean showRedLetter = SettingsManager.getInstance().getBoolOrDefault(1332, false);

        // Without red letters, red-letter text uses the normal text color
        if (!showRedLetter) {
            // With red letters off, later lookups through redLetter return the text color. This is
            // why redLetterColor below equals the text color in that case.
            redLetter = colorText;
        }

        OTString bodySelector = otStylesheet.GetBodySelector();
        OTString fontSelector = otStylesheet.GetFontSelector();

        // Background and normal text rule
        otCSSRule bodyRule = new otCSSRule(bodySelector);

        // Id 452 is read from a newly created themer's GetColorForId, which skips stored values
        // and the forced-theme check. Other positive ids go through getColorOrDefault, and -1
        // falls back to 402. No background is set when the result is null.
        RgbColor backgroundColor = null;
        if (background > 0) {
            if (background == 452) {
                backgroundColor = otColorThemer.CreateColorThemer().GetColorForId(background);
            } else {
                backgroundColor = getColorOrDefault(background, (RgbColor)null);
            }
        } else {
            backgroundColor = getColorOrDefault(402, (RgbColor)null);
        }
        if (backgroundColor != null) {
            bodyRule.SetProperty(backgroundProp,
                    backgroundColor.toRgbString(true).ToOTString());
        }

        // Mirrors the background lookup: 451 comes straight from the themer, other positive ids
        // from settings, and 401 is the fallback.
        RgbColor textColor = null;
        if (colorText > 0) {
            if (colorText == 451) {
                textColor = otColorThemer.CreateColorThemer().GetColorForId(colorText);
            } else {
                textColor = getColorOrDefault(colorText, (RgbColor)null);
            }
        } else {
            textColor = getColorOrDefault(401, (RgbColor)null);
        }
        if (textColor != null) {
            bodyRule.SetProperty(colorProp,
                    textColor.toRgbString(false).ToOTString());
            // Plain anchors in the body take the text color; the .link rule added later gives
            // link-class elements their own color.
            OTString bodyAString = new OTString("body a");
            otCSSRule bodyARule = new otCSSRule(bodyAString);
            bodyARule.SetProperty("color", textColor.toRgbString(false).ToOTString());
            stylesheet.AddRule(bodyARule);
        }

        // Uses the layout's stored font, falling back to the default text-engine font. Only in the
        // fallback case do layouts 12 and 13 get size 11.
        TextFont cFont = null;
        if (font > 0) {
            cFont = getFont(font, (TextFont)null);
        }
        if (cFont == null) {
            cFont = otFontManager.Instance().GetDefaultTextEngineFont();

            if (layout == 12 || layout == 13) {
                cFont.setSize(11);
            }
        }

        otCSSRule fontRule = new otCSSRule(fontSelector);
        OTString fontFace = OTString.fromString(cFont.getFace());

        // A face whose name matches this text, compared with the option set to true, is replaced
        // by the system-font family keyword.
        if (fontFace.containsOption("San Francisco", true))
            fontFace = OTString.fromString("-apple-system");

        // Font names with spaces are quoted
        int space = fontFace.indexOfFrom(0, ' ');
        if (space >= 0) {
            fontFace = OTString.format("\"%1$s\"", fontFace.value);
        }
        fontRule.SetProperty("font-family", fontFace.value);

        fontRule.SetFontSizeProperty(cFont.getSize());

        // The font rule goes in before the body rule; both are added after any body anchor rule.
        stylesheet.AddRule(fontRule);
        stylesheet.AddRule(bodyRule);

        // Layout 12 forces every element to the body size in points, for example "11pt !important"
        // for size 11, and zeroes vertical margins and padding.
        if (layout == 12) {
            otCSSRule sizeRule = new otCSSRule("*");
            sizeRule.SetProperty("font-size", String.format(
                    "%1$dpt !important", cFont.getSize()));
            sizeRule.SetProperty("margin-top", "0 !important");
            sizeRule.SetProperty("margin-bottom", "0 !important");

            sizeRule.SetProperty("padding-top", "0 !important");
            sizeRule.SetProperty("padding-bottom", "0 !important");
            stylesheet.AddRule(sizeRule);
        }

        // Red letters
        MutableString selector = new MutableString(bodySelector);
        selector.appendString(" .red-letter");
        otCSSRule redLetterRule = new otCSSRule(selector.ToOTString());
        RgbColor color = null;

        if (redLetter > 0) {
            color = getColorOrDefault(redLetter, (RgbColor)null);
        } else {
            color = getColorOrDefault(409, (RgbColor)null);
        }
        if (showRedLetter && color != null) {
            redLetterRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        } else {
            redLetterRule.SetProperty(colorProp, "currentColor !important");
        }
        stylesheet.AddRule(redLetterRule);

        // Strongs
        selector = new MutableString(bodySelector);
        selector.appendString(" .strongs");
        otCSSRule strongsRule = new otCSSRule(selector.ToOTString());
        color = null;
        if (strongs > 0) {
            color = getColorOrDefault(strongs, (RgbColor)null);
        } else {
            color = getColorOrDefault(408, (RgbColor)null);
        }
        if (color != null && showStrongs) {
            strongsRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        }
        stylesheet.AddRule(strongsRule);

        // Strong's number suffix
        selector = new MutableString(bodySelector);
        selector.appendString(" .strongs::after");
        otCSSRule strongsAfterRule = new otCSSRule(selector.ToOTString());
        if (color != null) {
            strongsAfterRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        }
        stylesheet.AddRule(strongsAfterRule);

        // Large fonts enlarge note anchors to match. Size 18 gives height and width "18px
        // !important"; at 16 or below no rule is added.
        if (cFont.getSize() > 16) {
            otCSSRule noteRule = new otCSSRule("a.note");
            String val = String.format("%dpx !important", cFont.getSize());
            noteRule.SetProperty("height", val);
            noteRule.SetProperty("width", val);
            stylesheet.AddRule(noteRule);
        }

        // Strong's numbers inside red-letter text
        RgbColor redLetterColor = getColorOrDefault(redLetter > 0 ? redLetter :
                        409, (RgbColor)null);
        RgbColor strongsColor = getColorOrDefault(strongs > 0 ? strongs :
                        408, (RgbColor)null);
        RgbColor normalTextColor = getColorOrDefault(colorText > 0 ? colorText :
                        401, (RgbColor)null);

        RgbColor computedStrongsRedLetterColor = null;
        if (strongsColor != null &&
                redLetterColor != null &&
                showRedLetter &&
                showStrongs) {
            computedStrongsRedLetterColor = RgbColor.average(
                    strongsColor, redLetterColor);
        } else if (strongsColor != null && !showRedLetter && showStrongs) {
            computedStrongsRedLetterColor = strongsColor;
        } else if (redLetterColor != null && showRedLetter && !showStrongs) {
            computedStrongsRedLetterColor = redLetterColor;
        } else if (normalTextColor != null && !showRedLetter && !showStrongs) {
            computedStrongsRedLetterColor = normalTextColor;
        }

        if (computedStrongsRedLetterColor != null) {
            selector = new MutableString(bodySelector);
            selector.appendString(" .red-letter .strongs");
            otCSSRule redLetterStrongsRule = new otCSSRule(selector.ToOTString());
            redLetterStrongsRule.SetProperty(colorProp,
                    computedStrongsRedLetterColor.toRgbString(false).ToOTString());
            stylesheet.AddRule(redLetterStrongsRule);
        }

        // Verse numbers
        selector = new MutableString(bodySelector);
        selector.appendString(" .vnum");
        otCSSRule vnumRule = new otCSSRule(selector.ToOTString());
        color = null;
        if (colorVerseNumber > 0) {
            color = getColorOrDefault(colorVerseNumber, (RgbColor)null);
        } else {
            color = getColorOrDefault(403, (RgbColor)null);
        }
        if (color != null) {
            vnumRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        }
        stylesheet.AddRule(vnumRule);

        // Verse numbers inside red-letter spans follow the red-letter color, but only while red
        // letters are on.
        if (showRedLetter && redLetterColor != null) {
            selector = new MutableString(bodySelector);
            selector.appendString(" span.red-letter a.vnum");
            otCSSRule vnumRedRule = new otCSSRule(selector.ToOTString());
            vnumRedRule.SetProperty(colorProp,
                    redLetterColor.toRgbString(false).ToOTString());
            stylesheet.AddRule(vnumRedRule);
        }

        // Footnotes
        selector = new MutableString(bodySelector);
        selector.appendString(" .footnote");
        otCSSRule footnotesRule = new otCSSRule(selector.ToOTString());
        color = null;
        if (footnote > 0) {
            color = getColorOrDefault(footnote, (RgbColor)null);
        } else {
            color = getColorOrDefault(404, (RgbColor)null);
        }
        if (color != null) {
            footnotesRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        }
        stylesheet.AddRule(footnotesRule);

        // Layout 12 hides every .footnote element, not only those under the body selector.
        if (layout == 12) {
            otCSSRule rule = new otCSSRule(".footnote");
            rule.SetProperty("display", "none");
            stylesheet.AddRule(rule);
        }

        // Search hits
        selector = new MutableString("mark.searchHit");
        otCSSRule searchHitRule = new otCSSRule(selector.ToOTString());
        color = null;
        color = getColorOrDefault(405, (RgbColor)null);
        if (color != null) {
            searchHitRule.SetProperty(backgroundProp,
                    color.toRgbString(true).ToOTString());
            RgbColor textColorForHits = getColorOrDefault(colorText, (RgbColor)null);
            if (textColorForHits != null) {
                searchHitRule.SetProperty(colorProp,
                        textColorForHits.toRgbString(false).buffer.toString());
            }
        }
        stylesheet.AddRule(searchHitRule);

        // Links
        selector = new MutableString(bodySelector);
        selector.appendString(" .link");
        otCSSRule linkRule = new otCSSRule(selector.ToOTString());
        color = null;
        if (layout == 13) {
            color = getColorOrDefault(colorText, (RgbColor)null);
        } else if (link > 0) {
            color = getColorOrDefault(link, (RgbColor)null);
        } else {
            color = getColorOrDefault(421, (RgbColor)null);
        }
        if (color != null) {
            linkRule.SetProperty(colorProp,
                    color.toRgbString(false).ToOTString());
        }
        stylesheet.AddRule(linkRule);

        // Hebrew
        selector = new MutableString(fontSelector);
        selector.appendString(" .hebrew");
        otCSSRule hebrewRule = new otCSSRule(selector.ToOTString());

        TextFont hFont = null;
        if (hebrewFont > 0) {
            hFont = getFont(hebrewFont, (TextFont)null);
        }
        if (hFont == null) {
            hFont = otFontManager.Instance().GetDefaultHebrewFont();
        }
        if (hFont == null) {
            hFont = otFontManager.Instance().GetDefaultTextEngineFont();
        }
        // Passes both the Hebrew size and the body font size to SetFontSizeProperty.
        hebrewRule.SetFontSizeProperty(hFont.getSize(), cFont.getSize());
        stylesheet.AddRule(hebrewRule);

        // Layout 12 pins Hebrew elements and their descendants to the Hebrew size in points with
        // !important.
        if (layout == 12) {
            otCSSRule allRule = new otCSSRule("*.hebrew, *.hebrew *");
            allRule.SetProperty("font-size", OTString.format(
                    "%1$dpt !important", hFont.getSize()).value);
            stylesheet.AddRule(allRule);
        }

        // Greek
        selector = new MutableString(fontSelector);
        selector.appendString(" .greek");
        otCSSRule greekRule = new otCSSRule(selector.ToOTString());

        // Same three-step fallback as the Hebrew font, using the Greek default.
        TextFont gFont = null;
        if (greekFont > 0) {
            gFont = getFont(greekFont, (TextFont)null);
        }
        if (gFont == null) {
            gFont = otFontManager.Instance().GetDefaultGreekFont();
        }
        if (gFont == null) {
            gFont = otFontManager.Instance().GetDefaultTextEngineFont();
        }
        greekRule.SetFontSizeProperty(gFont.getSize(), cFont.getSize());
        stylesheet.AddRule(greekRule);

        // Layout 12 pins Greek elements and their descendants to the Greek size in points with
        // !important.
        if (layout == 12) {
            otCSSRule greekAllRule = new otCSSRule("*.greek, *.greek *");
            greekAllRule.SetProperty("font-size", OTString.format(
                    "%1$dpt !important", gFont.getSize()).value);
            stylesheet.AddRule(greekAllRule);
        }

        // Hide notes
        if (getBoolOrDefault(hidePrefs, false)) {
            OTString hideNotesSelector = OTString.format(
                    "%1$s a.note, %1$s img.note, %1$s svg.note", bodySelector.value);
            otCSSRule hideRule = new otCSSRule(hideNotesSelector);
            hideRule.SetProperty("display", "none");
            stylesheet.AddRule(hideRule);
        }

        // Layout 12 hides all images and tables.
        if (layout == 12) {
            otCSSRule imgTableRule = new otCSSRule("img, table");
            imgTableRule.SetProperty("display", "none");
            stylesheet.AddRule(imgTableRule);
        }

        // Daily reading CSS rules
        otCSSRule dailyReadingRule = new otCSSRule("div.dailyReadingDiv");
        otColorThemer colorThemer = otColorThemer.CreateColorThemer();
        String dailyColor = colorThemer.GetColorForId(461).toRgbString(false).buffer.toString();
        dailyReadingRule.SetProperty("background", dailyColor);
        dailyReadingRule.SetProperty("border", String.format("1px solid %1$s", dailyColor));
        stylesheet.AddRule(dailyReadingRule);

        otCSSRule dailyReadingButtonRule = new otCSSRule("button.dailyReadingButton");
        dailyReadingButtonRule.SetProperty("color", colorThemer.GetColorForId(462).toRgbString(false).buffer.toString());
        stylesheet.AddRule(dailyReadingButtonRule);

        otCSSRule dailyReadingActiveButtonRule = new otCSSRule("div.dailyReadingDiv:active button.dailyReadingButton");
        dailyReadingActiveButtonRule.SetProperty("color", dailyColor);
        dailyReadingActiveButtonRule.SetProperty("border-color", dailyColor);
        stylesheet.AddRule(dailyReadingActiveButtonRule);

        otCSSRule dailyReadingActiveRule = new otCSSRule("div.dailyReadingDiv:active");
        dailyReadingActiveRule.SetProperty("background", colorThemer.GetColorForId(402).toRgbString(false).buffer.toString());
        stylesheet.AddRule(dailyReadingActiveRule);
    }

    /**
     * Same as getColorOrDefault with a null alternate.
     */
    @Override
    public final RgbColor getColor(int setting) {
        return getColorOrDefault(setting, (RgbColor)null);
    }

    /**
     * When the themer forces theme colors and has one for this id, that color is returned.
     * Otherwise the superclass supplies the stored value or the alternate. For example, forced
     * mode with no themer color still falls through to super.
     */
    @Override
    public final RgbColor getColorOrDefault(int setting, RgbColor alternate) {
        // Forced theme colors take precedence over stored settings
        RgbColor colorResolve = null;
        if (colorThemer.ShouldForceThemeColors()) {
            colorResolve = colorThemer.GetColorForId(setting);
        }
        if (colorResolve == null) {
            colorResolve = super.getColorOrDefault(setting, alternate);
        }
        return colorResolve;
    }
}
