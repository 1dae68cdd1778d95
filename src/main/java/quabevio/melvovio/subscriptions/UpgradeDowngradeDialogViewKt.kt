/*
 * Declares two string key constants, each valued as its own name.
 */
@file:JvmName("UpgradeDowngradeDialogViewKt")

package quabevio.melvovio.subscriptions

const val KEY_SUBSCRIPTION_ID = "KEY_SUBSCRIPTION_ID"
const val KEY_BILLING_ID = "KEY_BILLING_ID"
