/*
 * Delivers all documents as resources, with a map from characters to integers, tagged with a text
 * engine id and a thread id. All values are stored as given, and only the engine id is a public
 * field.
 */
package quabevio.melvovio.fragments.library.events.data;

import quabevio.melvovio.fragments.library.data.Resource;

import java.util.List;
import java.util.Map;

public class AllDocumentsDataEvent {
    public final int textEngineId;

    /**
     * Stored exactly as passed to the constructor. No code in this class checks or changes it.
     */
    private int ThreadID;
    private List<Resource> data;
    /**
     * The map keeps the caller's reference, so later changes the caller makes to it remain visible
     * to anyone who reads this event.
     */
    private Map<Character, Integer> charToPosition;

    public AllDocumentsDataEvent(int textengineid, int threadID, List<Resource> data, Map<Character, Integer> charToPosition) {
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
