/*
 * Contract for a titled section of related-content items that loads them capped to a count or in
 * full, under a cancel token.
 */
package core.otRelatedContent.results;

import core.otRelatedContent.items.IRCItem;

import unnamed.CancelToken;
import unnamed.Listener;
import unnamed.TypedArray2;

public interface IRCSection extends Listener {
    String GetTitle();
    TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken);
    TypedArray2<IRCItem> LoadData(CancelToken cancelToken);
}
