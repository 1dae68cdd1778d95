/*
 * Wraps a varargs list of bind values as a typed Object array, with one shared empty instance.
 */
package unnamed;

  public final class BindArguments extends TypedArray2<Object>
  {
    public static BindArguments EMPTY = new BindArguments();

    private BindArguments(Object... args)
      {
        super(Object.class, args);
      }

    public static BindArguments of(Object... args)
      {
        return new BindArguments(args);
      }
  }
