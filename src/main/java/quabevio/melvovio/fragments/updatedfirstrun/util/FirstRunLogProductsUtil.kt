/*
 * Records in companion flags which products the user picked during first run. At the end it sends
 * one analytics event built from four of those flags plus facts derived from the package name.
 * Each value is sent as the string "1" or "0". The flags are plain shared state, so they have to
 * be set before sendEndFlurryData reads them.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context
import quabevio.melvovio.consent.flurry.FlurryDelegate
import java.util.HashMap

// Whether or not the user touched this product on this page.
class FirstRunLogProductsUtil {
    companion object {
        var mKjvChosen = false
        var mEsvChosen = false
        var mNivChosen = false
        var mNkjvChosen = false
        var mRvr60Chosen = false
        var mAraChosen = false

        fun sendEndFlurryData(context: Context) {
            val kjvTouchedValue = if (mKjvChosen) "1" else "0"
            val esvTouchedValue = if (mEsvChosen) "1" else "0"
            val nivTouchedValue = if (mNivChosen) "1" else "0"
            val nkjvTouchedValue = if (mNkjvChosen) "1" else "0"
            val isAppFree = if (FirstRunUtil.appIsFree(context)) "1" else "0"
            val hasNiv = if (FirstRunUtil.appHasNiv(context)) "1" else "0"
            val hasNkjv = if (FirstRunUtil.appHasNkjv(context)) "1" else "0"
            // The inverse of app_was_free: a package that appIsFree accepts reports "0" here, and
            // any other package reports "1".
            val paidForApp = if (FirstRunUtil.appIsFree(context)) "0" else "1"
            val map: MutableMap<String, String> = HashMap()
            val packageName = context.packageName
            map["app_id"] = packageName
            map["selected_Kjv"] = kjvTouchedValue
            map["selected_esv"] = esvTouchedValue
            map["selected_niv"] = nivTouchedValue
            map["selected_nkjv"] = nkjvTouchedValue
            map["app_was_free"] = isAppFree
            map["has_niv"] = hasNiv
            map["has_nkjv"] = hasNkjv
            map["paid_for_app"] = paidForApp
            FlurryDelegate.logEvent("Configure Bibles from First Run", map)
        }
    }
}
