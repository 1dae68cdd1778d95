/*
 * Filters a list of library resources on a background thread by checking whether the filter text
 * appears in each resource's cached document title, lowercased, and posts the matches with the
 * caller's type tag as a FilterEvent on the library event bus.
 */
package quabevio.melvovio.fragments.library.tasks;

import android.os.AsyncTask;

import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.FilterEvent;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.LibraryDocument;

public class FilterTask extends AsyncTask<String, Void, List<Resource>> {

    public final int type;
    private final List<Resource> list;

    public FilterTask(int type, List<Resource> list){
        this.type = type;
        this.list = list;
    }

    @Override
    protected List<Resource> doInBackground(String... params) {
        // Only the first argument is read; a null or empty filter matches nothing, so the result
        // is then an empty list.
        String filter = params[0];
        List<Resource> array = new ArrayList<>();
        if(list != null) {
            for (Resource resource : list) {
                // On cancellation this returns null, and AsyncTask then runs onCancelled instead
                // of onPostExecute, so no event is posted.
                if(isCancelled())return null;
                LibraryDocument doc = otLibrary.getInstance().getDocumentCached(resource.getProductId());
                if(doc != null) {
                    String description = doc.GetTitle().toLowerCase();
                    if(filter != null && filter.length() > 0) {
                        if(description.contains(filter)) {
                            array.add(resource);
                        }
                    }
                }
            }
        }
        return array;
    }

    @Override
    protected void onPostExecute(List<Resource> result) {
        EventBusLibrary.getDefault().post(new FilterEvent(type, result));
    }

}
