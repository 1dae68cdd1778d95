/*
 * A mutable integer point with x and y, which defaults to the origin.
 */
package unnamed;

public final class Point2
  extends ComparableObject
{
  
  public Point2()
  {
    this.x = 0;
    this.y = 0;
  }
  
  public Point2(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public int x;
  public int y;
}
