/*
 * Builds the full alphabetical library list on a background thread for a loader. loadInBackground
 * takes every listable document from otLibrary and drops user-hidden ones. Unless boolean setting
 * 1365 is on, it also drops those with subscription status 2, then applies the type filter. The
 * documents that remain are sorted by title and handed to wrapIt, which turns each into a
 * Resource. It also records, in a letter index, the position of the first title under each
 * initial, and appends a FooterResource. isOpen marks the document currently shown by the text
 * engine fragment for textEngineId.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.ExpirationState;
import quabevio.melvovio.fragments.library.data.FooterResource;
import quabevio.melvovio.fragments.library.data.LibraryDataHolder;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import unnamed.DocumentAccess;
import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.SettingsManager;
import unnamed.SortableList;

public class AllDocumentsLoader extends AsyncTaskLoader<LibraryDataHolder>
{
    private static final String TAG = "AllDocumentsLoader";
    /**
     * Passed unchanged to every Resource and to the footer that this loader builds.
     */
    private final Resource.Callback callback;
    /**
     * Selects which text engine fragment isOpen asks for its document. The value 2 also overrides
     * the audio sort filter.
     */
    private final int textEngineId;

    public AllDocumentsLoader(Context context, int textEngineId, Resource.Callback callback)
    {
        super(context);
        this.textEngineId = textEngineId;
        this.callback = callback;
    }

    @Override
    public void onStartLoading()
    {
        // This class keeps no result, so every start reruns loadInBackground from scratch.
        forceLoad();
    }

    /**
     * Orders by title, ignoring case. Collections.sort is stable, so equal titles keep the order
     * they had in the filtered list.
     */
    private Comparator<LibraryDocument> DOCUMENT_COMPARATOR = (lhs, rhs) ->
    {
        String str1 = lhs.GetTitle().toString();
        String str2 = rhs.GetTitle().toString();
        return str1.compareToIgnoreCase(str2);
    };

    @Override
    public LibraryDataHolder loadInBackground()
    {
        // Read on every load, so a change to setting 1365 shows up at the next start.
        final boolean showHidden = SettingsManager.getInstance().getBoolOrDefault(1365, false);
        PcList<LibraryDocument> all = otLibrary.getInstance().filterDocuments(LibraryDocument::isListable);
        SortableList<LibraryDocument> fixed = new SortableList<>();

        int filter = LibraryUtil.getAudioSort(this.getContext());
        for(LibraryDocument lib : all)
        {
            // Computed for every document, including ones that are then dropped as user-hidden.
            boolean showHBookType = (int)lib.getInt64AtColumnNamed("document_type") == 2;
            if(!lib.isUserHidden())
            {
                DocumentAccess access = new DocumentAccess(lib);
                // Documents with subscription status 2 are only listed when hidden products are shown
                if(access.getSubscriptionStatus() != 2 || showHidden)
                {
                    // With textEngineId 2 the audio sort preference is never consulted: type-2
                    // documents are always dropped and all others are kept.
                    if(textEngineId == 2)
                    {
                        if(showHBookType == false)
                            fixed.add(lib);
                    }
                    else
                    {
                        // LIBRARY_BOOKS drops type-2 documents, LIBRARY_AUDIO keeps only them,
                        // LIBRARY_BOOKS_AND_AUDIO keeps all
                        switch(filter)
                        {
                        case LibraryUtil.LIBRARY_BOOKS:
                            if(!showHBookType)
                                fixed.add(lib);
                            break;
                        case LibraryUtil.LIBRARY_AUDIO:
                            if(showHBookType)
                                fixed.add(lib);
                            break;
                        case LibraryUtil.LIBRARY_BOOKS_AND_AUDIO:
                            fixed.add(lib);
                            break;
                        // Any other filter value lists no document at all.
                        default:
                            break;
                        }
                    }

                }
            }
        }

        // Converting the all documents list into an arraylist.
        ArrayList<LibraryDocument> alphaSorted = Lists.newArrayList();
        for(LibraryDocument d : fixed)
        {
            alphaSorted.add(d);
        }

        // Sorting must come before wrapIt, because the letter index records the first position of
        // each initial. That position only marks the start of a group once the titles are in
        // order.
        Collections.sort(alphaSorted, DOCUMENT_COMPARATOR);

        return wrapIt(alphaSorted);
    }

    private LibraryDataHolder wrapIt(ArrayList<LibraryDocument> documents)
    {
        ArrayList<Resource> resources = new ArrayList<>();
        Map<Character, Integer> index = new HashMap<>();
        // Incremented before each use, so document ordinals run from 1 to N rather than from 0.
        int resOrdinal = 0;

        for(int x = 0; x < documents.size(); x++)
        {
            LibraryDocument document = documents.get(x);
            if(document != null)
            {
                resOrdinal++;
                // After upper-casing, any initial below 'A' (digits, spaces, most punctuation)
                // becomes '1', and any initial above 'z' becomes 'Z'. For example, "7 Habits"
                // files under '1' and "Été" under 'Z'. Characters between 'Z' and 'a', such as
                // '_', keep their own key.
                char c = Character.valueOf(document.GetTitle().charAt(0));
                c = Character.toUpperCase(c);

                if(c < 'A')
                    c = '1';
                if(c > 'z')
                    c = 'Z';

                // Only the first document for each initial is recorded, mapped to its position in
                // resources. With titles "Acts", "Bible", "Book" the index becomes A→0 and B→1.
                if(!index.keySet().contains(c))
                    index.put(c, resources.size());

                ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(document.GetObjectId());
                resources.add(Resource.Companion.createInstance(getContext(),
                                                                document.GetObjectId(),
                                                                resOrdinal,
                                                                isOpen(document.GetObjectId()),
                                                                expirationState,
                                                                callback
                ));
            }
        }

        // The footer always follows the documents, even when none passed the filters. Its ordinal
        // equals the number of document resources before it.
        resources.add(new FooterResource(resources.size(), callback));
        return new LibraryDataHolder(resources, index);
    }

    /**
     * Called once per document, so the fragment is looked up again for each one.
     */
    private boolean isOpen(long id)
    {
        LibraryDocument document = null;

        WebTextEngineFragment myFrg = FragmentStackManager.Instance().getTextEngineFragment(textEngineId);

        if(null != myFrg)
            document = myFrg.getDocument();

        long docId = -1L;
        try
        {
            // When no fragment exists, document is still null and this call throws. The catch
            // leaves docId at -1, so isOpen then matches only an id of -1. Any other throwable
            // from the lookup is swallowed the same way.
            docId = document.GetObjectId();
        }
        catch(Throwable t)
        {
        }
        return(id == docId);
    }
}
