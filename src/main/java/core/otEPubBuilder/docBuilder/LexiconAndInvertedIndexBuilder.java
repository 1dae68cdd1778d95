package core.otEPubBuilder.docBuilder;

import core.otFoundation.math.otMath;
import core.otFoundation.text.otEncoding;

import unnamed.ByteWriter;
import unnamed.CharBlockData;
import unnamed.ComparableObject;
import unnamed.EliasGammaStream;
import unnamed.FixedWidthBitStream;
import unnamed.GolombCoder;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.SortableList;
import unnamed.WritableStream;

/**
 * Builds the lexicon, its rotated form and the per-word occurrence lists, and writes them as one
 * binary section. expandLexicon must run before writeToFile.
 */
public class LexiconAndInvertedIndexBuilder extends ComparableObject
{
    
    // PRIVATE CLASS CONSTANTS
    private static final char endOfWordMarker = '$';
    private BuildMessageLog buildMessageLog; //reference to logging object
    
    /**
     * A word's position in this list is its lexicon word ID, so the order must not change between
     * expandLexicon and writeToFile.
     */
    private SortableList<ComparableObject> wordAndOccurrencesCollection;
    /**
     * Null until expandLexicon runs, and rebuilt from scratch on each call.
     */
    private SortableList<ComparableObject> expandedLexiconCollection;
    
    public LexiconAndInvertedIndexBuilder()
    {
        wordAndOccurrencesCollection = 
                new SortableList<ComparableObject>(10000, 20000);
        expandedLexiconCollection = null;
    } //Constructor()
    
    
    public void add(WordAndOccurrences wordAndOccurrences)
    {
        wordAndOccurrencesCollection.add(wordAndOccurrences);
    } //add()
    
    
    public SortableList<ComparableObject> getWordAndOccurrencesCollection()
    {
        return wordAndOccurrencesCollection;
    } //getWordAndOccurrencesCollection()
    
    
    /**
     * Makes length+1 rotations per word and tags each with the word's index and rotation number.
     * It then sorts them by rotated text, so rotations sharing leading text sit next to each
     * other.
     */
    public void expandLexicon()
    {
        //expand the original lexicon
        //go through each word
        //  get word and wordno
        //  calculate rotations--at least 1, for word itself rotated
        //      include the $ symbol at the end
        //  create record with rotated word and wordno
        //sort the rotated lexicon
        
        //first clean up the old rotated lexicon, if necessary
        expandedLexiconCollection = null;
        
        expandedLexiconCollection = new SortableList<ComparableObject>(
            wordAndOccurrencesCollection.size() * 10, 
            wordAndOccurrencesCollection.size() * 5);
        
        //go through each word
        for (int i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            //get word and wordno
            OTString lexWord 
                = ((WordAndOccurrences) wordAndOccurrencesCollection.get(i))
                .getWord();
            
            //calculate rotations--at least 1
            for (int j = 0; j <= lexWord.value.length(); j++)
            {
                //expanded lexicon is the lexicon + $, plus all rotations
                //for example, for "go", there will be 3 words
                //  go$, o$g, $go
                //create record with rotated word and wordno
                MutableString rotatedWord = new MutableString(
                    lexWord.value.length() + 1);
                // Rotation j is word[j..] + '$' + word[0..j), so j = 0 gives the word followed by
                // '$' and j = length puts '$' first.
                rotatedWord.appendSubstring(
                    lexWord.value, j, lexWord.value.length() - j);
                rotatedWord.appendChar(endOfWordMarker);
                rotatedWord.appendSubstring(lexWord.value, 0, j);
                
                //add record to collection
                RotatedWordInfo rw = new RotatedWordInfo();
                rw.setRotatedWord(rotatedWord);
                // The ID is the index in the lexicon list, which is why that list must keep its
                // order afterwards.
                rw.setLexiconWordID(i);
                // j rebuilds the word: the j characters after '$' are its start, and the text
                // before '$' is the rest.
                rw.setNumRotations(j);
                
                expandedLexiconCollection.add(rw);
            } //for each rotation
        } //for each lex word
        
        // Sorting moves the rotations, so each entry carries its own word ID and rotation count
        // instead of relying on position.
        expandedLexiconCollection.sortNatural();
    } //expandLexicon()
    
    
    /**
     * Writes in this order: counts, occurrence counts, rotated word IDs, prefix lengths, suffix
     * lengths, rotation counts, word bytes, occurrence start offsets, moduli, then occurrences. It
     * needs at least one word, and it turns each word's occurrence array into gaps in place.
     */
    public void writeToFile(WritableStream fs)
    {
        //write the inverted index to file
        //write the number of lexicon words and rotated lexicon words
        //write the count of bytes of data for the word occurrence numbers
        //  word occurrence numbers, for each word
        //      write the count
        
        //rotated lexicon
        //for words in rotated lexicon
        //  write the lexicon word id for the word
        
        //lexicon words
        //  write the matched prefix lengths and the number of bytes to write
        //  write the rotation counts
        //  write the bytes of each word that follow the matched prefix
        
        //write the occurrences, in order (all words)
        //  write bytes of data to follow--using Golomb code
        
        byte[] bytes4 = new byte[4];
        
        //write the number of lexicon words
        ByteWriter.writeIntAt(bytes4, 0, wordAndOccurrencesCollection.size());
        fs.Write(bytes4, 4);
        
        //write the count of rotated lexicon words
        ByteWriter.writeIntAt(bytes4, 0, expandedLexiconCollection.size());
        fs.Write(bytes4, 4);
        
        //calculate the encoding needed for encoding word occurrences
        EliasGammaStream occurrenceCountsTemp 
            = new EliasGammaStream(
                otMath.max(1000, wordAndOccurrencesCollection.size() * 32));
        
        // Counts are encoded in lexicon order, as are all later per-word blocks. The stream size
        // is only a capacity, and the written length comes from getBitLength.
        for (int i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            occurrenceCountsTemp.encode(
                ((WordAndOccurrences) wordAndOccurrencesCollection.get(i))
                    .getNumOccurrences(), false);
        } //for each lexicon word
        
        //write the count of bytes of data for the word occurrence numbers
        int numberCountBytes = otMath.ceiling((double) (occurrenceCountsTemp.getBitLength()) / (double) (8));
        // Rounded up to whole bytes, so 61 bits gives 8 bytes.
        ByteWriter.writeIntAt(bytes4, 0, numberCountBytes);
        fs.Write(bytes4, 4);
        
        //write the word occurrence counts for each word
        byte[] numberWriteBytes = new byte[numberCountBytes];
        // The stream's buffer is larger than its data, so only the first numberCountBytes bytes
        // are copied and written.
        byte[] tempWriteBytes = occurrenceCountsTemp.getBytes();
        for (int i = 0; i < numberCountBytes; i++)
        {
            numberWriteBytes[i] = tempWriteBytes[i];
        } //for each byte to write
        fs.Write(numberWriteBytes, numberCountBytes);
        
        //write the rotated words
        //initialize the bit stream to the correct size
        int lexiconWordIDBits = 
            otMath.logBase2Ceiling(wordAndOccurrencesCollection.size());
        // Capacity for one fixed-width ID per rotation, in rotation-sorted order.
        int usedBits = expandedLexiconCollection.size() * lexiconWordIDBits;
        
        FixedWidthBitStream lexIDBits = 
            new FixedWidthBitStream(usedBits, lexiconWordIDBits);
        
        for (int i = 0; i < expandedLexiconCollection.size(); i++)
        {
            //write the lexicon word id as a fixed width number
            lexIDBits.encode(
                ((RotatedWordInfo) expandedLexiconCollection.get(i))
                    .getLexiconWordID(), false);
        } //for each string in collection
        
        //write the bytes of data
        numberCountBytes 
            = otMath.ceiling((double) (lexIDBits.getBitLength()) / (double) (8));
        // No length or width precedes this block; both follow from the two counts written at the
        // start.
        fs.Write(lexIDBits.getBytes(), numberCountBytes);
        
        //write the words
        //go through each word, and get the longest prefix-match to
        //  the previous word (in UTF-8 bytes)
        //  write the matched length and the number of bytes left, each
        //      with the number of bits needed for its maximum
        //  write the bytes after the end of the match
        int[] lexiconWriteInfoMatchedLength = new int[wordAndOccurrencesCollection.size()];
        int[] lexiconWriteInfoLettersToWrite = new int[wordAndOccurrencesCollection.size()];
        int maxMatchedLength = 0;
        int maxLettersToWrite = 0;
        byte[][] wordBytes = new byte[wordAndOccurrencesCollection.size()][];
        int newBytes;
        int charLength = 0;
        String temp;
        CharBlockData wordChars;

        // Each word is prefix-compressed against the previous word in list order. For "grace" then
        // "gracious", the matched length is 4 and the 4 bytes "ious" are written.
        int i = 0;
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            //convert the word to UTF-8
            temp = ((WordAndOccurrences) wordAndOccurrencesCollection
                .get(i)).getWord().value;
            wordChars = otEncoding.GetChars(temp);
            newBytes = otEncoding.Utf8().GetByteCount(temp);
            wordBytes[i] = new byte[newBytes];
            // Lengths are counted in UTF-8 bytes, so a multi-byte character can be split between
            // prefix and suffix.
            otEncoding.Utf8().GetBytes(wordChars.getData(), 0, temp.length(), wordBytes[i], 0);

            //get the longest prefix-match
            lexiconWriteInfoMatchedLength[i] = 0;
            // charLength holds the previous word's byte count, so the match never runs past the
            // shorter of the two words.
            if (i > 0)
            {
                //number of leading bytes matching the previous word
                while ((lexiconWriteInfoMatchedLength[i] < newBytes)
                    && (lexiconWriteInfoMatchedLength[i] < charLength)
                    && ((wordBytes[i][lexiconWriteInfoMatchedLength[i]]) == (wordBytes[i - 1][lexiconWriteInfoMatchedLength[i]])))
                {
                    lexiconWriteInfoMatchedLength[i]++;
                } //while it matches
                lexiconWriteInfoLettersToWrite[i] = newBytes - lexiconWriteInfoMatchedLength[i];
                if (lexiconWriteInfoMatchedLength[i] > maxMatchedLength)
                {
                    maxMatchedLength = lexiconWriteInfoMatchedLength[i];
                } //if this is the biggest match length
                if (lexiconWriteInfoLettersToWrite[i] > maxLettersToWrite)
                {
                    maxLettersToWrite = lexiconWriteInfoLettersToWrite[i];
                } //if we're writing more letters than before
            } //if not the first word
            else
            {
                // The first word has nothing to match and writes all its bytes.
                lexiconWriteInfoMatchedLength[i] = 0;
                lexiconWriteInfoLettersToWrite[i] = newBytes;
                maxLettersToWrite = lexiconWriteInfoLettersToWrite[i];
            } //else there's no match

            //update for next time
            charLength = newBytes;
        } //for each word

        //fixed size: letters matched
        maxMatchedLength++;
        // The increment makes the width cover max+1 distinct values, 0 through the largest matched
        // length.
        int numBits = otMath.logBase2Ceiling(maxMatchedLength);
        FixedWidthBitStream lexiconInfoMatchedLengthBits = new FixedWidthBitStream(wordAndOccurrencesCollection.size() * numBits, numBits);
        lexiconInfoMatchedLengthBits.writeBits(lexiconWriteInfoMatchedLength, wordAndOccurrencesCollection.size(), false);
        numberCountBytes = otMath.ceiling((double) (lexiconInfoMatchedLengthBits.getBitLength()) / (double) (8));
        // Each fixed-width block is preceded by its bit width. Its byte count, ceil(words × width
        // / 8), is not written.
        ByteWriter.writeIntAt(bytes4, 0, numBits);
        fs.Write(bytes4, 4);
        fs.Write(lexiconInfoMatchedLengthBits.getBytes(), numberCountBytes);
        
        //fixed size: number of characters to write
        maxLettersToWrite++;
        numBits = otMath.logBase2Ceiling(maxLettersToWrite);
        FixedWidthBitStream lexiconInfoLettersToWriteBits = new FixedWidthBitStream(wordAndOccurrencesCollection.size() * numBits, numBits);
        lexiconInfoLettersToWriteBits.writeBits(lexiconWriteInfoLettersToWrite, wordAndOccurrencesCollection.size(), false);
        numberCountBytes = otMath.ceiling((double) (lexiconInfoLettersToWriteBits.getBitLength()) / (double) (8));
        ByteWriter.writeIntAt(bytes4, 0, numBits);
        fs.Write(bytes4, 4);
        fs.Write(lexiconInfoLettersToWriteBits.getBytes(), numberCountBytes);
        
        //fixed size: number of rotations
        //find the maximum number of rotations
        int maxRotations = -1;
        
        for (i = 0; i < expandedLexiconCollection.size(); i++)
        {
            int rotations = ((RotatedWordInfo) expandedLexiconCollection
                .get(i)).getNumRotations();
            
            if (rotations > maxRotations)
            {
                //this rotation is the biggest
                maxRotations = rotations;
            }
        } //for each string in collection to find maximum number of rotations
        
        // Same as for the matched length: rotation numbers run from 0 to the maximum inclusive.
        maxRotations++; //off by one
        numBits = otMath.logBase2Ceiling(maxRotations);
        
        //start with the right number of bits
        FixedWidthBitStream rotationsBits = new FixedWidthBitStream(
            expandedLexiconCollection.size() * numBits, numBits);
        
        for (i = 0; i < expandedLexiconCollection.size(); i++)
        {
            //write the number of rotations as a fixed width number
            rotationsBits.encode(
                ((RotatedWordInfo) expandedLexiconCollection.get(i))
                    .getNumRotations(), false);
        } //for each string in collection
        
        //write the bytes of data
        numberCountBytes = otMath.ceiling((double) (rotationsBits.getBitLength()) / (double) (8));
        ByteWriter.writeIntAt(bytes4, 0, numBits);
        fs.Write(bytes4, 4);
        fs.Write(rotationsBits.getBytes(), numberCountBytes);
        
        //total bytes of the words, matched and written
        int neededBytes = 0;
        // This sums the full UTF-8 lengths of all words, not just the suffix bytes written below.
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            neededBytes += lexiconWriteInfoMatchedLength[i] 
                + lexiconWriteInfoLettersToWrite[i];
        } //to calculate neededBytes
        
        ByteWriter.writeIntAt(bytes4, 0, neededBytes);
        fs.Write(bytes4, 4);
        
        //write each word
        byte[] writeBytes;
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            int writeBytesLen = lexiconWriteInfoLettersToWrite[i];
            writeBytes = new byte[writeBytesLen];
            // Only the bytes after the shared prefix are written; the prefix comes from the
            // previous word.
            arrcpy(writeBytes, 0, wordBytes[i],
                lexiconWriteInfoMatchedLength[i],
                writeBytesLen);
            fs.Write(writeBytes, writeBytesLen);
        } //for each word
        
        //count all word occurrences
        int wordOccurrencesTotal = 0;
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
            wordOccurrencesTotal += ((WordAndOccurrences) wordAndOccurrencesCollection.get(i)).getNumOccurrences();
        
        // Capacity estimate of 32 bits per occurrence, with a minimum of 1000.
        int golombEncodingSize = otMath.max(wordOccurrencesTotal * 32, 1000);
        
        //create the golomb encoder
        GolombCoder wordOccurrences = new GolombCoder(golombEncodingSize);
        
        //each word gets its own modulus
        //occurrenceLocations are where to start writing each word to the 
        //  occurrence stream
        //occurrenceDeterminant is the modulus to use for each word
        //  words with at most 50 occurrences share a modulus per
        //  occurrence count; the others are written one by one
        int[] occurrenceLocations 
            = new int[wordAndOccurrencesCollection.size()];
        int[] occurrenceDeterminant 
            = new int[wordAndOccurrencesCollection.size()];
        boolean[] occurrenceOverCutoff 
            = new boolean[wordAndOccurrencesCollection.size()];
        // Words with 1 to 50 occurrences find their modulus by count in the table written below.
        // Only words above 50 get an entry of their own.
        int commonOccurrenceCutoff = 50;
        int[] commonOccurrenceDeterminant 
            = new int[commonOccurrenceCutoff];
        
        //encode the occurrence-difference counts, one word at a time
        int occurrenceModulusBits = 1;
        // Each word's start is the bit offset in the shared occurrence stream just before its gaps
        // are encoded.
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            //calculate the location where this word will start
            occurrenceLocations[i] = wordOccurrences.getBitLength();
            
            //convert the occurrences to differences from the previous one
            WordAndOccurrences currWord 
                = (WordAndOccurrences) wordAndOccurrencesCollection.get(i);
            // This is the word's own array, so the gap conversion below changes it permanently.
            int[] currWordOccurrences = currWord.getOccurrences();
            
            // Runs backwards so each subtraction still sees the original previous position.
            // Positions must be strictly increasing for every gap to be at least 1.
            for (int j = currWord.getNumOccurrences() - 1; j > 0; j--)
            {
                currWordOccurrences[j] -= currWordOccurrences[j - 1];
            }
            
            // The first entry stays an absolute position, not a gap.
            currWordOccurrences[0]++; //so there's no 0's
            
            // p is this word's share of all occurrences.
            double occurrencePossibility 
                = (currWord.getNumOccurrences() / (double) (wordOccurrencesTotal));
            // Modulus = ceil(-ln(2-p)/ln(1-p)). For p = 0.1 that is 0.642 / 0.105 = 6.09, so 7; p
            // = 0.5 gives 1.
            occurrenceDeterminant[i] = (int) (Math.ceil(
                (((-1) * (Math.log(2 - occurrencePossibility))) 
                    / (Math.log(1 - occurrencePossibility)))));
            if (occurrenceDeterminant[i] < 1)
            {
                occurrenceDeterminant[i] = 1;
            }
            wordOccurrences.setModulus(occurrenceDeterminant[i]);
            
            //if the occurrence number is <= 50, keep its modulus in the
            //  common list; otherwise, write its modulus later
            if (currWord.getNumOccurrences() <= commonOccurrenceCutoff)
            {
                // Words with the same count get the same p and so the same modulus, so overwriting
                // a slot stores an equal value. A count of 0 would index -1.
                commonOccurrenceDeterminant[currWord.getNumOccurrences() 
                    - 1] = occurrenceDeterminant[i];
                occurrenceOverCutoff[i] = false;
            } //if a common determinant
            else
            {
                occurrenceOverCutoff[i] = true;
                if (occurrenceDeterminant[i] > occurrenceModulusBits)
                {
                    // Tracks the largest modulus among words over the cutoff; it is turned into a
                    // bit width later.
                    occurrenceModulusBits = occurrenceDeterminant[i];
                }
            } //if need a normal determinant
            
            wordOccurrences.writeBits(currWordOccurrences, 
                currWord.getNumOccurrences(), false);
        } //for each lexicon word
        
        //write it all out, in the order of building
        //write the occurrence start locations
        int occurrenceLocationSize = otMath.max(wordAndOccurrencesCollection.size() * 32, 1000);
        GolombCoder occurrenceStart = new GolombCoder(occurrenceLocationSize);
        // Here p is words per total occurrence, used for the gaps between start offsets.
        double occurrencePossibility2 = (wordAndOccurrencesCollection.size() 
            / (double) wordOccurrencesTotal);
        int occurrenceLocationDeterminant = (int) (Math.ceil((((-1) * (Math.log(2 - occurrencePossibility2))) 
            / (Math.log(1 - occurrencePossibility2)))));
        if (occurrenceLocationDeterminant < 1)
        {
            occurrenceLocationDeterminant = 1;
        }
        occurrenceStart.setModulus(occurrenceLocationDeterminant);
        // The first location is 0, so it is written as 1; later ones are differences from the
        // previous start.
        occurrenceStart.encode(occurrenceLocations[0] + 1, false);
        
        //encode the locations
        for (i = 1; i < wordAndOccurrencesCollection.size(); i++)
        {
            occurrenceStart.encode(occurrenceLocations[i] 
                - occurrenceLocations[i - 1], false);
        } //for each lexicon word
        
        //write occurrence start locations
        int occurrenceStartBytes = otMath.ceiling((double) (occurrenceStart.getBitLength()) / (double) (8));
        
        if (occurrenceStartBytes >= 0)
        {
            ByteWriter.writeIntAt(bytes4, 0, occurrenceLocationDeterminant);
            fs.Write(bytes4, 4);
            ByteWriter.writeIntAt(bytes4, 0, occurrenceStartBytes);
            fs.Write(bytes4, 4);
            fs.Write(occurrenceStart.getBytes(), occurrenceStartBytes);
        } //write an occurrence start section
        
        //write the common occurrence cutoff [4 bytes], followed by
        //  the modulus for each common occurrence count [4 bytes each]
        ByteWriter.writeIntAt(bytes4, 0, commonOccurrenceCutoff);
        fs.Write(bytes4, 4);
        
        //write each modulus
        for (i = 0; i < commonOccurrenceCutoff; i++)
        {
            // Slots for counts that no word has stay 0.
            ByteWriter.writeIntAt(bytes4, 0, commonOccurrenceDeterminant[i]);
            fs.Write(bytes4, 4);
        } //for each modulus to write
        
        //write for each word with more than 50 occurrences its modulus
        //  in fixed-size encoding
        //calculate the number of bits needed to represent each modulus
        occurrenceModulusBits = (int) (Math.ceil(Math.log(occurrenceModulusBits + 1) / Math.log(2)));
        
        // Only words over the cutoff are encoded, in lexicon order. A largest modulus of 5 needs
        // ceil(log2 6) = 3 bits.
        FixedWidthBitStream occurrenceModulusBitStream = new FixedWidthBitStream(wordAndOccurrencesCollection.size() * occurrenceModulusBits, occurrenceModulusBits);
        
        //encode each of the determinants!
        for (i = 0; i < wordAndOccurrencesCollection.size(); i++)
        {
            if (occurrenceOverCutoff[i])
            {
                occurrenceModulusBitStream.encode(occurrenceDeterminant[i], false);
            } //if it's over the cutoff
        } //for each word
        
        //write the number of bits needed for occurrenceModulusBitStream
        //write the number of bytes needed for occurrenceModulusBitStream
        //write the data
        numberCountBytes = otMath.ceiling((double) (occurrenceModulusBitStream.getBitLength()) / (double) (8));
        ByteWriter.writeIntAt(bytes4, 0, occurrenceModulusBits);
        fs.Write(bytes4, 4);
        ByteWriter.writeIntAt(bytes4, 0, numberCountBytes);
        fs.Write(bytes4, 4);
        fs.Write(occurrenceModulusBitStream.getBytes(), numberCountBytes);
        
        //write the occurrences
        neededBytes = otMath.ceiling((double) (wordOccurrences.getBitLength()) / (double) (8));
        
        //write number of needed bytes to follow [4 bytes]
        //write data
        ByteWriter.writeIntAt(bytes4, 0, neededBytes);
        fs.Write(bytes4, 4);
        // Written last although it was built first; the start offsets above are bit positions into
        // these bytes.
        fs.Write(wordOccurrences.getBytes(), neededBytes);
    } //writeToFile()
    
    
    public void setBuildMessageLog(BuildMessageLog buildMessageLog)
    {
        this.buildMessageLog = buildMessageLog;
    } //setBuildMessageLog()
    
} //LexiconAndInvertedIndexBuilder
