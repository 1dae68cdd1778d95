/*
 * Gathers the first-run decisions and their persistence. Package-name checks tell which flavor is
 * running. Together with the startup library list and a completion flag in default shared
 * preferences, they decide whether first run or the privacy screens should show. Chosen and
 * declined product IDs are stored as comma-separated strings in the same preferences, and the
 * email retry and removeNotProducts read them back. checkDownloads works out what is missing,
 * enqueues it on Wi-Fi, and reports one of four outcomes to an EntityDbDownloadCallback on the
 * main thread. Most methods use the application instance held in the companion rather than a
 * passed context.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.LastSessionCrashedPersister
import quabevio.melvovio.util.RegisterEmail
import quabevio.melvovio.util.locale.PlatformLocale
import com.google.android.exoplayer2.util.LongArray
import com.sbstrm.appirater.AppiraterDialog
import core.otBook.library.otLibrary
import core.otRelatedContent.entity.RCEntityDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ConsentDatabase
import unnamed.LibraryDocument
import unnamed.ProductDownloadManager

/**
 * Key for whether mobile data may be used.
 */
const val CAN_USE_MOBILE_DATA = "CAN_USE_MOBILE_DATA"

class FirstRunUtil private constructor() {

    companion object {
        private val RETRY_EMAIL = "RETRY_EMAIL"

        /**
         * Fixed product IDs, compared against installed document IDs and used to pick titles and
         * abbreviations below.
         */
        val NKJV_PRODUCT_ID = 16633L
        val NIV_PRODUCT_ID = 17562L
        val KJV_PRODUCT_ID = 16615L
        val ESV_PRODUCT_ID = 16583L
        val ENTITY_DATABASE_ID = 17530L
        val NET_PRODUCT_ID = 16750L

        /**
         * Outcome codes handed from the IO half of checkDownloads to its main-thread half; each
         * maps to exactly one callback.
         */
        private val RESULT_DOWNLOADED = 1
        private val RESULT_WIFI = 2
        private val RESULT_DATA = 3
        private val RESULT_NO_CONNECTION = 4

        private const val ENTITY_DATABASE_DOWNLOADED = "ENTITY_DATABASE_DOWNLOADED"

        /**
         * Application context captured when the companion is first loaded; the no-argument flavor
         * checks and the preference helpers read through it.
         */
        private val context: QuabeVioApplication = QuabeVioApplication.getInstance()

        /**
         * When this list contains both NKJV_PRODUCT_ID and NIV_PRODUCT_ID, shouldRunFirstRun
         * returns false.
         */
        var startupLibraryDocumentIds: ArrayList<Long>? = null

        /**
         * These names are compared with the running package name; FREE_PACKAGE_NAME equals
         * BASE_PACKAGE, so the base package counts as the free flavor.
         */
        val BASE_PACKAGE = "quabevio.melvovio"
        val AMP_PACKAGE_NAME = "amp.quabevio.melvovio"
        val BETA_PACKAGE_NAME = "quabevio.melvovio"
        val ESV_PACKAGE_NAME = "esv.quabevio.melvovio"
        val FREE_PACKAGE_NAME = "quabevio.melvovio"
        val KJVS_PACKAGE_NAME = "kjvs.quabevio.melvovio"
        val MSG_PACKAGE_NAME = "msg.quabevio.melvovio"
        val NIV_PACKAGE_NAME = "niv.quabevio.melvovio"
        val NIVPLUS_PACKAGE_NAME = "nivplus.quabevio.melvovio"
        val NLT_PACKAGE_NAME = "nlt.quabevio.melvovio"
        val NKJV_PACKAGE_NAME = "nkjv.quabevio.melvovio"

        /**
         * Preference keys; the two product keys also act as the "nothing stored" default in their
         * getters.
         */
        private var FIRST_RUN_COMPLETED = "COMPLETED_FIRST_RUN"
        private var FIRST_RUN_COMPLETED_NOT_PRODUCTS = "FIRST_RUN_COMPLETED_NOT_PRODUCTS"
        private var FIRST_RUN_COMPLETED_PRODUCTS = "FIRST_RUN_COMPLETED_PRODUCTS"

        /**
         * Set to true by DownloadEntityDBDialog each time its dialog is shown.
         */
        var alreadyShowedDataDownloadDialog = false

        /**
         * Returns an empty string for any ID that is not one of the four constants checked.
         */
        fun mapProductToHumanReadableString(productId: Long): String {

            var productString = ""

            if (productId == NKJV_PRODUCT_ID) {
                productString = "NKJV"
            }
            if (productId == NIV_PRODUCT_ID) {
                productString = "NIV"
            }
            if (productId == KJV_PRODUCT_ID) {
                productString = "KJV"
            }
            if (productId == ESV_PRODUCT_ID) {
                productString = "ESV"
            }
            return productString
        }

        /**
         * Writes under the same literal as CAN_USE_MOBILE_DATA, so both helpers and the constant
         * refer to one preference.
         */
        fun setCanUseMobileData(context: Context, canUse: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("CAN_USE_MOBILE_DATA", canUse).apply()
        }

        /**
         * Defaults to false when the user has never chosen.
         */
        fun canUseMobileData(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CAN_USE_MOBILE_DATA", false)
        }

        fun isFreeApplication(): Boolean {
            return isFree(context)
        }

        /**
         * A null context counts as not free, and the package match ignores case.
         */
        private fun isFree(context: Context?): Boolean {
            if (context == null) {
                return false
            }

            if (FREE_PACKAGE_NAME.equals(context.packageName, ignoreCase = true))
                return true
            else
                return false
        }

        fun isNivApplication(): Boolean {
            return isNiv(context)
        }

        /**
         * Either the NIV or the NIVPLUS package name counts, each matched without regard to case.
         */
        private fun isNiv(context: Context?): Boolean {

            if (context == null) {
                return false
            }

            if (NIV_PACKAGE_NAME.equals(context.packageName, ignoreCase = true))
                return true
            if(NIVPLUS_PACKAGE_NAME.equals(context.packageName, ignoreCase = true))
                return true
            return false
        }

        fun isNkjvApplication(): Boolean {
            return isNkjv(context)
        }

        private fun isNkjv(context: Context?): Boolean {

            if (context == null) {
                return false
            }

            if (NKJV_PACKAGE_NAME.equals(context.packageName, ignoreCase = true))
                return true
            else
                return false
        }

        /**
         * First run shows only for the free, NKJV or NIV flavors, only if it has not been
         * completed, and not when the startup documents include both NKJV_PRODUCT_ID and
         * NIV_PRODUCT_ID. For example, on the base package with startup IDs [16633, 17562] it
         * returns false before the completion flag is even read.
         */
        fun shouldRunFirstRun(): Boolean {
            return (isFreeApplication() || isNkjvApplication() || isNivApplication())
                    && !(startupLibraryDocumentIds != null
                    && startupLibraryDocumentIds!!.contains(NKJV_PRODUCT_ID)
                    && startupLibraryDocumentIds!!.contains(NIV_PRODUCT_ID))
                    && !getNewFirstRunCompleted()
        }

        /**
         * Privacy screens come only when first run is not due and the consent database reports
         * that an update is needed.
         */
        fun shouldRunPrivacyScreens(): Boolean {
            return !shouldRunFirstRun() && ConsentDatabase.getInstance().needsConsentUpdate()
        }

        /**
         * True for any package outside the free, NKJV and NIV flavors.
         */
        fun isMinorFlavor(): Boolean {
            return !isFreeApplication() && !isNkjvApplication() && !isNivApplication()
        }

        fun getNewFirstRunCompleted(): Boolean {

            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(FIRST_RUN_COMPLETED, false)
        }

        /**
         * Stores the IDs as one comma-separated string with no trailing comma, so [5, 7] becomes
         * "5,7"; an empty array stores "".
         */
        fun storeNotProducts(notProducts: LongArray) {
            val productsList = StringBuilder()
            val preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()

            for (i in 0 until notProducts.size()) {
                productsList.append(notProducts[i])

                if (i < notProducts.size() - 1) {
                    productsList.append(",")
                }
            }

            preferenceEditor.putString(FIRST_RUN_COMPLETED_NOT_PRODUCTS, productsList.toString())
            preferenceEditor.apply()
        }

        /**
         * An empty string or the key-as-default both give an empty list; otherwise each
         * comma-separated piece is parsed, so "5,7" gives [5, 7].
         */
        fun getNotProducts(): List<Long> {

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The key itself is the default value, meaning nothing was stored yet
            val productsString = sharedPreferences.getString(FIRST_RUN_COMPLETED_NOT_PRODUCTS,
                    FIRST_RUN_COMPLETED_NOT_PRODUCTS)

            val arrayList: MutableList<Long> = ArrayList()
            if (!productsString.isNullOrEmpty()) {
                if (!productsString.equals(FIRST_RUN_COMPLETED_NOT_PRODUCTS, ignoreCase = true)) {
                    // dropLastWhile removes trailing empty pieces, so "5,7," also gives [5, 7];
                    // any other non-numeric piece makes toLong throw.
                    val list = productsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    for (number in list) {
                        arrayList.add(number.toLong())
                    }
                }
            }

            return arrayList
        }

        fun storeProducts(products: LongArray) {
            val productsList = StringBuilder()
            val preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()

            for (i in 0 until products.size()) {
                productsList.append(products[i])

                if (i < products.size() - 1) {
                    productsList.append(",")
                }
            }

            preferenceEditor.putString(FIRST_RUN_COMPLETED_PRODUCTS, productsList.toString())
            preferenceEditor.apply()
        }

        /**
         * Same format and empty-value handling as getNotProducts, under the chosen-products key.
         */
        fun getProducts(): List<Long> {

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val productsString = sharedPreferences.getString(FIRST_RUN_COMPLETED_PRODUCTS, FIRST_RUN_COMPLETED_PRODUCTS)

            val arrayList: MutableList<Long> = ArrayList()
            if (!productsString.isNullOrEmpty()) {
                if (!productsString.equals(FIRST_RUN_COMPLETED_PRODUCTS, ignoreCase = true)) {
                    val list = productsString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    for (number in list) {
                        arrayList.add(number.toLong())
                    }
                }
            }

            return arrayList
        }

        /**
         * Once stored, getNewFirstRunCompleted reads true, and shouldRunFirstRun stops returning
         * true.
         */
        fun setNewFirstRunCompleted() {
            val preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            preferenceEditor.putBoolean(FIRST_RUN_COMPLETED, true)
            preferenceEditor.apply()
        }

        /**
         * Retries a stored email together with the chosen product list; the literal default
         * "RETRY_EMAIL" means no email is stored, and the entry is removed only when registration
         * reports success.
         */
        fun checkEmailRetry() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val email = preferences.getString(RETRY_EMAIL, "RETRY_EMAIL")

            if (!email!!.equals("RETRY_EMAIL", ignoreCase = true)) {
                if (RegisterEmail.RegisterEmail(email, getProducts())) {
                    resetEmailRetry()
                }
            }
        }

        fun resetEmailRetry() {
            val preferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit()

            preferenceEditor.remove(RETRY_EMAIL)
            preferenceEditor.apply()
        }

        /**
         * Adds the entity database when no installed file is found, then at most one more product
         * from the first branch that matches. In the minified branch, only the first minified
         * document found is added.
         */
        private fun findProductsToDownload(): List<Long> {

            val productsToDownload: MutableList<Long> = ArrayList()

            if (RCEntityDatabase.GetInstalledFile() == null) {
                productsToDownload.add(ENTITY_DATABASE_ID)
            }
            if (shouldDownloadAra()) {
                productsToDownload.add(16648)
            } else if (shouldDownloadRV60()) {
                productsToDownload.add(16663)
            } else if (shouldDownloadMinifiedResources()) {
                for (bookId in otLibrary.getInstance().documentIds) {
                    if (Resource.isMinified(bookId)) {
                        productsToDownload.add(bookId)
                        break
                    }
                }
            }
            return productsToDownload
        }

        /**
         * True only when every installed document is minified, which an empty library passes as
         * well, and not while the network is connected with downloads already in progress.
         */
        private fun shouldDownloadMinifiedResources(): Boolean {
            for (id in otLibrary.getInstance().documentIds) {
                if (!Resource.isMinified(id)) {
                    return false
                }
            }

            val productsBeingDownloaded = ProductDownloadManager.getInstance().downloadingItems
            return !(QuabeVioApplication.getInstance().networkConnected() && productsBeingDownloaded.size() > 0)
        }

        /**
         * True only when the network is connected and the ID is neither installed nor the primary
         * product of an active download.
         */
        private fun shouldDownloadResource(ra: Long): Boolean {

            if (!QuabeVioApplication.getInstance().networkConnected()) {
                return false
            }

            otLibrary.getInstance().documentIds?.forEach { bookId ->
                if (bookId != null && bookId == ra) {
                    return false
                }
            }

            ProductDownloadManager.getInstance().downloadingItems.forEach { productRecord ->
                if (productRecord.primaryProductId == ra) {
                    return false
                }
            }

            return true
        }

        /**
         * Finds missing products on the calling thread, then decides on the IO dispatcher. An
         * empty list reports already downloaded. On Wi-Fi everything is enqueued and downloading
         * is reported. On any other connection the list goes to onDataConnection for the caller to
         * handle, and with no connection onNoConnection is called.
         */
        fun checkDownloads(callback: EntityDbDownloadCallback) {

            val productsToDownload = findProductsToDownload()

            GlobalScope.launch(Dispatchers.IO) {

                var result: Int
                if (productsToDownload.isEmpty()) {
                    result = RESULT_DOWNLOADED
                } else {
                    result = if (QuabeVioApplication.getInstance().wifiConnected()) {

                        productsToDownload.forEach {
                            ProductDownloadManager.getInstance().enqueueProduct(it, true, false)
                        }

                        RESULT_WIFI
                    } else {
                        if (QuabeVioApplication.getInstance().networkConnected()) {
                            RESULT_DATA
                        } else {
                            RESULT_NO_CONNECTION
                        }
                    }
                }

                // The callback and the launch bookkeeping run on the main thread, after the IO
                // work has settled the result.
                launch(Dispatchers.Main) {

                    if (result == RESULT_DOWNLOADED) {
                        callback.onAlreadyDownloaded()
                    } else if (result == RESULT_WIFI) {
                        callback.onDownloading()
                    } else if (result == RESULT_DATA) {
                        callback.onDataConnection(productsToDownload)
                    } else if (result == RESULT_NO_CONNECTION) {
                        callback.onNoConnection()
                    }

                    // If no main activity is available, the Appirater launch hook and the
                    // crash-flag reset are both skipped.
                    val activity = ActivityManager.Instance()?.GetAsQuabeVioMainActivity()
                    if (activity != null) {
                        AppiraterDialog.appLaunched(activity)
                        LastSessionCrashedPersister.setSessionEndedInCrash(activity, java.lang.Boolean.valueOf(false))
                    }
                }
            }
        }

        /**
         * Exact, case-sensitive match against a fixed list of package names, unlike the
         * case-insensitive flavor checks above.
         */
        fun appIsFree(context: Context): Boolean {
            val packageName = context.packageName
            return packageName == "beta.quabevio.melvovio" || packageName == "niv.quabevio.melvovio"
                    || packageName == "nivplus.quabevio.melvovio" || packageName == "nkjv.quabevio.melvovio"
                    || packageName == "esv.quabevio.melvovio" || packageName == "quabevio.melvovio"
                    || packageName == "dev.quabevio.melvovio"
        }

        fun appHasNiv(context: Context): Boolean {
            val packageName = context.packageName
            return packageName == "nivplus.quabevio.melvovio" || packageName == "quabevio.melvovio"
        }

        fun appHasNkjv(context: Context): Boolean {
            val packageName = context.packageName
            return packageName == "nkjv.quabevio.melvovio" || packageName == "quabevio.melvovio"
        }

        /**
         * Counts documents whose book info is ready and stops at the second, so one ready document
         * plus any number of unready ones gives false.
         */
        internal fun multipleBiblesInstalled(): Boolean {
            var bibles = 0

            for (installedId in otLibrary.getInstance().documentIds) {
                val document = otLibrary.getInstance().getDocumentCached(installedId)
                if (document != null && document.isBookInfoReady) {
                    bibles++
                }

                if (bibles >= 2) {
                    return true
                }
            }

            return false
        }

        /**
         * Deletes every installed document that Resource reports as minified.
         */
        fun removeMinifiedResources() {

            for (bookId in otLibrary.getInstance().documentIds) {
                if (Resource.isMinified(bookId)) {
                    val otBook = otLibrary.getInstance().getDocumentCached(bookId)
                    otLibrary.getInstance().deleteDocument(otBook)
                }
            }
        }

        /**
         * Only Portuguese and Spanish locales get the dialog, with the matching title inserted
         * into the format string; any other locale returns without showing anything.
         */
        fun showNoLocalizedBibleDialog(context: Context) {

            var localizedBookTitle = ""

            if (PlatformLocale.getInstance().Portuguese()) {
                localizedBookTitle = context.getString(R.string.title_revista_atualizada)
            } else if (PlatformLocale.getInstance().Spanish()) {
                localizedBookTitle = context.getString(R.string.title_reina_valera)
            } else {
                return
            }

            val localizedDownloadFailed = String.format(context.getString(R.string.first_run_cant_download_localized_books), localizedBookTitle)

            val builder = AlertDialog.Builder(context)
                    .setTitle(R.string.download_failed)
                    .setMessage(localizedDownloadFailed)
                    .setPositiveButton(R.string.ok) { di: DialogInterface, i: Int -> di.dismiss() }

            builder.create().show()
        }

        /**
         * Runs on the IO dispatcher. If any chosen products are stored, every declined product is
         * deleted. Otherwise each declined product is deleted only if multipleBiblesInstalled
         * still returns true, and that check is repeated before each deletion. The callback then
         * runs on the main thread.
         */
        fun removeNotProducts(removed: Runnable) {
            GlobalScope.launch(Dispatchers.IO) {

                val products = getProducts()
                if (products.isNotEmpty()) {
                    for (number in getNotProducts()) {
                        val document = LibraryDocument.findById(number)
                        otLibrary.getInstance().deleteDocument(document)
                    }
                } else {
                    val notProducts = getNotProducts().size
                    for (i in 0 until notProducts) {
                        val product = getNotProducts()[i]
                        if (multipleBiblesInstalled()) {
                            val document = LibraryDocument.findById(product)
                            otLibrary.getInstance().deleteDocument(document)
                        }
                    }
                }

                launch(Dispatchers.Main) {
                    removed.run()
                }
            }
        }

        /**
         * Linear scan of the installed document IDs; null entries never match.
         */
        fun isInstalled(bookId: Long): Boolean {
            otLibrary.getInstance().documentIds.forEach { installedId ->
                if (installedId != null && installedId == bookId) {
                    return true
                }
            }

            return false
        }

        /**
         * Returns the localized title for the four mapped IDs, and an empty string for any other.
         */
        fun getBookNameFromProductId(productId: Long): String {
            var bookName = ""

            if (productId == FirstRunUtil.NIV_PRODUCT_ID) {
                bookName = context.resources.getString(R.string.title_niv)
            } else if (productId == FirstRunUtil.NKJV_PRODUCT_ID) {
                bookName = context.resources.getString(R.string.title_nkjv)
            } else if (productId == FirstRunUtil.KJV_PRODUCT_ID) {
                bookName = context.resources.getString(R.string.title_kjv)
            } else if (productId == FirstRunUtil.ESV_PRODUCT_ID) {
                bookName = context.resources.getString(R.string.title_esv)
            }

            return bookName
        }

        private fun shouldDownloadAra(): Boolean {
            return false
        }

        private fun shouldDownloadRV60(): Boolean {
            return false
        }

        /**
         * Covers the four constants plus the fixed IDs 16648 and 16663, which
         * findProductsToDownload also uses; any other ID gives an empty string.
         */
        fun getBookAbbrFromProductId(productId: Long): String {
            var bookAbbr = ""

            if (productId == FirstRunUtil.ESV_PRODUCT_ID) {
                bookAbbr = "ESV"
            } else if (productId == FirstRunUtil.KJV_PRODUCT_ID) {
                bookAbbr = "KJV"
            } else if (productId == FirstRunUtil.NIV_PRODUCT_ID) {
                bookAbbr = "NIV"
            } else if (productId == FirstRunUtil.NKJV_PRODUCT_ID) {
                bookAbbr = "NKJV"
            } else if (productId == 16648L) {
                bookAbbr = "RA"
            } else if (productId == 16663L) {
                bookAbbr = "RVR"
            }

            return bookAbbr

        }
    }
}
