/*
 * Forms the base for text encodings that convert between chars and bytes. Subclasses implement
 * four primitive-array methods: byte count, encode, char count and decode. Every other overload
 * unwraps a String, CharBlockData, ByteBlockData or boxed array and delegates to one of those
 * four. The allocating overloads first size their output with the matching count method and then
 * fill it. Utf8 and Utf16 hand out lazily created shared instances.
 */
package core.otFoundation.text;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.ComparableObject;
import unnamed.ByteBlock;
import unnamed.CharBlock;
import unnamed.ByteBlockData;
import unnamed.CharBlockData;

public abstract class otEncoding extends ComparableObject
{
    static otUtf16Encoding s_utf16;
    static otUtf8Encoding s_utf8;
    static Object s_lock = new Object();

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating an instance.
     */
    public static otEncoding Utf8()
    {
        if (s_utf8 != null) return s_utf8;
        synchronized (s_lock)
        {
            if (s_utf8 == null) s_utf8 = new otUtf8Encoding();
            return s_utf8;
        }
    }


    public static otEncoding Utf16()
    {
        if (s_utf16 != null) return s_utf16;
        synchronized (s_lock)
        {
            if (s_utf16 == null) s_utf16 = new otUtf16Encoding();
            return s_utf16;
        }
    }

    public abstract int GetByteCount(char[] chars, int index, int count);

    public int GetByteCount(String s)
    {
        return GetByteCount(GetChars(s));
    }

    public int GetByteCount(CharBlockData data)
    {
        // Counts only up to getLength, not necessarily the whole backing array.
        return GetByteCount(data, 0, data.getLength() );
    }

    public int GetByteCount(CharBlockData data, int index, int count)
    {
        return GetByteCount(data.getData(), index, count);
    }

    public ByteBlockData GetBytes(String s)
    {
        return GetBytes(GetChars(s));
    }

    public ByteBlockData GetBytes(CharBlockData data)
    {
        return GetBytes(data, 0, data.getLength());
    }

    public ByteBlockData GetBytes(CharBlockData data, int index, int count)
    {
        // Sizing first makes the new block exactly as large as the encoded output; for example,
        // "é" needs 2 bytes in UTF-8.
        int byteCount = GetByteCount(data, index, count);
        ByteBlockData byteData = new ByteBlock(byteCount);
        GetBytes(data, index, count, byteData, 0);
        return byteData;
    }

    public int GetBytes(String s, int charInex, int charCount, ByteBlockData bytes, int byteIndex)
    {
        CharBlockData data = GetChars(s);
        return GetBytes(data, charInex, charCount, bytes, byteIndex);
    }

    public int GetBytes(CharBlockData data, int charIndex, int charCount, ByteBlockData bytes, int byteIndex)
    {
        return GetBytes(data.getData(), charIndex, charCount, bytes.getData(), byteIndex);
    }

    public abstract int GetBytes(char[] chars, int charIndex, int charCount, byte[] bytes, int byteIndex);

    public abstract int GetCharCount(byte[] bytes, int index, int count);

    public int GetCharCount(ByteBlockData data)
    {
        return GetCharCount(data, 0, data.getLength() );
    }

    public int GetCharCount(ByteBlockData data, int index, int count)
    {
        return GetCharCount(data.getData(), index, count);
    }

    /**
     * Static because it does not depend on the encoding: it wraps the string's chars with the
     * length set to the string's length.
     */
    public static CharBlockData GetChars(String s)
    {
        char[] chars = s.toCharArray();
        return new CharBlock(chars, chars.length, false);
    }

    public CharBlockData GetChars(ByteBlockData data)
    {
        return GetChars(data, 0, data.getLength());
    }

    public CharBlockData GetChars(ByteBlockData data, int index, int count)
    {
        // As with GetBytes, the char count is computed first so the new CharBlock fits the decoded
        // output exactly.
        int charCount = GetCharCount(data, index, count);
        CharBlockData chars = new CharBlock(charCount);
        GetChars(data, index, count, chars, 0);
        return chars;
    }

    public int GetChars(ByteBlockData data, int index, int count, CharBlockData chars, int charIndex)
    {
        return GetChars(data.getData(), index, count, chars.getData(), charIndex);
    }

    public abstract int GetChars(byte[] bytes, int byteIndex, int byteCount, char[] chars, int charIndex);


    public String GetString(ByteBlockData data)
    {
        return GetString(data, 0, data.getLength() );
    }

    public String GetString(ByteBlockData data, int index, int count)
    {
        CharBlockData chars = GetChars(data, index, count);
        return new String(chars.getData());
    }

    public int GetByteCount(Character[] chars, int index, int count)
    {
        // ArrayUtils.toPrimitive unboxes the array and throws NullPointerException if any element
        // is null.
        return GetByteCount(ArrayUtils.toPrimitive(chars), index, count);
    }

    public int GetBytes(Character[] chars, int charIndex, int charCount, Byte[] bytes, int byteIndex)
    {
        // Encode into a primitive buffer, then copy into the boxed array
        byte[] encodedBytes = new byte[bytes.length - byteIndex];
        // The temporary buffer covers only the space after byteIndex, and encoding starts at
        // offset 0. In the UTF-8 encoder this makes the returned end position equal to the number
        // of bytes to copy back.
        int byteCount = GetBytes(chars, charIndex, charCount, encodedBytes, 0);
        for (int i=0; i<byteCount; i++)
            bytes[i+byteIndex] = encodedBytes[i];

        return byteCount;
    }

    public int GetBytes(Character[] chars, int charIndex, int charCount, byte[] bytes, int byteIndex)
    {
        return GetBytes( ArrayUtils.toPrimitive(chars), charIndex, charCount, bytes, byteIndex);
    }

    public int GetCharCount(Byte[] bytes, int index, int count)
    {
        return GetCharCount(ArrayUtils.toPrimitive(bytes), index, count);
    }

    public int GetChars(Byte[] bytes, int byteIndex, int byteCount, Character[] chars, int charIndex)
    {
        // Decode into a primitive buffer, then copy into the boxed array
        char[] decodedChars = new char[chars.length - charIndex];
        // Decoding starts at offset 0 for the same reason, so the returned end position is the
        // number of chars to copy into the boxed array.
        int charCount = GetChars( ArrayUtils.toPrimitive(bytes), byteIndex, byteCount, decodedChars, 0);
        for (int i=0; i<charCount; i++)
            chars[i+charIndex] = decodedChars[i];

        return charCount;
    }
}
