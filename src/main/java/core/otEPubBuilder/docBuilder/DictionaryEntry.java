/*
 * Pairs a word string with its word number; a new entry holds a null word and number 0.
 */
package core.otEPubBuilder.docBuilder;

import unnamed.ComparableObject;

/**
 * Lexicon key/value pair
 */

public class        DictionaryEntry     extends       ComparableObject
{
      public String word;
      public int wordNumber;


   public	DictionaryEntry ()
	{
                  word =  null;
                  wordNumber = 0;
	}
}
