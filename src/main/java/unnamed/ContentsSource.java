/*
 * A contents entry that can also return the entries matching a search term.
 */
package unnamed;

public interface ContentsSource extends ContentsEntry
{
	TypedArray2<ContentsEntry> search(String term);
}
