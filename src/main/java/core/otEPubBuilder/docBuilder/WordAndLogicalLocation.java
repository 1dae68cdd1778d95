package core.otEPubBuilder.docBuilder;

import core.otFoundation.util.otIncomparableException;

import unnamed.ComparableObject;
import unnamed.Matchable;
import unnamed.MutableString;
import unnamed.OTString;

/**
 * A word with its book, chapter, verse, record, offset and word number. How it orders depends on a
 * static mode flag.
 */
public class WordAndLogicalLocation extends ComparableObject
{
    
    //STATIC ATTRIBUTES
    static boolean sortBasedOnWordNotLocation = false;
    
    
    //PRIVATE ATTRIBUTES
    private int book, chapter, verse, record, offset, wordNumber;
    private OTString mWord;
    
    
    public WordAndLogicalLocation()
    {
        book = 0;
        chapter = 0;
        verse = 0;
        record = 0;
        offset = 0;
        wordNumber = 0;
        mWord = null;
    } //Constructor()
    
    
    public WordAndLogicalLocation(MutableString data)
    {
        //set the word
        mWord = new OTString(data);
        
        //set the word location to zero
        book = 0;
        chapter = 0;
        verse = 0;
        record = 0;
        offset = 0;
        wordNumber = 0;
    } //Constructor()
    
    
    /**
     * Note the parameter order: wordNumber comes before record and offset.
     */
    public void SetLocation(int book, int chapter, int verse, int wordNumber, 
        int record, int offset)
    {
        this.book = book;
        this.chapter = chapter;
        this.verse = verse;
        this.record = record;
        this.offset = offset;
        this.wordNumber = wordNumber;
    } //SetLocation
    
    public int GetWordNumber()
    {
        return wordNumber;
    }
    
    public int GetBook()
    {
        return book;
    } //GetBook
    
    public int GetChapter()
    {
        return chapter;
    } //GetChapter
    
    public int GetVerse()
    {
        return verse;
    } //GetVerse
    
    public int GetRecord()
    {
        return record;
    } //GetRecord
    
    public int GetOffset()
    {
        return offset;
    } //GetOffset
    
    public OTString getWord()
    {
        return mWord;
    } //getWord
    
    public void setWord(MutableString data)
    {
        mWord = null;
        mWord = new OTString(data);
    } //setWord
    
    public static void setSortBasedOnWordNotLocation(boolean newMode)
    {
        WordAndLogicalLocation.sortBasedOnWordNotLocation = newMode;
    } //setSortBasedOnWordNotLocation
    
    @Override
    public boolean CanCompare(Matchable obj, String attribute)
    {
        // check whether objects are the same type
        return (obj instanceof WordAndLogicalLocation && attribute == null);
    } //CanCompare
    
    @Override
    public long CompareToObject(Matchable obj)
    {
        return this.CompareToObject(obj, null);
    } //CompareToObject
    
    @Override
    public long CompareToObject(Matchable obj, String attribute)
    {
        // try to convert obj to this class, throw exception
        //  if it is null
        WordAndLogicalLocation that;
        // A null argument throws rather than ordering first.
        if (obj == null)
            throw new otIncomparableException(this.getClass().getName(), 
                null, null, attribute);
        
        that = asType(obj, WordAndLogicalLocation.class);
        if (that != null)
        {
            // Word mode orders by text, then by word number.
            if (sortBasedOnWordNotLocation)
            {
                //sort first on the word
                int tempCompRes 
                    = (this.mWord.value.compareTo(that.getWord().value));
                
                if (tempCompRes != 0)
                {
                    return tempCompRes;
                }
                else //only sort by word number if same alphabetically
                {
                    //sort based on word number
                    if (this.wordNumber < that.wordNumber)
                        return -1;
                    else if (this.wordNumber > that.wordNumber)
                        return 1;
                    
                    return 0;
                } //else sort based on word number
            } //if word based sorting
            else //location based sorting
            {
                //sort based on location
                //  sort by book first
                if (this.book < that.book)
                    return -1;
                else
                {
                    if (this.book > that.book)
                        return 1;
                    else //if equal books...
                    {
                        //  ...sort based on chapter
                        if (this.chapter < that.chapter)
                            return -1;
                        else
                        {
                            if (this.chapter > that.chapter)
                                return 1;
                            else //equal chapters...
                            {
                                //  ...sort based on verse
                                if (this.verse < that.verse)
                                    return -1;
                                else
                                {
                                    if (this.verse > that.verse)
                                        return 1;
                                    else //equal verses...
                                    {
                                        //  ...sort based on word number
                                        if (this.wordNumber < that.wordNumber)
                                            return -1;
                                        else if (this.wordNumber > that.wordNumber)
                                            return 1;

                                        return 0;
                                    } //else equal verses
                                } //else equal verses
                            } //else equal chapters
                        } //else equal chapters
                    } //else equal book
                } //else equal book
            } //else sort using locations
        } //if not null
        
        // Objects that cannot be viewed as this type compare as less.
        return -1;
    } //CompareToObject
    
} //WordAndLogicalLocation
