package unnamed;

/**
 * Where book names come from when no book supplies its own: the standard versification.
 */
public final class BookNamesRegistry
{
    private BookNamesRegistry() { }

    public static BookNames getDefaultBookNames()
    {
        return VerseResolver.getDefault();
    }
}
