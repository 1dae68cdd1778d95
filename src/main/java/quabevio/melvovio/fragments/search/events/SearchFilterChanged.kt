/*
 * Event class with no fields, so its type alone is the message.
 */
package quabevio.melvovio.fragments.search.events

class SearchFilterChanged
