package quabevio.melvovio.fragments.library.data

/**
 * Represents the expiration status of a library resource.
 */
enum class ExpirationState {
    /** No expiration applies to the resource. */
    None,

    /** The resource has already expired. */
    Expired,

    /** The resource is about to expire soon. */
    NearlyExpired
}
