/*
 * Carries the numeric id of one modified annotation to listeners.
 */
package quabevio.melvovio.events;

public class AnnotationModifiedEvent {

    private long mId;

    public AnnotationModifiedEvent(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
