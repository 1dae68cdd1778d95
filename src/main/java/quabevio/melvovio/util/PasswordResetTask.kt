/*
 * Sends a password reset email link on a background thread and reports the outcome, with the
 * address used, to the listener on the main thread.
 */
package quabevio.melvovio.util

import android.os.AsyncTask
import core.otFoundation.settings.MelvoVioAccountManager
import unnamed.OTString

class PasswordResetTask(private val mListener: PasswordResetListener) : AsyncTask<String, Void, Boolean>() {
    private var mEmail: String? = null
    
    override fun doInBackground(vararg strings: String): Boolean? {
        // Only the first argument is used; the address is kept so that onPostExecute can pass it
        // back.
        mEmail = strings[0]
        return MelvoVioAccountManager.sendEmailLink(OTString(mEmail))
    }
    
    override fun onPostExecute(result: Boolean?) {
        mListener.onEmailResult(mEmail, result!!)
    }
    
    interface PasswordResetListener {
        fun onEmailResult(email: String?, success: Boolean)
    }
}
