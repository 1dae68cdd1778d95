package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Static text helpers of the engine: Base64, hex and URL coding, XML escaping, comparisons, tests
 * for blank or numeric text, search-key folding, digests and the word handles of DRM text.
 */
public final class Base64Codec {

	private Base64Codec() {
	}

	// -------------------------------------------------------------------------
	// Base64 and hex
	// -------------------------------------------------------------------------

	/**
	 * The bytes of Base64 text (standard or URL-safe alphabet); null when the text is null or has
	 * characters outside Base64.
	 */
	public static ByteBuf decode(String text) {
		if (text == null) return null;
		if (!Base64.isBase64(text)) return null;
		byte[] bytes = Base64.decodeBase64(text);
		return new ByteBuf(bytes, bytes.length, true);
	}

	/**
	 * The bytes of hex text, two digits a byte ("4a6f" gives 0x4A 0x6F); no bytes when the text is
	 * null, of odd length or has a character that is not a hex digit: a link's value that is not
	 * hex reads as empty, a manifest signature that is not hex fails its check.
	 */
	public static ByteBuf decode(OTString text) {
		if (text == null || text.value == null || text.value.length() % 2 != 0) return new ByteBuf(0);
		if (!HEX.matcher(text.value).matches()) return new ByteBuf(0);
		return ByteBuf.fromHexString(MutableString.of(text.value));
	}

	private static final Pattern HEX = Pattern.compile("[0-9A-Fa-f]*");

	/**
	 * The UTF-8 bytes of the text in hex (the reverse of decode(OTString)), fit for a URL path
	 * segment.
	 */
	public static MutableString encode(OTString text) {
		byte[] bytes = text.value.getBytes(StandardCharsets.UTF_8);
		return new MutableString(ByteBuf.toHex(bytes, 0, bytes.length));
	}

	/**
	 * Standard Base64 of the bytes, without line breaks.
	 */
	public static String encodeBase64(byte[] bytes) {
		return new String(Base64.encodeBase64(bytes), StandardCharsets.US_ASCII);
	}

	/**
	 * The bytes that stand for a value in a sync document: a byte block as it is, a dynamic value
	 * by its text (or blob), anything else by its text, in UTF-8; null gives no bytes.
	 */
	public static byte[] serialize(Object value) {
		if (value == null) return new byte[0];
		if (value instanceof byte[]) return (byte[]) value;
		if (value instanceof DynamicValue) {
			DynamicValue dynamic = (DynamicValue) value;
			if (dynamic.isNull()) return new byte[0];
			ByteBuf blob = dynamic.getBlob();
			if (blob != null) return blob.toBytes();
			return dynamic.getText().getBytes(StandardCharsets.UTF_8);
		}
		if (value instanceof ByteBlockData) {
			ByteBlockData block = (ByteBlockData) value;
			return Arrays.copyOf(block.getData(), block.getLength());
		}
		String text = value instanceof ComparableObject ? ((ComparableObject) value).ToOTString().value : value.toString();
		return text.getBytes(StandardCharsets.UTF_8);
	}

	// -------------------------------------------------------------------------
	// Digests
	// -------------------------------------------------------------------------

	/**
	 * The SHA-256 digest of the UTF-8 text.
	 */
	public static ByteBuf digest(CharSequence text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return new ByteBuf(digest, digest.length, true);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The SHA-256 digest of the UTF-8 text as lowercase hex.
	 */
	public static MutableString hash(CharSequence text) {
		ByteBuf digest = digest(text);
		return MutableString.of(ByteBuf.toHex(digest.getData(), 0, digest.getLength()));
	}

	// -------------------------------------------------------------------------
	// DRM word handles
	// -------------------------------------------------------------------------

	/**
	 * The handle of a word id in DRM text (between "|#" and "#|"): the id in base 59, most
	 * significant digit first, each digit d written as the character 64 + d ('@' for 0, 'A' for 1
	 * ... 'z' for 58). The first digit is never '@'; id 0 gives an empty handle. DrmTextParser
	 * reads it back.
	 */
	public static OTString encodeWord(int wordId) {
		StringBuilder digits = new StringBuilder();
		for (int rest = wordId; rest > 0; rest /= 59) {
			digits.append((char) (64 + rest % 59));
		}
		return new OTString(digits.reverse().toString());
	}

	// -------------------------------------------------------------------------
	// URL coding
	// -------------------------------------------------------------------------

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decodes %XX escapes (and '+' as a space when plusIsSpace); malformed text comes back
	 * unchanged.
	 */
	private static String urlDecode(String text, boolean plusIsSpace) {
		try {
			return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * The text form-URL-encoded (application/x-www-form-urlencoded): "a b&c" gives "a+b%26c".
	 */
	public static MutableString toMutable(OTString text) {
		return new MutableString(urlEncode(text.value));
	}

	/**
	 * Like toMutable, for any text; null gives an empty string.
	 */
	public static MutableString toMutableCopy(CharSequence text) {
		return new MutableString(text == null ? "" : urlEncode(text.toString()));
	}

	/**
	 * A form-URL-encoded value decoded: "a+b%26c" gives "a b&c".
	 */
	public static MutableString parseRawValue(OTString value) {
		return new MutableString(urlDecode(value.value, true));
	}

	/**
	 * A query string with its escapes decoded.
	 */
	public static MutableString parseQueryString(MutableString query) {
		return new MutableString(urlDecode(query.toString2(), true));
	}

	/**
	 * An href with its %XX escapes decoded ("My%20Book.xhtml" gives "My Book.xhtml").
	 */
	public static OTString normalizeHref(OTString href) {
		return new OTString(urlDecode(href.value, false));
	}

	/**
	 * The resource path an href names: its %XX escapes decoded.
	 */
	public static MutableString toResourcePath(OTString href) {
		return new MutableString(urlDecode(href.value, false));
	}

	/**
	 * A path written for a URL: each segment percent-encoded, '/' kept ("a b/c.png" gives
	 * "a%20b/c.png").
	 */
	public static MutableString toEntryPath(OTString path) {
		String[] segments = path.value.split("/", -1);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) result.append('/');
			result.append(urlEncode(segments[i]).replace("+", "%20"));
		}
		return new MutableString(result.toString());
	}

	// -------------------------------------------------------------------------
	// XML and HTML escaping
	// -------------------------------------------------------------------------

	/**
	 * The text with &, <, > escaped, for element content.
	 */
	public static String escapeText(String text) {
		if (text == null) return null;
		StringBuilder result = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * The text with &, <, >, " and ' escaped, for element content and attribute values.
	 */
	public static String escapeXml(String text) {
		if (text == null) return null;
		StringBuilder result = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				case '"': result.append("&quot;"); break;
				case '\'': result.append("&apos;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}

	public static OTString encodeText(OTString text) {
		return new OTString(escapeText(text.value));
	}

	// -------------------------------------------------------------------------
	// Comparison
	// -------------------------------------------------------------------------

	/**
	 * Orders texts by their characters (case-sensitive); null comes before any text.
	 */
	public static int compare(CharSequence a, CharSequence b) {
		if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
		return a.toString().compareTo(b.toString());
	}

	public static int compareStrings(String a, String b) {
		return compare(a, b);
	}

	/**
	 * Like compare, ignoring case.
	 */
	public static int compareIgnoreCase(String a, String b) {
		if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
		return a.compareToIgnoreCase(b);
	}

	/**
	 * Compares len characters of a from aStart with len characters of b from bStart (fewer where
	 * a text ends first); 0 when they are the same.
	 */
	public static int compareRegion(String a, int aStart, String b, int bStart, int len) {
		String regionA = a.substring(aStart, Math.min(a.length(), aStart + len));
		String regionB = b.substring(bStart, Math.min(b.length(), bStart + len));
		return regionA.compareTo(regionB);
	}

	/**
	 * The index of the first delimiter at or after start that is outside quotes, or -1. A quote
	 * opens a quoted run, the closing quote ends it (the same rule as OTString.splitQuoted).
	 */
	public static int indexOfUnquoted(CharSequence text, int start, char delimiter, char openQuote, char closeQuote) {
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (depth <= 0 && c == delimiter) return i;
			else if (c == closeQuote && depth > 0) --depth;
			else if (c == openQuote) ++depth;
		}
		return -1;
	}

	// -------------------------------------------------------------------------
	// Case and order
	// -------------------------------------------------------------------------

	public static String applyCase(String text, boolean toUppercase) {
		if (text == null) return null;
		return toUppercase ? text.toUpperCase(Locale.ROOT) : text.toLowerCase(Locale.ROOT);
	}

	/**
	 * The text with its characters in reverse order (surrogate pairs kept together).
	 */
	public static OTString reverse(MutableString text) {
		return new OTString(new StringBuilder(text.toString2()).reverse().toString());
	}

	// -------------------------------------------------------------------------
	// Tests
	// -------------------------------------------------------------------------

	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

	private static boolean matches(Pattern pattern, CharSequence text) {
		return text != null && pattern.matcher(text).matches();
	}

	/**
	 * True for null, empty text and text of whitespace only.
	 */
	public static boolean isBlank(CharSequence text) {
		if (text == null) return true;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) return false;
		}
		return true;
	}

	public static boolean isBlankOtString(OTString text) {
		return isBlank(text);
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * True for a non-empty text of decimal digits only ("0123").
	 */
	public static boolean isNumeric(CharSequence text) {
		if (isEmpty(text)) return false;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) return false;
		}
		return true;
	}

	/**
	 * True for a non-empty text that starts with a letter or digit: its caller (the verse parser)
	 * asks it of a reference's remainder such as "2:1", which it then splits at the separators.
	 */
	public static boolean isAlphanumeric(CharSequence text) {
		return !isEmpty(text) && Character.isLetterOrDigit(text.charAt(0));
	}

	/**
	 * True for a whole number with an optional sign ("-12").
	 */
	public static boolean isInteger(CharSequence text) {
		return matches(INTEGER, text);
	}

	/**
	 * True for a number with an optional sign, fraction and exponent ("12", "-1.5", ".5", "2e3").
	 */
	public static boolean isDecimal(CharSequence text) {
		return matches(DECIMAL, text);
	}

	/**
	 * True for a whole number that fits a long.
	 */
	public static boolean isLongValue(CharSequence text) {
		if (!isInteger(text)) return false;
		try {
			Long.parseLong(text.toString().startsWith("+") ? text.toString().substring(1) : text.toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDoubleValue(CharSequence text) {
		return isDecimal(text);
	}

	// -------------------------------------------------------------------------
	// Search keys
	// -------------------------------------------------------------------------

	/**
	 * The words left out of search phrases (the common English stop words).
	 */
	private static final Set<String> STOP_WORDS = new HashSet<String>(Arrays.asList(
		"a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is",
		"it", "no", "not", "of", "on", "or", "such", "that", "the", "their", "then", "there",
		"these", "they", "this", "to", "was", "will", "with"));

	public static boolean isStopWord(CharSequence word) {
		return word != null && STOP_WORDS.contains(word.toString().toLowerCase(Locale.ROOT));
	}

	public static boolean isStopWordText(MutableString word) {
		return isStopWord(word);
	}

	/**
	 * True when the text has a Hebrew character (letters, points or presentation forms).
	 */
	public static boolean containsHebrew(CharSequence text) {
		if (text == null) return false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= '\u0590' && c <= '\u05FF') || (c >= '\uFB1D' && c <= '\uFB4F')) return true;
		}
		return false;
	}

	/**
	 * True when the text has a Hebrew presentation form that MutableString.normalize rewrites.
	 */
	public static boolean needsNormalize(MutableString text) {
		String s = text.toString2();
		return s.indexOf('\uFB2A') >= 0 || s.indexOf('\uFB2B') >= 0;
	}

	/**
	 * The lookup key of a word: its diacritics and points removed ("Élie" gives "Elie"), and
	 * lowercased when lowerCase is set.
	 */
	public static String convert(String text, boolean lowerCase) {
		if (text == null) return null;
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		String folded = Normalizer.normalize(decomposed.replaceAll("\\p{Mn}+", ""), Normalizer.Form.NFC);
		return lowerCase ? folded.toLowerCase(Locale.ROOT) : folded;
	}

	public static String normalize(String text, boolean lowerCase) {
		return convert(text, lowerCase);
	}

	public static String encode(String text, boolean lowerCase) {
		return convert(text, lowerCase);
	}
}
