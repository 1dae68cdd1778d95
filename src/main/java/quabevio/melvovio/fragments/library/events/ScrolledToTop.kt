/*
 * Event type with no fields; RecommendedBehavior may start a recommendations load when one
 * arrives.
 */
package quabevio.melvovio.fragments.library.events

class ScrolledToTop
