/*
 * Opens a library document in a text-engine fragment. The static openDocument first pops the
 * calling fragment's container, then schedules this task on the shared executor 50 ms later. The
 * task's background step asks the engine to open the document in its window type at the optional
 * location.
 */
package quabevio.melvovio.fragments.library.adapters;

import android.os.AsyncTask;
import android.os.Handler;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.PlatformTaskExecutor;

import unnamed.LibraryDocument;
import unnamed.Location;

public class OpenDocumentTask extends AsyncTask<Void, Void, Void> {

    private LibraryDocument mDocument;
    private WebTextEngineFragment mTextEngine;
    private Location mLocation;

    public OpenDocumentTask(LibraryDocument document, WebTextEngineFragment textEngine , Location location)
    {
        mDocument = document;
        mTextEngine = textEngine;
        mLocation = location;
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // The engine is null when no fragment matched the ID; that case was already logged in
        // openDocument, and here it simply ends the task.
        if(mTextEngine == null)
        {
            return null;
        }
        mTextEngine.OpenDocumentInWindow(mDocument,mTextEngine.mWinType, mLocation);

        return null;
    }

    /**
     * Overload that passes a null location.
     */
    public static void openDocument(LibraryDocument document, int mTextEngineID, OTFragment fragment)
    {
        openDocument(document, mTextEngineID, fragment, null);
    }

    public static void openDocument(LibraryDocument document, int mTextEngineID, OTFragment fragment, Location location)
    {
        // Without a document or a primary file, nothing is popped and no task is scheduled.
        if(document == null || document.getPrimaryFile() == null)
        {
            return;
        }
        WebTextEngineFragment engine = FragmentStackManager.Instance().getTextEngineFragment(mTextEngineID);

        if(fragment != null)
        {
            OTFragmentContainerInterface container = fragment.getContainer();

            // The container is touched only when it holds at least one element.
            if(container != null && container.numberElements() > 0)
            {
                if (engine == null)
                {
                    CrashlyticsDelegate.Companion.log("Couldn't find text engine, textEngineId = " + mTextEngineID);
                    CrashlyticsDelegate.Companion.logException(new Exception());
                }

                // An engine whose window type is not 2 clears the whole stack. Window type 2, or a
                // missing engine, pops only the top element.
                if(engine != null && engine.mWinType != 2)
                {
                    container.popAll();
                }
                else
                {
                    container.pop();
                }
            }
        }

        // The task is created even with a null engine; doInBackground then returns at once.
        final OpenDocumentTask task = new OpenDocumentTask(document, engine, location);
        // new Handler() uses the calling thread's Looper, so openDocument must be called on a
        // Looper thread. The task runs on PlatformTaskExecutor rather than AsyncTask's default
        // executor.
        new Handler().postDelayed(() -> task.executeOnExecutor(PlatformTaskExecutor.Instance().get()), 50);
    }
}
