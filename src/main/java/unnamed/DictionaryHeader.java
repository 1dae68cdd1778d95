/*
 * Holds the dictionary record's header values: a minor and a major version, starting at 0 and 1,
 * and a 200-slot table filled with zeros.
 */
package unnamed;

/**
 * Header of the dictionary structure
 */
public final class DictionaryHeader extends ComparableObject {

    //
    // 200 * 2 + 4 = 404
    //

    public short minorVersion;

    public short majorVersion;

    public short[] table = new short[200];

    public DictionaryHeader() {
        super();
        minorVersion = 0;
        majorVersion = 1;
        for (int i = 0; i < 200; ++i) {
            table[i] = 0;
        }
    }
}
