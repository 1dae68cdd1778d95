package quabevio.melvovio.fragments.nrp.events

/**
 * Carries no data; a reading plan's title was saved.
 */
class RPTitleChanged
