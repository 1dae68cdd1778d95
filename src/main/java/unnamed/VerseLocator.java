package unnamed;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;

/**
 * Looks up annotations by object id, by book and location ranges, by related content or by tag
 * names, and looks up user tags by location ranges.
 */
public interface VerseLocator extends Persistable {
    Annotation getAnnotation(long objectId);
    ItemArray<Annotation> getAnnotations(long bookNumber, ItemArray<otLocationRange> locationRange);
    ItemArray<Annotation> getAnnotations(RCEntity content);
    ItemArray<UserTag> getUserTags( ItemArray<otLocationRange> value);
    ItemArray<Annotation> getAnnotations(StringList<String> tagNames);
}
