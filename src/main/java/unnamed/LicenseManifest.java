package unnamed;

import core.otBook.library.drm.DRMManager;

/**
 * A LicenseManifest describes the user ownership of titles.
 */
public class LicenseManifest extends ComparableObject {

    /** The content id. */
    public long contentId;

    /** The license entries. */
    private IndexedIterable<ManifestEntry> licenses;

    private IndexedIterable<DeviceKey> tags;

    private DateValue purchased, borrowed;

    public LicenseManifest(long contentId, DateValue purchased, DateValue borrowed,
        IndexedIterable<ManifestEntry> licenses, IndexedIterable<DeviceKey> tags) {
        super();
        this.contentId = contentId;
        this.purchased = purchased;
        this.borrowed = borrowed;
        this.licenses = licenses;
        this.tags = tags;
    }


    /**
     * Find the license record describing the user ownership of a given
     * book, given it's content id.
     * @param contentId
     * @return The matching ManifestEntry or null if entry does not exist.
     */
    public final ManifestEntry findLicense(long contentId) {
        contentId = DRMManager.normalizeProductId(contentId);

        for (ManifestEntry entry : licenses) {
            if (entry.contentId == contentId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Get the decoded license data for given book
     * @param contentId The content id of the book.
     * @return The license data, or null if not found
     */
    public final ByteBuf getLicenseData(long contentId) {
        contentId = DRMManager.normalizeProductId(contentId);
        ManifestEntry entry = findLicense(contentId);

        String encoded = (entry == null)
            ? null : entry.licenseData;

        // Null when there is no entry or the entry has no license data; otherwise the Base64 text
        // decoded.
        return encoded == null
            ? null : Base64Codec.decode(encoded);
    }

    /**
     * Is book with given {contentId} usable?
     * @param contentId
     * @return true if the user is entitled to use the document.
     */
    public final boolean isLicenseUsable(long contentId) {

        ManifestEntry licenseInfo = this.findLicense(contentId);

        return (licenseInfo != null &&
            ((licenseInfo.type == 1) ||
                (licenseInfo.type == -1 && licenseInfo.hasRestrictions())));
    }
}
