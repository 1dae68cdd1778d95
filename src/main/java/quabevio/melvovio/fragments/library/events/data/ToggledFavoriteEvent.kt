/*
 * Event type with no fields or members; only its type carries meaning.
 */
package quabevio.melvovio.fragments.library.events.data

class ToggledFavoriteEvent
