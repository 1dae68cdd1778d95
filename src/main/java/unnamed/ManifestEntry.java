package unnamed;

/**
 * A license manifest entry describes the user's title ownership.
 */
public class ManifestEntry extends ComparableObject {

    /** The book id. */
    long contentId;

    /** The encoded license data. */
    String licenseData;

    /** Access restrictions on the title. */
    public Entitlement restrictions;

    public boolean expiring;

    /** The user's rights. */
    private int rights;

    /**
     * DRMInteraction treats status 2 with no restrictions as license state 6.
     */
    public int status;

    /** The type of this entry. */
    int type;

    public ManifestEntry(long contentId, String licenseData, Entitlement restrictions,
        boolean expiring, int rights, int status, int type) {

        super();
        this.contentId = contentId;
        this.licenseData = licenseData;
        this.restrictions = restrictions;
        this.expiring = expiring;
        this.rights = rights;
        this.status = status;
        this.type = type;
    }

    /**
     * Determine if this license has any effective restrictions.
     * @return True if this license is restricted
     */
    public final boolean hasRestrictions() {

        return this.restrictions != null
            && !this.restrictions.isEmpty();
    }
}
