/*
 * Holds the flags and text options used when rendering book content. The public constructor reads
 * two flags from the shared settings manager and fixes every other option to a constant;
 * createDefault then forces those two flags to false as well. Only headings, verse numbers,
 * footnotes and justification have setters in this class.
 */
package unnamed;

/**
 * Display options for rendering book content.
 */
public final class DisplaySettings extends ComparableObject {

    protected boolean showFootnotes;

    protected boolean showHeadings;

    protected boolean showNotes;
    protected boolean showVerseNumbers;
    protected String fontName;
    protected String fontFamily;
    protected boolean justified;
    protected boolean hyphenated;
    protected String lineSpacing;
    protected boolean nightMode;

    public DisplaySettings() {
        this(SettingsManager.getInstance());
    }

    /**
     * Keys 1292 and 1293 select the stored headings and justification flags, each with false as
     * the default.
     */
    private DisplaySettings(SettingsManager settings) {
        showFootnotes = true;
        showHeadings = settings.getBoolOrDefault(1292, false);
        showVerseNumbers = false;
        showNotes = false;
        // Font name and line spacing start as a single space rather than empty, and font family as
        // null.
        fontName = " ";
        fontFamily = null;
        justified = settings.getBoolOrDefault(1293, false);
        hyphenated = false;
        lineSpacing = " ";
        nightMode = false;
    }

    public boolean isShowFootnotes() {
        return showFootnotes;
    }

    public boolean isShowHeadings() {
        return showHeadings;
    }
    public void setShowHeadings(boolean b) {
        showHeadings = b;
    }

    public boolean isShowVerseNumbers() {
        return showVerseNumbers;
    }

    public void setShowVerseNumbers(boolean c) {
        showVerseNumbers = c;
    }

    public boolean isShowNotes() {
        return showNotes;
    }

    public void setShowFootnotes(boolean value) {
        this.showFootnotes = value;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isJustified() {
        return justified;
    }

    public void setJustified(boolean value) {
        this.justified = value;
    }

    public boolean isHyphenated() {
        return hyphenated;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public String getLineSpacing() {
        return lineSpacing;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    /**
     * Goes through the public constructor, so the settings manager is still read, then sets
     * justified and showHeadings to false, discarding those stored values; the other assignments
     * match what the constructor already set.
     */
    public static DisplaySettings createDefault() {
        DisplaySettings settings = new DisplaySettings();
        settings.hyphenated = false;
        settings.justified = false;
        settings.showNotes = false;
        settings.showHeadings = false;
        settings.justified = false;
        settings.showVerseNumbers = false;
        return settings;
    }
}
