/*
 * A node in a character index: each node holds one key character, a terminal flag and a depth, and
 * keeps its children in a list ordered by key so findChild can locate one by binary search.
 * CompareToObject supplies that ascending key order and compares only against other nodes.
 */
package unnamed;

public class SortedCharIndex extends ComparableObject
{
    private char key;
    boolean terminal;
    private boolean ignoreCase;
    int depth;
    SortableList<ComparableObject> children;

    public SortedCharIndex(char key, boolean terminal, boolean ignoreCase, int depth)
    {
        this.key = key;
        this.terminal = terminal;
        this.ignoreCase = ignoreCase;
        this.depth = depth;
        children = new SortableList<ComparableObject>();
    }

    @Override
    public  boolean CanCompare(Matchable other, String s)
    {
        return other instanceof SortedCharIndex && s == null;
    }

    @Override
    public  long CompareToObject(Matchable other)
    {
        return CompareToObject(other, null);
    }

    @Override
    public  long CompareToObject(Matchable other, String s)
    {
        SortedCharIndex node = ComparableObject.asType(other, SortedCharIndex.class);
        if(key > node.key)
            return 1L;
        return key >= node.key ? (long)0 : -1L;
    }

    private static int compareKey(char c, Object obj)
    {
        int lower = c;
        SortedCharIndex node = (SortedCharIndex)obj;
        if(lower >= 'A' && lower <= 'Z')
            lower += 32;
        if(lower > node.key)
            return 1;
        return lower >= node.key ? 0 : -1;
    }

    /**
     * Returns the child whose key equals c after folding A-Z to lower case, or null. The first and
     * last child reject out-of-range keys, then low and high bisect as exclusive bounds; for keys
     * a, c, e, g and 'E', mid 1 ('c') sets low to 1 and mid 2 ('e') matches.
     */
    public final SortedCharIndex findChild(char c)
    {
        if(children.size() == 0L)
            return null;
        int i = compareKey(c, children.getAt(0L));
        if(i == -1)
            return null;
        if(i == 0)
            return (SortedCharIndex)children.getAt(0L);
        i = compareKey(c, children.getAt(children.size() - 1L));
        if(i == 1)
            return null;
        if(i == 0)
            return (SortedCharIndex)children.getAt(children.size() - 1L);
        int low = 0;
        int high = (int)(children.size() - 1L);
        do
        {
            if(high - low > 1)
            {
                int mid = high + low >> 1;
                int cmp = compareKey(c, children.getAt(mid));
                if(cmp == 0)
                    return (SortedCharIndex)children.getAt(mid);
                if(cmp <= 0)
                {
                    high = mid;
                    continue;
                }
                low = mid;
                continue;
            }
            break;
        } while(true);
        return null;
    }
}
