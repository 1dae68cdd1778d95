package quabevio.melvovio.fragments.audio

/**
 * File-private list of the download notification names.
 */
private val NOTIFICATIONS = arrayOf("FileDownloadProgress", "ProductDownloadFinished")
