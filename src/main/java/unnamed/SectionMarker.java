/*
 * Holds a section kind and the marker string chosen for it at construction.
 */
package unnamed;

public final class SectionMarker
  extends ComparableObject
{
  
  public SectionMarker(int kind)
  {
    this.kind = kind;
    // Kinds 0, 1 and 2 get the markers "a", "b" and "c"; any other kind leaves marker null.
    switch (this.kind)
    {
    default: 
      break;
    case 0: 
      this.marker = new OTString("a");
      break;
    case 1: 
      this.marker = new OTString("b");
      break;
    case 2: 
      this.marker = new OTString("c");
    }
  }
  
  public final OTString getMarker()
  {
    return this.marker;
  }
  
  protected int kind;
  
  protected OTString marker;
}
