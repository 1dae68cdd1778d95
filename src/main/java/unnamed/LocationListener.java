/*
 * A listener that receives a LocationRangeSnapshot when a location changes.
 */
package unnamed;

public abstract interface LocationListener
  extends Listener
{
  
  public abstract void LocationChanged(LocationRangeSnapshot snapshot);
}
