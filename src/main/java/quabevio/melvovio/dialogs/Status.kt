/*
 * Declares five status values; ordinals follow declaration order.
 */
package quabevio.melvovio.dialogs

enum class Status {
    PendingManifestDownload,
    Success,
    NeedsRegisterInAppPurchases,
    PendingRegisterInAppPurchases,
    Failure;
}
