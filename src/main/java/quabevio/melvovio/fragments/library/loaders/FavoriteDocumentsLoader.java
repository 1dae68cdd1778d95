/*
 * Builds a Resource list on a background thread from otLibrary's documents in their sort order,
 * optionally followed by extra candidates while editing. The first pass drops user-hidden
 * documents and those failing the subscription-status check against setting 1365. It then applies
 * the type filter and records each kept title in a set. When the bundle's isEditing flag is set, a
 * second pass appends downloadable documents whose titles were not recorded, each marked for
 * favorites editing. No entry is ever flagged as open, and no footer is added.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.ExpirationState;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

import com.google.common.collect.Lists;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DocumentAccess;
import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.SettingsManager;

public class FavoriteDocumentsLoader extends AsyncTaskLoader<List<Resource>>
{
    private static final String          TAG  = "FavoriteDocumentsLoader";
    /**
     * Read once from the bundle. When true, loadInBackground adds the second pass of downloadable
     * documents.
     */
    private final        boolean         isEditing;
    private final        Resource.Callback callback;
    /**
     * Taken from the bundle key "TextEngineID", defaulting to 1. Only the value 2 changes the
     * filtering.
     */
    private              int             textEngineId;

    /**
     * The bundle must not be null, because both values are read from it without a check.
     */
    public FavoriteDocumentsLoader(Context context, Resource.Callback callback, Bundle bundle)
    {
        super(context);
        isEditing = bundle.getBoolean("isEditing", false);
        textEngineId = bundle.getInt("TextEngineID", 1);
        this.callback = callback;
    }

    @Override
    public void onStartLoading()
    {
        // Every start reloads, and no earlier result is reused.
        forceLoad();
    }

    @Override
    public List<Resource> loadInBackground()
    {
        final boolean showHidden = SettingsManager.getInstance().getBoolOrDefault(1365, false);
        PcList<LibraryDocument> favorites = otLibrary.getInstance().getDocumentsInSortOrder();
        ArrayList<Resource> resources = Lists.newArrayList();
        // Holds the titles kept by the first pass. The editing pass uses it to skip documents
        // already listed under the same title.
        Set<String> display = new HashSet<>();
        int filter = LibraryUtil.getAudioSort(this.getContext());

        for(LibraryDocument lib : favorites)
        {
            if(!lib.isUserHidden())
            {
                DocumentAccess access = new DocumentAccess(lib);
                // Documents with subscription status 2 are only listed when hidden products are shown
                if(access.getSubscriptionStatus() != 2 || showHidden)
                {
                    String title = lib.GetTitle();
                    boolean showHBookType = (int)lib.getInt64AtColumnNamed("document_type") == 2;


                    // The Resource is built before the filter decides whether to keep it. Its
                    // ordinal, resources.size(), is therefore the slot it would take if added, and
                    // a rejected one is simply discarded.
                    ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(lib.GetObjectId());
                    Resource resource = Resource.Companion.createInstance(getContext(),
                                                                          lib.GetObjectId(),
                                                                          resources.size(),
                                                                          false,
                                                                          expirationState,
                                                                          callback
                    );

                    if(textEngineId == 2)
                    {
                        // Only this branch skips a repeated title within the first pass. The
                        // switch below adds every match and records titles without checking.
                        if(showHBookType == false && !display.contains(title))
                        {
                            resources.add(resource);
                            display.add(title);
                        }
                    }
                    else
                    {
                        // LIBRARY_BOOKS drops type-2 documents, LIBRARY_AUDIO keeps only them,
                        // LIBRARY_BOOKS_AND_AUDIO keeps all
                        switch(filter)
                        {
                        case LibraryUtil.LIBRARY_BOOKS:
                            if(!showHBookType)
                            {
                                resources.add(resource);
                                display.add(title);
                            }
                            break;
                        case LibraryUtil.LIBRARY_AUDIO:
                            if(showHBookType)
                            {
                                resources.add(resource);
                                display.add(title);
                            }
                            break;
                        case LibraryUtil.LIBRARY_BOOKS_AND_AUDIO:
                            resources.add(resource);
                            display.add(title);
                            break;
                        // Any other filter value lists no favorite.
                        default:
                            break;
                        }
                    }
                }
            }
        }

        if(isEditing)
        {
            // Unlike the first pass, these documents are checked only for being user-hidden, not
            // against subscription status or setting 1365.
            final PcList<LibraryDocument> all = otLibrary.getInstance().getDownloadableDocuments();
            if(all != null)
            {
                for(LibraryDocument lib2 : all)
                {
                    if(lib2.isUserHidden() == false)
                    {
                        boolean showHBookType = (int)lib2.getInt64AtColumnNamed("document_type") == 2;
                        ExpirationState expirationState = Resource.Companion.fetchSubscriptionState(lib2.GetObjectId());
                        Resource resource = Resource.Companion.createInstance(getContext(),
                                                                              lib2.GetObjectId(),
                                                                              resources.size(),
                                                                              false,
                                                                              expirationState,
                                                                              callback
                        );

                        resource.setEditingFavorites(true);
                        if(textEngineId == 2)
                        {
                            // display is not updated in this pass, so two downloadable documents
                            // with the same new title can both be added. The title check only
                            // excludes titles kept by the first pass.
                            if(showHBookType == false && !display.contains(lib2.GetTitle()))
                                resources.add(resource);
                        }
                        else
                        {
                            // Filter values other than the three handled add nothing in this pass
                            // either.
                            switch(filter)
                            {
                            case LibraryUtil.LIBRARY_BOOKS:
                                // For example, with LIBRARY_BOOKS, if the first pass kept
                                // "Genesis", a downloadable "Genesis" is skipped here. A
                                // downloadable "Psalms" is appended with the next ordinal and the
                                // editing flag set.
                                if(!showHBookType && !display.contains(lib2.GetTitle()))
                                    resources.add(resource);
                                break;
                            case LibraryUtil.LIBRARY_AUDIO:
                                if(showHBookType && !display.contains(lib2.GetTitle()))
                                    resources.add(resource);
                                break;
                            case LibraryUtil.LIBRARY_BOOKS_AND_AUDIO:
                                if(!display.contains(lib2.GetTitle()))
                                    resources.add(resource);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Ordinals are contiguous from 0, since each resource takes resources.size() when created
        // and only the kept ones are added.
        return resources;
    }
}
