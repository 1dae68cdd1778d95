/*
 * Callbacks that a QueryParser2 issues while breaking a string into words. They report word start
 * and end, text inside a word, punctuation and whitespace, and request text for a word id. Each
 * call passes the parser and an offset.
 */
package unnamed;

public abstract interface WordBreakListener
{
  
  public abstract void DidEndWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString, SortableList<AttributeMap> wordOffsets);
  
  public abstract void DidFindPunctuationAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString, AttributeMap opcodeValues);
  
  /**
   * Besides TextForDecryptWordId, this is the only callback that returns a value to the parser.
   */
  public abstract boolean DidFindTextInWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString, AttributeMap opcodeValues);
  
  public abstract void DidFindWhitespaceAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString, AttributeMap opcodeValues);
  
  public abstract void DidStartWordAtOffsetInString(QueryParser2 wordBreaker, int offset, OTString string, AttributeMap opcodeValues);
  
  public abstract String TextForDecryptWordId(QueryParser2 wordBreaker, int wordId, OTString resourceString, AttributeMap opcodeValues);
}
