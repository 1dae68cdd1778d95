package core.otEPubBuilder.docBuilder;

import core.otFoundation.math.otMath;

import unnamed.ByteWriter;
import unnamed.ComparableObject;
import unnamed.FixedWidthBitStream;
import unnamed.GolombCoder;
import unnamed.SortableList;
import unnamed.VerseLocation;
import unnamed.WritableStream;

/**
 * Collects verse locations and writes their indexes as Golomb-coded gaps. It then writes book,
 * chapter, verse, record and offset as fixed-width columns sized from the largest value added.
 */
public class OccurrenceNumbersAndBookChapterVerseConvertorBuilder extends ComparableObject
{
    
    // PRIVATE CLASS ATTRIBUTES
    private SortableList<ComparableObject> collection;
    /**
     * Running maxima updated by add(). They set the column widths and never shrink.
     */
    private int maxBook, maxChapter, maxVerse, maxWordOccurrenceNumber;
    private int maxRecord, maxOffset;
    private BuildMessageLog buildMessageLog; //reference to logging object
    
    
    public OccurrenceNumbersAndBookChapterVerseConvertorBuilder()
    {
        maxBook = 0;
        maxChapter = 0;
        maxVerse = 0;
        maxWordOccurrenceNumber = 0;
        collection = new SortableList<ComparableObject>(10000, 20000);
    } //Constructor()
    
    
    /**
     * Entries must arrive in ascending index order: writeToFile encodes differences between
     * neighbours and treats the last entry's index as the largest.
     */
    public void add(VerseLocation verseLocation)
    {
        collection.add(verseLocation);
        
        //update count of maximums
        if (verseLocation.getBook() > maxBook)
            maxBook = verseLocation.getBook();
        
        if (verseLocation.getChapter() > maxChapter)
            maxChapter = verseLocation.getChapter();
        
        if (verseLocation.getVerse() > maxVerse)
            maxVerse = verseLocation.getVerse();
            
        if (verseLocation.getPrimaryOrder() > maxRecord)
            maxRecord = verseLocation.getPrimaryOrder();
            
        if (verseLocation.getSecondaryOrder() > maxOffset)
            maxOffset = verseLocation.getSecondaryOrder();
    } //add()
    
    
    /**
     * Written to the header as given; nothing here derives it or checks it.
     */
    public void setMaxWordOccurrenceNumber(int occurrenceNumber)
    {
        maxWordOccurrenceNumber = occurrenceNumber;
    } //setMaxWordOccurrenceNumber()
    
    /**
     * Needs at least one entry. Returns a byte total built from the block sizes.
     */
    public int writeToFile(WritableStream fs)
    {
        //write to the file
        //  count, followed by the data
        //  calculate the total length written--at the end
        //write occurrence numbers--use golomb code
        //  calculate modulus needed for golomb (geometric) code
        //      p = number of numbers in list / last number
        //      (-1*log(2-p))/log(1-p)
        //write book number--use binary bit-encoding (done directly)
        //  [calculate bits needed for highest book]
        //write chapter number--use binary
        //  [calculate bits needed for highest chapter]
        //write verse number--use binary
        //  [calculate bits needed for highest verse]
        //write record number--use binary
        //  [calculate bits needed for highest record]
        //write offset number--use binary
        //  [calculate bits needed for highest offset]
        
        byte[] bytes4 = new byte[4];
        
        //write the number of elements in the collection
        ByteWriter.writeIntAt(bytes4, 0, 
            collection.size());
        fs.Write(bytes4, 4);
        
        //write the maximum word occurrence
        ByteWriter.writeIntAt(bytes4, 0, 
            maxWordOccurrenceNumber);
        fs.Write(bytes4, 4);
        
        //write the occurrence numbers
        int maxArraySize = otMath.max(collection.size() * 4, 1000);
        // Capacity in bits: 32 per entry, with a minimum of 8000.
        GolombCoder writeNumberStream = new GolombCoder(maxArraySize * 8);
        int tempStart;
        
        //calculate the modulus determinant--[-1*log(2-p)/log(1-p)]
        //                                      p = word/max
        double p = collection.size() / (double) ((VerseLocation)
            collection.get(collection.size() - 1)).getIndex();
        // p must stay between 0 and 1 for the logarithms. For 500 entries with last index 10000, p
        // = 0.05 and the modulus is ceil(0.668 / 0.0513) = 14.
        int modulusDeterminantLoc 
            = (int) (Math.ceil((((-1) * (Math.log(2 - p)))) / Math.log(1 - p)));
        if (modulusDeterminantLoc < 1)
        {
            modulusDeterminantLoc = 1;
        }
        writeNumberStream.setModulus(modulusDeterminantLoc);
        
        //encode the first number
        tempStart 
            = ((VerseLocation) collection.get(0)).getIndex() + 1;
        // The first index is shifted by 1 so index 0 encodes as 1. Later entries are gaps, so
        // equal neighbouring indexes give 0.
        writeNumberStream.encode(tempStart, false);
        
        //encode the differences of the later numbers
        for (int i = 1; i < collection.size(); i++)
        {
            writeNumberStream.encode(((VerseLocation) collection.get(i)).getIndex()
                - ((VerseLocation) collection.get(i - 1)).getIndex(), false);
        } //for each entry in the collection of verse occurrences
        
        //write the data to file
        int cbWriteOccurrences 
            = (int) (Math.ceil(((double) (writeNumberStream.getBitLength()) 
                / (double) (8))));
        
        int cbWriteTotal = cbWriteOccurrences + 28;
        
        // The modulus is read back from the coder so the written value matches the one used.
        ByteWriter.writeIntAt(bytes4, 0, 
            writeNumberStream.modulus);
        fs.Write(bytes4, 4);
        ByteWriter.writeIntAt(bytes4, 0, 
            cbWriteOccurrences);
        fs.Write(bytes4, 4);
        fs.Write(writeNumberStream.getBytes(), cbWriteOccurrences);
        
        //write the book number
        int tempExponentCalculation = (int) (Math.ceil((Math.log(maxBook + 1.0) 
            / Math.log(2))));
        
        // Width is ceil(log2(max + 1)): max 66 gives 7 bits and max 63 gives 6. A maximum of 0
        // gives 0, which is raised to 1 here.
        if (tempExponentCalculation <= 0)
        {
            tempExponentCalculation = 1;
        }
        
        FixedWidthBitStream writeBookNumberStream = new FixedWidthBitStream(
            collection.size() * tempExponentCalculation, tempExponentCalculation);
        
        //write the chapter number
        tempExponentCalculation = (int) (Math.ceil((Math.log(maxChapter + 1.0) 
            / Math.log(2))));
        
        if (tempExponentCalculation <= 0)
        {
            tempExponentCalculation = 1;
        }
        
        FixedWidthBitStream writeChapterNumberStream 
            = new FixedWidthBitStream(collection.size() * tempExponentCalculation,
                tempExponentCalculation);
        
        cbWriteTotal += (int) (Math.ceil((double) (tempExponentCalculation
            * collection.size()) / (double) (8)));
        
        //write the verse number
        tempExponentCalculation = (int) (Math.ceil((Math.log(maxVerse + 1.0) 
            / Math.log(2))));
        
        if (tempExponentCalculation <= 0)
        {
            tempExponentCalculation = 1;
        }
        
        FixedWidthBitStream writeVerseNumberStream = new FixedWidthBitStream(
            collection.size() * tempExponentCalculation, tempExponentCalculation);
        
        cbWriteTotal += (int) (Math.ceil((double) (tempExponentCalculation
            * collection.size()) / (double) (8)));
        
        //write the record number
        tempExponentCalculation = (int) (Math.ceil((Math.log(maxRecord + 1.0) 
            / Math.log(2))));
        
        if (tempExponentCalculation <= 0)
        {
            tempExponentCalculation = 1;
        }
        
        FixedWidthBitStream writeRecordNumberStream 
            = new FixedWidthBitStream(collection.size() * tempExponentCalculation,
                tempExponentCalculation);
        
        cbWriteTotal += (int) (Math.ceil((double) (tempExponentCalculation
            * collection.size()) / (double) (8)));
        
        //write the offset number
        tempExponentCalculation = (int) (Math.ceil((Math.log(maxOffset + 1.0) 
            / Math.log(2))));
        
        if (tempExponentCalculation <= 0)
        {
            tempExponentCalculation = 1;
        }
        
        FixedWidthBitStream writeOffsetNumberStream = new FixedWidthBitStream(
            collection.size() * tempExponentCalculation, tempExponentCalculation);
        
        cbWriteTotal += (int) (Math.ceil((double) (tempExponentCalculation
            * collection.size()) / (double) (8)));
        
        //begin writing the book, chapter, verse, record, and offset values
        for (int i = 0; i < collection.size(); i++)
        {
            // One pass fills all five columns, so entry i sits at position i in each.
            VerseLocation tempLoc = (VerseLocation) collection.get(i);
            
            //write values
            writeBookNumberStream.encode(tempLoc.getBook(), false);
            writeChapterNumberStream.encode(tempLoc.getChapter(), false);
            writeVerseNumberStream.encode(tempLoc.getVerse(), false);
            writeRecordNumberStream.encode(tempLoc.getPrimaryOrder(), false);
            writeOffsetNumberStream.encode(tempLoc.getSecondaryOrder(), false);
        } //for each element in collection
        
        //write the book
        int cbWriteBook 
            = (int) (Math.ceil((double) (writeBookNumberStream.bitWidth
                * collection.size()) / (double) (8)));
        // Each column is its width followed by ceil(width × entries / 8) bytes; 7 bits for 10
        // entries is 9 bytes.
        ByteWriter.writeIntAt(bytes4, 0, 
            writeBookNumberStream.bitWidth);
        fs.Write(bytes4, 4);
        fs.Write(writeBookNumberStream.getBytes(), cbWriteBook);
        
        //write the chapter
        int cbWriteChapter = (int) (Math.ceil((double) (writeChapterNumberStream.bitWidth
            * collection.size()) / (double) (8)));
        ByteWriter.writeIntAt(bytes4, 0, 
            writeChapterNumberStream.bitWidth);
        fs.Write(bytes4, 4);
        fs.Write(writeChapterNumberStream.getBytes(), cbWriteChapter);
        
        //write the verse
        int cbWriteVerse = (int) (Math.ceil((double) (writeVerseNumberStream.bitWidth
            * collection.size()) / (double) (8)));
        ByteWriter.writeIntAt(bytes4, 0, 
            writeVerseNumberStream.bitWidth);
        fs.Write(bytes4, 4);
        fs.Write(writeVerseNumberStream.getBytes(), cbWriteVerse);
        
        //write the record
        int cbWriteRecord = (int) (Math.ceil((double) (writeRecordNumberStream.bitWidth
            * collection.size()) / (double) (8)));
        ByteWriter.writeIntAt(bytes4, 0, 
            writeRecordNumberStream.bitWidth);
        fs.Write(bytes4, 4);
        fs.Write(writeRecordNumberStream.getBytes(), cbWriteRecord);
        
        //write the offset
        int cbWriteOffset = (int) (Math.ceil((double) (writeOffsetNumberStream.bitWidth
            * collection.size()) / (double) (8)));
        ByteWriter.writeIntAt(bytes4, 0, 
            writeOffsetNumberStream.bitWidth);
        fs.Write(bytes4, 4);
        fs.Write(writeOffsetNumberStream.getBytes(), cbWriteOffset);
        
        return cbWriteTotal + cbWriteBook;
    } //writeToFile()
    
    
    public void setBuildMessageLog(BuildMessageLog buildMessageLog)
    {
        this.buildMessageLog = buildMessageLog;
    } //setBuildMessageLog()
    
} //OccurrenceNumbersAndBookChapterVerseConvertorBuilder
