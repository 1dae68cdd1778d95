package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;
import unnamed.Matchable;
import unnamed.OTString;

/**
 * A lexicon word with its occurrence positions. It sorts by descending count, then by word.
 */
public class WordAndOccurrences extends ComparableObject
{
    
    // PRIVATE CLASS ATTRIBUTES
    private OTString word = new OTString("");
    /**
     * Kept apart from the array. Only the first numOccurrences entries are read, so it must not
     * exceed the array length.
     */
    private int numOccurrences;
    private int[] occurrences = null;
    
    
    public WordAndOccurrences()
    {
        //parameterless constructor
    } //constructor()--parameterless
    
    
    public OTString getWord()
    {
        return word;
    } //getWord()
    
    
    public void setWord(OTString data)
    {
        if (word != data)
        {
            word = null;
            word = data;
        } //if re-setting
    } //setWord()
    
    
    public int getNumOccurrences()
    {
        return numOccurrences;
    } //getNumOccurrences()
    
    
    public void setNumOccurrences(int data)
    {
        numOccurrences = data;
    } //setNumOccurrences()
    
    
    /**
     * Returns the stored array itself; the index writer rewrites it into gaps.
     */
    public int[] getOccurrences()
    {
        return occurrences;
    } //getOccurrences()
    
    
    public void setOccurrences(int[] data)
    {
        occurrences = data;
    } //setOccurrences()
    
    
    @Override
    public boolean CanCompare(Matchable obj, String attribute)
    {
        // check whether objects are the same type
        return (obj instanceof WordAndOccurrences && attribute == null);
    } //CanCompare
    
    
    @Override
    public long CompareToObject(Matchable obj)
    {
        return CompareToObject(obj, null);
    } //CompareToObject()
    
    
    @Override
    public long CompareToObject(Matchable obj, String attribute)
    {
        if (obj instanceof WordAndOccurrences)
        {
            //get the wordAndOccurrence to compare
            WordAndOccurrences that;
            that = asType(obj, WordAndOccurrences.class);
            
            //compare based on number of occurrences
            int rv = that.getNumOccurrences() - this.getNumOccurrences();
            
            if (rv != 0)
                return rv;
            
            //compare based on word, if occurrences is the same
            return this.word.value.compareTo(that.word.value);
        } //if obj is of the right type
        
        return -1;
    } //CompareToObject()--2 parameters
    
} //WordAndOccurrences
