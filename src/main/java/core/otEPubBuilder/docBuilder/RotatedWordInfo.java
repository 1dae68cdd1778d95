package core.otEPubBuilder.docBuilder;

import core.otFoundation.util.otIncomparableException;

import unnamed.ComparableObject;
import unnamed.Matchable;
import unnamed.MutableString;

/**
 * One rotation of a lexicon word, ordered by its rotated text alone.
 */
public class RotatedWordInfo extends ComparableObject
{
    
    //PRIVATE ATTRIBUTES
    private MutableString rotatedWord = null; //word with $
    private int numRotations; //0 means just the word itself
    private int lexiconWordID; //location in the lexicon of the orig word
    
    
    public RotatedWordInfo()
    {
        //parameterless constructor
    } //constructor()--parameterless
    
    
    public MutableString getRotatedWord()
    {
        return rotatedWord;
    } //getRotatedWord()
    
    public void setRotatedWord(MutableString data)
    {
        if (rotatedWord != data)
        {
            rotatedWord = null;
            rotatedWord = data;
        } //if re-setting
    } //setRotatedWord()
    
    public int getNumRotations()
    {
        return numRotations;
    } //getNumRotations()
    
    public void setNumRotations(int data)
    {
        numRotations = data;
    } //setNumRotations()
    
    public int getLexiconWordID()
    {
        return lexiconWordID;
    } //getLexiconWordID()
    
    public void setLexiconWordID(int data)
    {
        lexiconWordID = data;
    } //setLexiconWordID()
    
    @Override
    public boolean CanCompare(Matchable obj, String attribute)
    {
        // check whether objects are the same type
        return (obj instanceof RotatedWordInfo && attribute == null);
    } //CanCompare
    
    @Override
    public long CompareToObject(Matchable obj)
    {
        return this.CompareToObject(obj, null);
    } //CompareToObject
    
    /**
     * Uses String.compareTo on the rotated text, so '$' sorts before digits and letters. A null
     * argument throws.
     */
    @Override
    public long CompareToObject(Matchable obj, String attribute)
    {
        // try to convert obj to a RotatedWordInfo object, throw exception
        // if it is null
        RotatedWordInfo that;
        if (obj == null)
        {
            throw new otIncomparableException
                (this.getClass().getName(), null, null, attribute);
        } //if
        
        that = asType(obj, RotatedWordInfo.class);
        if (that != null)
        {
            return (this.rotatedWord.buffer.toString()).compareTo(
                that.getRotatedWord().buffer.toString());
        } //if
        
        // When obj cannot be viewed as a RotatedWordInfo, the result is -1.
        return -1;
    } //CompareToObject
    
} //RotatedWordInfo
