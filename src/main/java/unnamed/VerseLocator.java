/*
 * Annotation lookups by object id, by location ranges within a book number, by related-content
 * entity or by tag names, plus user tags for location ranges.
 */
package unnamed;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;

public interface VerseLocator extends Listener {
    Annotation getAnnotation(long objectId);
    TypedArray2<Annotation> getAnnotationsInRanges(long bookNumber, TypedArray2<otLocationRange> locationRange);
    TypedArray2<Annotation> getAnnotationsForEntity(RCEntity content);
    TypedArray2<UserTag> getUserTags( TypedArray2<otLocationRange> value);
    TypedArray2<Annotation> getAnnotationsForWords(ObjectSet<String> tagNames);
}
