/*
 * Contract for loading, clearing and exporting a customer's cached license manifest.
 */
package unnamed;

public interface ManifestSource extends Listener
{
    public LicenseManifest load(long customerId);

    public void clear(long customerId);

    public void export(FileEntry source, long customerId);
}
