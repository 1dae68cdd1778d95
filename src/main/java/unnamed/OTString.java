/*
 * Wraps a Java String in the program's comparable text-sequence object model and gathers text
 * helpers around it: joining, null and blank tests, English singular and plural forms, searching,
 * bounds-checked slicing, splitting into lists, number parsing, and Base64 and SHA-256 encoding.
 * The constructors turn a null argument into empty text, so value starts non-null, though the
 * field is public. Comparison runs CanCompare on both sides before handing the pair to
 * Base64Codec.compare. The equality checks all reduce to containsOption. Slicing returns null
 * rather than throwing on bad bounds, and the singular and plural helpers build their results by
 * slicing.
 */
package unnamed;

import android.util.Base64;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

public final class OTString extends ComparableObject implements TextSequence {
	private final static String logTag = "ru";

	public String value;
	
	/**
	 * Puts the separator only between items, so ("-", "a", "b") gives "a-b" and no strings give an
	 * empty result.
	 */
	public static String joinStrings(String separator, String... strings) {
		MutableString result = new MutableString();
		int i = 0;
		for (String string : strings) {
			if (i++ > 0) result.appendString(separator);
			result.appendString(string);
		}
		return result.buffer.toString();
	}

	public static String join(String separator, String[] strings) {
		return joinStrings(separator, strings);
	}

	public static OTString copy(OTString other) {
		return new OTString(other);
	}

	public static String joinCharSequences(CharSequence separator, Iterable<? extends CharSequence> items) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (CharSequence item : items) {
			if (i++ > 0) sb.append(separator);
			sb.append(item);
		}
		return sb.toString();
	}

	public static String joinLongList(String separator, IndexedIterable<Long> items) {
		MutableString result = new MutableString();
		int i = 0;
		for (long item : items) {
			if (i++ > 0) result.appendString(separator);
			result.appendLong(item);
		}
		return result.buffer.toString();
	}

	public static String joinLongArray(String separator, LongBlockData items) {
		MutableString result = new MutableString();
		for (int i = 0; i < items.size(); ++i) {
			if (i > 0) result.appendString(separator);
			result.appendLong(items.getLong(i));
		}
		return result.buffer.toString();
	}

	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Null, empty and whitespace-only text such as " \t" all count as blank.
	 */
	public static boolean isBlank(String string) {
		return string == null || string.length() == 0 || RegexMatcher.matches(string, "^\\s*$");
	}

	//========================================================================

	@Override
	public final int Compare(Object o) {
		// The cast comes first, so an argument that is not an OTString fails with
		// ClassCastException before the null test.
		OTString other = (OTString) o;
		if (other == null)
			throw new otIncomparableException(getClass().getName(), null, null, null);
		return Base64Codec.compare(this, other);
	}

	@Override
	public final boolean CanCompare(Matchable rhe, String requestedToken) {
		// Only another OTString compared with no requested token qualifies; any token makes the
		// pair incomparable.
		if (!(rhe instanceof OTString)) return false;
		return requestedToken == null;
	}

	@Override
	public final long CompareToObject(Matchable rhs) {
		return CompareToObject(rhs, null);
	}

	@Override
	public final boolean IsEqual(ComparableObject entity) {
		// Accepts any TextSequence and compares its text case-sensitively; entities of other types
		// are never equal.
		TextSequence textSequence = asType(entity, TextSequence.class);
		if (textSequence != null)
			return containsOption(textSequence.toString2(), true);
		return false;
	}
	
	public static OTString fromString(String string) {
		return new OTString(string);
	}

	public static OTString fromLong(long longValue) {
		// format uses Locale.ROOT, so 1234 becomes "1234" whatever the device locale.
		return OTString.format("%d", longValue);
	}

	public static OTString singularize(OTString text) {
		if (text == null) return null;
		// Suffixes are tested longest first: "cities" must reach the "ies" rule to become "city",
		// since the "es" rule would give "citi".
		if (text.endsWithWithCase("ies", false))
			return new MutableString(text.slice(0, text.value.length() - 3)).appendString("y").ToOTString();
		if (text.endsWithWithCase("es", false)) {
			if (text.endsWithWithCase("ges", false) || text.endsWithWithCase("tes", false) || text.endsWithWithCase("les", false)) return text.slice(0, text.value.length() - 1); // vintages => vintage
			return text.slice(0, text.value.length() - 2); // boxes => box
		}
		if (text.endsWithWithCase("s", false))
			return text.slice(0, text.value.length() - 1);
		// "radii" drops one i and gains "us", giving "radius".
		if (text.endsWithWithCase("ii", false))
			return new MutableString(text.slice(0, text.value.length() - 1)).appendString("us").ToOTString();
		// "data" becomes "dat" plus "um", which is "datum".
		if (text.endsWithIgnoreCase("data"))
			return new MutableString(text.slice(0, text.value.length() - 1)).appendString("um").ToOTString();
		return text;
	}

	public static OTString pluralize(OTString text) {
		if (text == null) return null;
		// "city" becomes "cities", but words ending in "day" just add s, so "monday" gives
		// "mondays".
		if (text.endsWithWithCase("y", false)) {
			if (text.endsWithWithCase("day", false)) return format("%1$ss", text.value);
			return new MutableString(text.slice(0, text.value.length() - 1)).appendString("ies").ToOTString();
		}
		// "radius" becomes "radii" and "datum" becomes "data"; any other word not already ending
		// in s gains an s, so "cat" gives "cats", and "cats" is returned unchanged.
		if (text.endsWithWithCase("us", false))
			return new MutableString(text.slice(0, text.value.length() - 2)).appendString("ii").ToOTString();
		if (text.endsWithWithCase("datum", false))
			return new MutableString(text.slice(0, text.value.length() - 2)).appendString("a").ToOTString();
		if (!text.endsWithWithCase("s", false)) return new MutableString(text).appendString("s").ToOTString();
		return text;
	}

	//========================================================================

	public OTString(char[] arg) {
		if (arg != null) {
			// When the first NUL char is past position 0, the text stops before it, so
			// {'a','b',0,'x'} gives "ab"; a null array gives empty text.
			int termZero = ArrayUtils.indexOf(arg, (char) 0);
			if (termZero > 0) value = new String(arg, 0, termZero); // chop terminating zero
			else value = new String(arg);
		} else value = new String("");
	}

	public OTString(char[] arg, int count) {
		this(new String(arg, 0, count));
	}

	public OTString(String arg) {
		// A null argument is replaced by empty text, which the next line stores.
		if (arg != null) this.value = arg; else arg = new String("");
		value = arg;
	}

	public OTString(OTString arg) {
		// A null argument reaches the String constructor as null, which stores empty text.
		this(arg == null ? null : arg.toString2());
	}

	public OTString(MutableString arg) {
		this(arg == null ? null : arg.buffer.toString());
	}

	@Override
	public final MutableString getEncoding() {
		return new MutableString(this);
	}

	@Override
	public final JsonValue ToJsonValue() {
		return new JsonPrimitive(value);
	}
	
	@Override
	public final String toString2() { return value; }

	@Override
	public final String getText() { return value; }

	@Override
	public final int length() {
		return value.length();
	}

	@Override
	public final char charAt(int ix) {
		// Any failure, such as an index outside 0 to length()-1, is printed and rethrown as
		// otException with an empty message.
		try {
			return value.charAt(ix);
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new otException("");
		}
	}

	@Override
	public final long CompareToObject(Matchable rhs, String requestedToken) {
		if (rhs == null)
			throw new otIncomparableException(getClass().getName(), null, null, requestedToken);
		// Both sides must accept the comparison with the same token; the exception names the right
		// side's class, viewed as a ComparableObject where it is one.
		if (!CanCompare(rhs, requestedToken) || !rhs.CanCompare(this, requestedToken)) {
				ComparableObject o = asType(rhs, ComparableObject.class);
			throw new otIncomparableException(getClass().getName(), (o != null ? o : rhs).getClass().getName(), null, requestedToken);
		}
		return Base64Codec.compare(this, asType(rhs, OTString.class));
	}

	//
	// Returns the index of the first character that matches any of the characters passed in, starting from the specified index. 
	public final int indexOfAny(int start, String cSearchedChars) {
		// Finds each searched char's first position from start and sorts them so the -1 misses
		// come first. The first non-negative entry is then the smallest hit: in "hello", searching
		// "lo" from 0 finds positions 2 and 4 and returns 2.
		if (cSearchedChars == null) return -1;
		int[] cIndexes = new int[cSearchedChars.length()];
		String s = value;
		if (start < 0 || cSearchedChars == null) return -1;
		int iResult = -1;
		for (int i = 0; i < cSearchedChars.length(); i++)
			cIndexes[i] = s.indexOf(cSearchedChars.charAt(i), start);
		Arrays.sort(cIndexes);
		for (int i = 0; i < cSearchedChars.length(); i++) if (cIndexes[i] >= 0) {
			iResult = cIndexes[i];
			break;
		}
		return iResult;
	}

	// Returns the index of the first instance of ch in the string, or -1 if ch is not found or start is <0 or start>this.length(). 
	@Override
	public final int indexOfFrom(int start, char ch) {
		// A start equal to length() passes both checks and yields -1 from String.indexOf.
		if (start < 0) return -1;
		if (start > value.length()) return -1;
		return value.indexOf(ch, start);
	}

	// Returns the index of the last instance of ch in the string, or -1 if ch is not found. 
	@Override
	public final int lastIndexOf(char ch) {
		return value.lastIndexOf(ch);
	}

	// Returns the index of the first instance of the text sequence in the string, starting from start. 
	public final int indexOfFrom(int start, String searchString) {
		// Passes false for the flag that indexOfWithCase exposes as caseSensitive.
		return StringUtil.indexOf(value, searchString, start, false);
	}

	public final int indexOfWithCase(int start, String searchString, boolean caseSensitive) {
		return StringUtil.indexOf(value, searchString, start, caseSensitive);
	}

	// looks for the first instance of the searchString, starting from startIndex (no negative index) and matching length characters from searchStringOffset.
	private int indexOfRangeWithCase(int startIndex, String searchString, int searchStringOffset, int length, boolean caseSensitive) {
		// Takes length chars of searchString from searchStringOffset; if fewer remain the result
		// is -1, and a zero length yields 0 once the argument checks pass. For "bcd" from offset 1
		// with length 2, "cd" is searched.
		if (startIndex < 0 || searchString == null) return -1;
		if (searchStringOffset < 0 || searchStringOffset >= searchString.length()) return -1;
		if (length < 0) return -1;
		String a = value;
		String b = searchString.substring(searchStringOffset);
		if (b.length() >= length) b = b.substring(0, length);
		int index = -1;
		if (b.length() >= length) {
			index = StringUtil.indexOf(a, b, startIndex, false);
		}
		if (length == 0) return 0;
		return index;
	}

	public final int indexOfRange(int startIndex, String searchString, int searchStringOffset, int length) { return indexOfRangeWithCase(startIndex, searchString, searchStringOffset, length, false); }

	public final int toLong() {
		return (int) StringUtil.parseLeadingLong(value);
	}

	public final int toInt() {
		return (int) StringUtil.parseLeadingLong(value);
	}

	/**
	 * Returns null for empty text. A zero parse result counts as a real number only when the text
	 * begins with '0', so "0" gives 0, while other text that parses to zero gives null.
	 */
	public final LongValue toNumber() {
		if (value.length() == 0) return null;
		long n = StringUtil.parseLeadingLong(value);
		String s = value;
		if (n == 0 && (s.length() <= 0 || s.charAt(0) != '0')) return null;
		return new LongValue(n);
	}

	// same as substring
	@Override
	public final OTString slice(int start, int end) { return substring2(start, end); }

	@Override
	public final OTString substring2(int start, int end) {
		String a = value;
		// Bad bounds give null instead of an exception: "hello" with (1, 3) gives "el", but (3, 1)
		// or (0, 9) give null.
		if (start < 0 || start > a.length() || end > a.length()) return null;
		if (end < 0 || end < start) return null;
		return new OTString(value.substring(start, end));
	}

	public final OTString substring(int start, int end) { return substring2(start, end); }

	public final OTString indexFrom(int start, int end) { return substring2(start, end); }

	@Override
	public final boolean isEqualTo(String string) { return containsOption(string, true); }

	@Override
	public final boolean containsText(String string) { return containsOption(string, true); }

	@Override
	public final boolean isEqualTo(String string, boolean caseSensitive) { return containsOption(string, caseSensitive); }

	public final boolean isEqual(String string, boolean caseSensitive) { return containsOption(string, caseSensitive); }

	@Override
	public final boolean containsOption(String string, boolean caseSensitive) {
		if (string != null)
			if (value == null)
				return false;
			else return caseSensitive ? value.equals(string) : value.equalsIgnoreCase(string);
		if (value == null) return true; else return false;
	}

	public final boolean equalsOther(TextSequence other) { return containsOption(other == null ? null : other.toString2(), true); }

	public final boolean startsWithIgnoreCase(String string, boolean something) {
		if (string == null) return false;
		String a = value.toLowerCase();
		String b = string.toLowerCase();
		return a.startsWith(b);
	}

	public final boolean endsWithIgnoreCase(String text) {
		return endsWithWithCase(text, false);
	}

	public final boolean endsWith(String text) {
		return endsWithWithCase(text, true);
	}

	public final boolean endsWithWithCase(String text, boolean caseSensitive) {
		if (text == null) return false;
		String a = value;
		if (caseSensitive) {
			return a.endsWith(text);
		}
		// Lowercasing with Locale.ROOT keeps the test free of locale rules such as the Turkish
		// dotted and dotless i.
		return a.toLowerCase(Locale.ROOT).endsWith(text.toLowerCase(Locale.ROOT));
	}

	@Override
	public final long GetHash() { return (long) hashCode(); }

	@Override
	public final long GetHash(long until) {
		// Multiplication binds before XOR, so until 1 with a hash of 5 gives 397 ^ 5 = 392; until
		// 0 returns the plain hash.
		if (until != 0) return until * 397 ^ GetHash(); else
			return GetHash();
	}

	private static String escapeRegexClass(String chars) {
		// Builds a character class that escapes every char which is not a letter or digit: ",;"
		// becomes "[\,\;]". An empty string gives "[]", which Pattern rejects, so splitChars then
		// throws.
		String result = "[";
		for (int i = 0; i < chars.length(); i++)
			result = result + (Character.isLetterOrDigit(chars.charAt(i)) ? "" : "\\") + chars.charAt(i);
		return result + "]";
	}

	public final PcList<OTString> splitChars(String chars) {
		String regex = escapeRegexClass(chars);
		SortableList<OTString> extractedItems = new SortableList<OTString>();
		String[] splittedItems = value.split(regex);
		for (int i = 0; i < splittedItems.length; i++) {
			// Empty pieces from leading or adjacent delimiters are dropped, so "a,,b" split on ","
			// gives "a" and "b".
			if (splittedItems[i].isEmpty()) continue;
			extractedItems.add(new OTString(splittedItems[i])); // OTString is used
		}
		return extractedItems;
	}

	public final PcList<OTString> splitChar(char splitChar) {
		String regex = "["+splitChar+"]";
		SortableList<OTString> extractedItems = new SortableList<OTString>();
		// Empty text returns an empty list without splitting.
		if (!value.isEmpty()) {
			String[] splittedItems = value.split(regex);
			for (int i = 0; i < splittedItems.length; i++) {
				if (splittedItems[i].isEmpty()) continue;
				extractedItems.add(new OTString(splittedItems[i])); // OTString is used
			}
		}
		return extractedItems;
	}

	// parses comma-separated numbers into a list of longs
	public final PcList<LongValue> explodeToLongs(char key) // unused; the separator is always ','
	{
		String separator = ",";
		SortableList<LongValue> extractedLongs = new SortableList<LongValue>();
		if (!value.isEmpty()) {
			String[] splittedItems = value.split(separator);
			for (int i = 0; i < splittedItems.length; i++) {
				try {
					// Long.parseLong does not trim, so " 2" fails; each failing piece is logged
					// and skipped, and "1,2,x" gives 1 and 2.
					extractedLongs.add(new LongValue(Long.parseLong(splittedItems[i])));
				} catch (Exception ex) {
					otLogger.Instance().LogException(logTag, "ExplodeToInt64 failed", ex);
				}
			}
		}
		return extractedLongs;
	}

	public final PcList<OTString> splitLiteral(String literal) {
		String regex = Pattern.quote(literal); // Quotes a String so that it can be used literally in the pattern of a regular expression.
		// A literal "." splits on dots, not on every char; empty pieces are dropped as in
		// splitChars.
		String[] splittedItems = value.split(regex);
		SortableList<OTString> extractedItems = new SortableList<OTString>();
		for (int i = 0; i < splittedItems.length; i++) {
			if (splittedItems[i].isEmpty()) continue;
			extractedItems.add(new OTString(splittedItems[i])); // OTString is used
		}
		return extractedItems;
	}

	public final PcList<OTString> split(String literal) { return splitLiteral(literal); }

	public final PcList<OTString> tokenize(String delimiters) { return splitChars(delimiters); }


	//========================================================================

	@Override
	public final int hashCode() { return value.hashCode(); }

	@Override
	public final String toString() {
		return value;
	}

	public static String formatPattern(String pattern, Object... args) {
		return StringUtil.format(pattern, args);
	}

	public final MutableString toBase64() {
		// Encodes the UTF-8 bytes on one line, with no line break: its caller (setBasicAuth) puts it
		// in an HTTP header, which can't hold one.
		byte[] byteArray = value.getBytes(Charset.forName("UTF-8"));
		return new MutableString(Base64.encodeToString(byteArray, Base64.NO_WRAP));
	}

	public final MutableString sha256()
		{
			MutableString result;
			try
				{
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					// getBytes without a charset uses the platform default encoding, unlike the
					// explicit UTF-8 in toBase64.
					byte[] digest = md.digest(value.getBytes());
					// Wraps the 32-byte digest and takes its toHexBuffer form as the result.
					ByteBuf buffer = new ByteBuf(digest, digest.length, true);
					buffer.truncate(digest.length);
					result = new MutableString(buffer.toHexBuffer());
				}
			catch (Exception ex)
				{
					otLogger.Instance().LogException(logTag, "Couldn't generate sha256 hash", ex);
					// Callers get null when hashing fails, after the exception has been logged.
					result = null;
				}

			return result;
		}

	//========================================================================

	@Override
	public final CharSequence subSequence(int startIndex, int endIndex) {
		return substring2(startIndex, endIndex);
	}

	@Override
	public final OTString ToOTString() { return this; }

	public final static int min(int a, int b) {
		if (a > b) return b; else return a;
	}

	public static OTString format(String pattern, Object... pcArgs) {
		// Locale.ROOT fixes number formatting here, while formatted goes through
		// StringUtil.format.
		return new OTString(String.format(Locale.ROOT, pattern, pcArgs));
	}

	public static OTString formatted(String pattern, Object... pcArgs) {
		return new OTString(StringUtil.format(pattern, pcArgs));
	}

	public final PcList<OTString> splitQuoted(char delim_, char encloseBegin, char encloseEnd) {
		SortableList<OTString> items = new SortableList<OTString>();

		final char quote = '\'';

		// extract items separated by the delimiter outside quotes
		int start = 0;
		// Takes items between delimiters found by Base64Codec.indexOfUnquoted, with the single
		// quote as both opening and closing mark; pieces of zero length are skipped.
		int ix = Base64Codec.indexOfUnquoted(this, start, delim_, quote, quote);
		while (ix >= 0) {
			if (ix > start) {
				OTString a = this.slice(start, ix);
				if (a != null) items.add(a);
			}
			start = ix + 1;
			ix = Base64Codec.indexOfUnquoted(this, start, delim_, quote, quote);
		}

		// extract the trailing item
		int len = length();

		int depth = 0;
		String s = toString2();
		ix = -1;
		// Scans the whole text, toggling depth on each single quote, to find the last delimiter
		// outside quotes; in "a,b,'c,d'" the comma inside quotes is ignored and ix ends at 3.
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (depth <= 0 && c == delim_) ix = i; else
				if (c == quote && depth > 0) --depth; else
					if (c == quote) ++depth;
		}
		ix = ix + 1; // position after the last unquoted delimiter
		// Adds whatever follows start unless the text ends in that delimiter, so "a,b," yields no
		// empty trailing item.
		if (ix < length()) {
			OTString t = slice(start, length());
			if (t != null) items.add(t);
		}
		return items;
	}

}
