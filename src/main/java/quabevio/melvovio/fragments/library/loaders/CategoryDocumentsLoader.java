/*
 * Loads the documents of one LibraryCategory on a background thread and returns them as an
 * alphabetical list. loadInBackground copies the category's documents, using an empty list when no
 * category was given. It keeps those that are not user-hidden, pass the subscription-status check
 * against setting 1365 and match the type filter, then sorts them by title. wrapIt converts each
 * into a Resource with a 0-based ordinal and builds a first-letter index of positions, but adds no
 * footer. isOpen flags the document shown by the text engine fragment for textEngineId.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.ExpirationState;
import quabevio.melvovio.fragments.library.data.LibraryCategory;
import quabevio.melvovio.fragments.library.data.LibraryDataHolder;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DocumentAccess;
import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.SettingsManager;

/**
 * This class takes a LibraryCategory and loads all of the documents that match that category inside a background thread.
 */
public class CategoryDocumentsLoader extends AsyncTaskLoader<LibraryDataHolder>
{
    /**
     * Shared by every Resource built from this load.
     */
    private final Resource.Callback callback;
    /**
     * May be null, in which case loadInBackground produces an empty result.
     */
    private       LibraryCategory   category;
    private final int textEngineId;

    /**
     * Unlike the other loaders here, this constructor takes textEngineId before the context.
     */
    public CategoryDocumentsLoader(int textEngineId, Context context, LibraryCategory category, Resource.Callback callback)
    {
        super(context);
        this.textEngineId = textEngineId;
        this.category = category;
        this.callback = callback;
    }

    @Override
    public void onStartLoading()
    {
        // No result is held between starts, so each start triggers a fresh background load.
        forceLoad();
    }

    private Comparator<LibraryDocument> DOCUMENT_COMPARATOR = (lhs, rhs) ->
    {
        String str1 = lhs.GetTitle().toString();
        String str2 = rhs.GetTitle().toString();
        return(str1.compareToIgnoreCase(str2));
    };


    @Override
    public LibraryDataHolder loadInBackground()
    {
        final boolean showHidden = SettingsManager.getInstance().getBoolOrDefault(1365, false);
        // A null category is replaced by an empty PcList, so the rest of the method runs over zero
        // documents.
        PcList<LibraryDocument> list = (category != null) ? category.getDocuments() : new PcList<>();
        // Copying into an ArrayList gives the filter loop below index access.
        List<LibraryDocument> docs = new ArrayList<>(list.size());
        if(list != null)
            for(LibraryDocument other : list)
            {
                docs.add(other);
            }

        int filter = LibraryUtil.getAudioSort(getContext());

        List<LibraryDocument> available = new ArrayList<>();
        for(int x = 0; x < docs.size(); x++)
        {
            LibraryDocument lib = docs.get(x);
            if(!lib.isUserHidden())
            {
                DocumentAccess access = new DocumentAccess(lib);
                // Documents with subscription status 2 are only listed when hidden products are shown
                if(access.getSubscriptionStatus() != 2 || showHidden)
                {
                    boolean showHBookType = (int)lib.getInt64AtColumnNamed("document_type") == 2;
                    // When textEngineId is 2 the audio sort preference is bypassed, and only
                    // documents whose type is not 2 are kept.
                    if(textEngineId == 2)
                    {
                        if(showHBookType == false)
                            available.add(lib);
                    }
                    else
                    {
                        // LIBRARY_BOOKS drops type-2 documents, LIBRARY_AUDIO keeps only them,
                        // LIBRARY_BOOKS_AND_AUDIO keeps all
                        switch(filter)
                        {
                        case LibraryUtil.LIBRARY_BOOKS:
                            if(!showHBookType)
                                available.add(lib);
                            break;
                        case LibraryUtil.LIBRARY_AUDIO:
                            if(showHBookType)
                                available.add(lib);
                            break;
                        case LibraryUtil.LIBRARY_BOOKS_AND_AUDIO:
                            available.add(lib);
                            break;
                        // Any other filter value excludes every document.
                        default:
                            break;
                        }
                    }
                }
            }
        }

        // Sorting before wrapIt lets the letter index point at the start of each initial's run.
        Collections.sort(available, DOCUMENT_COMPARATOR);

        return wrapIt(available);
    }

    private LibraryDataHolder wrapIt(List<LibraryDocument> documents)
    {

        ArrayList<Resource> resources = new ArrayList<>();
        Map<Character, Integer> index = new HashMap<>();

        for(LibraryDocument document : documents)
        {
            if(document != null)
            {
                // Initials are bucketed after upper-casing: those below 'A' map to '1' and those
                // above 'z' map to 'Z'. So "3 John" lands under '1' and "alpha" under 'A'.
                char c = Character.valueOf(document.GetTitle().charAt(0));
                c = Character.toUpperCase(c);

                if(c < 'A')
                    c = '1';
                if(c > 'z')
                    c = 'Z';

                // The first occurrence wins. With "Acts", "amos", "Bible" the index holds A→0 and
                // B→2.
                if(!index.keySet().contains(c))
                    index.put(c, resources.size());

                ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(document.GetObjectId());
                // The ordinal is read from resources.size() before the add, so it equals the
                // resource's position in the list, starting at 0.
                Resource resource = Resource.Companion.createInstance(getContext(),
                                                                      document.GetObjectId(),
                                                                      resources.size(),
                                                                      isOpen(document.GetObjectId()),
                                                                      expirationState,
                                                                      callback
                );

                resources.add(resource);
            }
        }

        // No footer is appended, so an empty category yields an empty resource list and an empty
        // index.
        return new LibraryDataHolder(resources, index);
    }

    private boolean isOpen(long id)
    {
        // A missing fragment makes the chained call throw. The catch leaves docId at -1, and any
        // other throwable is dropped the same way.
        WebTextEngineFragment myFrg = FragmentStackManager.Instance().getTextEngineFragment(textEngineId);
        long docId = -1L;
        try
        {
            docId = myFrg.getDocument().GetObjectId();
        }
        catch(Throwable t)
        {
        }
        return(id == docId);
    }
}
