/*
 * Event type with no fields; NewRecommendedBehavior refreshes its badge and visibility when one
 * arrives.
 */
package quabevio.melvovio.fragments.library.events

class RecommendedBadgeCount
