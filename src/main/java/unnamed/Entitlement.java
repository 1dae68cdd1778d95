package unnamed;

/**
 * Entitlement records describe the restrictions for a user's right to use a given book.
 */
public final class Entitlement extends ComparableObject {

    /** The expiry date, or null if no restrictions on date apply. */
    private DateValue expiry;

    /**
     * DRMInteraction moves a document to license state 3 when true, 2 when false.
     */
    public boolean sharable;

    public Entitlement(DateValue expiry, boolean sharable) {
        super();
        this.expiry = expiry;
        this.sharable = sharable;
    }

    /**
     * Has this record expired?
     * @return True if the expiry date is set and has passed.
     */
    public final boolean isEmpty() {
        // With no expiry it never counts as expired, so any dated-free restriction stays in
        // effect.
        if (expiry == null)
            return false;

        // An expiry equal to the current time already counts as expired.
        return expiry.getTime() <= (new DateValue().getTime());
    }
}
