/*
 * Provides string helpers: bounded index searches, parsing of numeric prefixes, and a printf-style
 * formatter that accepts C-like specs. format finds each spec with FORMAT_PATTERN and maps type
 * aliases through TYPE_ALIASES. It then either prints an indexed argument directly or rebuilds the
 * spec for String.format. The static block fills both tables when the class loads.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    /**
     * Both searches return this when nothing matches or when the inputs are null or out of range.
     */
    static int NOT_FOUND = -1;
    // %[index$][flags][width][.precision][length]conversion
    private static final Pattern FORMAT_PATTERN;
    private static final Map<String, String> TYPE_ALIASES;

    /**
     * Searches backward from startPos, first clamping it to the last index where searchStr could
     * still fit. Example: "abcabc", "bc", start 10 is clamped to 4 and matches at 4. An empty
     * searchStr returns the clamped start; null inputs, or a searchStr longer than str, give -1.
     */
    public static int lastIndexOf(String str, String searchStr, int startPos, boolean ignoreCase) {
        if (str == null || searchStr == null) {
            return NOT_FOUND;
        } else {
            if (startPos > str.length() - searchStr.length()) {
                startPos = str.length() - searchStr.length();
            }
            if (startPos < 0) {
                return NOT_FOUND;
            }
            if (searchStr.length() == 0) {
                return startPos;
            }

            for (int i = startPos; i >= 0; --i) {
                if (str.regionMatches(!ignoreCase, i, searchStr, 0, searchStr.length())) {
                    return i;
                }
            }

            return NOT_FOUND;
        }
    }

    /**
     * endLimit is one past the last start index at which searchStr fits. Example: "abc", "c", 0
     * gives endLimit 3 and a match at 2. A negative start, a start beyond endLimit or null inputs
     * give -1; an empty searchStr returns startPos, which may equal the length.
     */
    public static int indexOf(String str, String searchStr, int startPos, boolean ignoreCase) {
        if (str != null && searchStr != null) {
            if (startPos < 0) {
                return NOT_FOUND;
            } else {
                int endLimit = str.length() - searchStr.length() + 1;
                if (startPos > endLimit) {
                    return NOT_FOUND;
                } else if (searchStr.length() == 0) {
                    return startPos;
                } else {
                    for (int i = startPos; i < endLimit; ++i) {
                        if (str.regionMatches(!ignoreCase, i, searchStr, 0, searchStr.length())) {
                            return i;
                        }
                    }

                    return NOT_FOUND;
                }
            }
        } else {
            return NOT_FOUND;
        }
    }

    /**
     * Reads an optional sign and then digits up to the first other character: "42abc" gives 42 and
     * "abc" gives 0. A lone sign, or digits beyond the range of long, make Long.parseLong throw
     * NumberFormatException.
     */
    public static long parseLeadingLong(CharSequence str) {
        char[] chars = new char[str.length()];
        int i = 0;
        int in = 0;
        if (i < chars.length) {
            char firstChar = str.charAt(i);
            if (firstChar == '-' || firstChar == '+') {
                chars[i] = str.charAt(i);
                i++;
                in++;
            }
        }

        while (i < chars.length) {
            char current = str.charAt(i);
            if (!Character.isDigit(current)) {
                break;
            } else {
                chars[i] = current;
                i++;
                in++;
            }
        }

        if (in == 0) {
            return 0L;
        } else {
            String parseval = new String(chars, 0, in);
            return Long.parseLong(parseval);
        }
    }

    /**
     * Follows the same prefix rule but also accepts '.', so "3.5kg" gives 3.5. Input such as
     * "1.2.3" passes the scan, and Double.parseDouble then throws NumberFormatException.
     */
    public static double parseLeadingDouble(CharSequence str) {
        char[] chars = new char[str.length()];
        int i = 0;
        int in = 0;
        if (i < chars.length) {
            char firstChar = str.charAt(i);
            if (firstChar == '-' || firstChar == '+') {
                chars[i] = str.charAt(i);
                i++;
                in++;
            }
        }

        while (i < chars.length) {
            char current = str.charAt(in);
            if (!Character.isDigit(current) && current != '.') {
                break;
            } else {
                chars[in] = current;
                i++;
                in++;
            }
        }

        if (in == 0) {
            return 0.0D;
        } else {
            String parseval = new String(chars, 0, in);
            return Double.parseDouble(parseval);
        }
    }

    public static String format(String input, Object... args) {
        Matcher m = FORMAT_PATTERN.matcher(input);
        StringBuilder formatted = new StringBuilder(input.length() + args.length * 10);
        int lastMatchStart = 0;

        while(m.find()) {
            int matchStart = m.start();
            String before;
            if (lastMatchStart < matchStart) {
                before = input.substring(lastMatchStart, matchStart);
                appendIfNotNull(before, formatted);
            }

            // group(1) is the index with its '$', group(2) the flags, group(3) the width, group(4)
            // the precision with its dot and group(6) the conversion. group(5), the h/l/ll
            // modifier, is never read, so it drops out. Example: "%lu" becomes "%d".
            before = m.group(1);
            String optionalFlags = m.group(2);
            String minWidth = m.group(3);
            String maxWidth = m.group(4);
            String conversion = m.group(6);
            String alias = TYPE_ALIASES.get(conversion);
            if (alias != null) {
                conversion = alias;
            }

            // Only a bare %N$d or %N$s, checked after aliasing, takes this path. N is 1-based and
            // the '$' is stripped; an N beyond args prints the stack trace and adds nothing.
            if (before != null && optionalFlags == null && minWidth == null && maxWidth == null && conversion != null && (conversion.charAt(0) == 'd' || conversion.charAt(0) == 's')) {
                // positional argument such as %1$d, printed via String.valueOf
                Object arg = null;
                Integer argIx = Integer.valueOf(before.substring(0, before.length() - 1)).intValue() - 1;

                try {
                    arg = args[argIx];
                    formatted.append(String.valueOf(arg));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Every other spec is rebuilt and passed to String.format on its own with the
                // whole args array, so a spec without an index reads the first argument each time.
                // Locale.ROOT keeps number output the same whatever the default locale.
                StringBuilder javaifiedFormat = new StringBuilder();
                javaifiedFormat.append('%');
                appendIfNotNull(before, javaifiedFormat);
                appendIfNotNull(optionalFlags, javaifiedFormat);
                appendIfNotNull(minWidth, javaifiedFormat);
                appendIfNotNull(maxWidth, javaifiedFormat);
                appendIfNotNull(conversion, javaifiedFormat);
                String javaifiedFormatS = javaifiedFormat.toString();
                formatted.append(String.format(Locale.ROOT, javaifiedFormatS, args));
            }

            if (lastMatchStart < input.length()) {
                lastMatchStart = m.end();
            }
        }

        // Copies the text after the last spec; when there are no specs, the whole input passes
        // through unchanged.
        if (lastMatchStart < input.length()) {
            String last = input.substring(lastMatchStart, input.length());
            appendIfNotNull(last, formatted);
        }

        return formatted.toString();
    }

    private static void appendIfNotNull(String str, StringBuilder s) {
        if (str != null) {
            s.append(str);
        }

    }

    static {
        FORMAT_PATTERN = Pattern.compile("\\%(\\d*\\$)?([\\'\\#\\-\\+ 0]+)?(\\d+)?(\\.\\d+)?([hl]l?)?([dioxXucCsfeEgGpn%@])");
        // Maps u and i to d, @ to s and C to c, so these conversions reach String.format, or the
        // indexed path, as Java conversions.
        TYPE_ALIASES = (new ImmutableMap.Builder<String, String>()).put("u", "d").put("i", "d").put("@", "s").put("C", "c").build();
    }
}
