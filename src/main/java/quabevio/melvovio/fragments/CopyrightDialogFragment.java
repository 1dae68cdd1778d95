package quabevio.melvovio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import com.squareup.picasso.Picasso;

import core.otBook.library.otLibrary;

import java.io.File;

import unnamed.AppFolders;
import unnamed.LibraryDocument;

/**
 * Displays the resoure's copyright, author, and title.
 */
public class CopyrightDialogFragment extends DialogFragment
{
    /**
     * The current fetch; null means none started or one cancelled in onStop, while a finished task
     * is kept so onStart does not fetch again.
     */
    private AsyncTask<Void, Void, Pair<String, String>> fetcher;

    public static CopyrightDialogFragment newInstance(long docId)
    {
        CopyrightDialogFragment fragment = new CopyrightDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("document-id", docId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_dialog, null);
        TextView textView = (TextView) dialogView.findViewById(R.id.text);
        textView.setText(R.string.text_view_loading);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.library_resource_information)
                .setView(dialogView)
                .setPositiveButton(R.string.about_ok, null)
                .create();



        // Starting here leaves fetcher set, so the onStart that follows does not start a second
        // fetch.
        getCopyrightAsync(getArguments().getLong("document-id"));

        return dialog;
    }

    // Builds the display text and the cover image path for a document.
    private Pair<String, String> getTextAndImagePath(long doc_id)
    {
        // Reached from doInBackground, so the library lookup runs on a background thread.
        UIUtils.enforceNotOnUIThread();

        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(doc_id);

        String authors = doc.getAuthorsLine();
        // The cover path is the common folder, a slash, the object id and ".jpg"; for id 42 that
        // gives "<common folder>/42.jpg". The file need not exist.
        String imagePath = AppFolders.getCommonFolder().getPath() + "/" +
                doc.GetObjectId() + ".jpg";

        // The authors block is dropped for null or empty authors; otherwise it is a heading, the
        // authors line and two line breaks.
        String authorsView
                = authors == null || authors.length() <= 0
                ? ""
                : String.format("<h3>%s</h3>%s<br><br>",
                getString(R.string.library_author), authors.toString());

        String copyrightText;
        try
        {
            copyrightText = doc.getDescription().toString();
        }
        catch(Throwable e)
        {
            copyrightText = getString(R.string.no_copyright);
        }

        String html = String.format("<h3>%s</h3>%s<br><br>%s<h3>%s</h3>%s",
                getString(R.string.title),
                doc.GetTitle(),
                authorsView,
                getString(R.string.about_info_copyright),
                copyrightText);

        return new Pair<String, String>(html, imagePath);
    }

    // Async background text/image fetcher
    private void getCopyrightAsync(final long id)
    {
        // Cancelling the previous task keeps a single fetch writing into the dialog.
        if(fetcher != null)
        {
            fetcher.cancel(true);
        }

        fetcher = new AsyncTask<Void, Void, Pair<String, String>>()
        {
            @Override
            protected void onPostExecute(Pair<String, String> stringStringPair)
            {
                // Runs on the UI thread, and AsyncTask skips it for a cancelled task, so a fetch
                // cancelled in onStop never touches the views.
                Dialog dialog = getDialog();
                TextView text = (TextView) dialog.findViewById(R.id.text);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.image);

                text.setText(Html.fromHtml(stringStringPair.first));

                // The resource size in pixels is truncated to an int and used for both width and
                // height; centerInside fits the cover into that square without cropping.
                int dimension = (int) getResources()
                        .getDimension(R.dimen.copyright_item_height);

                // load the cover image into the image view
                Picasso.get()
                        .load(new File(stringStringPair.second))
                        .placeholder(R.drawable.generic_missing_book_cover)
                        .resize(dimension, dimension)
                        .centerInside()
                        .into(imageView);
            }

            @Override
            protected Pair<String, String> doInBackground(Void... params)
            {
                return getTextAndImagePath(id);
            }
        };

        fetcher.execute();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A fetch cancelled in onStop before it finished is started again here.
        if(fetcher == null)
        {
            getCopyrightAsync(getArguments().getLong("document-id"));
        }
    }

    @Override
    public void onStop()
    {
        // Only an unfinished task is cancelled; a finished one stays so the text is not reloaded
        // on the next onStart.
        if(fetcher != null && fetcher.getStatus() != AsyncTask.Status.FINISHED)
        {
            fetcher.cancel(true);
            // Clearing the field is what makes onStart start a fresh fetch.
            fetcher = null;
        }
        super.onStop();
    }
}
