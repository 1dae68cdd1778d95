/*
 * Holds the Play Store web address for managing subscriptions.
 */
@file:JvmName("SubscriptionUrlUtilKt")

package quabevio.melvovio.subscriptions

internal const val GOOGLE_PLAY_MANAGE_SUBSCRIPTIONS_URL =
    "https://play.google.com/store/account/subscriptions"
