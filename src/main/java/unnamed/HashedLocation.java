/*
 * Declares an identified location that also exposes a 64-bit hash.
 */
package unnamed;

public interface HashedLocation extends IdentifiedLocation
{
    long getHash();
}
