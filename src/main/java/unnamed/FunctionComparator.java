package unnamed;

/**
 * Adapts a function returning Integer to TypedComparator. A null result throws when unboxed.
 */
public final class FunctionComparator<T>
  extends ComparableObject
  implements TypedComparator<T>
{
  
  public FunctionComparator(Func2<T, T, Integer> paramFunc2)
  {
    this.comparison = paramFunc2;
  }
  
  @Override
  public final int compareItems(T paramT1, T paramT2)
  {
    return this.comparison.invoke(paramT1,paramT2).intValue();
  }
  
  private Func2<T, T, Integer> comparison;
}
