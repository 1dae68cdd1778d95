/*
 * An IntentService whose onHandleIntent is empty, so every intent delivered to it finishes without
 * any work being done.
 */
package quabevio.melvovio.services;

import android.app.IntentService;
import android.content.Intent;

public class GCMIntentService extends IntentService {

	public GCMIntentService(String name) {
		super(name);
	}

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
