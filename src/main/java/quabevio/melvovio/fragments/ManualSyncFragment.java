/*
 * Shows a confirm-or-cancel prompt for a manual sync and reports the choice to a Listener; with no
 * listener set, taps do nothing.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;

public class ManualSyncFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ManualSyncFragment.class.getSimpleName();

    private Listener mListener;

    public static interface Listener {
        void onConfirmSync();
        void onCancelSync();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance survives configuration changes, so a listener set earlier stays in
        // mListener.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_manual_sync, container, false);
        view.findViewById(R.id.okay).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the okay and cancel views are wired to this listener, so no other id reaches this
        // switch.
        switch (view.getId()) {
            case R.id.cancel:
                Log.d(TAG, "cancel");
                if (mListener != null) {
                    mListener.onCancelSync();
                }
                break;
            case R.id.okay:
                if (mListener != null) {
                    mListener.onConfirmSync();
                }
        }
    }

    /**
     * Takes no arguments; the listener has to be supplied through setListener.
     */
    public static ManualSyncFragment newInstance() {
        return new ManualSyncFragment();
    }
}
