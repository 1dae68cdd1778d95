package unnamed;

import android.util.SparseIntArray;

/**
 * Maps the characters of the Hebrew block (U+0590 to U+05FF) to glyph numbers and back. Glyph
 * numbers start at 1; 0 means the character has no glyph here.
 */
public class GlyphTable
{
    static final char FIRST = '\u0590';
    static final char LAST = '\u05FF';

    public final SparseIntArray glyphByChar = new SparseIntArray();

    public GlyphTable()
    {
        for (char c = FIRST; c <= LAST; c++)
        {
            glyphByChar.put(c, c - FIRST + 1);
        }
    }

    /**
     * The character of a glyph number, or a space for a number outside the table.
     */
    public char getCharForGlyph(int glyph)
    {
        if (glyph < 1 || glyph > LAST - FIRST + 1)
            return ' ';
        return (char) (FIRST + glyph - 1);
    }
}
