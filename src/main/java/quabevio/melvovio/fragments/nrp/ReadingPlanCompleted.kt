/*
 * Wraps a single Long id and holds no other state.
 */
package quabevio.melvovio.fragments.nrp

class ReadingPlanCompleted(val id: Long)
