/*
 * Adapts a two-argument function that returns an Integer into a TypedComparator.
 */
package unnamed;

public final class FunctionComparator<T>
  extends ComparableObject
  implements TypedComparator<T>
{
  
  public FunctionComparator(Func2<T, T, Integer> comparison)
  {
    this.comparison = comparison;
  }
  
  @Override
  public final int compareItems(T lhs, T rhs)
  {
    // Unboxing throws NullPointerException if the function returns null.
    return this.comparison.invoke(lhs,rhs).intValue();
  }
  
  private Func2<T, T, Integer> comparison;
}
