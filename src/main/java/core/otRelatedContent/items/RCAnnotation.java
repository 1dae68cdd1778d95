/*
 * Represents a stored annotation by its id and the VerseLocator that resolves it. Each getter
 * looks the annotation up again through the provider instead of caching it.
 */
package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;

import unnamed.Annotation;
import unnamed.ComparableObject;
import unnamed.Location;
import unnamed.OTString;
import unnamed.VerseLocator;

public class RCAnnotation extends ComparableObject implements IRCItem
{
    private VerseLocator mProvider;
    private long mAnnotationId;

    public RCAnnotation(
        VerseLocator provider,
        long annotationId)
    {
        mProvider = provider;
        mAnnotationId = annotationId;
    }

    public long GetAnnotationId()
    {
        return mAnnotationId;
    }

    public Annotation GetAnnotation()
    {
        return mProvider.getAnnotation(mAnnotationId);
    }

    @Override
    public String GetTitle()
    {
        Annotation annotation = mProvider.getAnnotation(mAnnotationId);
        OTString title = annotation == null ? null : annotation.getTitle();
        // An annotation that is missing or untitled yields an empty title, not null.
        return title == null ? "" : title.value;
    }

    @Override
    public String GetSubtitle()
    {
        Annotation annotation = mProvider.getAnnotation(mAnnotationId);
        // A missing annotation yields a null subtitle. A start location without a verse, or with
        // book number 0 or below, yields an empty string instead.
        if (annotation == null) return null;
        Location startLocation = annotation.getStartLocation();
        otVerseLocation verseLocation = (startLocation == null) ? null : startLocation.getVerseLocation();
        OTString reference = ((verseLocation == null) || (verseLocation.getBook() <= 0)) ? null : verseLocation.formatReference(true);
        return (reference == null) ? "" : reference.value;
    }
}
