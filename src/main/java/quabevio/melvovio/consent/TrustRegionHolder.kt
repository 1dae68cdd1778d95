/*
 * Keeps one process-wide ConsentSettings, set by whichever runs first, getTrustRegion or the
 * invoke callback. Later values are ignored.
 */
package quabevio.melvovio.consent

import unnamed.Action1
import unnamed.ConsentSettings

internal class TrustRegionHolder {

	companion object : Action1<ConsentSettings?> {

		private var region : ConsentSettings? = null

		fun getTrustRegion() : ConsentSettings {
			if (region == null) {
				region = ConsentSettings.getInstance()
			}

			return region!!
		}

		override fun invoke(consentSettings : ConsentSettings?) {
			if (region == null) {
				// A null argument falls back to the shared getInstance() value.
				region = consentSettings ?: ConsentSettings.getInstance()
			}
		}
	}
}
