@file:JvmName("SubscriptionExpiredNotificationUtilKt")

package quabevio.melvovio.subscriptions

// filename storage for keeping track of when we last showed the trial dialog
internal const val FILENAME_HAS_SHOWN_CHOOSER = "FILENAME_HAS_SHOWN_CHOOSER"
/**
 * Prefix for per-subscription timestamp keys. Grace period keys add ".1" or ".2". The wait below
 * is 604,800,000 ms, which fits in an Int.
 */
internal const val KEY_LAST_SHOWN_TRIAL_DIALOG = "KEY_LAST_SHOWN_TRIAL_DIALOG"
// constant for 7 days in milliseconds to determine how long to wait
internal const val TIME_BETWEEN_SHOWING_CHOOSER = 7 * 24 * 3600 * 1000
