/*
 * Holds the preferences file name and key for the marketing flag.
 */
@file:JvmName("SubscriptionMarketingToggleKt")

package quabevio.melvovio.subscriptions

internal const val FILE_SUBSCRIPTION_TOGGLE = "FILE_SUBSCRIPTION_TOGGLE"
internal const val KEY_SUBSCRIPTION_TOGGLE = "KEY_SUBSCRIPTION_TOGGLE"
