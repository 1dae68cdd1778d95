package quabevio.melvovio.events;

/**
 * A tag was created; tagId is -1 when no tag object was found for it.
 */
public class TagCreationEvent {

    public final long tagId;

    public TagCreationEvent() {
        this(-1L);
    }

    public TagCreationEvent(long tagId) {
        this.tagId = tagId;
    }
}
