/*
 * Receives broadcasts and returns at once, ignoring the context and the intent.
 */
package quabevio.melvovio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
