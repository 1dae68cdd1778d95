/*
 * Holds a compressed, read-only dictionary of strings and answers exact, prefix, suffix and infix
 * queries by binary search over a sorted array of string rotations. loadIndex reads the stream
 * once in a fixed order: occurrence counts, the rotation-to-string map, front-coded string bytes
 * with their offsets, and the rotation offsets. findSuffixIndex rebuilds each probed rotation on
 * the fly from suffixOrder, rotations and decodeString. searchRange turns a query into a range of
 * rotation positions, and search maps those positions to string indices. Reads of suffixOrder,
 * rotations and offsetTable happen under lock.
 */
package unnamed;

import core.otFoundation.math.otMath;
import core.otFoundation.text.otEncoding;

public final class SuffixArrayIndex extends ComparableObject {

    /**
     * Guards suffixOrder, rotations and offsetTable. decodeString takes it again from inside
     * findSuffixIndex, which works because Java monitors are reentrant.
     */
    private Object lock = new Object();

    /**
     * Number of strings in the dictionary: the count of occurrence values and front-coded entries,
     * and one less than the number of offsets.
     */
    int size = 0;

    /**
     * Number of rotation entries. It is the length of suffixOrder and rotations and so the range
     * of the binary search.
     */
    private int blockCount = 0;


    /**
     * Per-string occurrence counts, Elias-gamma decoded in loadIndex and indexed by string index.
     */
    private IntBlockData ordinals = null;


    /**
     * Front-coded string bytes, fully expanded; string i spans from offsetTable rank i up to rank
     * i+1.
     */
    private ByteBlockData textBytes = null;

    /**
     * For each sorted rotation position, the index of the string it was taken from, stored with
     * ceil(log2(size)) bits.
     */
    private FixedWidthBitStream suffixOrder = null;

    /**
     * Cumulative byte offsets of the strings, size+1 entries, read through rank.
     */
    private RankedBitVector offsetTable = null;

    /**
     * For each sorted rotation position, the character position at which its string is rotated.
     */
    private FixedWidthBitStream rotations = null;

    /**
     * Cleared when suffixOrder fails to load; the rest of the index is then not read.
     */
    boolean isValid = true;

    public SuffixArrayIndex(FileBase in)
    {
        loadIndex(in);
    }

    /**
     * Copies the bytes between two consecutive offsets and decodes them as UTF-8. idx must be
     * below size so that idx+1 still has an offset.
     */
    public final String decodeString(int idx)
    {

        int startOffset = 0;
        int endOffset = 0;

        synchronized (lock) {
            startOffset = this.offsetTable.rank(idx);
            endOffset = this.offsetTable.rank(idx + 1);
        }

        int len = endOffset-startOffset;

        if(len<0)
            return null;

        ByteBlockData ret = new ByteBlock(len);

        for(int i=0;i<len;i++)
            ret.setByte(i, this.textBytes.getByte(startOffset +i));

        String str = otEncoding.Utf8().GetString(ret);

        return str;
    }

    /**
     * Takes a string index, as search returns it, not a rotation position, and returns that
     * string's stored occurrence count.
     */
    public final int occurrenceCount(int rank)
    {
        return ordinals.getInt(rank);
    }

    /**
     * Rewrites each rotation position from searchRange in place to its string index. A string
     * appears once for every one of its rotations that matched, so indices can repeat. Null means
     * no match.
     */
    public final IntBlockData search(String pattern, boolean startsWithSeparator, boolean endsWithSeparator, boolean filterByLength, int minSize, int maxSize)
    {
        IntBlockData retArr = searchRange(pattern,startsWithSeparator,endsWithSeparator,filterByLength,minSize,maxSize);

        if(retArr==null)
            return null;

        synchronized(lock) {

            for (int i = 0, sz = retArr.getLength(); i < sz; i++) {
                int curIdx = retArr.getInt(i);
                int newIdx = this.suffixOrder.readValueAt(curIdx);

                retArr.setInt(i,newIdx);
            }
        }

        return retArr;
    }

    /**
     * Returns a contiguous range of rotation positions, optionally filtered by the character
     * length of their strings. With neither flag it is an exact string match. startsWithSeparator
     * alone matches strings ending with pattern, endsWithSeparator alone matches strings starting
     * with it, and both flags match every rotation that begins with pattern.
     */
    private IntBlockData searchRange(String pattern, boolean startsWithSeparator, boolean endsWithSeparator, boolean filterByLength, int minSize, int maxSize)
    {

        int patternSize = pattern.length();

        Character sepChar = '$';


        String pat = pattern;

        // The rotation at offset 0 of a string s is s followed by '$', so a hit on pattern+'$'
        // identifies exactly that string. Here the length filter tests the pattern's own length.
        if(!startsWithSeparator && !endsWithSeparator)
        {
            pat = String.format("%1$s%2$c", pattern, sepChar);

            int firstResult = this.findSuffixIndex(pat);

            if(firstResult<0 || (filterByLength && (patternSize<minSize || patternSize>maxSize)))
                return null;

            IntBlockData ret = new IntBlock(1);

            ret.setInt(0,firstResult);

            return ret;
        }

        int startRange;
        String startPat;

        // A rotation beginning with pattern+'$' has pattern as the string's tail. '$'+pattern can
        // only be the rotation taken at the string's end, so that string must begin with pattern.
        if(!endsWithSeparator)
        {
            startPat = String.format("%1$s%2$c", pattern, sepChar);
        }
        else if(!startsWithSeparator)
            startPat = String.format("%2$c%1$s", pattern, sepChar);
        else
            startPat = pattern;


        int endRange;

        String endPat = null;

        // '%' is the character right after '$', so pattern+'%' is the first key above every
        // rotation that begins with pattern+'$'.
        if(!endsWithSeparator)
        {
            endPat = String.format("%1$s%2$c", pattern, '%');
            endRange = -1;
        }
        else
        {
            // Build the smallest string greater than every string with this prefix.
            int i = startPat.length()-1;

            // Trailing U+FFFF characters cannot be incremented, so they are skipped; for example
            // "ab" becomes "ac".
            for(;i>=0 && startPat.charAt(i)==0xFFFF;--i);

            // When every character is U+FFFF no upper key exists, so the range runs to the last
            // rotation.
            if(i<0)
                endRange = this.blockCount-1;
            else
            {
                MutableString endPatBuffer = new MutableString(startPat);

                endPatBuffer.setCharAt((char) (endPatBuffer.charAt(i) + 1),i);


                endPat = endPatBuffer.buffer.toString();

                endRange = -1;
            }
        }



        startRange = this.findSuffixIndex(startPat);


        // A miss returns -(insertion point)-1; this converts it to the first position not below
        // startPat.
        if(startRange < 0)
            startRange = -startRange-1;

        if(endPat!=null)
        {
            endRange = this.findSuffixIndex(endPat);

            // A hit is excluded because it equals the exclusive upper key. On a miss, -r-2 is the
            // insertion point minus one: r = -8 means insertion point 7, which gives 6.
            if(endRange>=0)
                --endRange;
            else
                endRange = -endRange-2;
        }

        if(endRange<startRange)
            return null;

        if(!filterByLength)
        {
            int sz = endRange-startRange+1;

            IntBlockData ret = new IntBlock(sz);

            for(int i=0;i<sz;i++)
                ret.setInt(i,startRange+i);

            return ret;
        }
        else
        {
            // Works in two passes. The first flags each position whose string length lies in
            // [minSize, maxSize]; the second copies the flagged positions into an array of exactly
            // numFound entries. Lengths are character counts of the UTF-8 bytes, not byte counts.
            int sz = endRange-startRange+1;

            boolean []arr = new boolean[sz];

            int numFound=0;

            for(int i = startRange; i<= endRange;i++)
            {
                synchronized(lock) {
                    int idx = this.suffixOrder.readValueAt(i);

                    int strlen;
                    if (this.offsetTable == null) {
                        strlen = 0;
                    } else {
                        int nStart = this.offsetTable.rank(idx);
                        int nEnd = this.offsetTable.rank(idx + 1);


                        int arrLen = nEnd - nStart;


                        byte[] stringBuffer = new byte[arrLen];

                        for (int q = nStart; q < nEnd; q++)
                            stringBuffer[q - nStart] = this.textBytes.getByte(q);

                        strlen = otEncoding.Utf8().GetCharCount(stringBuffer, 0, arrLen);
                    }



                    if (strlen >= minSize && strlen <= maxSize) {
                        ++numFound;
                        arr[i - startRange] = true;
                    } else
                        arr[i - startRange] = false;
                }

            }


            int filteredArrIdx = 0;

            IntBlockData ret = new IntBlock(numFound);

            for(int i=0;i<sz;i++)
            {
                if(arr[i])
                    ret.setInt(filteredArrIdx++,i+startRange);
            }

            return ret;
        }

    }

    /**
     * Binary search over the blockCount sorted rotations using String.compareTo. It returns the
     * position on an exact match and otherwise -(insertion point)-1, so callers can recover where
     * pat would go.
     */
    private int findSuffixIndex(String pat)
    {
        synchronized(lock) {


            int first = 0;
            int last = this.blockCount - 1;
            int current;
            boolean found = false;
            int middleIdx = 0;


            while ((!found) && (first <= last)) {
                middleIdx = (first + last) >> 1;

                String temp = null;


                if (this.offsetTable == null) {
                    temp = null;
                } else {
                    // The probed rotation is rebuilt from its string index and rotation offset;
                    // for example "cat" at offset 1 gives "at$c".
                    int idx = this.suffixOrder.readValueAt(middleIdx);
                    int stringPosition = this.rotations.readValueAt(middleIdx);

                    String str = this.decodeString(idx);


                    if (str == null)
                        temp = str;
                    else {
                        // Rotate the string at its stored position, with '$' marking the original end.
                        int strLength = str.length();

                        char[] aBuffer = new char[1 + strLength];

                        int curBuffer = 0;

                        for (int r = stringPosition; r < strLength; r++)
                            aBuffer[curBuffer++] = str.charAt(r);

                        aBuffer[curBuffer++] = '$';

                        for (int r = 0; r < stringPosition; r++)
                            aBuffer[curBuffer++] = str.charAt(r);

                        temp = new OTString(aBuffer, strLength + 1).value;
                    }
                }






                long result = temp.compareTo(pat);

                if (result < 0)
                    first = middleIdx + 1;
                else if (result > 0)
                    last = middleIdx - 1;
                else {
                    found = true;
                }
            }

            if (found)
                current = middleIdx;
            else
                current = -(first + 1);

            return current;
        }
    }


    /**
     * Reads the sections in a fixed order: size, blockCount, gamma-coded occurrence counts,
     * suffixOrder, a prefix-length stream, a new-byte-count stream, rotations, then the
     * front-coded text. The stream is left just after the text, where the caller continues
     * reading.
     */
    private void loadIndex(FileBase stdIn)
    {

        byte[] auxIntBuffer = new byte[4];

        this.size = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);
        this.blockCount = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);

        this.ordinals = new IntBlock(size);

        int occurrenceSize = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);

        ByteBlockData entireOccurrenceBuffer = new ByteBlock(occurrenceSize);

        stdIn.Read(entireOccurrenceBuffer.getData(),occurrenceSize);


        BitVector gammaStream = new EliasGammaStream();
        gammaStream.wrap(entireOccurrenceBuffer,occurrenceSize);

        int []arr = this.ordinals.getData();
        int ordinalCount = this.ordinals.getLength();

        for(int i=0;i< ordinalCount;i++)
            arr[i] = gammaStream.decode();

        this.ordinals = ReadOnlyFactory.readOnly(this.ordinals);

        // Each string index needs ceil(log2(size)) bits. For example, size 1000 gives 10 bits, and
        // blockCount 5000 then needs 6250 bytes.
        int numBits = otMath.logBase2Ceiling(size);

        int maxSize = otMath.ceiling(this.blockCount*numBits/(double)8);

        this.suffixOrder = FixedWidthBitStream.fromStream(stdIn,maxSize,numBits);

        if(this.suffixOrder==null)
        {
            this.isValid = false;
            return;
        }

        // lowBits, offsetBits and rotationBits are the bit widths of the next three fixed-width
        // streams; each width is read just before its stream.
        int lowBits = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);

        int maxSize2 = otMath.ceiling(this.size*lowBits/(double)8);

        ByteBlockData entireSuffixStream = new ByteBlock(maxSize2);

        stdIn.Read(entireSuffixStream.getData(), maxSize2);
        FixedWidthBitStream suffixStream = new FixedWidthBitStream(lowBits);
        suffixStream.wrap(entireSuffixStream,maxSize2);

        int offsetBits = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);

        int maxSize3 = otMath.ceiling(size*offsetBits/(double)8);

        ByteBlockData entireStartStream = new ByteBlock(maxSize3);

        stdIn.Read(entireStartStream.getData(), maxSize3);
        FixedWidthBitStream startStream = new FixedWidthBitStream(offsetBits);
        startStream.wrap(entireStartStream,maxSize3);

        int rotationBits = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);


        this.rotations = FixedWidthBitStream.fromStream(stdIn,otMath.ceiling(blockCount*rotationBits/(double)8),rotationBits);

        int stringSize = ByteReader.readIntFrom(stdIn, auxIntBuffer, 0);

        this.textBytes = new ByteBlock(stringSize);

        // The first prefix-length entry is read and discarded because string 0 has no predecessor.
        // Its new-byte count is its whole length.
        suffixStream.decode();
        int bytesInLeadingBlock = startStream.decode();

        stdIn.Read(this.textBytes.getData(),bytesInLeadingBlock);

        this.offsetTable = new RankedBitVector(size+1,4,4+rotationBits);


        // Offsets 0 and 1 bound string 0; every later string adds the offset of its end.
        this.offsetTable.set(0,0);


        int curBlockStart = bytesInLeadingBlock;

        this.offsetTable.set(1,bytesInLeadingBlock);

        int prevBlockStart = 0;


        // Each string shares a prefix with the previous one; copy that prefix, then read the rest.
        for(int i=1;i<size;i++)
        {

            // Example: after "apple" at 0..5, "apply" arrives as 4 shared bytes and 1 new byte.
            // "appl" is copied to 5..9, "y" is read at 9, offset i+1 becomes 10 and prevBlockStart
            // becomes 5.
            int curBlockSize = suffixStream.decode();
            int curBlockChars = startStream.decode();


            for(int j=0;j<curBlockSize;j++)
            {
                byte curChar = this.textBytes.getByte(prevBlockStart + j);

                this.textBytes.setByte(curBlockStart+j,curChar);
            }

            stdIn.Read(this.textBytes.getData(), curBlockStart+curBlockSize, curBlockChars);

            curBlockStart +=(curBlockSize + curBlockChars);



            this.offsetTable.set(i+1,curBlockStart);

            // The start of the string just built becomes the copy source for the next string.
            prevBlockStart = curBlockStart - (curBlockSize + curBlockChars);
        }

        // Once filled, the offset table parts and the text are switched to their read-only forms.
        this.offsetTable.lowBits = FixedWidthBitStream.copy(this.offsetTable.lowBits);

        this.offsetTable.blockRanks = ReadOnlyFactory.readOnly(this.offsetTable.blockRanks);


        this.textBytes = ReadOnlyFactory.readOnly(this.textBytes);

    }
}
