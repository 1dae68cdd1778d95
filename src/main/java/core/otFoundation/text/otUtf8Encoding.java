/*
 * Converts between UTF-16 char arrays and UTF-8 bytes. The count methods repeat the conversion
 * loops' case tests, so a buffer sized by them fits the output. A valid surrogate pair becomes one
 * 4-byte sequence, and a 4-byte sequence decodes back to two chars. The conversion methods return
 * the end offset in the output array.
 */
package core.otFoundation.text;

public class otUtf8Encoding extends otEncoding
{
    @Override
    public int GetByteCount(char[] chars, int index, int count)
    {
        int byteCount = 0;

        for (int i=index; i<index+count; i++)
        {
            char chr = chars[i];
            // A char below 0x80 takes 1 byte; below 0x800 (mask 0xF800 clear) it takes 2. For
            // example, 'é' (0xE9) counts 2.
            if ((chr & 0xFF80) == 0)
                byteCount ++;
            else if ((chr & 0xF800) == 0)
                byteCount += 2;
            else if (Character.isHighSurrogate(chr) && i+1 < index+count && Character.isLowSurrogate(chars[i+1]))
            {
                // Only a high surrogate followed by a low one inside the range counts 4 bytes, and
                // i++ skips the low half. A lone surrogate falls through to 3.
                byteCount += 4;
                i++;
            }
            else
                byteCount += 3;
        }

        return byteCount;
    }

    @Override
    public int GetBytes(char[] chars, int charIndex, int charCount, byte[] bytes, int byteIndex)
    {
        int bytePtr = byteIndex;

        for (int i=charIndex; i<charIndex+charCount; i++)
        {
            char chr = chars[i];
            if ((chr & 0xFF80) == 0)
            {
                bytes[bytePtr++] = (byte)chr;
            }
            else if ((chr & 0xF800) == 0)
            {
                // 'é' 0xE9 gives 0xC0|0x3 = 0xC3, then 0x80|0x29 = 0xA9.
                bytes[bytePtr++] = (byte)( 0xC0 | ( (chr & 0x7C0) >> 6 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0x3F) ) );
            }
            else if (Character.isHighSurrogate(chr) && i+1 < charIndex+charCount && Character.isLowSurrogate(chars[i+1]))
            {
                // ++i consumes the low surrogate. U+1F600 encodes as F0, 9F, 98, 80.
                int cp = Character.toCodePoint(chr, chars[++i]);
                bytes[bytePtr++] = (byte)( 0xF0 | ( cp >> 18 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (cp >> 12) & 0x3F ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (cp >> 6) & 0x3F ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( cp & 0x3F ) );
            }
            else
            {
                // Also reached by unpaired surrogates, which are written as 3-byte sequences.
                bytes[bytePtr++] = (byte)( 0xE0 | ( (chr & 0xF000) >> 12 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0xFC0) >> 6 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0x3F) ) );
            }
        }

        // This is the end position, which equals the byte count only when byteIndex is 0.
        return bytePtr;
    }

    @Override
    public int GetCharCount(byte[] bytes, int index, int count)
    {
        int charCount = 0;
        int maxIndex = index + count;

        for (int i=index; i< maxIndex; )
        {
            byte bt = bytes[i];
            // Only the lead byte is examined to decide how many bytes to skip; continuation bytes
            // are never checked.
            if ( (bt & 0x80) == 0)
            {
                // single byte
                i++;
            }
            else if ( (bt & 0xE0) == 0xC0)
            {
                // double byte
                i+=2;
            }
            else if ( (bt & 0xF8) == 0xF0)
            {
                // quadruple byte, two chars
                i+=4;
                // A 4-byte sequence decodes to a surrogate pair, so it adds one char here and
                // another below.
                charCount++;
            }
            else
            {
                // triple byte
                i+=3;
            }

            charCount++;
        }

        return charCount;
    }

    @Override
    public int GetChars(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex)
    {
        int charPtr = charIndex;
        int maxIndex = byteIndex + byteCount;

        int i = byteIndex;
        while (i < maxIndex)
        {
            byte bt = bytes[i];
            char chr;
            if ( (bt & 0x80) == 0)
            {
                // single byte
                chr = (char)bt;
                i++;
            }
            else if ( (bt & 0xE0) == 0xC0)
            {
                // double byte

                if ((i+1) >= maxIndex) return charPtr;

                // Masking with 0x1F strips the sign extension of the signed byte. For C3 A9:
                // (0x03<<6)|0x29 = 0xE9 'é'. A sequence cut short by maxIndex ends decoding early
                // and returns the chars decoded so far.
                chr = (char)(  ( (0x1F & bt) << 6) | (bytes[i+1] & 0x3F) );
                i+=2;
            }
            else if ( (bt & 0xF8) == 0xF0)
            {
                // quadruple byte
                if ((i+3) >= maxIndex) return charPtr;

                // Each mask removes the sign-extended and marker bits. F0 9F 98 80 gives cp =
                // 0x1F600.
                int cp = ( (0x7 & bt) << 18) | ( (0x3F & bytes[i+1]) << 12) | ( (0x3F & bytes[i+2]) << 6) | (bytes[i+3] & 0x3F);
                // cp minus 0x10000 splits into its upper and lower 10 bits. 0xF600 gives high
                // 0xD83D and low 0xDE00.
                chars[charPtr++] = (char)( 0xD800 + ( (cp - 0x10000) >> 10 ) );
                chr = (char)( 0xDC00 + ( (cp - 0x10000) & 0x3FF ) );
                i+=4;
            }
            else
            {
                // triple byte
                if ((i+2) >= maxIndex) return charPtr;

                // For E2 82 AC: (0x2<<12)|(0x02<<6)|0x2C = 0x20AC.
                chr = (char)(  ( (0xF & bt) << 12) | ( (0x3F & bytes[i+1]) << 6) | (bytes[i+2] & 0x3F) );
                i+=3;
            }

            chars[charPtr++] = chr;
        }

        // This is the end position in chars, which equals the decoded count only when charIndex is
        // 0.
        return charPtr;
    }
}
