/*
 * Event that carries only the id of an annotation to open.
 */
package quabevio.melvovio.fragments.split.events

class OpenNoteInSplitEvent(val annotationId: Long)
