/*
 * Declares an empty class; its type alone carries meaning.
 */
package quabevio.melvovio.events

class VOTDTranslationChangedEvent {}
