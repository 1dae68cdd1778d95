/*
 * A word-break listener that only gathers the string of each finished word into a list; every
 * other callback does nothing. getWords returns that same list, so it keeps growing with later
 * parses.
 */
package unnamed;

public final class WordCollector
  extends ComparableObject
  implements WordBreakListener
{
  
  protected SortableList<OTString> words = new SortableList<>();
  
  public final PcList<OTString> getWords()
  {
    return this.words;
  }
  
  @Override
  public final void DidEndWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString, SortableList<AttributeMap> wordOffsets)
  {
    // SortableList.add skips null strings and keeps duplicates, so a repeated word appears once
    // per occurrence.
    this.words.add(string);
  }
  
  @Override
  public final void DidFindPunctuationAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString, AttributeMap opcodeValues) {}
  
  @Override
  public final boolean DidFindTextInWordAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString outputString, AttributeMap opcodeValues)
  {
    // Answers true for every text found inside a word.
    return true;
  }
  
  @Override
  public final void DidFindWhitespaceAtOffsetInString(QueryParser2 wordBreaker, OTString string, int offset, OTString origString, AttributeMap opcodeValues) {}
  
  @Override
  public final void DidStartWordAtOffsetInString(QueryParser2 wordBreaker, int offset, OTString string, AttributeMap opcodeValues) {}
  
  @Override
  public final String TextForDecryptWordId(QueryParser2 wordBreaker, int wordId, OTString resourceString, AttributeMap opcodeValues)
  {
    // Supplies no text for any word id.
    return null;
  }
}
