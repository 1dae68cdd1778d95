package unnamed;

/**
 * A location that can be stored by value: a hash that identifies it and a packed number that
 * VerseChooser queries by.
 */
public interface LocationSupport
{
    long getHash();

    long getPackedValue();
}
