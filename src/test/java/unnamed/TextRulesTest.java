/*
 * Pins exact results of the text helpers: OTString splitting, joining, substring bounds and number
 * parsing; in-place MutableString edits; and Base64Codec's hex, Base64, XML-escape, hash and
 * quote-aware search. Each test compares literal inputs against exact expected strings, and
 * joined() flattens a split result with '|' so a whole list compares as one string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The string and encoding rules the engine's jobs rest on (OTString, MutableString, Base64Codec). */
public class TextRulesTest {

    /**
     * None of the inputs here contain '|', so the separator always marks a boundary between
     * pieces.
     */
    private static String joined(PcList<OTString> items) {
        return items.join("|").value;
    }

    @Test
    public void splittingDropsEmptyPiecesAndKeepsQuotedDelimiters() {
        // Leading, doubled and trailing commas produce no empty pieces: ",a,,b,c," gives a, b, c.
        assertEquals("a|b|c", joined(new OTString(",a,,b,c,").splitChar(',')));
        assertEquals("a|b", joined(new OTString("a::b").split("::")));
        // Each character of " ," acts as a delimiter on its own.
        assertEquals("a|b|c", joined(new OTString("a b,c").tokenize(" ,")));
        // The comma between the quotes does not split, and the quotes stay in the piece.
        assertEquals("a|'b,c'|d", joined(new OTString("a,'b,c',d").splitQuoted(',', '\'', '\'')));
        assertEquals("a-b", OTString.joinStrings("-", "a", "b"));
        // With no parts the result is the empty string.
        assertEquals("", OTString.joinStrings("-"));
        // a search for a lone number keeps it as its term; "5v" (within 5 verses) alone matches all
        assertEquals("7", joined(new QueryParser("7", false).terms));
        assertTrue(new QueryParser("5v", false).matchAll);
    }

    @Test
    public void substringsAndNumbersFromText() {
        OTString hello = new OTString("hello");
        // The end index is exclusive: (1,3) on "hello" gives "el". Equal bounds give "", and a
        // reversed or past-the-end range gives null.
        assertEquals("el", hello.substring(1, 3).value);
        assertEquals("", hello.substring(2, 2).value);
        assertNull(hello.substring(3, 2));
        assertNull(hello.substring(0, 6));
        // Parsing stops at the first non-digit, so "42abc" gives 42.
        assertEquals(42, new OTString("42abc").toInt());
        assertEquals(-7, new OTString("-7").toNumber().getValue());
        assertEquals(0, new OTString("0").toNumber().getValue());
        assertNull(new OTString("abc").toNumber());
        // With true, the upper-case needle is not found in lower-case text, so the result is -1.
        assertEquals(-1, new OTString("xhello").indexOfWithCase(0, "HELLO", true));
        assertEquals("7 left", OTString.formatted("%d left", 7).value);
    }

    @Test
    public void mutableStringSeesEveryEdit() {
        MutableString text = new MutableString("ab");
        assertTrue(text.contains("ab"));
        text.appendInt(12);
        text.appendChar('!');
        assertTrue(text.contains("ab12!"));
        // "B1" matches "b1" here with false. "$x" is inserted literally, not as a group reference,
        // so "ab12!" becomes "a$x2!". The result tells whether anything was replaced.
        assertTrue(text.replaceRegex("B1", "$x", false));
        assertEquals("a$x2!", text.toString2());
        assertFalse(text.replaceRegex("zz", "y", true));
        text.setString("  (hi!) ");
        // trim removes the spaces, turning "  (hi!) " into "(hi!)"; trimSymbols then strips the
        // brackets and '!', leaving "hi".
        text.trim();
        text.trimSymbols();
        assertEquals("hi", text.toString2());
        // Gives the first position holding any character of the set: 'b' at 1 comes before '-' at
        // 2.
        assertEquals(1, new MutableString("ab-c").indexOfAnyFrom(0, "-b"));
        // "LE" matches the end of "Title" although the case differs.
        assertTrue(new MutableString("Title").endsWithDefault("LE"));
    }

    @Test
    public void encodingsRoundTrip() {
        OTString text = new OTString("é<&>\"'");
        // encode writes the UTF-8 bytes as hex, so 'é' opens the result as c3a9; only lower-cased
        // digits are compared.
        MutableString hex = Base64Codec.encode(text);
        assertEquals("c3a9", hex.toString2().substring(0, 4).toLowerCase());
        assertEquals(text.value, new String(Base64Codec.decode(new OTString(hex.toString2())).toBytes(), StandardCharsets.UTF_8));
        // Odd-length or non-hex input decodes to an empty string rather than null.
        assertEquals("", Base64Codec.decode(new OTString("abc")).ToOTString().value);
        assertEquals("", Base64Codec.decode(new OTString("zz")).ToOTString().value);

        byte[] bytes = text.value.getBytes(StandardCharsets.UTF_8);
        String b64 = Base64Codec.encodeBase64(bytes);
        assertEquals(text.value, new String(Base64Codec.decode(b64).toBytes(), StandardCharsets.UTF_8));
        // The String overload gives null for bad input, unlike the hex decode above.
        assertNull(Base64Codec.decode("not base64!"));

        // escapeXml escapes all five XML characters, while encodeText leaves both quote characters
        // unescaped.
        assertEquals("é&lt;&amp;&gt;&quot;&apos;", Base64Codec.escapeXml(text.value));
        assertEquals("é&lt;&amp;&gt;\"'", Base64Codec.encodeText(text).value);
        assertEquals(64, Base64Codec.hash("abc").length());
        // In "'a,b',c" the comma at 2 is inside quotes and is skipped, so the result is the comma
        // at 5.
        assertEquals(5, Base64Codec.indexOfUnquoted("'a,b',c", 0, ',', '\'', '\''));
    }
}
