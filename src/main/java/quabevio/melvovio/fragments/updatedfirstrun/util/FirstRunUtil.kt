package quabevio.melvovio.fragments.updatedfirstrun.util

/**
 * Key for whether mobile data may be used.
 */
const val CAN_USE_MOBILE_DATA = "CAN_USE_MOBILE_DATA"
