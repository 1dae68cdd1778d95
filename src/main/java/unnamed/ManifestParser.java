package unnamed;

public interface ManifestParser extends BaseObject
{
   public LicenseManifest parse(RandomAccessStream stream);
}
