/*
 * Answers patterns containing '*' and '?' against the strings of a SuffixArrayIndex and expands
 * matching strings into their stored occurrence positions. The constructor loads the index, then
 * reads per-string Golomb parameters and the occurrence stream from the same input. findMatches
 * normalises the pattern, locates its wildcards and, by their count and layout, turns it into one
 * index search with an optional length filter, or hands it to collectRunMatches. collectRunMatches
 * takes the smallest candidate set of the pattern's literal pieces and verifies each candidate
 * with the matcher. remapOccurrences then decodes the gap-coded positions for the string indices
 * it is given.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public final class WildcardSearcher extends ComparableObject {

    /**
     * Serialises use of the shared occurrenceDecoder, whose position and modulus are reset for
     * every string.
     */
    private Object lock = new Object();

    boolean isValid = true;

    /**
     * Comparator passed to ArrayAlgorithms.sortInts for both optional sorts in remapOccurrences.
     */
    private IntComparator trace = new IntegerComparator();
    /**
     * Checks each candidate string against the full pattern in collectRunMatches.
     */
    private WildcardMatcher matcher = new WildcardMatcher();

    /**
     * Per string index, the start position of its occurrence list in occurrenceDecoder, rebuilt
     * from gaps in loadIndex.
     */
    private IntBlockData idMap = null;
    /**
     * Per string index, the Golomb modulus used to decode its occurrence list.
     */
    private IntBlockData rankMap = null;
    /**
     * Gap-coded occurrence lists for all strings, repositioned for each string in
     * remapOccurrences.
     */
    private GolombCoder occurrenceDecoder = null;

    /**
     * Dictionary read first from the stream; its size and occurrence counts drive this class's
     * loadIndex.
     */
    SuffixArrayIndex index;

    /**
     * Reads the index and this class's data from one stream; isValid reports whether loading
     * succeeded.
     */
    public WildcardSearcher(FileBase in)
    {
        this(in,(byte) 0);
    }

    private WildcardSearcher(FileBase in, byte z)
    {
        // The index must be read first, because this class's sections follow it in the stream.
        this.index = new SuffixArrayIndex(in);

        if(!index.isValid)
        {
            this.isValid = false;
            return;
        }

        this.loadIndex(in);
    }

    /**
     * Expands string indices into all their occurrence values. Negative entries are skipped, and
     * so is any entry equal to the one before it, so repeated indices that are not adjacent are
     * expanded twice. Both passes apply the same skips, so the first pass's total is exactly the
     * size of the output.
     */
    public final IntBlockData remapOccurrences(IntBlockData occurrences, boolean sortIn, boolean sortOut)
    {
        int sz = occurrences.getLength();

        int []arr = occurrences.getData();

        if(sortIn)
            ArrayAlgorithms.sortInts(occurrences,this.trace);

        int totalMappings = 0;
        for(int i=0; i< sz;i++)
        {
            int curOcc = arr[i];

            if(curOcc<0)
                continue;

            if(i>0 && curOcc==arr[i-1])
                continue;

            int thisCount = this.index.occurrenceCount(curOcc);

            totalMappings+=thisCount;
        }

        IntBlockData ret = new IntBlock(totalMappings);

        int []retArr = ret.getData();

        int totalIdx = 0;

        for(int i=0; i< sz;i++)
        {
            int curOcc = arr[i];

            if(curOcc<0)
                continue;

            if(i>0 && curOcc==arr[i-1])
                continue;

            int thisCount = this.index.occurrenceCount(curOcc);

            synchronized (lock) {

                // Each list is decoded with its own start and modulus; for example gaps 3, 2, 5
                // give positions 2, 4, 9.
                this.occurrenceDecoder.setPosition(this.idMap.getInt(curOcc));
                this.occurrenceDecoder.setModulus(this.rankMap.getInt(curOcc));

                // Occurrences are stored as gaps; accumulate them back to absolute positions.
                int curSum = -1;

                for (int j = 0; j < thisCount; j++) {
                    int next = this.occurrenceDecoder.decode();

                    curSum += next;

                    retArr[totalIdx + j] = curSum;
                }

                totalIdx += thisCount;
            }
        }

        if(sortOut)
            ArrayAlgorithms.sortInts(ret,this.trace);

        return ret;
    }

    /**
     * Returns matching string indices, or null. mode 1 first adds "*[" or "]*" depending on
     * whether the edge characters are above 255. Wildcard positions are then collected, at most
     * 100. The count picks the strategy: 0 is an exact match, 1 and 2 use the cases after the
     * switch, and 3 or more form either one contiguous run or go to collectRunMatches.
     */
    public final IntBlockData findMatches(OTString pattern, int mode)
    {

        String startPattern = pattern.value;

        MutableString mString = new MutableString(startPattern);


        // Normalise wildcard runs: '?' before '*', and no repeated '*'.
        while(mString.replaceRegex("*?","?*",false));

        while(mString.replaceRegex("**","*",false));

        if(mode==1)
        {
            boolean prepend = false;
            boolean append = false;

            // "*[" is prepended when the first character is at most 255 and not a wildcard, or
            // when it is '?' followed by a non-wildcard character at most 255. Otherwise "]*" is
            // appended when the last character is above 255, or when a final '?' follows such a
            // character.
            if(mString.buffer.length()>=2)
            {
                if(mString.charAt(0)<=255)
                {
                    if(mString.charAt(0)=='?' && mString.charAt(1)<=255 && mString.charAt(1)!='?' && mString.charAt(1)!='*')
                        prepend = true;
                    else if(mString.charAt(0)=='?' || mString.charAt(0)=='*')
                        ;
                    else
                        prepend = true;
                }

                if(!prepend && mString.charAt(mString.buffer.length()-1)>255)
                    append = true;
                else if(!prepend && mString.charAt(mString.buffer.length()-1)=='?' && mString.charAt(mString.buffer.length()-2)>255)
                    append = true;
            }
            else if(mString.buffer.length()==1)
            {
                // A one-character pattern gets "*[" appended if it is at most 255 and not '*', or
                // "]*" if it is above 255.
                if(mString.charAt(0)<=255 && mString.charAt(0)!='*')
                    mString.appendString("*[");
                else if(mString.charAt(0)>255)
                    append = true;
            }

            if(prepend)
                mString.prependString("*[");

            if(append)
                mString.appendString("]*");
        }

        String pattern2 = mString.buffer.toString();

        int sz = pattern2.length();

        TypedList<Integer> wildcardIndices = new TypedList<Integer>(Integer.class);

        // Only '*' and '?' are counted here, so added brackets are not wildcard positions; the
        // scan stops after 100 wildcards.
        for(int i=0, numWildcards=0; i< sz && numWildcards<100;i++)
        {
            char curChar = pattern2.charAt(i);

            if(curChar=='*' || curChar=='?')
            {
                ++numWildcards;

                wildcardIndices.Append(i);
            }
        }

        switch (wildcardIndices.Length())
        {
            // No wildcards: exact lookup of the whole pattern.
            case 0:
                return this.index.search(pattern2,false,false,false,0,0);
            case 1:
                break;
            case 2:
                break;
            default:
                // Three or more wildcards: any gap between positions means separate literal
                // pieces, which collectRunMatches handles.
                int numIndices = wildcardIndices.Length();

                for(int i=1;i<numIndices;i++)
                {
                    if(wildcardIndices.GetAt(i)!=wildcardIndices.GetAt(i-1)+1)
                        return collectRunMatches(pattern2, wildcardIndices);
                }

                // All wildcards form a single contiguous run.
                int patternLength = pattern2.length();

                boolean runStartsWithSeparator = false;
                boolean runEndsWithSeparator = false;

                int runStart = wildcardIndices.GetAt(0);

                int runMinLen;
                int runMaxLen;

                // Normalisation moves '?' before '*' and collapses "**", so a run holds at most
                // one '*', at its end. A final '?' means every wildcard takes one character and
                // the length must equal the pattern's. Otherwise the length is at least
                // patternLength-1; for example "a??*" needs 3 or more.
                if(pattern2.charAt(wildcardIndices.GetAt(numIndices-1))=='?')
                {
                    runMinLen = patternLength;
                    runMaxLen = patternLength;
                }
                else
                {
                    runMinLen = patternLength-1;
                    runMaxLen = Integer.MAX_VALUE;
                }

                MutableString runBuffer = new MutableString(pattern2);

                // The run is removed. At the start, the rest must end the string; at the end, the
                // rest must begin it; in the middle the pattern is rotated to after+'$'+before, so
                // "ab??cd" becomes "cd$ab".
                if(runStart==0)
                {
                    runBuffer.setSubstring(numIndices,runBuffer.buffer.length()-numIndices);
                    runStartsWithSeparator = true;
                }
                else if(runStart==patternLength-numIndices)
                {
                    runBuffer.setSubstring(0,runBuffer.buffer.length()-numIndices);
                    runEndsWithSeparator = true;
                }
                else
                {
                    runBuffer.setSubstring(runStart+numIndices,patternLength-(runStart+numIndices));
                    runBuffer.appendChar('$');
                    runBuffer.appendSubstring(pattern2, 0, runStart);
                    runStartsWithSeparator = true;
                    runEndsWithSeparator = true;
                }

                return this.index.search(runBuffer.buffer.toString(),runStartsWithSeparator,runEndsWithSeparator,true,runMinLen,runMaxLen);
        }

        // One wildcard: only '?' enables the length filter, with exactly the pattern length. For
        // example "c?t" becomes "t$c" and keeps only 3-character strings such as "cat", while
        // "c*t" searches the same key unfiltered.
        if(wildcardIndices.Length()==1)
        {
            boolean startsWithSeparator = false;
            boolean endsWithSeparator = false;

            int separator = wildcardIndices.GetAt(0).intValue();

            boolean isSingle = pattern2.charAt(separator)=='?';

            MutableString mBuffer = new MutableString(pattern2);

            int patternLength = pattern2.length();

            // A leading wildcard leaves the string's required tail; a trailing one leaves its
            // required head.
            if(separator==0)
            {
                mBuffer.setSubstring(1,mBuffer.buffer.length()-1);
                startsWithSeparator = true;
            }
            else if(separator==patternLength-1)
            {
                mBuffer.setSubstring(0,mBuffer.buffer.length()-1);
                endsWithSeparator = true;
            }
            else
            {
                // Rotate the pattern around the wildcard so it can be looked up as one suffix.
                mBuffer.setSubstring(separator+1,patternLength-(separator+1));
                mBuffer.appendChar('$');
                mBuffer.appendSubstring(pattern2, 0, separator);
                startsWithSeparator = true;
                endsWithSeparator = true;
            }

            String buffer = mBuffer.buffer.toString();

            int minLen = 0;
            int maxLen = 0;

            if(isSingle)
            {
                minLen = patternLength;
                maxLen = patternLength;
            }

            IntBlockData ret = this.index.search(buffer,startsWithSeparator,endsWithSeparator,isSingle,minLen,maxLen);

            return ret;
        }

        {

            int patternLength = pattern2.length();

            // With '*' at both ends, the middle only has to start some rotation, so "*ab*"
            // searches "ab" with both flags set.
            if(wildcardIndices.GetAt(0)==0 && wildcardIndices.GetAt(1) == patternLength-1 && pattern2.charAt(wildcardIndices.GetAt((0))) =='*'
                    && pattern2.charAt(wildcardIndices.GetAt(1))=='*')
            {
                MutableString buffer = new MutableString(pattern2);

                buffer.setSubstring(1,patternLength-2);

                return this.index.search(buffer.buffer.toString(),true,true,false,0,0);
            }

            // After normalisation, two adjacent wildcards are "??" or "?*". They are removed as a
            // pair and the filter always applies: exact length for "??", and at least
            // patternLength-1 for "?*".
            if(wildcardIndices.GetAt(1)==wildcardIndices.GetAt(0)+1)
            {

                boolean startsWithSeparator = false;
                boolean endsWithSeparator = false;

                int separator = wildcardIndices.GetAt(0);

                boolean isSingle = pattern2.charAt(wildcardIndices.GetAt(1))=='?';

                MutableString mBuffer = new MutableString(pattern2);

                if(separator==0)
                {
                    mBuffer.setSubstring(2,mBuffer.buffer.length()-2);
                    startsWithSeparator = true;
                }
                else if(separator==patternLength-2)
                {
                    mBuffer.setSubstring(0,mBuffer.buffer.length()-2);
                    endsWithSeparator = true;
                }
                else
                {
                    mBuffer.setSubstring(separator+2,patternLength-(separator+2));
                    mBuffer.appendChar('$');
                    mBuffer.appendSubstring(pattern2, 0, separator);
                    startsWithSeparator = true;
                    endsWithSeparator = true;
                }

                String buffer = mBuffer.buffer.toString();

                int minLen = 0;
                int maxLen = 0;

                if(isSingle)
                {
                    minLen = patternLength;
                    maxLen = patternLength;
                }
                else
                {
                    minLen = patternLength-1;
                    maxLen = Integer.MAX_VALUE;
                }

                IntBlockData ret = this.index.search(buffer,startsWithSeparator,endsWithSeparator,true,minLen,maxLen);

                return ret;
            }
            else
            {
                // Two separated wildcards leave literal pieces on several sides, handled by
                // collectRunMatches.
                return collectRunMatches(pattern2, wildcardIndices);
            }
        }
    }

    /**
     * Splits the pattern at its wildcards into literal pieces and searches each as the start of
     * any rotation. It keeps the smallest hit list and confirms every candidate against the full
     * pattern with the matcher. Any piece with no hits means no match, and null is returned.
     */
    private IntBlockData collectRunMatches(String pattern2, TypedList<Integer> wildcardIndices)
    {
        int nIndices = wildcardIndices.Length();
        int patternLength = pattern2.length();

        TypedList<String> runs = new TypedList<String>(String.class);

        OTString patternBuffer = new OTString(pattern2);

        for(int i=1;i<nIndices;i++)
        {
            int runStart = wildcardIndices.GetAt(i-1)+1;
            int runEnd = wildcardIndices.GetAt(i);

            if(runStart==runEnd)
                continue;

            String thisRun = patternBuffer.substring(runStart,runEnd).value;

            runs.Append(thisRun);
        }

        // Unless the pattern both starts and ends with a wildcard, its outer pieces are joined as
        // tail+'$'+head, one key that fixes both ends of the string; "ab*c*d" gives "d$ab".
        if(wildcardIndices.GetAt(0)!=0 || wildcardIndices.GetAt(nIndices-1)!=patternLength-1)
        {
            MutableString curBuffer = new MutableString(patternLength);

            if(wildcardIndices.GetAt(nIndices-1)!=patternLength-1)
                curBuffer.appendSubstring(pattern2,wildcardIndices.GetAt(nIndices-1)+1,patternLength-(wildcardIndices.GetAt(nIndices-1)+1));

            curBuffer.appendChar('$');

            if(wildcardIndices.GetAt(0)!=0)
                curBuffer.appendSubstring(pattern2, 0, wildcardIndices.GetAt(0));

            runs.Append(curBuffer.buffer.toString());
        }

        // Use the smallest candidate set, then verify each candidate against the full pattern.
        IntBlockData curRet = null;

        int nRuns = runs.Length();

        for(int i=0;i<nRuns;i++)
        {
            String curRun = runs.GetAt(i);

            IntBlockData curMatches = this.index.search(curRun,true,true,false,0,0);

            if(curMatches==null)
            {
                curRet = null;
                break;
            }

            if(curRet==null)
            {
                curRet = curMatches;
                continue;
            }

            if(curMatches.getLength()<curRet.getLength())
                curRet = curMatches;
        }

        if(curRet==null)
            return null;

        // Search results hold one string index per matching rotation, so a candidate can repeat
        // here and in the output.
        TypedList<Integer> finalRet = new TypedList<Integer>(Integer.class);

        for(int i=0;i<curRet.getLength();i++)
        {
            int curIdx = curRet.getInt(i);

            String curStr = this.index.decodeString(curIdx);

            if(this.matcher.matches(curStr,pattern2))
                finalRet.Append(curIdx);
        }

        IntBlockData z = new IntBlock(finalRet);

        return z;
    }


    /**
     * Reads, after the index's sections: the Golomb modulus and gap-coded idMap, a table of moduli
     * for small occurrence counts, a fixed-width stream of the remaining moduli, and the
     * Golomb-coded occurrence stream kept for remapOccurrences.
     */
    private void loadIndex(FileBase stdIn)
    {
        if(this.index==null)
        {
            this.isValid = false;
            return;
        }

        int sz = this.index.size;

        this.idMap = new IntBlock(sz);
        this.rankMap = new IntBlock(sz);

        byte[] curInt = new byte[4];

        int b = ByteReader.readIntFrom(stdIn, curInt, 0);
        int textSize = ByteReader.readIntFrom(stdIn, curInt, 0);


        ByteBlockData entireText = new ByteBlock(textSize);

        stdIn.Read(entireText.getData(), textSize);

        GolombCoder golomb = new GolombCoder();

        golomb.wrap(entireText, textSize);

        golomb.setModulus(b);

        int []arr = this.idMap.getData();

        // Starting at -1 turns gaps into absolute starts; for example gaps 1, 4 give 0, 4.
        int curSum = -1;

        for(int i=0;i<sz;i++)
        {
            int next = golomb.decode();

            curSum += next;

            arr[i] = curSum;
        }

        this.idMap = ReadOnlyFactory.readOnly(this.idMap);


        // exceptions[c-1] is the modulus for any string with occurrence count c, for c from 1 to
        // kExceptions.
        int kExceptions = ByteReader.readIntFrom(stdIn, curInt, 0);

        int exceptions[] = new int[kExceptions];

        for(int i=0;i<kExceptions;i++)
            exceptions[i] = ByteReader.readIntFrom(stdIn, curInt, 0);

        int rankBase = ByteReader.readIntFrom(stdIn, curInt, 0);

        int roundedLength = ByteReader.readIntFrom(stdIn, curInt, 0);

        FixedWidthBitStream ms_data = FixedWidthBitStream.fromStream(stdIn,roundedLength, rankBase);

        // If this stream cannot be created, isValid is cleared and rankMap is left unfilled, but
        // the occurrence stream is still read.
        if(ms_data==null)
        {
            this.isValid = false;
            otLogger.Instance().LogWarning("Failed to create compressor for B values");
        }
        else
        {
            // Small occurrence counts use a shared table; everything else is read from the stream.
            for(int i=0;i<sz;i++)
            {
                int occSize = this.index.occurrenceCount(i);

                int q = 0;

                // Counts of zero or less, or above kExceptions, take the next ms_data value, so
                // ms_data is consumed once per such string, in string order.
                if(occSize>kExceptions || occSize<=0)
                    q = ms_data.decode();
                else
                    q = exceptions[occSize-1];

                this.rankMap.setInt(i,q);
            }

            this.rankMap = ReadOnlyFactory.readOnly(this.rankMap);
        }

        golomb = new GolombCoder();

        // The occurrence stream's byte length comes first. readFrom loads the stream into a fresh
        // coder, which remapOccurrences repositions for each string.
        int gSize = ByteReader.readIntFrom(stdIn, curInt, 0);

        golomb.readFrom(stdIn,gSize);

        this.occurrenceDecoder = golomb;

        if(this.occurrenceDecoder==null)
        {
            this.isValid = false;
            otLogger.Instance().LogWarning("Failed to create Golomb for compressed occurrences");
        }

    }
}
