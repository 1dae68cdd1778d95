/*
 * Listener callback that stores a long value under an OTString key.
 */
package unnamed;

public interface IKeyedLongSetter extends Listener {
    void putLongByKey(
            OTString key, long value);
}
