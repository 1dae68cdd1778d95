/*
 * Holds the marker that readingProgress carries until a grid tile's progress loads.
 */
package quabevio.melvovio.fragments.library.data

const val NOT_YET_LOADED = "NOT_YET_LOADED"
