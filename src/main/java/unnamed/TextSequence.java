package unnamed;

/**
 * Common protocol for letting the library know that this text sequence can be treated like a char sequence
 * data structure for parsing and construction.
 *
 */
public interface TextSequence extends java.lang.CharSequence, JsonConvertible, Listener {

    /**
     * Returns the OTString representation of the object
     * @return       The OTString representation of the object
     */
    OTString ToOTString();

    /**
     * Gets a character by its index in the sequence
     * @param index                        The index of the character to retrieve
     * @return                             The character at the given index
     */
    char charAt(int index);

    /**
     * Returns the length of the string sequence
     * @return                 The length of the string
     */
    int length();

    /**
     * Gets the index of the last instance of the given character
     * @param ch                           The character to find
     * @return                             The index of the last instance of the character, or -1
     */
    int lastIndexOf(char ch);

    /**
     * Gets the index of the given character from the specified offset
     * @param offset                       Where in the string to start searching
     * @param ch                           The character to find
     * @return                             The index of the character starting at the offset
     */
    int indexOfFrom(int offset, char ch);

    /**
     * Returns the String representation of the object
     * @return                 The String representation of the object
     */
    String toString2();

    /**
     * Returns the encoding the text sequence assumes
     * @return              The string encoding
     */
    MutableString getEncoding();

    /**
     * Returns a subsection of the sequence given the character positions
     * @param from                  The start position to get a substring from
     * @param length                The length of characters to capture from the from index
     * @return                      The range of the string
     */
    OTString substring2(int from, int length);

    /**
     * Checks to see if the string equals the given sequence, case-sensitively
     * @param str                   The sequence to check for
     * @return                      True if the string equals the given sequence
     */
    boolean isEqualTo(String str);

    /**
     * Checks to see if the string contains the given sequence
     * @param character             The sequence to find
     * @param ignoreCase                    True if case doesn't matter, false if it does
     * @return                      True if the sequence is within the string
     */
    boolean containsOption(String character, boolean ignoreCase);

    /**
     * Returns the substring that this string sequence contains in the range [from...(from+len))
     * @param from                  Where to start getting characters from
     * @param length                How many characters to get from 'from'
     * @return                      The substring in the range
     */
    OTString slice(int from, int length);

    /**
     * The text as a String (the same as toString2)
     */
    String getText();

    /**
     * The text from start to end (exclusive), as substring2
     */
    OTString substring(int start, int end);

    /**
     * True when the text equals the given string, case-sensitively (as isEqualTo)
     */
    boolean containsText(String str);

    /**
     * True when the text equals the given string, case-sensitively or not
     */
    boolean isEqualTo(String str, boolean caseSensitive);
}
