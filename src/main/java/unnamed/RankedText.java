/*
 * Pairs an OTString with an integer rank, and supplies a shared comparator that orders instances
 * by ascending rank.
 */
package unnamed;

public class RankedText extends ComparableObject
{

    /**
     * Set once by the static initializer when the class loads.
     */
    public static TypedComparator<RankedText> comparator;

    protected int rank;
    protected OTString text;

    public RankedText ( int rank, OTString text )
    {
        super ();
        this.rank = rank;
        this.text = text;
    }

    public final int getRank ()
    {
        return this.rank;
    }

    public final OTString getText ()
    {
        return this.text;
    }

    static final class RankedTextComparator extends ComparableObject implements TypedComparator
    {

        @Override
        public final int compareItems ( Object a, Object b )
        {
            RankedText atx = (RankedText) a;
            RankedText btx = (RankedText) b;

            // Equal ranks, or a null second item, compare as 0; rank 2 against rank 5 gives -1. A
            // null first item throws when its rank is read.
            int result = 0;
            if ( btx != null )
            {
                if ( atx.rank < btx.rank )
                result = -1;
                else if ( atx.rank > btx.rank ) result = 1;
            }
            return result;
        }

    }
    static
    {
        RankedText.comparator = new RankedText.RankedTextComparator ();
    }
}
