/*
 * Declares an empty class with no fields or methods.
 */
package quabevio.melvovio.fragments.library.data

class AnimateDownloadFinished
