/*
 * Removes a library document from the user's view. Audio products are deleted before the task
 * starts, and the background step then either deletes the document from the library or hides it,
 * depending on setting 1317.
 */
package quabevio.melvovio.fragments.library.util;

import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;

import core.otBook.library.otLibrary;

import unnamed.AudioBook;
import unnamed.LibraryDocument;
import unnamed.SettingsManager;

public class DeleteAndHideTask extends AsyncTask<LibraryDocument, Long, Long> {
    LibraryDocument document;

    boolean deleteEnabled = false;
    public DeleteAndHideTask(LibraryDocument document){
        this.document = document;

    }


    @Override
    protected void onPreExecute() {
        //  Get delete and hide from settings manager
        deleteEnabled = SettingsManager.getInstance().getBoolean(1317, false);

        //  Delete the audio product if this is an audio book
        AudioBook audioBook = AudioUtil.GetAudioBook(document.GetObjectId());
        // onPreExecute runs on the UI thread before doInBackground, so the audio product deletion
        // finishes first.
        if(audioBook != null) {
            DownloadProductUtils.deleteProduct(QuabeVioApplication.getInstance(), document.GetObjectId());
        }
    }

    @Override
    protected Long doInBackground(LibraryDocument... doc) {

        if(document != null) {

            // The setting is read again here rather than taken from deleteEnabled. When it is
            // false, documents with content are hidden and those without content are marked
            // user-hidden.
            if (SettingsManager.getInstance().getBoolean(1317, false)) {
                otLibrary.getInstance().deleteDocument(document);
            } else {
                if(document.hasContent()) {
                    document.hideDocument();
                } else {
                    document.applyUserHidden(true);
                }
            }
        }


        return null;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {

    }


    @Override
    protected void onPostExecute(Long result) {

    }


}
