/*
 * Applies the consent state stored under firebase_messaging to Firebase Messaging and reports the
 * device to MessageService. On a trust change it rereads the state, sets auto-init, then
 * re-registers the device. Whether that update succeeded is persisted in a private preferences
 * file.
 */
package quabevio.melvovio.consent.firebase

import android.content.Context
import android.content.SharedPreferences

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.messaging.NotificationManager

import com.google.firebase.messaging.FirebaseMessaging

import unnamed.Action1
import unnamed.ConsentDatabase
import unnamed.MessageService
import unnamed.ObjectSet
import unnamed.TrustChangeEvent
import unnamed.TrustChangeListener

internal const val FIREBASE = "firebase_messaging"

internal class MessagingDelegate {

	companion object : TrustChangeListener {

		private var answer = 0
		var UPDATE_FILENAME = "messageing.update.file"
			private set
		var UPDATE_SUCCESSS = "UPDATE_SUCCESSS"
			private set

		fun update() {
			answer = ConsentDatabase.getInstance().getConsentState(FIREBASE)
		}

		fun init(context: Context) {
			try {
				val messaging = FirebaseMessaging.getInstance()

				// Auto-init is on for states 2 and 0, matching getStateYesOrUnknown; any Throwable
				// from Firebase is swallowed by the catch below.
				messaging.setAutoInitEnabled(answer == 2 || answer == 0);

				when (answer) {
					2 -> {
					}
					0 -> {
					}
					else -> {
					}
				}
			} catch (e: Throwable) {

			}
		}

		override fun OnTrustChanged(event: TrustChangeEvent?, changedServices: ObjectSet<String>) {
			update()
			val context = QuabeVioApplication.getInstance()
			init(context)

			updateDevice()
		}

		fun updateDevice() {

			// Saved as false before the asynchronous update, so a failed or unfinished call reads
			// as not updated until the callback stores its result.
			saveUpdateState(false)

			NotificationManager.createDevice(QuabeVioApplication.getInstance()) { device ->
				MessageService.getInstance().updateDevice(device, object : Action1<Boolean> {
					override fun invoke(result : Boolean) {
						saveUpdateState(result)
					}
				})
			}
		}

		/**
		 * Rereads the database on each call, unlike getStateYesOrUnknown, which uses the last
		 * cached value.
		 */
		fun getState() : Boolean{
			update()
			return answer == 2
		}

		fun getStateYesOrUnknown() : Boolean{
			return answer == 2 || answer == 0
		}

		private fun preference() : SharedPreferences{
			return QuabeVioApplication.getInstance().getSharedPreferences(UPDATE_FILENAME, Context.MODE_PRIVATE)
		}

		private fun saveUpdateState(result : Boolean){
			preference().edit().putBoolean(UPDATE_SUCCESSS, result).apply()
		}

		fun getUpdateState() : Boolean{
			return preference().getBoolean(UPDATE_SUCCESSS, true)
		}
	}
}
