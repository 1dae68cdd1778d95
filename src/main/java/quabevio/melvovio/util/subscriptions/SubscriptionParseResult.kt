/*
 * Mutable holder for optional providers of the purchase, account, first-run, library bar, main
 * menu and recommended fragments, plus a purchase switch. Each provider starts null, so any reader
 * must handle an absent provider.
 */
package quabevio.melvovio.util.subscriptions

import quabevio.melvovio.adapters.drawer.DrawerSubscriptionItemProvider
import quabevio.melvovio.fragments.library.snackbar.SnackbarSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AccountSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AfterFirstRunFragmentProvider
import quabevio.melvovio.fragments.subscriptions.PurchaseFragmentProvider
import quabevio.melvovio.store.fragments.RecommendedMarketingFragmentProvider

class SubscriptionParseResult {
    var purchaseSubscriptionProvider: PurchaseFragmentProvider? = null

    var accountDetailsProvider: AccountSubscriptionFragmentProvider? = null

    var firstRunProvider: AfterFirstRunFragmentProvider? = null

    var libraryBarProvider: SnackbarSubscriptionFragmentProvider? = null
    var mainMenuProvider: DrawerSubscriptionItemProvider? = null
    var recommendedProvider: RecommendedMarketingFragmentProvider? = null

    /**
     * Purchases stay off unless something sets this to true.
     */
    var allowPurchases: Boolean = false
}
