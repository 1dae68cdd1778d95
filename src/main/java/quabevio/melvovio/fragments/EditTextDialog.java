/*
 * Shows an AlertDialog with one plain text field for entering or editing a value. When OK is
 * pressed, the text goes to a ConfirmListener; Cancel only closes the dialog. Title and body are
 * string resource IDs, and an optional initial value fills the field. When the dialog is
 * dismissed, the soft keyboard is hidden for the field.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

public class EditTextDialog extends DialogFragment {

    private int mTitle;
    private int mBody;
    private CharSequence mInitialValue;
    private ConfirmListener mListener;
    private EditText mText;

    /**
     * Base factory. The initial value stays null, which leaves the field empty.
     */
    public static EditTextDialog newInstance(int title, int body, ConfirmListener listener){
        final EditTextDialog dialog = new EditTextDialog();
        dialog.mTitle = title;
        dialog.mBody = body;
        dialog.mListener = listener;
        return dialog;
    }

    /**
     * Builds on the base factory and adds the text placed in the field.
     */
    public static EditTextDialog newInstance(int title, int body, CharSequence initialValue, ConfirmListener listener){
        final EditTextDialog dialog = newInstance(title, body, listener);
        dialog.mInitialValue = initialValue;
        return dialog;
    }

    public interface ConfirmListener{
        void onConfirm(String newText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final EditText text = new EditText(getActivity());
        // Plain text with autocorrect, capitalising the first letter of each word.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        text.setText(mInitialValue);
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mBody)
                .setView(text)
                .setPositiveButton(R.string.about_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, OK just closes the dialog. The text is read at
                        // click time, so it includes the user's edits.
                        if(mListener != null){
                            mListener.onConfirm(text.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Kept so onDismiss can hide the keyboard for this field.
        mText = text;

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers a dismissal that happens before any field was created.
        if (mText != null) {
            UIUtils.hideSoftKeyboard(mText);
        }
    }

}
