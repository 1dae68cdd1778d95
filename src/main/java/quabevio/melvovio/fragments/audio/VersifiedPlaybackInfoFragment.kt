package quabevio.melvovio.fragments.audio

/**
 * Notification names for file download progress and finished product downloads.
 */
val NOTIFICATIONS = arrayOf(
        "FileDownloadProgress",
        "ProductDownloadFinished")
