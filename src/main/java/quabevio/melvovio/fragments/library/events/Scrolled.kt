/*
 * Event type with no fields; both recommended footers clear shouldShow when one arrives.
 */
package quabevio.melvovio.fragments.library.events

class Scrolled
