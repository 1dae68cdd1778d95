package quabevio.melvovio.events;

import java.util.List;

/**
 * The tags chosen for an annotation: tagIds replaces the annotation's whole tag list.
 */
public class TagChangeEvent {

    public long annotationId;
    public List<Long> tagIds;

    public TagChangeEvent() {}
}
