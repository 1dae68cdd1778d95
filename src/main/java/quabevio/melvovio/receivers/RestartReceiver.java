/*
 * Relaunches QuabeVioActivity when this receiver's broadcast arrives. It starts the activity in a
 * new task from the application context and passes on the extras of the received intent.
 */
package quabevio.melvovio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioActivity;

public class RestartReceiver extends BroadcastReceiver {
	public static final int RESTART_DELAY_IN_MILLIS = 2000;

	@Override
    public void onReceive(Context context, Intent intent) 
    {
        Bundle extras = intent.getExtras();
        Intent restartintent = new Intent(context.getApplicationContext(), QuabeVioActivity.class);
        
        // A receiver's context is not an activity, so the activity must be started in a new task.
        restartintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartintent.putExtras(extras);
        
        context.startActivity(restartintent); 
    }		
    

}
