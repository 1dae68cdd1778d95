/*
 * Declares a class holding one read-only Long, progressPercent; no range is enforced.
 */
package quabevio.melvovio.audio.readingplans.events

class AudioReadingPlanProgress(val progressPercent: Long) {
}
