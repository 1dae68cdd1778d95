/*
 * A mutable integer pair of width and height, both zero by default.
 */
package unnamed;

public final class Size2
  extends ComparableObject
{
  
  public Size2()
  {
    this.width = 0;
    this.height = 0;
  }
  
  public Size2(int width, int height)
  {
    this.width = width;
    this.height = height;
  }
  
  public int width;
  public int height;
}
