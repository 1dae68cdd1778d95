package unnamed;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps text in buffer and caches its String form in cachedString; every change to buffer must
 * also clear or replace cachedString, or getCachedString returns stale text.
 */
public final class MutableString extends ComparableObject implements TextSequence
{
	private final static String logTag = "rr";

	/**
	 * Public, so code that writes to buffer directly must also clear cachedString.
	 */
	public StringBuilder buffer = null;

	/** The same buffer, under the names some callers read it by; set with buffer. */
	public StringBuilder builder = null;
	public StringBuilder value = null;

	/** Cached string of the buffer; cleared or replaced whenever the buffer is modified. */
	public String cachedString = null;

	public final void appendFormat(String fmt, Object... args) {
		// Locale.ROOT keeps digits and separators independent of the default locale.
		appendString(String.format(Locale.ROOT, fmt, args));
	}

	public final void appendTemplate(String template, Object... args) {
		appendString(OTString.formatPattern(template, args));
	}

	public static MutableString of(String def) { return new MutableString(def); }

	public static MutableString assign2(String def) { return new MutableString(def); }

	@Override
	public final boolean CanCompare(Matchable other, String options) {
		// Only a MutableString compared with null options is accepted.
		return other instanceof MutableString && options == null;
	}

	@Override
	public final long CompareToObject(Matchable other) { return CompareToObject(other, null); }

	/** Converts to OTString */
	@Override
	public final OTString ToOTString() { return new OTString(this); }

	/** Returns a copy of this string */
	@Override
	public final MutableString getEncoding() {
		return new MutableString(this);
	}

	/** Convert to JSON */
	@Override
	public final JsonValue ToJsonValue() {
		// Reads the buffer directly, so the cache does not need to be current.
		return new JsonPrimitive(buffer.toString());
	}

	/** Creates a new empty mutable string */
	public MutableString() { this.buffer = new StringBuilder(); this.builder = this.value = this.buffer; }

	/** Creates a new empty mutable string with the given initial capacity */
	public MutableString(int capacity) { this.buffer = new StringBuilder(capacity); this.builder = this.value = this.buffer; }

	/** Creates a new mutable string from a string */
	public MutableString(String def) { if (def != null) { this.buffer = new StringBuilder(def); } else { this.buffer = new StringBuilder(); } this.builder = this.value = this.buffer; }

	/** Copy constructor from MutableString */
	public MutableString(MutableString def) { if (def != null) { this.buffer = new StringBuilder(def.toString()); } else { this.buffer = new StringBuilder(); } this.builder = this.value = this.buffer; }

	/** Copy constructor from OTString */
	public MutableString(OTString def) { if (def != null) { this.buffer = new StringBuilder(def.toString()); } else { this.buffer = new StringBuilder(); } this.builder = this.value = this.buffer; }

	/** Create from array of chars, going until the null character is reached */
	public MutableString(char[] def) {
		String s = new String(def);
		int currentNullPos = s.indexOf('\0');
		if (currentNullPos >= 0) {
			s = s.substring(0, currentNullPos);
		}
		this.buffer = new StringBuilder(s);
		this.builder = this.value = this.buffer;
		// The buffer and s hold the same text here, so the cache can be filled at once, e.g.
		// {'a','b','\0','c'} gives "ab".
		this.cachedString = s;
	}

	/** Get cached string, built from the buffer only when it is needed */
	public String getCachedString() {
		if (this.cachedString == null) {
			this.cachedString = this.buffer.toString();
		}
		return this.cachedString;
	}

	/** Replaces the buffer contents with the given string and caches it */
	public void setCachedString(String s) {
		// The buffer is reset first so that buffer and cache hold the same text afterwards; a null
		// s leaves both empty and null.
		this.buffer.setLength(0);
		if (s != null) { this.buffer.append(s); }
		this.cachedString = s;
	}

	/** Compares to object */
	@Override
	public final long CompareToObject(Matchable other, String options)
	{
		// A null argument throws rather than ordering null first.
		if (other == null) {
			throw new otIncomparableException(this.getClass().getName(), null, null, options);
		}
		// Both sides must accept the comparison, so a mismatch on either side throws.
		if (!this.CanCompare(other, options) || !other.CanCompare(this, options)) {
			ComparableObject o = asType(other, ComparableObject.class);
			throw new otIncomparableException(this.getClass().getName(), o.getClass().getName(), null, options);
		}
		MutableString o = asType(other, MutableString.class);
		return Base64Codec.compare(this, o);
	}

	/** Returns the internal string representation */
	@Override
	public final String toString2() { return this.buffer.toString(); }

	@Override
	public final String getText() { return this.buffer.toString(); }

	@Override
	public final OTString substring(int start, int end) { return substring2(start, end); }

	/** Return length of the string buffer */
	@Override
	public final int length() { return this.buffer.length(); }

	/** Get char at, with bounds checks */
	@Override
	public final char charAt(int index_)
	{
		try {
			return this.buffer.charAt(index_);
		}
		catch (Exception e) {
			// An out-of-range index is logged and then rethrown as otException.
			otLogger.Instance().LogException(logTag, "CharAt failed", e);
			throw new otException("Index is out of bounds");
		}
	}

	/** Returns true if the other object is a text sequence equal to this one */
	@Override
	public final boolean IsEqual(ComparableObject other) {
		// Any TextSequence is compared by its text, case sensitive; other types are never equal.
		if (other instanceof TextSequence) {
			return this.equalsText((TextSequence) other);
		}
		return false;
	}

	/** Returns true if this string equals the given one, case sensitive */
	@Override
	public final boolean isEqualTo(String otherString) {
		if (otherString != null) {
			return containsOption(otherString, true);
		}
		return false;
	}

	/** Checks if this string equals the given one, case-sensitively (as isEqualTo) */
	@Override
	public final boolean containsText(String otherString) { return isEqualTo(otherString); }

	@Override
	public final boolean isEqualTo(String other_, boolean caseSensitive) { return containsOption(other_, caseSensitive); }

	/** True when the text equals the given string exactly */
	public final boolean contentEquals(String other_) { return containsOption(other_, true); }

	/** True when the given string occurs anywhere in the text */
	public final boolean contains(String other_) {
		return other_ != null && this.getCachedString().contains(other_);
	}

	/** Checks if this string equals the given one, with option for case sensitive checking */
	@Override
	public final boolean containsOption(String other_, boolean caseSensitive)
	{
		String thisString = this.getCachedString();
		// A null argument returns false.
		if (other_ != null) {
			if (thisString != null) {
				return (!caseSensitive) ? thisString.equalsIgnoreCase(other_) : thisString.equals(other_);
			}
		}
		else if (thisString == null) {
			return true;
		}
		return false;
	}

	/** Return true if the text sequence is equal to this, case sensitive */
	public final boolean equalsText(TextSequence other) {
		if (other != null) {
			return this.isEqualTo(other.toString2());
		}
		return false;
	}

	/** Checks if both are equal, with case sensitive checking optional choice */
	public final boolean equalsTextWithCase(TextSequence otherText, boolean caseSensitive) {
		if (otherText != null) {
			return this.containsOption(otherText.toString2(), caseSensitive);
		}
		return false;
	}

	public final boolean equalsMutableWithCase(MutableString other, boolean caseSensitive) {
		return equalsTextWithCase(other, caseSensitive);
	}

	/** Returns number of occurrences of the character */
	public final int countChar(char c)
	{
		int n = this.buffer.length();
		int count = 0;
		for (int i = 0; i < n; i++) {
			if (this.buffer.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/** Returns true if this string starts with the given one, ignoring case */
	public final boolean startsWithIgnoreCase(String other_, boolean caseSensitive) {
		if (other_ != null) {
			String thisString = this.getCachedString();
			// If other_ is longer than this string, regionMatches returns false.
			return (thisString.regionMatches(true, 0, other_, 0, other_.length()));
		}
		return false;
	}

	/** Returns true if this string ends with the given one, ignoring case */
	public final boolean endsWithDefault(String other_) {
		return endsWithIgnoreCase(other_, false);
	}

	/** Returns true if this string ends with the given one, ignoring case */
	public final boolean endsWithIgnoreCase(String other_, boolean caseSensitive) {
		if (other_ != null) {
			String thisString = this.getCachedString();
			// A negative i, when other_ is longer, makes regionMatches return false instead of
			// throwing.
			int i = thisString.length() - other_.length();
			return (thisString.regionMatches(true, i, other_, 0, other_.length()));
		}
		return false;
	}

	/** Return index of a character starting at offset */
	@Override
	public final int indexOfFrom(int offset, char c) {
		// An offset equal to the length is accepted and returns -1.
		if (offset < 0 || offset > this.buffer.length()) {
			return -1;
		}
		String thisString = this.getCachedString();
		return thisString.indexOf(c, offset);
	}

	public final int indexOfCharFrom(int offset, char c) { return indexOfFrom(offset, c); }

	/** Return last index of a character */
	public final int lastIndexOfChar(char c) { return this.buffer.lastIndexOf(String.valueOf(c)); }
	/** Return last index of a character */
	@Override
	public final int lastIndexOf(char c) {
		String s = "" + c;
		return buffer.lastIndexOf(s, buffer.length());
	}
	/** Return the lowest index of any of the given characters, starting at offset */
	public final int indexOfAnyFrom(int offset, String s) {
		if (s == null) {
			return -1;
		}
		int indexes[] = new int[s.length()];
		String thisString = this.getCachedString();
		if (offset >= 0 && s != null) {
			for (int i = 0; i < s.length(); i++) {
				// Each entry is -1 when that character does not occur; after sorting, the first
				// non-negative entry is the lowest hit, e.g. "ab-c" with "-b" gives [2,1], sorted
				// [1,2], so 1.
				indexes[i] = thisString.indexOf(s.charAt(i), offset);
			}
			Arrays.sort(indexes);
			for (int i = 0; i < s.length(); i++) {
				if (indexes[i] >= 0) {
					return indexes[i];
				}
			}
		}
		return -1;
	}
	/** Return index of a string */
	public final int indexOfFrom(int offset, String s) {
		String thisString = this.getCachedString();
		return StringUtil.indexOf(thisString, s, offset, false);
	}

	/** Returns the buffer's leading number as an int */
	public final int getHashCode() {
		long parsedLong = StringUtil.parseLeadingLong(buffer);
		// The cast keeps only the low 32 bits of the parsed long.
		return (int) parsedLong;
	}

	/** Parse hex to int */
	public final int parseHexInt()
	{
		int val = 0;
		String bufferStr = this.getCachedString();
		// Parsing stops at the first non-hex character, e.g. "1aZ" is read as "1a", giving 26.
		for (int i = 0; i < bufferStr.length(); i++) {
			char c = bufferStr.charAt(i);
			boolean bValid = (c >= 'A' && c <= 'F');
			bValid |= (c >= 'a' && c <= 'f');
			bValid |= (c >= '0' && c <= '9');
			if (!bValid) {
				bufferStr = bufferStr.substring(0, i);
				break;
			}
		}
		if (bufferStr.length() > 0 && !bufferStr.equalsIgnoreCase("null")) {
			try {
				// Values above 7FFFFFFF, e.g. "FFFFFFFF", throw here and the result stays 0; an
				// empty prefix also gives 0.
				val = Integer.parseInt(bufferStr, 16);
			}
			catch (Exception e) {
				otLogger.Instance().LogException(logTag, "Couldn't convert to int", e);
			}
		}
		return val;
	}

	/** Get sha256 hash of string */
	public final MutableString sha256() {
		MutableString val = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// it.
			byte[] encoded = digest.digest(this.getCachedString().getBytes());
			ByteBuf byteBuf = new ByteBuf(encoded, encoded.length, true);
			byteBuf.truncate(encoded.length);
			val = new MutableString(byteBuf.toHexBuffer());
		}
		catch (Exception e) {
			otLogger.Instance().LogException(logTag, "Couldn't generate sha256 hash", e);
		}
		// Null when the digest could not be made.
		return val;
	}

	/** Get hash code */
	@Override
	public final long GetHash() { return this.GetHash(0); }

	/** Get hash builtin style */
	@Override
	public final long GetHash(long seed)
	{
		String thisString = this.getCachedString();
		// Uses String.hashCode, so equal contents always give equal hashes.
		return thisString.hashCode();
	}

	/** Get slice of this string representation */
	@Override
	public final OTString slice(int start, int end)
	{
		String thisString = this.getCachedString();
		// Out-of-range or reversed bounds return null instead of throwing, e.g. "hello" with (1,3)
		// gives "el", with (3,2) null.
		if (start >= 0 && start <= thisString.length() && end <= thisString.length()) {
			if (end >= 0 && end >= start) {
				return new OTString(this.getCachedString().substring(start, end));
			}
		}
		return null;
	}
	/** Get substring as OTString */
	@Override
	public final OTString substring2(int start, int end)
	{
		String thisString = this.getCachedString();
		if (start >= 0 && start <= thisString.length() && end <= thisString.length()) {
			if (end >= 0 && end >= start) {
				return new OTString(this.getCachedString().substring(start, end));
			}
		}
		return null;
	}

	/** Split by character, dropping empty parts */
	public final PcList<OTString> splitByChar(char delimiter)
	{
		// The delimiter sits inside a character class so most regex symbols match literally.
		String searchString = "[" + Pattern.quote(String.valueOf(delimiter)) + "]";
		SortableList<OTString> output = new SortableList<OTString>();
		String thisString = this.getCachedString();
		if (!thisString.isEmpty()) {
			// For "a,,b," split gives "a", "", "b"; the filter below leaves "a" and "b".
			String[] parts = thisString.split(searchString);
			for (int i = 0; i < parts.length; i++) {
				// split does not always omit the empty fields
				if (!parts[i].isEmpty()) {
					output.add(new OTString(parts[i]));
				}
			}
		}
		return output;
	}

	//Builder like functions

	/**  Clear the buffer */
	public final void clear()
	{
		this.buffer.setLength(0);
		this.cachedString = null;
	}

	/** Append a single character to the string buffer */
	public final void appendChar(char c)
	{
		this.buffer.append(c);
		this.cachedString = null;
	}

	/** Append a substring */
	public final void appendSubstring(String src, int start, int length)
	{
		if (src != null && start >= 0 && start <= src.length()) {
			// The length is clamped to the end of src, e.g. "abcdef" from 4 with length 5 appends
			// "ef"; a start past the end appends nothing.
			String toAppend = src.substring(start, Math.min(length + start, src.length()));
			this.appendString(toAppend);
			this.cachedString = null;
		}
	}

	/** Append an integer to the buffer */
	public final void appendInt(int i)
	{
		this.buffer.append(i);
		this.cachedString = null;
	}

	/** Append a long to the buffer */
	public final void appendLong(long l)
	{
		this.buffer.append(l);
		this.cachedString = null;
	}

	/** Append a double to the buffer with one decimal place; the precision argument is not applied */
	public final void appendDouble(double d,int precision)
	{
		this.appendString(String.format("%.1f", d));
		this.cachedString = null;
	}

	//overloaded appending

	/** Append another OTString to the buffer */
	public final void appendOtString(OTString s_)
	{
		if (s_ != null) {
			this.buffer.append(s_.toString());
			this.cachedString = null;
		}
	}

	public final void appendMutable(OTString s_) { appendOtString(s_); }

	/** Append a MutableString to the buffer */
	public final void appendMutable(MutableString s_)
	{
		if (s_ != null) {
			this.buffer.append(s_.toString());
			this.cachedString = null;
		}
	}

	public final void append(String s_) { appendString(s_); }

	/** Append a substring onto the buffer */
	public final MutableString appendString(String s_)
	{
		if (s_ != null) {
			this.buffer.append(s_);
			this.cachedString = null;
		}
		return this;
	}

	/** Append an uppercase hex value, padded to at least two digits */
	public final void appendHex(int i_, boolean bUpper)
	{
		String value = Integer.toHexString(i_);
		value = value.toUpperCase(Locale.ROOT);
		if (value.length() < 2) {
			this.buffer.append("0");
		}
		this.buffer.append(value);
		this.cachedString = null;
	}

	/** Append characters */
	public final void appendChars(char[] chars_)
	{
		if (chars_ != null) {
			this.appendString(new String(chars_));
		}
	}

	/** Insert a string at the specified position */
	public final void insertString(int pos, String other_)
	{
		// A position past the end leaves the buffer unchanged.
		if (other_ != null && pos <= this.buffer.length()) {
			this.buffer.insert(pos, other_);
			this.cachedString = null;
		}
	}

	/** Insert a MutableString at the specified position */
	public final void insertMutable(int pos, MutableString other_)
	{
		this.insertString(pos, other_.toString());
	}

	/** Prepend a string to the beginning */
	public final void prependString(String other_)
	{
		if (other_ != null) {
			this.buffer.insert(0, other_);
			this.cachedString = null;
		}
	}

	/** Delete character at index pos */
	public final void deleteCharAt(int pos)
	{
		if (pos >= 0 && pos < this.buffer.length()) {
			this.buffer.deleteCharAt(pos);
			this.cachedString = null;
		}
	}

	/** Delete range */
	public final void deleteRange(int start, int length)
	{
		if ((start + length) <= this.buffer.length() &&
				(start >= 0 && length > 0)) {
			this.buffer.delete(start, start + length);
			this.cachedString = null;
		}
	}

	private void setTruncated(String other_, int length)
	{
		this.buffer.setLength(0);
		this.cachedString = null;
		if (other_ == null) {
			return;
		}
		// Keeps at most length characters, e.g. "abcdef" with 3 gives "abc".
		String truncatedString = other_.substring(0, Math.min(length, other_.length()));
		this.buffer.append(truncatedString);
	}

	/** Sets this to the given mutable string, truncated to the specified length */
	public final void setTruncatedMutable(MutableString other_, int length)
	{
		this.setTruncated(other_.toString(), length);
	}

	/** Clears the existing buffer and copies from the specified string */
	public final void setOtString(OTString other_)
	{
		this.buffer.setLength(0);
		this.cachedString = null;
		if (other_ == null) {
			return;
		}
		this.buffer.append(other_.toString());
	}

	/** Set string value (overload) */
	public final void setString(String other_)
	{
		this.buffer.setLength(0);
		this.cachedString = null;
		if (other_ == null) {
			return;
		}
		this.buffer.append(other_);
	}

	/** Sets buffer using a mutable string */
	public final void setMutable(MutableString other_)
	{
		// Without this check, setting a string to an equal one that is itself would clear the
		// buffer before it is read.
		if (other_ != null && other_.equals(this)) {
			return;
		}
		this.buffer.setLength(0);
		this.cachedString = null;
		if (other_ == null) {
			return;
		}
		this.buffer.append(other_.toString());
	}

	/** Converts buffer to lowercase */
	public final void toLowerCaseInPlace() {
		String thisString = this.getCachedString();
		String lowerCase = thisString.toLowerCase(Locale.ROOT);
		this.setCachedString(lowerCase);
	}

	/** Converts buffer to uppercase */
	public final void toUpperCaseInPlace() {
		String thisString = this.getCachedString();
		String upperCase = thisString.toUpperCase(Locale.ROOT);
		this.setCachedString(upperCase);
	}

	/** Turns the current string into the substring if a valid one can be derived with parameter inputs otherwise set this to an empty string */
	public final void setSubstring(int start, int length) {
		String str = null;
		try {
			String thisString = this.getCachedString();
			// An invalid range is logged and leaves an empty string, e.g. "hello" with (1,3) gives
			// "ell", with (4,3) "".
			str = thisString.substring(start, start + length);
		}
		catch (Exception e) {
			otLogger.Instance().LogException(logTag, "couldn't set to substring", e);
			str = "";
		}
		if (str != null) {
			this.setCachedString(str);
		}
	}

	/** Set the character at an index. If the index is out of bounds, the call has no effect */
	public final void setCharAt(char new_, int pos_)
	{
		if (pos_ >= 0 && pos_ < this.buffer.length()) {
			this.buffer.setCharAt(pos_, new_);
			this.cachedString = null;
		}
	}

	/** Replace one character with another, returns whether replaced or not */
	public final boolean replaceChar(char from, char to)
	{
		String thisString = this.getCachedString();
		boolean val = thisString.contains("" + from);
		// When from does not occur, the contents and cache are left as they are.
		if (val) {
			this.setCachedString(thisString.replace(from, to));
		}
		return val;
	}

	/** Replace all literal occurrences of the given text; when caseSensitive is true, matching is case sensitive */
	public final boolean replaceRegex(String regex, String replacement, boolean caseSensitive)
	{
		// A null or empty pattern changes nothing and returns false.
		if (regex == null || regex.isEmpty()) {
			return false;
		}
		// This pre-check returns false before any pattern is compiled when the text is absent.
		if (caseSensitive) {
			if (!this.getCachedString().contains(regex.toString())) {
				return false;
			}
		}
		else {
			if (!this.getCachedString().toLowerCase(Locale.ROOT).contains(regex.toString().toLowerCase(Locale.ROOT))) {
				return false;
			}
		}
		if (replacement == null) {
			// A null replacement removes every match.
			replacement = "";
		}
		Pattern updatedPattern = null;
		if (caseSensitive) {
			// LITERAL treats regex as plain text, so its symbols are not interpreted.
			updatedPattern = Pattern.compile(regex, Pattern.CANON_EQ | Pattern.LITERAL);
		}
		else {
			updatedPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE |
					Pattern.CANON_EQ |
					Pattern.LITERAL);
		}
		// The matcher reads this object through CharSequence, so it sees the current buffer.
		Matcher m = updatedPattern.matcher(this);
		// quoteReplacement keeps '$' and '\' in the replacement as plain characters.
		String updatedString = m.replaceAll(Matcher.quoteReplacement(replacement));
		this.setCachedString(updatedString);
		return true;
	}

	/** Trims whitespace on all sides of the string */
	public final void trim()
	{
		if (this.buffer.length() == 0) {
			return;
		}
		// Character.isWhitespace decides what is removed, which is not the same set as
		// String.trim, which removes everything up to ' '.
		while (this.buffer.length() > 0 && Character.isWhitespace(this.buffer.charAt(0))) {
			this.buffer.deleteCharAt(0);
			this.cachedString = null;
		}
		while (this.buffer.length() > 0 && Character.isWhitespace(this.buffer.charAt(this.buffer.length() - 1))) {
			this.buffer.deleteCharAt(this.buffer.length() - 1);
			this.cachedString = null;
		}
	}

	/** Trims leading and trailing punctuation and symbol characters */
	public final void trimSymbols()
	{
		// Example: "(hello!)" becomes "hello"; symbols inside the text stay.
		final String removalString = "+=!@#$%^&()-_?/\\|\"'<,>.:;{}[]~`*";
		trimLeftChars(removalString);
		trimRightChars(removalString);
	}

	/** Remove any leading characters that are in the string */
	public final void trimLeftChars(String tbr) // characters to be removed
	{
		boolean foundAny = false;
		// A null tbr removes nothing; removal repeats until the first character is not in tbr,
		// e.g. "--a-" with "-" gives "a-".
		while (this.buffer.length() > 0 && tbr != null) {
			foundAny = false;
			for (int i = 0; !foundAny && i < tbr.length(); i++) {
				if (this.buffer.charAt(0) == tbr.charAt(i)) {
					this.buffer.deleteCharAt(0);
					this.cachedString = null;
					foundAny = true;
				}
			}
			if (!foundAny) {
				break;
			}
		}
	}

	/** Remove any trailing characters that are in the string */
	public final void trimRightChars(String tbr)
	{
		boolean foundAny = false;
		while (this.buffer.length() > 0 && tbr != null) {
			foundAny = false;
			for (int i = 0; !foundAny && i < tbr.length(); i++) {
				if (this.buffer.charAt(this.buffer.length() - 1) == tbr.charAt(i)) {
					this.buffer.deleteCharAt(this.buffer.length() - 1);
					this.cachedString = null;
					foundAny = true;
				}
			}
			if (!foundAny) {
				break;
			}
		}
	}

	/** Removes a char at a specified position in the character array */
	public static void removeCharAt(char[] source, int currLen, int pos)
	{
		// Only the first currLen slots are treated as content, and currLen must not exceed
		// source.length.
		if (pos >= currLen || pos < 0) {
			return;
		}
		// Shifts the rest left by one and clears the freed last slot, e.g. ['a','b','c'] with
		// currLen 3 and pos 1 gives ['a','c','\0'].
		System.arraycopy(source, pos + 1, source, pos, currLen - (pos + 1));
		source[currLen - 1] = '\0';
	}

	/** Removes all characters in the specified string */
	public final void removeChars(String chars_)
	{
		if (!chars_.isEmpty()) {
			String s_with_escape = "[";
			for (int i = 0; i < chars_.length(); i++) { s_with_escape += Pattern.quote(String.valueOf(chars_.charAt(i))); }
			s_with_escape += "]";

			String thisString = this.getCachedString();
			thisString = thisString.replaceAll(s_with_escape, "");
			this.setCachedString(thisString);
		}
	}

	/** Builds a regex character class from the given characters */
	public static String buildCharClass(String chars_)
	{
		String output = "[";
		for (int i = 0; i < chars_.length(); i++) { output += Pattern.quote(String.valueOf(chars_.charAt(i))); }
		output += "]";
		return output;
	}

	/** Replaces the contents with the case transform of the buffer */
	public final void applyCharTransform(boolean toUppercase)
	{
		this.setCachedString(Base64Codec.applyCase(this.buffer.toString(), toUppercase));
	}

	/** Rewrites the buffer from its current string value */
	public final void normalize()
	{
		String thisString = this.getCachedString();
		thisString = thisString.replace('\uFB2A', '\uFB2A');
		thisString = thisString.replace('\uFB2B', '\u05E9');

		this.setCachedString(thisString);
	}

	/** Reverse the string */
	public final void reverse()
	{
		this.setOtString(Base64Codec.reverse(this));
	}

	/** Converts to String */
	@Override
	public final String toString() { return this.buffer.toString(); }

	/** Returns substring */
	@Override
	public final CharSequence subSequence(int start, int end) {
		return this.substring2(start, end);
	}

	/** Use Java format function for convenience */
	public static MutableString format(String format, Object... objects)
	{
		// Locale.ROOT keeps output the same on every default locale.
		return new MutableString(String.format(Locale.ROOT, format, objects));
	}
}
