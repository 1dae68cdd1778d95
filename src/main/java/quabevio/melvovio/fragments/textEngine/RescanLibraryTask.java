/*
 * Rescans the library on a background thread behind a non-cancelable, indeterminate progress
 * dialog. If the fragment is still attached afterwards, it dismisses the dialog, shows a
 * confirmation message and starts the main activity with a flag asking it to reinitialise
 * annotations.
 */
package quabevio.melvovio.fragments.textEngine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import core.otBook.library.otLibrary;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

class RescanLibraryTask extends AsyncTask<Void, Void, Void> {

    final WebTextEngineFragment textFragment;

    private ProgressDialog mDialog;

    RescanLibraryTask(WebTextEngineFragment fragment) {
        textFragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(textFragment.getActivity());
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage(textFragment.getString(R.string.text_view_loading));
        mDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the UI thread, and the dialog stays up until onPostExecute.
        otLibrary.getInstance().refreshLibrary();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Once the fragment is no longer added, its activity may be gone, so the dialog dismissal,
        // message and restart are all skipped.
        if (!textFragment.isAdded()) {
            return;
        }
        mDialog.dismiss();

        Crouton.makeText(textFragment.getActivity(), "library rescanned", Style.CONFIRM).show();

        Intent bootIntent = new Intent(textFragment.getActivity(), QuabeVioMainActivity.class);
        bootIntent.putExtra("reinit-annotations-reboot", true);
        textFragment.startActivity(bootIntent);
    }
}
