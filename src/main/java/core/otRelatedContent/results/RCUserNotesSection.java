/*
 * Lists the user's note annotations in the section's verse ranges, capped at count items plus an
 * RCMoreItem. When all the notes fit within count, it adds an add-note entry at the starting verse
 * of the first range.
 */
package core.otRelatedContent.results;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;

import unnamed.Annotation;
import unnamed.CancelToken;
import unnamed.Localizer;
import unnamed.Location;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.VerseLocator;

public class RCUserNotesSection extends RCSection {

    private VerseLocator mProvider;

    public RCUserNotesSection(VerseLocator provider, TypedArray2<otLocationRange> verseRanges) {
        super(Localizer.localize("annotations_my_notes"), verseRanges);
        if (provider == null) { throw new otArgumentNullException("provider"); }
        mProvider = provider;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        TypedList<IRCItem> tl = new TypedList<>(IRCItem.class);
        TypedArray2<otLocationRange> ranges = GetVerseRanges();
        // 1: note annotations
        TypedArray2<Annotation> annotations = mProvider.getAnnotationsInRanges(1L, ranges);
        for (Annotation annotation : annotations) {
            // Collection stops at count + 2 so the code below can tell one extra note from
            // several.
            if (cancelToken.cancelled.get() || tl.Length() == count + 2) {
                break;
            }
            long annotationId = annotation.GetObjectId();
            RCAnnotation rcAnnotation = new RCAnnotation(mProvider, annotationId);
            tl.Append(rcAnnotation);
        }

        if (cancelToken.cancelled.get()) {
            return TypedArray2.newArray (IRCItem.class, 0);
        }

        // With count 5: 7 notes give 5 notes plus a more item, 6 notes are returned whole with no
        // add-note entry, and 5 or fewer are followed by the add-note entry.
        if (tl.Length() == count + 2) {
            tl.SetAt(count, new RCMoreItem(this, count));
            tl.RemoveAt(count + 1);
        } else if (tl.Length() <= count) {
            otLocationRange range = null;
            // Only the first range's start is used, and with no ranges or no verse location the
            // add-note entry is skipped.
            if (ranges != null && ranges.Length() != 0) {
                range = ranges.GetAt(0L);
            }
            Location start = range == null ? null : range.getStart();
            otVerseLocation location = start == null ? null : start.getVerseLocation();
            if (location != null) {
                RCAddNoteItem itemAddNote = RCAddNoteItem.Make(location);
                tl.Append(itemAddNote);
            }
        }

        return tl.ToArray();
    }
}
