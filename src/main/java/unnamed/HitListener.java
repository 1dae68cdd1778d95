/*
 * A callback that receives a hit count and then each hit index, and returns a boolean from each
 * hit call.
 */
package unnamed;

public interface HitListener extends EntityDatabase
{
    void onHitCount(int count);
    boolean onHitAt(int index);
}
