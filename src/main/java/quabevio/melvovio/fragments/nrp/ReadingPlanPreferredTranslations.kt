package quabevio.melvovio.fragments.nrp

/**
 * Shared bundle key. Changing its value breaks lookups that use the old key.
 */
const val IS_EDITING = "PREFERRED_TRANSLATIONS_IS_EDITING"
