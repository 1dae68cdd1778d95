/*
 * Backs otEncoding.Utf16(). Each primitive method returns 0 without reading or writing, so the
 * base class's allocating overloads produce empty results.
 */
package core.otFoundation.text;

public class otUtf16Encoding extends otEncoding
{
    @Override
    public int GetByteCount(char[] chars, int index, int count)
    {
        return 0;
    }

    @Override
    public int GetBytes(char[] chars, int charIndex, int charCount, byte[] bytes, int byteIndex)
    {
        return 0;
    }

    @Override
    public int GetCharCount(byte[] bytes, int index, int count)
    {
        return 0;
    }

    @Override
    public int GetChars(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex)
    {
        return 0;
    }
}
