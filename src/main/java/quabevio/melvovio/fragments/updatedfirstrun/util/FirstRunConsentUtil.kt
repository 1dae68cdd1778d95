/*
 * Holds the first-run consent state: the manifest of consent groups, a Long cursor, and a map from
 * service key to granted flag. Screens read groups through getItem and getTotal, fill the map
 * directly or with yesToAll, then call writeConsents. writeConsents saves the map off the main
 * thread and afterwards always runs the caller's follow-up. purge drops both the manifest and the
 * map, and doWriteConsents returns false once the manifest is null, so a write after purge reports
 * failure.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context
import android.widget.Toast
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import java.lang.ref.WeakReference
import java.util.HashMap
import unnamed.ConsentDatabase
import unnamed.ConsentManifest
import unnamed.ConsentGroup
import unnamed.DefaultValueMap

class FirstRunConsentUtil {
    companion object {
        var consentManifest: ConsentManifest? = null
        /**
         * Kept as a Long to match getItem's parameter type; resetCounter puts it back to -1.
         */
        var index = (-1).toLong()
        var consents: MutableMap<String, Boolean>? = HashMap()

        fun resetCounter() {
            index = (-1).toLong()
        }

        /**
         * Grants every service of every group; returns at once without a manifest, and skips null
         * groups and groups with no services.
         */
        fun yesToAll() {
            for (group in consentManifest?.groups ?: return) {
                if (group == null) continue
                for (value in group.services ?: continue) {
                    consents?.put(value.key, true)
                }
            }
        }

        /**
         * Returns the group at index only when a manifest is loaded and index is below the group
         * count, otherwise null.
         */
        fun getItem(index: Long): ConsentGroup? {
            val groups = consentManifest?.groups
            if (groups != null && index < groups.Length() && groups.Length() >= 0) {
                return groups.GetAt(index)
            }
            return null
        }

        fun getTotal(): Int {
            val groups = consentManifest?.groups
            if (groups != null) {
                return groups.Length()
            }
            return 0
        }

        fun purge() {
            consentManifest = null
            consents = null
        }

        fun writeConsents(context: Context, successRunnable: Runnable) {
            // The weak reference keeps the pending task from holding the caller's context alive;
            // if the context is gone by completion, the error toast is skipped.
            val reference = WeakReference(context)
            GenericAsyncTask.runAsync<Void, Void, Boolean>(AsyncRunnable<Boolean> { doWriteConsents() }
            ) { result: Boolean ->
                val ctx = reference.get()
                if (!result && ctx != null) {
                    Toast.makeText(ctx, "There was an error setting consents.", Toast.LENGTH_LONG).show()
                }
                // Runs whether or not the save succeeded, so the flow continues even after the
                // error toast.
                successRunnable.run()
            }
        }

        internal fun doWriteConsents(): Boolean {
            if (consentManifest == null) return false
            val consentMap = DefaultValueMap<String, Boolean>(String::class.java)
            // Copies the plain map into a DefaultValueMap, the type saveConsents takes along with
            // the current trust region.
            consents!!.forEach { (service_id, consent) -> consentMap.put2(service_id, consent) }
            return ConsentDatabase.getInstance().saveConsents(consentMap, TrustRegionHolder.getTrustRegion())
        }
    }
}
