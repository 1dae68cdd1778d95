package unnamed;

/**
 * Callbacks raised while a QueryParser2 walks a string. They report word start and end,
 * punctuation, whitespace and text inside a word, each with its offset.
 */
public abstract interface WordBreakListener
{
  
  public abstract void DidEndWordAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, SortableList<AttributeMap> paramSortableList);
  
  public abstract void DidFindPunctuationAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap);
  
  public abstract boolean DidFindTextInWordAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap);
  
  public abstract void DidFindWhitespaceAtOffsetInString(QueryParser2 paramQueryParser2, OTString paramOTString1, int paramInt, OTString paramOTString2, AttributeMap paramAttributeMap);
  
  public abstract void DidStartWordAtOffsetInString(QueryParser2 paramQueryParser2, int paramInt, OTString paramOTString, AttributeMap paramAttributeMap);
  
  public abstract String TextForDecryptWordId(QueryParser2 paramQueryParser2, int paramInt, OTString paramOTString, AttributeMap paramAttributeMap);
}
