/*
 * Shows an AlertDialog holding a color wheel with a saturation/value bar, seeded with the color
 * given to newInstance, and hands the chosen color to a Callback when OK is pressed. The initial
 * color travels in the arguments bundle under "color", while the callback is kept only in a field
 * set by newInstance or setCallback.
 */
package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public class ColorChooserDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String COLOR = "color";
    private Callback mCallback;

    private ColorPicker mPicker;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Registered only as the positive button's listener, so it fires on OK alone; mCallback
        // must have been set beforehand.
        mCallback.onColorPicked(mPicker.getColor());
        dismiss();
    }

    public static ColorChooserDialogFragment newInstance(Callback callback, int initialColor) {
        ColorChooserDialogFragment dialog = new ColorChooserDialogFragment();
        dialog.setCallback(callback);

        Bundle bundle = new Bundle();
        bundle.putInt(COLOR, initialColor);

        dialog.setArguments(bundle);

        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_color_chooser_dialog, null);

        mPicker = (ColorPicker) dialogView.findViewById(R.id.picker);

        SVBar svbar = (SVBar) dialogView.findViewById(R.id.svbar);

        // Linking the bar to the picker lets saturation and value changes on the bar alter the
        // picker's color.
        mPicker.addSVBar(svbar);

        //pass bundle arguments (default color) to the picker
        if (getArguments() != null) {
            // Yellow applies only if the key is absent; newInstance always stores a color.
            int color = getArguments().getInt(COLOR, Color.YELLOW);
            // The old center color keeps the starting color visible next to the current selection;
            // both start out equal.
            mPicker.setOldCenterColor(color);
            mPicker.setColor(color);
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pick_color)
                .setView(dialogView)
                .setPositiveButton(R.string.about_ok, this)
                .create();

        return dialog;
    }

    public static interface Callback {
        public void onColorPicked(int color);
    }

}
