/*
 * Maps note-icon style and colour indexes to display names and asset file names from one fixed
 * table. It also formats byte counts for download progress. In the table, column 0 names the style
 * and later columns are colours, so colour index 0 means the style's default and adds no colour
 * suffix. A separate helper turns an annotation's icon into a path under Annotation_Icons, with a
 * type-based fallback.
 */
package quabevio.melvovio.util;

import java.util.Locale;

import unnamed.Annotation;

/**
 * Miscellaneous String
 */

public final class MiscStringBuilder {
    /**
     * Indexes into this table are not range-checked, so an out-of-range style or colour throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[][] NOTE_ICON_STRINGS = new String[][] {
            new String[] { "Default", "Blue", "Gold", "Pink", "Red" },
            new String[] { "Checkmark", "Blue", "Gold", "Green", "Pink", "Red", "Silver" },
            new String[] { "Conversation", "Gold", "Silver" },
            new String[] { "Favorite", "Pink", "Red" },
            new String[] { "Idea", "Gold", "Silver" },
            new String[] { "Info", "Blue", "Gold", "Green", "Pink", "Red" },
            new String[] { "Notepad", "Blue", "Gold", "Green", "Pink", "Red", "Silver" },
            new String[] { "Pointer", "Blue", "Gold", "Green", "Pink", "Red", "Silver" },
            new String[] { "Pulpit", "Gold", "Silver" },
            new String[] { "pushpin", "Blue", "Gold", "Green", "Pink", "Red" },
            new String[] { "Question", "Blue", "Gold", "Green", "Pink", "Red" },
            new String[] { "Speech", "Gold", "Silver" },
            new String[] { "Star", "Blue", "Gold", "Green", "Pink", "Red", "Silver" },
    };

    public static int numberOfIconStyles() {
        return NOTE_ICON_STRINGS.length;
    }

    public static String displayNameOfIconStyle(int iconIndex) {
        return NOTE_ICON_STRINGS[iconIndex][0];
    }

    /**
     * The count includes slot 0, so Checkmark returns 7: the default plus six colours.
     */
    public static int numberOfColorsForIconStyle(int iconIndex) {
        return NOTE_ICON_STRINGS[iconIndex].length;
    }

    public static String displayNameOfIconColor(int iconIndex, int colorIndex) {
        if (colorIndex == 0) {
            // We don't set a color in this case
            return "Default";
        }
        return NOTE_ICON_STRINGS[iconIndex][colorIndex];
    }

    /**
     * fileNameForIcon(1, 3, false) gives "Annotation_Inline_Checkmark_green_Note_Icon.png". The
     * colour is lowercased but the style name is not, and colour 0 drops the suffix.
     */
    public static String fileNameForIcon(int iconIndex, int colorIndex, boolean big) {
        String providedIconName = NOTE_ICON_STRINGS[iconIndex][colorIndex].toLowerCase(Locale.US);

        StringBuilder iconName = new StringBuilder();
        iconName.append("Annotation_");

        if (!big) {
            iconName.append("Inline_");
        }

        iconName.append(NOTE_ICON_STRINGS[iconIndex][0]);
        // Check for default color
        if (colorIndex > 0) {
            iconName.append('_');
            iconName.append(providedIconName);
        }
        iconName.append("_Note_Icon.png");

        return iconName.toString();
    }

    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // For 1536 bytes, exp is 1, giving "1.5 KiB". The long range keeps exp at 6 or below,
        // which matches the six prefix letters.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = ("KMGTPE").charAt(exp-1) + "i";
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    public static String progressHumanByteCount(long bytesRead, long contentLength) {
        return humanReadableByteCount(bytesRead) +  " of " + humanReadableByteCount(contentLength);
    }

    public static String fileNameForLargeIconFromAnnotation(Annotation anno) {
        String iconFileName = anno.getIcon().toString().replace("Inline_", "");
        iconFileName = "Annotation_Icons/" + iconFileName;

        // For these paths the file is chosen by annotation_type_id: 0x100 pointer, 0x1000 ribbon,
        // 0x10 highlight, and the default icon for any other value.
        if (iconFileName.contains("113")) {
            int tagNumber = (int)anno.getInt64AtColumnNamed("annotation_type_id");

            if(tagNumber == 0x100) {
                iconFileName = "Annotation_Icons/Annotation_Pointer_Note_Icon.png";
            } else {
                if(tagNumber == 0x1000) {
                    iconFileName = "Annotation_Icons/Annotation_Ribbon_Note_Icon.png";
                } else {
                    if(tagNumber == 0x10) {
                        iconFileName = "Annotation_Icons/Annotation_Highlight_Note_Icon.png";
                    } else {
                        iconFileName = "Annotation_Icons/Annotation_Default_Note_Icon.png";
                    }
                }
            }
        }

        return iconFileName;
    }
}
