/*
 * Declares three public string key constants and a private 300L duration constant.
 */
package quabevio.melvovio.fragments.subscriptions

const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"

const val KEY_EXPIRATION_SOURCE = "KEY_EXPIRATION_SOURCE"

const val KEY_CONFIG_NAME = "KEY_CONFIG_NAME"

private const val DURATION = 300L
