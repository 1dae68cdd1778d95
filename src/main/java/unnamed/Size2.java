package unnamed;

/**
 * Integer width and height, 0 by default.
 */
public final class Size2
  extends ComparableObject
{
  
  public Size2()
  {
    this.width = 0;
    this.height = 0;
  }
  
  public Size2(int paramInt1, int paramInt2)
  {
    this.width = paramInt1;
    this.height = paramInt2;
  }
  
  public int width;
  public int height;
}
