/*
 * Gates Firebase Crashlytics calls on a consent state read from ConsentDatabase. update caches the
 * state, and init enables collection and marks the delegate ready. The log and custom-key methods
 * do nothing unless the cached state is exactly 2 and init has run. Trust-change callbacks reread
 * the state and then enable or disable collection.
 */
package quabevio.melvovio.consent.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import unnamed.ConsentDatabase
import unnamed.ObjectSet
import unnamed.TrustChangeEvent
import unnamed.TrustChangeListener

const val FIREBASE_CRASHLYTICS = "firebase_crashlytics"

internal class CrashlyticsDelegate {

	companion object : TrustChangeListener {

		/**
		 * Starts at 0, so if init runs before update it treats the state as 0 and enables
		 * collection.
		 */
		private var answer: Int = 0
		private var isReady = false

		fun update() {
			answer = ConsentDatabase.getInstance().getConsentState(FIREBASE_CRASHLYTICS)
		}

		fun log(message: String) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().log(message)
			}
		}

		fun logException(throwable: Throwable) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().recordException(throwable)
			}
		}

		fun setUserIdentifier(customerId: String) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().setUserId(customerId)
			}
		}

		fun setString(key: String, value: String) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().setCustomKey(key, value)
			}
		}


		fun setBool(key: String, value: Boolean) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().setCustomKey(key, value)
			}
		}

		fun setInt(key: String, value: Int) {
			if (answer == 2 && isReady == true) {
				FirebaseCrashlytics.getInstance().setCustomKey(key, value)
			}
		}

		fun init() {
			// States 0 and 2 both enable collection, but with 0 the log methods stay silent, since
			// they require exactly 2.
			if (answer == 2 || answer == 0) {
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
				isReady = true
			}
		}

		override fun OnTrustChanged(event: TrustChangeEvent?, changedServices: ObjectSet<String>) {
			update()

			if (answer == 2) {
				init()
			} else if (answer == 1 || answer == 0) {
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
			}
		}
	}
}
