/*
 * Dialog fragment that shows one message by id. onCreateView inflates a frame, reads "message_id"
 * from the arguments and asks NotificationManager for the messages. When a message with that id
 * arrives, it gives the message to otDetailMessageFragment and, on the UI thread, places a new
 * detail fragment in the child frame. It also registers itself as that fragment's Dismissable so
 * the detail view can close the dialog. The instance is retained across configuration changes.
 */
package quabevio.melvovio.messaging;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;

import unnamed.MessageItem;

public class MessagingDialogFragment extends DialogFragment implements Dismissable {

    private String mMessageKey;
    Bundle mBundle;
    private FrameLayout mSpinner;

    /**
     * The bundle should carry "message_id". The no-argument version supplies an empty bundle, so
     * the id read later is null, no message id equals it, and the frame stays empty.
     */
    public static MessagingDialogFragment newInstance(Bundle bundle) {
        MessagingDialogFragment f = new MessagingDialogFragment();
        f.setArguments(bundle);
        return f;
    }

    public static MessagingDialogFragment newInstance() {
        MessagingDialogFragment f = new MessagingDialogFragment();
        f.setArguments(new Bundle());
        return f;
    }

    public MessagingDialogFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this object and its fields across configuration changes. onCreateView
        // still runs again for the new activity.
        setRetainInstance(true);
    }

    /**
     * The empty body writes nothing to outState; the fields survive only through the retained
     * instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.carnival_dialog_fragment, container, false);
        mSpinner = root.findViewById(niv.quabevio.melvovio.R.id.progress_bar);
        // mBundle is rebuilt on each view creation and becomes the detail fragment's arguments,
        // with "isDialog" set to true. It is separate from this fragment's own arguments.
        mBundle = new Bundle();
        mBundle.putBoolean("isDialog", true);

        Bundle bundle = getArguments();
        mMessageKey = bundle.getString("message_id");


        // Window features must be requested before content is added. This call comes before
        // DialogFragment installs the returned view as the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getMessage(mMessageKey);
        return root;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void dismissFragment() {
        dismiss();
    }

    private void spinnerOn() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    private void spinnerOff() {
        mSpinner.setVisibility(View.GONE);
    }

    private void getMessage(String messageId) {
        getFirebaseMessage(messageId);
    }

    private void getFirebaseMessage(String messageId) {
        // The callback's thread is not assumed, so UI work is posted with runOnUiThread. A null
        // list or null entries are skipped. The first message whose id matches wins and ends the
        // loop.
        NotificationManager.Companion.getMessages(getContext(), false, messages -> {
            if (messages != null) {
                for (MessageItem mi : messages) {
                    if (mi != null) {
                        if (mi.getId().equals(messageId)) {
                            // Dismissed or between activities while the messages loaded: nothing to
                            // show the message in (a new activity's onCreateView asks again).
                            Activity activity = getActivity();
                            if (activity == null) return;
                            // The message goes to otDetailMessageFragment through a static setter,
                            // not through mBundle.
                            otDetailMessageFragment.setMessage(mi);
                            activity.runOnUiThread(() -> {
                                // The fragment may have been removed between posting and running,
                                // and a child transaction on a detached fragment would fail.
                                if (!isAdded()) return;
                                FragmentTransaction ft;
                                ft = getChildFragmentManager().beginTransaction();
                                otDetailMessageFragment.setmDismissable(this);
                                ft.replace(R.id.carnival_detail_fragment_frame, otDetailMessageFragment.newInstance(mBundle));
                                ft.commitAllowingStateLoss();
                            });
                            return;
                        }
                    }
                }
            }
        });
    }
}
