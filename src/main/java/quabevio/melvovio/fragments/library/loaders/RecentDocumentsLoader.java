/*
 * Builds, on a background thread, the list of recently opened documents, with one entry per
 * document. It reads the currently shown document once from the text engine fragment for
 * textEngineId. It then walks otLibrary's recent list in order, skipping user-hidden documents and
 * those failing the subscription-status check against setting 1365. It also skips documents
 * already added and those rejected by the type filter. Each kept document becomes a Resource,
 * flagged open when it is the shown one. A FooterResource is appended, and the list is copied
 * through DRMFilter before it is returned.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.ExpirationState;
import quabevio.melvovio.fragments.library.data.FooterResource;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.DocumentAccess;
import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.SettingsManager;

public class RecentDocumentsLoader extends AsyncTaskLoader<List<Resource>>
{
    private static final String              TAG = "RecentDocumentsLoader";
    /**
     * Passed to every Resource and to the footer.
     */
    private              Resource.Callback   callback;
    /**
     * Chooses the fragment whose document counts as open. The value 2 also replaces the audio sort
     * filter with a rule that drops type-2 documents.
     */
    private final        int                 textEngineId;

    public RecentDocumentsLoader(Context context, Resource.Callback callback, int textEngineId)
    {
        super(context);
        this.callback = callback;
        this.textEngineId = textEngineId;
    }

    @Override
    public void onStartLoading()
    {
        // Nothing is reused between starts, so every start reloads.
        forceLoad();
    }

    @Override
    public List<Resource> loadInBackground()
    {
        final boolean showHidden = SettingsManager.getInstance().getBoolOrDefault(1365, false);
        PcList<LibraryDocument> recent = otLibrary.getInstance().getRecentlyOpenedDocuments();
        ArrayList<Resource> resources = Lists.newArrayList();

        int filter = LibraryUtil.getAudioSort(this.getContext());

        // Looked up once per load rather than once per document.
        WebTextEngineFragment myFrg = FragmentStackManager.Instance().getTextEngineFragment(textEngineId);
        long docId = -1L;
        try
        {
            // If no fragment or document is present, the call throws and docId stays -1. No recent
            // document is then marked open unless its id is -1.
            docId = myFrg.getDocument().GetObjectId();
        }
        catch(Throwable t)
        {
        }

        // x is the position in the recent list and becomes the ordinal, so ordinals keep gaps
        // where documents were skipped. With recent [A, B (hidden), C], the kept entries get 0 and
        // 2.
        for(int x = 0; x < recent.size(); x++)
        {
            LibraryDocument tempDocument = recent.getAt(x);
            boolean open = (tempDocument.GetObjectId() == docId);
            if(tempDocument.isUserHidden() == false)
            {
                DocumentAccess access = new DocumentAccess(tempDocument);
                // Documents with subscription status 2 are only listed when hidden products are shown
                if(access.getSubscriptionStatus() != 2 || showHidden)
                {
                    // Checked before the type filter, so a document that was already added is
                    // skipped on any later appearance. With recent ids [5, 7, 5], the entry at
                    // position 2 is dropped.
                    if(inList(tempDocument, resources))
                        continue;
                    boolean showHBookType = (int)tempDocument.getInt64AtColumnNamed("document_type") == 2;
                    ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(tempDocument.GetObjectId());

                    // With textEngineId 2 the audio sort preference is ignored, and only documents
                    // whose type is not 2 are added.
                    if(textEngineId == 2)
                    {
                        if(showHBookType == false)
                            resources.add(Resource.Companion.createInstance(getContext(),
                                                                            tempDocument.GetObjectId(),
                                                                            x,
                                                                            open,
                                                                            expirationState,
                                                                            callback
                            ));
                    }
                    else
                    {
                        // LIBRARY_BOOKS drops type-2 documents, LIBRARY_AUDIO keeps only them,
                        // LIBRARY_BOOKS_AND_AUDIO keeps all
                        switch(filter)
                        {
                        case LibraryUtil.LIBRARY_BOOKS:
                            if(!showHBookType)
                                resources.add(Resource.Companion.createInstance(getContext(),
                                                                                tempDocument.GetObjectId(),
                                                                                x,
                                                                                open,
                                                                                expirationState,
                                                                                callback
                                ));
                            break;
                        case LibraryUtil.LIBRARY_AUDIO:
                            if(showHBookType)
                                resources.add(Resource.Companion.createInstance(getContext(),
                                                                                tempDocument.GetObjectId(),
                                                                                x,
                                                                                open,
                                                                                expirationState,
                                                                                callback
                                ));
                            break;
                        case LibraryUtil.LIBRARY_BOOKS_AND_AUDIO:
                            resources.add(Resource.Companion.createInstance(getContext(),
                                                                            tempDocument.GetObjectId(),
                                                                            x,
                                                                            open,
                                                                            expirationState,
                                                                            callback
                            ));
                            break;
                        // Any other filter value lists no recent document.
                        default:
                            break;
                        }
                    }
                }
            }
        }

        // The footer always comes last, even with no recent documents. Its ordinal is the count of
        // entries before it.
        resources.add(new FooterResource(resources.size(), callback));

        // The footer is part of the list passed in, so it is also in the returned copy.
        return DRMFilter(resources);
    }

    /**
     * Each call scans the list linearly, so building the list costs time proportional to the
     * square of its length. Each resource's product id is resolved through otLibrary's cache, and
     * the object ids are compared. A resource whose cached lookup returns null never matches.
     */
    private boolean inList(LibraryDocument document, ArrayList<Resource> resources)
    {
        for(Resource resource : resources)
        {
            LibraryDocument hasE = otLibrary.getInstance().getDocumentCached(resource.getProductId());
            if(hasE != null)
            {
                if(hasE.GetObjectId() == document.GetObjectId())
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy of the given list.
     */
    private ArrayList<Resource> DRMFilter(ArrayList<Resource> resources)
    {
        ArrayList<Resource> filteredList = Lists.newArrayList();

        for(Resource r : resources)
        {
            filteredList.add(r);
        }
        return filteredList;
    }
}
