/*
 * A listener contract that asks whether this object can be compared with another under a named
 * comparison.
 */
package unnamed;

public abstract interface Matchable
  extends Listener
{
  
  public abstract boolean CanCompare(Matchable other, String comparison);
}
