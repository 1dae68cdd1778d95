/*
 * Loads, on a background thread, every downloadable library document that is not user-hidden,
 * sorted by title, as a list of Resources. Unlike the other document loaders here, it applies no
 * type filter, subscription check or setting lookup, and marks no entry as open.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.ExpirationState;
import quabevio.melvovio.fragments.library.data.Resource;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.SortableList;

public class LibrarySearchLoader extends AsyncTaskLoader<List<Resource>>
{
    /**
     * Handed to every Resource built by wrapIt.
     */
    private Resource.Callback callback;

    public LibrarySearchLoader(Context context, Resource.Callback callback)
    {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onStartLoading()
    {
        // Each start reruns the full load.
        forceLoad();
    }

    private Comparator<LibraryDocument> DOCUMENT_COMPARATOR = (lhs, rhs) ->
    {
        String str1 = lhs.GetTitle().toString();
        String str2 = rhs.GetTitle().toString();
        return str1.compareToIgnoreCase(str2);
    };

    @Override
    public List<Resource> loadInBackground()
    {
        PcList<LibraryDocument> downloadable = otLibrary.getInstance().getDownloadableDocuments();
        // Documents are collected here first, then copied into an ArrayList so that
        // Collections.sort can order them.
        SortableList<LibraryDocument> fixed = new SortableList<>();

        for(LibraryDocument lib : downloadable)
        {
            if(!lib.isUserHidden())
                fixed.add(lib);
        }

        // Converting the all documents list into an arraylist.
        ArrayList<LibraryDocument> documents = Lists.newArrayList();
        for(LibraryDocument d : fixed)
        {
            documents.add(d);
        }

        // Sorts by title, ignoring case. Equal titles keep their library order because the sort is
        // stable.
        Collections.sort(documents, DOCUMENT_COMPARATOR);

        return wrapIt(documents);
    }

    private List<Resource> wrapIt(ArrayList<LibraryDocument> documents)
    {
        ArrayList<Resource> resources = new ArrayList<>();
        for(int x = 0; x < documents.size(); x++)
        {
            LibraryDocument document = documents.get(x);
            if(document != null)
            {
                ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(document.GetObjectId());
                // The ordinal is the document's index in the sorted list, so a skipped null entry
                // leaves a gap in the numbering.
                Resource resource = Resource.Companion.createInstance(getContext(),
                                                                      document.GetObjectId(),
                                                                      x,
                                                                      false,
                                                                      expirationState,
                                                                      callback
                );
                resources.add(resource);
            }
        }
        // No footer is appended, so an empty library yields an empty list.
        return resources;
    }
}
