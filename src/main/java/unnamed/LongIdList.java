/*
 * Pairs an int id with its own set of long ids, filled from the given set at construction, so
 * later changes to that set do not reach this one.
 */
package unnamed;

public class LongIdList extends ComparableObject
{
    public LongIdList(int id, ObjectSet<Long> ids)
    {
        this.id = id;
        this.ids = new ObjectSet<Long>(new Long[]{});
        
        for(long item : ids)
        {
            this.ids.add(item);
        }
    }
    
    public final int getId()
    {
        return this.id;
    }
    
    public final boolean isEmpty()
    {
        return this.ids.items.size() == 0;
    }
    
    public final boolean contains(long id)
    {
        return this.ids.contains(id);
    }
    
    public final ObjectSet<Long> getIds()
    {
        // Returns the held set itself, not a copy.
        return this.ids;
    }
    
    protected ObjectSet<Long> ids;
    protected int id;
}
