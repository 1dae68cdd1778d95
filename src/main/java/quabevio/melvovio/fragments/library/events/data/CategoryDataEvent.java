/*
 * Delivers the resources of one category with a map from characters to integers, tagged with text
 * engine and thread ids. The fields mirror AllDocumentsDataEvent.
 */
package quabevio.melvovio.fragments.library.events.data;

import quabevio.melvovio.fragments.library.data.Resource;

import java.util.List;
import java.util.Map;

public class CategoryDataEvent {

    public final int textEngineId;

    private int ThreadID;
    /**
     * Unlike the other fields, this one is package-private, so classes in this package can replace
     * the list after the event is built.
     */
    List<Resource> data;
    private Map<Character, Integer> charToPosition;

    public CategoryDataEvent(int textengineid, int threadID, List<Resource> data, Map<Character, Integer> charToPosition) {
        this.textEngineId = textengineid;
        this.ThreadID = threadID;
        this.data = data;
        this.charToPosition = charToPosition;
    }

    public int getThreadID() {
        return this.ThreadID;
    }

    public List<Resource> getData() {
        return this.data;
    }

    public Map<Character, Integer> getCharToPosition() {
        return this.charToPosition;
    }
}
