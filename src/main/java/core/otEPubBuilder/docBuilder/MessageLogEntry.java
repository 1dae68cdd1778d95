package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;
import unnamed.MutableString;

/**
 * Plain record of one build message; fields are public and start at 0 or null.
 */
public class MessageLogEntry extends ComparableObject
{
    
    // PUBLIC ATTRIBUTES
    
    public short msgType = 0;
    
    //where the error occurred
    public int lineNum = 0;
    public int mBook = 0;
    public int mChapter = 0;
    public int mVerse = 0;
    
    //additional information that may show where the error originated from
    public MutableString msg = null;
    public String context = null;
    
    
    public MessageLogEntry()
    {
        //parameterless constructor
    } //constructor()--parameterless

    
} //MessageLogEntry
