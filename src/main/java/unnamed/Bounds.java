/*
 * A rectangle stored as an origin point plus a size, which can be converted to an Android Rect.
 */
package unnamed;

import android.graphics.Rect;

public final class Bounds
  extends ComparableObject
{
  
  public Bounds()
  {
    this.origin = new Point2();
    this.size = new Size2();
  }
  
  public Bounds(int x, int y, int width, int height)
  {
    this.origin = new Point2(x,y);
    this.size = new Size2(width,height);
  }
  
  public final Rect toRect()
  {
    // Converts to edges, where right is x plus width and bottom is y plus height. For example,
    // Bounds(10, 20, 30, 40) gives Rect(10, 20, 40, 60).
    return new Rect(this.origin.x,this.origin.y,this.origin.x + this.size.width,this.origin.y + this.size.height);
  }
  
  public Point2 origin;
  
  public Size2 size;
}
