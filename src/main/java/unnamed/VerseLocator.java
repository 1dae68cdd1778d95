package unnamed;

import core.otBook.util.otLocationRange;
import core.otRelatedContent.entity.RCEntity;

/**
 * Looks up annotations by object id, by type and location ranges, by related content or by terms,
 * and looks up user tags by location ranges.
 */
public interface VerseLocator extends Persistable {
    Annotation locateAnnotation(long objectId);
    TypedArray2<Annotation> queryAnnotations(long annotationTypeId, TypedArray2<otLocationRange> ranges);
    TypedArray2<Annotation> getAnnotationsForEntity(RCEntity content);
    TypedArray2<UserTag> getUserTagsForRanges(TypedArray2<otLocationRange> ranges);
    TypedArray2<Annotation> getAnnotationsForTerms(StringList<String> terms);

    // The same lookups under the names the related-content sections call them by.

    default Annotation getAnnotation(long objectId) { return locateAnnotation(objectId); }

    default TypedArray2<Annotation> getAnnotationsInRanges(long annotationTypeId, TypedArray2<otLocationRange> ranges) {
        return queryAnnotations(annotationTypeId, ranges);
    }

    default TypedArray2<UserTag> getUserTags(TypedArray2<otLocationRange> ranges) { return getUserTagsForRanges(ranges); }

    default TypedArray2<Annotation> getAnnotationsForWords(ObjectSet<String> words) {
        StringList<String> terms = new StringList<String>(new String[0]);
        if (words != null) {
            for (String word : words)
                terms.add(word);
        }
        return getAnnotationsForTerms(terms);
    }
}
