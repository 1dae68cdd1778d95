/*
 * A TypedList for element class c that also carries a title string, which GetTitle returns.
 */
package unnamed;

@SuppressWarnings (value = {"rawtypes", "unchecked"})
public class TitledType<T> extends TypedList<T>
{
    /**
     The title of this list.
     */
    protected String mTitle;

    public TitledType(Class c, String title)
    {
        super(c);

        this.mTitle = title;
    }

    public String GetTitle()
    {
        return this.mTitle;
    }
}
