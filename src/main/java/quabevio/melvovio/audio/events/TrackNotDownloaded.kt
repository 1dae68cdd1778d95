/*
 * Declares an empty class whose instances carry no data or behavior.
 */
package quabevio.melvovio.audio.events

class TrackNotDownloaded
