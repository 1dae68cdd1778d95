/*
 * Declares the four outcomes a download check can report back.
 */
package quabevio.melvovio.relatedcontent

interface EntityDbDownloadCallback {
    fun onAlreadyDownloaded()
    fun onDownloading()
    fun onDataConnection(toDownload: List<Long>)
    fun onNoConnection()
}
