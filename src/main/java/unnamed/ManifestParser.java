/*
 * Contract for turning a decrypted manifest stream into a LicenseManifest.
 */
package unnamed;

public interface ManifestParser extends Listener
{
   public LicenseManifest parse(RandomAccessStream stream);
}
