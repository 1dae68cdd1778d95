/*
 * Hosts ManualSyncFragment in a single-pane layout titled sync and reacts to its two answers.
 * Confirming closes this screen and starts a sync through NavUtils on the main activity held by
 * ActivityManager. Cancelling starts QuabeVioMainActivity without finishing this one.
 */
package quabevio.melvovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.ManualSyncFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.NavUtils;


public class ManualSyncActivity extends otBaseActivity implements ManualSyncFragment.Listener {

    private static final String TAG = ManualSyncActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);

        setTitle(R.string.sync);

        // Added only on a fresh start; after recreation, the fragment manager restores the
        // fragment tagged "manual-sync".
        if (savedInstanceState == null) {
            ManualSyncFragment frag = ManualSyncFragment.newInstance();
            frag.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.root, frag, "manual-sync").commit();
        }
    }

    @Override
    public void onConfirmSync() {
        Log.d(TAG, "cancel");
        finish();
        // The sync runs on the main activity fetched from ActivityManager, not on this one, which
        // is already finishing.
        NavUtils.performSync(ActivityManager.Instance().GetAsQuabeVioMainActivity());
    }

    @Override
    public void onCancelSync() {
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        startActivity(i);
    }

}
