/*
 * Builds a support email intent whose body holds the user's three messages followed by device,
 * account, storage and library details. It can also attach a zip archive of app data folders with
 * a text listing of them. startBuildMessageTask drives the flow: it builds the text and writes the
 * archive on the IO dispatcher, then creates the intent and attaches the archive through
 * FileProvider. saveDiagnostics calls DiagnosticsUtil.save before zipping and
 * DiagnosticsUtil.delete afterwards. writeFileToZip recurses through folders, adding zip entries
 * and listing lines at the same time. The archive always has the same name in the current storage
 * root, so each run replaces the previous one.
 */
package quabevio.melvovio.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate

import com.melvovio.bible.util.FileSystemUtil

import core.otBook.library.otLibrary
import core.otFoundation.settings.MelvoVioAccountManager

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.AndroidDevice
import unnamed.AppFolders
import unnamed.BuildInfo
import unnamed.LibraryUpdates

object SupportEmailUtil {
    private val TAG = SupportEmailUtil::class.java.simpleName

    /**
     * Create loading dialog that blocks all user input while it's open
     */
    fun createLoadingDialog(context: Context): AlertDialog {
        // Because the dialog is not cancelable, neither the back button nor a touch outside closes
        // it, so the caller must dismiss it itself.
        return AlertDialog.Builder(context)
            .setCancelable(false)
            .setView(R.layout.loading_spinner)
            .create()
    }

    /**
     * A single fixed name in FileSystemUtil's current root path, shared by the cleanup step in
     * startBuildMessageTask and by saveDiagnostics.
     */
    private const val DIAGNOSTIC_ARCHIVE = "diagnostics.zip"

    /**
     * Given an activity and email messages, creates an email intent.
     *
     * @param activity The activity.
     * @param messages Array of email messages.
     * @param canFetchCoreData True if the core code can be called and the library data can be fetched.
     * @param sendDiagnostics If true attempts to get a listing of the library directory.
     * @return The email intent.
     */
    suspend fun startBuildMessageTask(
        activity: Activity,
        messages: Array<String>,
        canFetchCoreData: Boolean,
        sendDiagnostics: Boolean = true
    ): Intent {
        val emailMessageText = StringBuilder()

        // Stays null unless saveDiagnostics returns, and a null value means the intent gets no
        // attachment.
        var diagnosticsFile: File? = null

        // versionName itself may be null, hence the nullable type; a missing package gives
        // placeholder text instead.
        val appVersion: String? = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "couldn't get app version"
        }

        // All library, file and zip work runs on the IO dispatcher, and the intent is built after
        // it returns, back in the caller's context.
        withContext(Dispatchers.IO) {
            emailMessageText.apply {
                append(activity.getString(R.string.label_help_1))
                appendLine()
                // messages must hold at least three entries, and indexes 0 to 2 are read; a
                // shorter array throws ArrayIndexOutOfBoundsException.
                appendLine(messages[0])
                append(activity.getString(R.string.label_help_2))
                appendLine()
                appendLine(messages[1])
                append(activity.getString(R.string.label_help_3))
                appendLine()
                appendLine(messages[2])
                append("-----------Support Information-----------\n")

                // Placed at the top of the support section so the storage problem is the first
                // thing read after the user's text.
                if (!canFetchCoreData) {
                    append("!!!Storage Error Detected!!!")
                    appendLine()
                    appendLine()
                }

                append("Device ID\n")
                append(AndroidDevice.getInstance().model)
                appendLine()

                append("Current Customer ID:\n")
                append(MelvoVioAccountManager.getInstance().value)
                appendLine()

                append("Associated Customer IDs:\n")
                // The returned text ends with a newline, even when no ids are found, so the next
                // header starts on its own line.
                append(getPreviousCustomerIdsAsString())

                append("App version:\n")
                append("\t").append(appVersion).appendLine()
                append("Device info:\n")
                    .append("\tManufacturer:\n")
                    .append("\t\t").append(Build.MANUFACTURER).appendLine()
                append("\tModel:\n")
                    .append("\t\t").append(Build.MODEL).appendLine()
                append("\tProduct:\n")
                    .append("\t\t").append(Build.PRODUCT).appendLine()
                append("\tRelease Version:\n")
                    .append("\t\t").append(Build.VERSION.RELEASE).appendLine()
                append("\tSDK Version:\n")
                    .append("\t\t").append(Build.VERSION.SDK_INT).appendLine()
                append("\tLocale:\n")
                    .append("\t\t").append(QuabeVioApplication.sSystemLanguage).append("\n")
                append("\n")
                append("Core info:\n")
                append("\tCore commit:\n")
                    .append("\t\t").append(BuildInfo().commitHash).append("\n")
                append("\n")
                append("Customer info:\n")
                append("\tUsername:\n")
                    .append("\t\t").append(createUsernameString()).append("\n")
                append("\n")
                append("Storage location:\n")
                    .append("\t\t").append(FileSystemUtil.getInstance().currentRootPath).append("\n")

                // Only when external storage exists does the body say which kind the current root
                // is, by a case-insensitive path comparison. Without external storage, only the
                // path is shown.
                if (FileSystemUtil.getInstance().hasExternal()) {
                    append("\t\t")
                    if (FileSystemUtil.getInstance().currentRootPath
                            .equals(
                                FileSystemUtil.getInstance().externalRootPath,
                                ignoreCase = true
                            )
                    ) {
                        append("external storage")
                    } else {
                        append("internal storage")
                    }

                }
                // The library section calls into the library singletons, so it is skipped when the
                // caller reports that core data cannot be fetched.
                if (canFetchCoreData) {
                    val downloadedUpdateIds = fetchUpdateIds()
                    append("\n\n")
                    append("\tLibrary items:\n\n")
                    append(updateLibraryItemsString(downloadedUpdateIds))
                }
            }


            // The old archive is removed first. A failure here is only logged, and a new archive
            // is still attempted.
            if (sendDiagnostics) {
                try {
                    val old = File(FileSystemUtil.getInstance().currentRootPath, DIAGNOSTIC_ARCHIVE)
                    if (old.exists()) {
                        old.delete()
                    }
                } catch (e: Exception) {
                    CrashlyticsDelegate.log("Can fetch core data: $canFetchCoreData")
                    CrashlyticsDelegate.logException(e)
                    e.printStackTrace()
                }

                // If the archive cannot be built, the error message, exception class and full
                // stack trace are added to the email body instead, and diagnosticsFile stays null.
                try {
                    diagnosticsFile = saveDiagnostics(canFetchCoreData)
                } catch (e: Exception) {
                    emailMessageText.apply {
                        append("\n\n")
                            .append("ERROR: couldn't save diagnostics file").appendLine()
                            .append(e.message).appendLine()
                            .append(e.javaClass.name)
                        for (element in e.stackTrace) {
                            appendLine().append(element.toString())
                        }
                    }
                    e.printStackTrace()
                }
            }
        }

        // Uses the package name as the FileProvider authority. getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the archive's path,
        // and this call is not inside a try.
        val diagnosticsFileUri: Uri? = diagnosticsFile?.let {
            FileProvider.getUriForFile(
                activity,
                activity.packageName,
                it
            )
        }

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.support_email)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_email_subject))
        // The empty-string concatenation turns the StringBuilder into a String, so EXTRA_TEXT
        // holds text rather than a builder.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "" + emailMessageText)

        if (diagnosticsFileUri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, diagnosticsFileUri)
        }

        return emailIntent
    }

    /**
     * Refreshes the update list, then copies its product ids one by one into a plain LongArray for
     * sorting and binary search.
     */
    fun fetchUpdateIds(): LongArray {
        LibraryUpdates.getInstance().refreshIfStale(true)
        val downloadedUpdateIds = LibraryUpdates.getInstance().getProductIds()
        val longDownloadedUpdateIds = LongArray(downloadedUpdateIds.Length())
        for (i in 0 until downloadedUpdateIds.Length()) {
            longDownloadedUpdateIds[i] = downloadedUpdateIds.GetAt(i.toLong())
        }
        return longDownloadedUpdateIds
    }

    /**
     * For each listable document, writes its title and product id, then each file's path, build
     * timestamp and server timestamp. A null openFile result is written as "null".
     */
    private fun createLibraryInfo(): String {
        val sb = StringBuilder()
        for (dox in otLibrary.getInstance().filterDocuments { it.isListable() }) {
            sb.append(dox.GetTitle())
            sb.append("\n\tProduct Id: " + dox.productId)
            sb.append("\n\tFiles:\n")
            for (file in dox.files) {
                sb.append("\t\tFilename: ").append(file.openFile()?.path.toString())
                sb.append("\n\t\t\tBuild Timestamp: ").append(file.buildTimestamp)
                sb.append("\n\t\t\tServer Timestamp: ").append(file.serverTimestamp).append("\n")
            }
        }
        return sb.toString()
    }

    /**
     * Zips the config, managed_data and readingplans folders under the app-data local folder into
     * the archive in the current storage root. DiagnosticsUtil.delete runs in the finally block,
     * so it follows save whether zipping succeeds or throws.
     */
    fun saveDiagnostics(canFetchCoreInfo: Boolean): File {
        DiagnosticsUtil.save()

        val file = File(FileSystemUtil.getInstance().currentRootPath, DIAGNOSTIC_ARCHIVE)
        val rootPath = AppFolders.getAppData().GetLocalFolder().path
        try {
            val fos = FileOutputStream(file)
            val zipOutStream = ZipOutputStream(fos)
            // The inner finally closes the zip stream even when an entry fails; that writes the
            // zip directory and also closes fos.
            try {
            val root = File(rootPath)
            val stringBuilder = StringBuilder()
            writeFileToZip(zipOutStream, File(root, "config"), 0, root, stringBuilder)
            val managedDataFolder = File(root, "managed_data")
            writeFileToZip(zipOutStream, managedDataFolder, 0, root, stringBuilder)
            val readingPlansFolder = File(root, "readingplans")
            writeFileToZip(zipOutStream, readingPlansFolder, 0, root, stringBuilder)
            val directoryListing = stringBuilder.toString()
            // Written after the three folders because writeFileToZip fills stringBuilder during
            // its recursion.
            writeStringToZip(zipOutStream, directoryListing, "listing.txt")
            if (canFetchCoreInfo) {
                val libraryListing = createLibraryInfo()
                writeStringToZip(zipOutStream, libraryListing, "library_info.txt")
            }
            } finally {
            zipOutStream.close()
            }
        } catch (e: IOException) {
            CrashlyticsDelegate.log("Can fetch core info: $canFetchCoreInfo")
            CrashlyticsDelegate.logException(e)
            Log.e(TAG, "Error creating diagnostic archive")
            throw e
        } catch (e: NullPointerException) {
            CrashlyticsDelegate.log("Can fetch core info: $canFetchCoreInfo")
            CrashlyticsDelegate.logException(e)
            Log.e(TAG, "Error creating diagnostic archive")
            throw e
        } finally {
        DiagnosticsUtil.delete()
        }
        // The file is returned only when the IOException or NullPointerException cases above did
        // not occur; those are passed on to the caller.
        return file
    }

    /**
     * Copies the string's UTF-8 bytes into a new entry in 1024-byte chunks. The entry is left open
     * and is closed by the next putNextEntry or by closing the stream. IOExceptions are logged and
     * not passed on.
     */
    private fun writeStringToZip(zos: ZipOutputStream, contents: String, fileName: String) {
        try {
            var read: Int
            val bytesIn = ByteArray(1024)
            zos.putNextEntry(ZipEntry(fileName))
            val `in` = ByteArrayInputStream(contents.toByteArray())
            read = `in`.read(bytesIn)
            while (read > 0) {
                zos.write(bytesIn, 0, read)
                read = `in`.read(bytesIn)
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error writing string to diagnostic archive", e)
        }
    }

    /**
     * Adds one file, or every file under a folder, to the zip. Each entry name is relative to
     * root, so a file root/config/a.json is stored as "config/a.json". Folders get a listing line
     * but no entry of their own.
     */
    private fun writeFileToZip(
        zos: ZipOutputStream,
        file: File,
        indent: Int,
        root: File,
        directoryListing: StringBuilder
    ) {
        // A path that does not exist is not a directory, so it takes this branch and its
        // FileNotFoundException is logged here.
        if (!file.isDirectory) {
            try {
                var read: Int
                val bytesIn = ByteArray(1024)
                val fileNameWithPath = root.toURI().relativize(file.toURI()).path
                // The listing line is written before reading, so the file appears in listing.txt
                // even if copying it fails.
                printFile(file, indent, directoryListing)

                zos.putNextEntry(ZipEntry(fileNameWithPath))
                val `in` = FileInputStream(file)
                try {
                read = `in`.read(bytesIn)
                while (read > 0) {
                    zos.write(bytesIn, 0, read)
                    read = `in`.read(bytesIn)
                }
                } finally {
                `in`.close()
                }
                zos.closeEntry()
            } catch (e: IOException) {
                Log.e(TAG, "Error writing file to diagnostic archive", e)
            }
        } else {
            printDirectory(file, indent, directoryListing)
            // listFiles returns null when the folder cannot be read. Iterating it then throws
            // NullPointerException, which saveDiagnostics logs and rethrows.
            val zippingFiles = file.listFiles()
            for (zf in zippingFiles) {
                writeFileToZip(zos, zf, indent + 1, root, directoryListing)
            }
        }
    }

    private fun printDirectory(file: File, indent: Int, sb: StringBuilder) {
        sb.append(getIndentString(indent))
        sb.append("+--")
        sb.append(file.name)
        sb.append("/")
        sb.append("\n")
    }

    private fun printFile(file: File, indent: Int, sb: StringBuilder) {
        sb.append(getIndentString(indent))
        sb.append("+--")
        sb.append(file.name)
        sb.append("\n")
    }

    /**
     * Repeats "|  " once per level. For example, indent 2 gives "|  |  ", so a file two folders
     * deep is listed as "|  |  +--name".
     */
    private fun getIndentString(indent: Int): String {
        val sb = StringBuilder()
        for (i in 0 until indent) {
            sb.append("|  ")
        }
        return sb.toString()
    }

    /**
     * For each item in library, finds connected update ids in updateIds.
     * If an item is not found, it is up to date. If an item is found, it is not up to date.
     * Returns string detailing that information.
     *
     * @param updateIds of product ids that need to be updated
     *
     * @return infoString detailing product ids of library items and whether or not they are up to date.
     */
    fun updateLibraryItemsString(updateIds: LongArray) : String {
        // Only listable documents that are non-null and have content are reported.
        val libraryItems = otLibrary.getInstance().filterDocuments { it.isListable() }

        val sb = StringBuilder()
        // Sorts the caller's array in place, which binarySearch requires. For example, [42, 7]
        // becomes [7, 42], so item 42 is found at index 1 and is reported as not up to date, while
        // an absent id gives a negative result and counts as up to date.
        Arrays.sort(updateIds)
        for (i in 0 until libraryItems.size()) {
            val item = libraryItems.get(i.toLong())

            if (item != null && item.hasContent()) {
                val itemId = item.productId
                val itemUpToDate = Arrays.binarySearch(updateIds, itemId) < 0

                // The reported Version is the length of bookInfo, or 0 when bookInfo is null.
                val version = item.bookInfo?.length ?: 0
                val title = item.GetTitle() ?: ""

                sb.append("LIBRARY ITEM")
                sb.append("\nProductId:").append(itemId)
                sb.append(" Version: ").append(version)
                sb.append("\n").append(title)
                sb.append("\n").append("up-to-date: ").append(itemUpToDate).append("\n")
                sb.append("\n")
            }
        }

        // Returns the fallback text only when no item passed the checks above.
        return if (sb.isNotEmpty()) sb.toString() else "NO LIBRARY ITEMS FOUND"
    }


    /**
     * Returns the account email, or fallback text when the email is null or empty.
     */
    fun createUsernameString(): String {
        val email = MelvoVioAccountManager.getInstance().email
        return if (!email.isNullOrEmpty()) {
            email.toString()
        } else {
            "No username found"
        }
    }

    /**
     * Scans folder names in the managed data folder for "customer_" followed by digits, anywhere
     * in the name. For example, "customer_123" yields "123", and a folder without that pattern is
     * skipped.
     */
    fun getPreviousCustomerIdsAsString(): String {
        val manager = AppFolders.getManagedDataFolder()
        val regex = Regex("customer_(\\d+)")
        val sb = StringBuilder()
        val folderList = manager.listFolders()
        for (folder in folderList) {
            val folderName = folder.name

            val match = regex.find(folderName)
            if (match != null && match.groups.size > 1) {
                val customerId = match.groups[1]?.value ?: continue
                sb.append(customerId)
                sb.append('\n')
            }
        }
        // Each found id ends with a newline, as does the fallback text.
        if (sb.length == 0) { // no customer folders matched
            sb.append("None found\n")
        }
        return sb.toString()

    }
}
