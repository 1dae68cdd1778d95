package quabevio.melvovio.store.product

/**
 * Bundle readers and writers must share this exact string, so use the constant rather than a
 * literal.
 */
const val KEY_SUBSCRIPTION_PREVIEW = "KEY_SUBSCRIPTION_PREVIEW"
