/*
 * Fetches a product's preview as a zip, unpacks it into a per-product folder under a "preview"
 * folder and reports the book's index.xhtml through a PreviewLoaded callback. loadPreview runs on
 * the IO dispatcher. It copies the bundled engine CSS and fonts, reuses a zip already on disk or
 * downloads one, unzips it through unzip and resolveEntry, and finds the entry page with
 * findHtmlFile. All stream copies go through writeToFile. Callback methods are posted back to the
 * main dispatcher.
 */
package quabevio.melvovio.store.util

import quabevio.melvovio.QuabeVioApplication
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.AppFolders

/**
 * Downloads the preview zip to the preview directory and hands the
 * index.xhtml file to the callback.
 */
class PreviewUtil {
    companion object {
        /**
         * Exactly one of onLoaded or onLoadFailed is posted on the main dispatcher per call, and
         * the method returns at once, before any file work.
         */
        fun loadPreview(productId: Long, sampleUrl: String, callback: PreviewLoaded) {
            GlobalScope.launch(Dispatchers.IO) {
                val localFolder = AppFolders.getAppData().GetLocalFolder()
                val previewFolder = localFolder.getFolder("preview", 3)
                importEngineFiles(previewFolder.file)

                val bookFolder = previewFolder.getFolder(productId.toString(), 3)

                val zipFile =
                        File(previewFolder.path, productId.toString() + ".zip")

                // A zip left by an earlier call skips the network entirely, and the download runs
                // only when none exists.
                if (zipFile.exists() || downloadZipFile(sampleUrl, zipFile)) {
                    try {
                        // Extraction repeats on every call and overwrites files already in the
                        // product folder. use closes the ZipFile even when unzip throws.
                        ZipFile(zipFile).use { zf ->
                            unzip(bookFolder.path, zf)
                        }
                    } catch (e: IOException) {
                        // A broken zip (a download cut off midway) is deleted, so the next load
                        // downloads it again.
                        zipFile.delete()
                        launch(Dispatchers.Main) {
                            callback.onLoadFailed()
                        }
                        // Ends the IO coroutine here, so the index lookup below never runs after a
                        // failure has already been reported.
                        return@launch
                    }

                    // Only the top level of the product folder is searched, so an index.xhtml that
                    // sits in a subfolder of the zip yields onLoadFailed.
                    val indexFile: File? =  findHtmlFile(bookFolder.file)

                    if (null != indexFile) {
                        launch(Dispatchers.Main) {
                            callback.onLoaded(indexFile)
                        }
                    }
                    else {
                        launch(Dispatchers.Main) {
                            callback.onLoadFailed()
                        }
                    }
                }
                else {
                    launch(Dispatchers.Main) {
                        callback.onLoadFailed()
                    }
                }
            }
        }

        /**
         * The removal is left to the preview folder's own delete and runs in the background, so
         * the call returns before it finishes.
         */
        fun deleteFiles() {
            GlobalScope.launch(Dispatchers.IO) {
                val localFolder = AppFolders.getAppData().GetLocalFolder()
                val previewFolder = localFolder.getFolder("preview", 3)
                previewFolder.delete()
            }
        }

        private fun downloadZipFile(url: String, zipFile: File): Boolean {
            val okHttpClient = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/zip")
                .build()

            // False is returned when the request fails, the status is not successful or the
            // response has no body. Otherwise the result is whatever writeToFile reports.
            val response = try {
                okHttpClient.newCall(request).execute()
            } catch (e: IOException) {
                return false
            }
            if (!response.isSuccessful) {
                response.close()
                return false
            }
            response.body?.byteStream()?.let {
                val success = writeToFile(it, zipFile)
                it.close()
                // A partial file is removed so that loadPreview's exists check does not later take
                // it for a finished download.
                if (!success) zipFile.delete()
                return success
            }
            return false
        }

        private fun unzip(zipDirectory: String, zipFile: ZipFile) {
            val entries: Enumeration<*> = zipFile.entries()
            var zipEntry: ZipEntry
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement() as ZipEntry
                // Only extract entries that stay inside the target directory
                val target = resolveEntry(zipDirectory, zipEntry.name) ?: continue
                if (zipEntry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    val `in` = zipFile.getInputStream(zipEntry)
                    writeToFile(`in`, target)
                    `in`.close()
                }
            }
        }

        /**
         * Both paths are made canonical, so "..", "." and symbolic links are resolved before the
         * prefix check.
         */
        private fun resolveEntry(zipDirectory: String, entryName: String): File? {
            val base = File(zipDirectory).canonicalFile
            val target = File(base, entryName).canonicalFile
            // Appending the separator keeps a sibling such as "preview/420/x" from matching base
            // "preview/42", and rejects an entry that resolves to the base itself. For example,
            // "../7/a" becomes preview/7/a and gives null, while "OEBPS/a.css" is kept.
            return if (target.path.startsWith(base.path + File.separator)) target else null
        }

        /**
         * Copies engine.css into style/ and each asset under bundled/engine/fonts into fonts/,
         * skipping any destination file that already exists, whatever its content.
         */
        private fun importEngineFiles(destinationFolder: File) {
            // Import the CSS files
            val cssDirectory = File(destinationFolder, "style/")
            if (!cssDirectory.exists()) {
                cssDirectory.mkdirs() // this will create the folder if it doesn't exist
            }

            val assetManager = QuabeVioApplication.getInstance().assets

            val engineFile = File(cssDirectory, "engine.css")
            if (!engineFile.exists()) {
                val inputStream = assetManager.open("bundled/engine/style/engine.css")
                writeToFile(inputStream, engineFile)
                inputStream.close()
            }

            // Import the font files
            val fontDirectory = File(destinationFolder, "fonts/")
            if (!fontDirectory.exists()) {
                fontDirectory.mkdirs() // this will create the folder if it doesn't exist
            }

            val assetPath = "bundled/engine/fonts"
            val assetList = assetManager.list(assetPath)
            if (null != assetList) {
                for (assetName in assetList) {
                    val fontFile = File(fontDirectory, assetName)

                    if (!fontFile.exists()) {
                        val inputStream = assetManager.open("$assetPath/$assetName")
                        writeToFile(inputStream, fontFile)
                        inputStream.close()
                    }
                }
            }
        }

        /**
         * Copies the stream into the file in 1024-byte chunks until read returns -1, truncating
         * any existing file first. Any exception turns the result to false. The finally block
         * closes both streams, and closing the buffered wrapper also closes the caller's input
         * stream.
         */
        private fun writeToFile(inputStream: InputStream, file: File): Boolean {
            var success: Boolean = true
            var stublOutHndl: FileOutputStream? = null
            var buffIn: BufferedInputStream? = null

            try {
                buffIn = BufferedInputStream(inputStream)
                stublOutHndl = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var length: Int = buffIn.read(buffer)

                while (length != -1) {
                    stublOutHndl.write(buffer, 0, length)
                    length = buffIn.read(buffer)
                }

            } catch (e: Exception) {
                success = false
                e.printStackTrace() // TODO:  handle exception
            } finally {
                stublOutHndl?.flush()
                stublOutHndl?.close()
                buffIn?.close()
            }

            return success;
        }

        /**
         * The name is matched ignoring case, so INDEX.XHTML also counts. The first match in
         * listing order wins.
         */
        private fun findHtmlFile(directory: File): File? {
            for (file in directory.listFiles()) {
                if ("index.xhtml".equals(file.name, true)) {
                    return file
                }
            }

            return null
        }
    }
}
