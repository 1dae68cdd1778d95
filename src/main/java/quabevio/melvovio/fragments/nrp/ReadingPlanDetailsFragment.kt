package quabevio.melvovio.fragments.nrp

/**
 * A Long, so it can go straight to duration setters that take one.
 */
const val IMAGE_CROSS_FADE_DURATION = 400L

const val IS_CALENDAR_LOCKED = "IS_CALENDAR_LOCKED"
