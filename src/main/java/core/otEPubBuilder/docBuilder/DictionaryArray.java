package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;

/*
 * dictionary array data structure 
 */
public class        DictionaryArray     extends       ComparableObject
{
   /**
    * The first and last word ids bound the words held here. All numbers start at zero, and storage
    * stays null until it is assigned.
    */
   public int mFirstWordId;               // word id of first word in this array
   public int mLastWordId;                // word id of last word in this array
   public short[]   mWordStorage;                   // storage of the words
   public int mWordStorageSize;               // allocated size of storage
   public int mWordStorageLength;             // used length of storage
   public int mJumpTableIndex;                // jump table index


   public	DictionaryArray ()
	{
                  mFirstWordId = 0;
                  mLastWordId = 0;
                  mWordStorage =  null;
                  mWordStorageSize = 0;
                  mWordStorageLength = 0;
	}
}
