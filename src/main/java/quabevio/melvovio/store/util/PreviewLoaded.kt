package quabevio.melvovio.store.util

import java.io.File

/**
 * Callback interface for when a product preview is loaded
 */
interface PreviewLoaded {
    /**
     * Receives the preview as an HTML file.
     */
    fun onLoaded(htmlFile: File)
    /**
     * Carries no reason for the failure.
     */
    fun onLoadFailed()
}
