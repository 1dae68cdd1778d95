package quabevio.melvovio.fragments.nrp.events

/**
 * Carries no data; the reading plan lists should load again.
 */
class ReadingPlansReloadEvent
