package unnamed;

/**
 * A book or chapter of a verse index as a node of the contents tree. countChildren and
 * isCanonical are the tree's getChildCount and isSelectable.
 */
public interface VerseCollection extends ContentsEntry
{
    long countChildren();

    boolean isCanonical();

    @Override
    default long getChildCount() { return countChildren(); }

    @Override
    default boolean isSelectable() { return isCanonical(); }
}
