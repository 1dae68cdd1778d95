/*
 * Holds start and end offsets, where a start of -1 marks an unset range.
 */
package unnamed;

public final class TextRange
  extends ComparableObject
{
  
  public final void setStart(int start)
  {
    this.start = start;
  }
  
  public final void setEnd(int end)
  {
    this.end = end;
  }
  
  public final void reset()
  {
    this.start = -1;
    this.end = 0;
  }
  
  public final boolean isValid()
  {
    // The range is valid once both offsets are non-negative. A fresh or reset range fails because
    // start is -1 even though end is already 0.
    return (this.start >= 0) && (this.end >= 0);
  }
  
  public final int getStart()
  {
    return this.start;
  }
  
  public final int getEnd()
  {
    return this.end;
  }
  
  protected int start = -1;
  
  protected int end = 0;
}
