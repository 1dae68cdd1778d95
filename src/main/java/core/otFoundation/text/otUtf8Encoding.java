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
            if ((chr & 0xFF80) == 0)
                byteCount ++;
            else if ((chr & 0xF800) == 0)
                byteCount += 2;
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
                bytes[bytePtr++] = (byte)( 0xC0 | ( (chr & 0x7C0) >> 6 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0x3F) ) );
            }
            else
            {
                bytes[bytePtr++] = (byte)( 0xE0 | ( (chr & 0xF000) >> 12 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0xFC0) >> 6 ) );
                bytes[bytePtr++] = (byte)( 0x80 | ( (chr & 0x3F) ) );
            }
        }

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

                chr = (char)(  ( (0x1F & bt) << 6) | (bytes[i+1] & 0x3F) );
                i+=2;
            }
            else
            {
                // triple byte
                if ((i+2) >= maxIndex) return charPtr;

                chr = (char)(  ( (0xF & bt) << 12) | ( (0x3F & bytes[i+1]) << 6) | (bytes[i+2] & 0x3F) );
                i+=3;
            }

            chars[charPtr++] = chr;
        }

        return charPtr;
    }
}
