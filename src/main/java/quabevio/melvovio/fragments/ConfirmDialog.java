/*
 * Builds a non-cancelable yes/no AlertDialog from string resource ids and calls
 * ConfirmListener.onConfirm when the positive button is pressed, while the negative button only
 * dismisses. The factories write the ids and listener straight into fields rather than into the
 * arguments bundle.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;

/**
 * Plain old, shallow, stupid "Are you sure?" dialog.
 */
public class ConfirmDialog extends DialogFragment
{
	private int mTitle;
	private int mMessageId;
    /**
     * Button labels default to the platform OK and Cancel; only the five-argument factory replaces
     * them.
     */
    private int mPositiveId = android.R.string.ok;
    private int mNegativeId = android.R.string.cancel;
	private ConfirmListener mListener;

	public interface ConfirmListener
	{
		public void onConfirm();
	}

	public static ConfirmDialog newInstance(int title,
                                            int message,
                                            ConfirmListener listener)
	{
		ConfirmDialog dialog = new ConfirmDialog();
        dialog.mTitle = title;
        dialog.mMessageId = message;
        dialog.mListener = listener;
		return dialog;
	}

    public static ConfirmDialog newInstance(int title,
                                            int message,
                                            int positiveText,
                                            int negativeText,
                                            ConfirmListener listener)
    {
        // Reuses the three-argument factory, then overrides just the two button labels.
        ConfirmDialog dialog = newInstance(title, message, listener);
        dialog.mPositiveId = positiveText;
        dialog.mNegativeId = negativeText;
        return dialog;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(mTitle)
				.setMessage(mMessageId)
                .setCancelable(false)
				.setPositiveButton(mPositiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
                        // With a null listener the positive button simply closes the dialog.
                        if(mListener != null) {
                            mListener.onConfirm();
                        }
					}
				})
				.setNegativeButton(mNegativeId, null)
				.create();
	}

}
