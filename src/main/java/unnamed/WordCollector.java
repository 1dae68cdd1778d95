package unnamed;

/**
 * Listener that keeps only finished words, in the order DidEndWordAtOffsetInString reports them.
 * Every other callback does nothing.
 */
public final class WordCollector
  extends ComparableObject
  implements WordBreakListener
{
  
  protected SortableList<OTString> words = new SortableList<>();
  
  /**
   * Returns the live list, so callers see later additions.
   */
  public final PcList<OTString> getWords()
  {
    return this.words;
  }
  
  @Override
  public final void DidEndWordAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, SortableList<AttributeMap> paramSortableList)
  {
    // SortableList.add drops null, so a null word is not recorded.
    this.words.add(paramOTString1);
  }
  
  @Override
  public final void DidFindPunctuationAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap) {}
  
  @Override
  public final boolean DidFindTextInWordAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap)
  {
    return true;
  }
  
  @Override
  public final void DidFindWhitespaceAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap) {}
  
  @Override
  public final void DidStartWordAtOffsetInString(QueryParser2 paramQueryParser2, int paramInt, OTString paramOTString, AttributeMap paramAttributeMap) {}
  
  @Override
  public final String TextForDecryptWordId(QueryParser2 paramQueryParser2, int paramInt, OTString paramOTString, AttributeMap paramAttributeMap)
  {
    return null;
  }
}
