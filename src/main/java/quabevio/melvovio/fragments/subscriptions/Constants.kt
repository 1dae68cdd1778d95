package quabevio.melvovio.fragments.subscriptions

/**
 * The bundle key that holds a subscription ID.
 */
const val KEY_SUBSCRIPTION_ID = "KEY_SUBSCRIPTION_ID"

/**
 * The bundle key for a flavor
 */
const val KEY_FLAVOR = "KEY_FLAVOR"
