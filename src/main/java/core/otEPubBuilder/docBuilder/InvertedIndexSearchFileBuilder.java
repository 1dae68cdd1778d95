package core.otEPubBuilder.docBuilder;

import unnamed.ByteWriter;
import unnamed.ComparableObject;
import unnamed.CryptoWriteStream;
import unnamed.ByteBuf;
import unnamed.FileBase;
import unnamed.FileEntry;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.SortableList;
import unnamed.VerseLocation;
import unnamed.WritableStream;

/**
 *   builds the lexicon, inverted index and verse location records of a search file
 *   from the collected words and their logical locations and writes the search file
 */

public class        InvertedIndexSearchFileBuilder      extends       ComparableObject
{
   private MutableString temp_str;
   private MutableString stringToInsert;
   private int lastBook;
   private int lastChapter;
   private int lastVerse;
   /**
    * Advances on every setNextSearchWord call, even when the word trims to empty. Word numbers
    * therefore keep the positions of dropped words.
    */
   private int lastWordNumber;
   private SortableList<WordAndLogicalLocation> collection;
   private boolean hasWrittenSearchFile;
   private FileEntry outputFile;
   private boolean hasGottenNumSearchFileBytes;
   private int numSearchFileBytes;
   private BuildMessageLog buildMessageLog;


   public	InvertedIndexSearchFileBuilder ()
	{
            initialize();
	}


   public	InvertedIndexSearchFileBuilder (FileEntry outputFileValue)
	{
      initialize();
      setOutputFile(outputFileValue);
	}


   public void initialize ()
	{
         temp_str = new MutableString();
         stringToInsert = new MutableString();
         lastBook = -1;
         lastChapter = -1;
         lastVerse = -1;
         lastWordNumber = 0;
         collection = new SortableList<WordAndLogicalLocation>(10000, 10000);
         hasWrittenSearchFile = false;
         outputFile =  null;
         hasGottenNumSearchFileBytes = false;
         numSearchFileBytes = 0;
	}


   public void setOutputFile (FileEntry outputFileValue)
	{
         outputFile =  null;
         outputFile = outputFileValue;
	}


   public FileEntry getOutputFile ()
	{
      return outputFile;
	}


   /**
    * Collects one word with its location, numbered by call order. The shared buffers are cleared
    * first, so a markup suffix from an earlier word never carries over.
    */
   public void setNextSearchWord (MutableString string, boolean shouldTrimForExtendedWordSearch, int book, int chapter, int verse, long offset, int record, boolean theSearchIsCaseSenstive)
	{
               temp_str.clear();
               stringToInsert.clear();
               stringToInsert.appendMutable(string);
               // optionally strip away characters not related to word search
               if ( (shouldTrimForExtendedWordSearch) )
               {
                  // removes characters starting at the first markup value to the end of the string
                  int x;
                  // A '[' takes precedence, and '%' is looked for only when there is none. For
                  // "love[x]" the word part is "love" and temp_str keeps "[x]" from the marker to
                  // the end.
                  x = string.indexOfFrom(0, '[');
                  if ( (x != -1) )
                  {
                     stringToInsert.setSubstring(0, x);
                     // copy remaining string in to temp custom string and set it
                     temp_str.appendMutable(string);
                     temp_str.setSubstring(x, temp_str.buffer.length()-x);
                  } else 
                  {
                     // if "[" not found, check for "%" marker
                     x = string.indexOfFrom(0, '%');
                     if ( (x != -1) )
                     {
                        stringToInsert.setSubstring(0, x);
                        // copy remaining string in to temp custom string and set it
                        temp_str.appendMutable(string);
                        temp_str.setSubstring(x, temp_str.buffer.length()-x);
                     }// if "%"
                  }// if "[" NOT found
               }// if shouldTrimForExtendedWordSearch
        // trim the word before it is stored
        stringToInsert.trimSymbols();
        // Symbols are trimmed before the suffix is appended, so markup is kept whole. A word that
        // trims to empty is not collected.
        if ( (stringToInsert.buffer.length() > 0) )
        {
           // append custom data after the word has been trimmed
           stringToInsert.appendMutable(temp_str);
           // convert to lowercase if the search is not case sensitive
           if ( (!theSearchIsCaseSenstive) )
           {
              // Lowercasing also applies to the appended markup suffix.
              stringToInsert.toLowerCaseInPlace();
           }
           
           // this is a string and\or loc that will be inserted later on
           WordAndLogicalLocation rec;
           rec = new WordAndLogicalLocation(stringToInsert);
           rec.SetLocation(book, chapter, verse, lastWordNumber, (int)offset, record);
           collection.add(rec);
        }// if non-empty
        lastWordNumber = lastWordNumber + 1;
        lastBook = book;
        lastChapter = chapter;
        lastVerse = verse;
	}


   /**
    * Fixed 40-byte layout: an int that is 1 for a single location and 2 otherwise, then the entry
    * count, then eight 4-byte location slots. For example, 3 locations give 1 slot-size int, 1
    * count int (3), 3 locations and 5 zeros. Returns the offset after the slots, always 40.
    */
   public int getHeaderBytes (int numLogicalLocations, int[] logicalLocations, byte[] dataBuffer)
	{
           int logicalSize = 1;
           int numLogicalLocationsSize = 4;
		//       numEntries actual used
           int numEntries;
           numEntries = numLogicalLocations;
           // logicalSize is decided before the cap to 8, so it reflects the requested count.
           if ( (numEntries > 1) )
           {
              logicalSize = 2;
           }
           // at most 8 logical locations
           if ( (numEntries > 8) )
           {
              numEntries = 8;
           }// end if
		// create fix length header 
	// [0..3]  = max number of entries    
	// [4...7]  = actual number of entries  
	    ByteWriter.writeIntAt(dataBuffer, 0, logicalSize);
	    ByteWriter.writeIntAt(dataBuffer, 4, numEntries);
		//   write entries here
                 int nLogicalLocationPointer;
                 nLogicalLocationPointer = (numLogicalLocationsSize + numLogicalLocationsSize);
                 {
                    int i = 0;
                    while ( (i < numEntries) )
                    {
                      ByteWriter.writeIntAt(dataBuffer, nLogicalLocationPointer, logicalLocations[i]);
                      nLogicalLocationPointer += numLogicalLocationsSize;
                       i = (i + 1);
                    }// end while
                 }
           // zero fill the unused entries
           int nLogicalLocationsLeft;
           nLogicalLocationsLeft = (8 - numEntries);
           {
              int i = 0;
              while ( (i < nLogicalLocationsLeft) )
              {
                ByteWriter.writeIntAt(dataBuffer, nLogicalLocationPointer, 0);
                nLogicalLocationPointer += numLogicalLocationsSize;
                 i = (i + 1);
              }// end while i < nLogicalLocationsLeft
           }
           return nLogicalLocationPointer;   // nextLocationPointer
	}


   /**
    * Verse locations must be taken while the collection is still in insertion order; only
    * afterwards is it sorted by word.
    */
   public void writeSearchFile (boolean encryptToOutputFile, ByteBuf con)
	{
         OccurrenceNumbersAndBookChapterVerseConvertorBuilder verseLocation;
         verseLocation = new OccurrenceNumbersAndBookChapterVerseConvertorBuilder();
         verseLocation.setBuildMessageLog(buildMessageLog);
         int oldBook;
         oldBook = -1;
         int oldChapter;
         oldChapter = -1;
         int oldVerse;
         oldVerse = -1;
         int oldRecord;
         oldRecord = -1;
         int oldOffset;
         oldOffset = -1;
         // use this outer loop to add verse locations
         {
           int i = 0;
           while ( (i < collection.size()) )
           {
             WordAndLogicalLocation rec;
             rec = collection.getAt(i);
              // A verse location is added only when book, chapter, verse, record or offset differs
              // from the previous word. Its index is the word number of the first word at that
              // spot.
              if ( ( ( ( ( ( oldBook != rec.GetBook() ) || ( oldChapter != rec.GetChapter() )) || ( oldVerse != rec.GetVerse() )) || ( oldRecord != rec.GetRecord() )) || ( oldOffset != rec.GetOffset() )) )
              {
                 oldBook = rec.GetBook();
                 oldChapter = rec.GetChapter();
                 oldVerse = rec.GetVerse();
                 oldRecord = rec.GetRecord();
                 oldOffset = rec.GetOffset();
                 // add this verse location
                 VerseLocation loc;
                 loc = new VerseLocation();
                 loc.setReference(oldBook, oldChapter, oldVerse);
                 loc.setOrder(oldRecord, oldOffset, oldRecord, oldOffset, 0L);
                 loc.setIndex(rec.GetWordNumber());
                 verseLocation.add(loc);
              }// added this record
              // move on to next record
               i = (i + 1);
           }// add verse locations
         }// verse location while loop
         // Derived from the last word number, so no words give -1.
         verseLocation.setMaxWordOccurrenceNumber(lastWordNumber - 1);
         // Must follow the location pass, which relies on insertion order.
         WordAndLogicalLocation.setSortBasedOnWordNotLocation(true);
     // sort by word
         collection.sortNatural();
	// add the lexicon words and their occurrences     
         LexiconAndInvertedIndexBuilder lexiconInvertedIndex;
         lexiconInvertedIndex = new LexiconAndInvertedIndexBuilder();
         lexiconInvertedIndex.setBuildMessageLog(buildMessageLog);
     // iterate through list and copy out the word lexicon
         OTString oldWord;
         oldWord =  null;
         int start;
         start = -1;
         {
           int i = 0;
           while ( (i < collection.size()) )
           {
             OTString word;
             word = collection.getAt(i).getWord();
             // After sorting, a run of equal words becomes one lexicon entry listing their word
             // numbers. With sorted "a","a","b", reaching i=2 adds "a" with 2 - 0 = 2 occurrences.
             if ( (oldWord != null) && (word.value.compareTo(oldWord.value) != 0) )
             {
                // add the previous word with all of its occurrences
                {
                  WordAndOccurrences wo;
                  wo = new WordAndOccurrences();
                  wo.setWord(oldWord);
                  int iii;
                  iii = (i - start);
                  wo.setNumOccurrences(iii);
                  {
                     int indexes[];
                     indexes=new int[iii];
                     int ii = 0;
                     while ( (ii < iii) )
                     {
                        indexes[ii] = collection.getAt((start + ii)).GetWordNumber();
                         ii = (ii + 1);
                     }// adjust for correct index offset
                     wo.setOccurrences(indexes);
                  }
                  lexiconInvertedIndex.add(wo);
                }
                 start = i;
                 oldWord = word;
             }// added this record
             else
             {
                if ( (oldWord == null) )
                {
                   start = i;
                   oldWord = word;
                }// reset old word because this is new
             }// end if old word null        
			     
             i = (i + 1);
           }// lexicon while loop
         }// add the lexicon words and their occurrences
     // pick up the last straggler      
        WordAndOccurrences wo;
        wo = new WordAndOccurrences();
        wo.setWord(oldWord);
        int iii;
        // The last run has no following word to close it. With an empty collection start is -1 and
        // this gives 1, but the block below is skipped.
        iii = (collection.size() - start);
        wo.setNumOccurrences(iii);
        int indexes[];
        indexes=new int[iii];
        // nothing is written when no word was collected
        if ( (start >= 0) )
        {
                     int ii = 0;
                     while ( (ii < iii) )
                     {
			  // adjust for correct index offset
                        indexes[ii] = collection.getAt((start + ii)).GetWordNumber();
	                     ii = (ii + 1);
                     }
                    wo.setOccurrences(indexes);
                 lexiconInvertedIndex.add(wo);
        lexiconInvertedIndex.expandLexicon();
        FileBase targetFile;
        targetFile = FileBase.CreateInstance();
        try {
         targetFile.SetFileReference(outputFile);
         WritableStream fe;
         if ( (encryptToOutputFile) )
         {
            fe = new CryptoWriteStream(targetFile, con, 2);
         } else 
         {
           fe = targetFile;
         }// end if 
         // The stream is disposed in its own finally, before the file is disposed in the outer
         // one.
         try {
         fe.OpenWriteOnly();
         byte[] header;
         header = new byte[getHeaderNumBytes()];
         int locations[];
         locations=new int[1];
         
         // A single zero location gives a header of 1, 1 and eight zero slots. Its 40 bytes
         // precede the lexicon, which precedes the verse locations.
         locations[0] = 0;
         // this is just a place holder
         getHeaderBytes(1, locations, header);
         fe.Write(header, getHeaderNumBytes());
         lexiconInvertedIndex.writeToFile(fe);
         verseLocation.writeToFile(fe);
         } finally {
          if ( (fe != null) )
          {
            fe.Dispose();
          }         // dispose of output reference
         }
        } finally {
         if ( (targetFile != null) )
         {
           targetFile.Dispose();
         }         // dispose of output reference
        }
		// set flag to reget maximum bytes for file
      hasGottenNumSearchFileBytes = false;
        }
	}


   public void setBuildMessageLog (BuildMessageLog value)
	{
      buildMessageLog = value;
	}


   public int getHeaderNumBytes ()
	{
      return 40;
	}
}
