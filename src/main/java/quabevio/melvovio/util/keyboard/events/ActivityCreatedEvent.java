package quabevio.melvovio.util.keyboard.events;

import android.app.Activity;

/**
 * The main activity was created; the launcher keeps it to finish it on restart.
 */
public class ActivityCreatedEvent {

    private final Activity activity;

    public ActivityCreatedEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
