package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCLocationQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryRanges;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import unnamed.EPubVerseIndex;
import unnamed.PartSet;
import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.LongValue;

/**
 * Cross-reference results from one book. When the book has a verse index they are grouped into one
 * section per verse.
 */
public class RCBookXrefsResult extends RCBookResultBase implements IRCLocationQuery
{
    private TypedArray2<otLocationRange> mRanges;
    private LongValue mKnownCount;
    private TypedArray2<IRCSection> mSections;

    public RCBookXrefsResult(
        IRCQueryBook provider,
        TypedArray2<otLocationRange> ranges,
        long knownCount)
    {
        super(provider);
        mRanges = ranges;
        // The constructor always sets the known count, so GetCount returns it directly instead of
        // summing sections.
        mKnownCount = new LongValue(knownCount);
    }

    @Override
    public IRCQueryRanges GetLocation()
    {
        return null;
    }

    private Object _lock = new Object();
    /**
     * Sets the desired location.
     *
     * @param location the desired location.
     * @return whether the location was changed to match the given location.
     */
    @Override
    public boolean SetLocation(IRCQueryRanges location)
    {
        if (null == location) {
            throw new otArgumentNullException("location");
        }

        synchronized (_lock) {
            mRanges = location.GetRanges();
            mSections = null; // clear the sections, we will have to requery
            return true;
        }
    }

    /**
     * Gets the number of articles, if the number of articles is
     * known.
     *
     * @return the number of articles (including
     * articles from subsections), or -1.
     */
    @Override
    public long GetCount()
    {
        synchronized (_lock) {
            if (mKnownCount != null) return mKnownCount.getValue();
            // With no sections loaded yet the count is zero.
            if (mSections == null) return 0;
            long count = 0;
            for (IRCSection section : mSections) {
                // Every section must be an items section for the sum to hold. For example,
                // sections of 3 and 4 items give 7, while one section of another kind makes the
                // whole result -1. Either value is cached.
                final RCItemsSection itemsSection = ComparableObject.asType(section, RCItemsSection.class);
                // if any don't support it, the count is -1
                if (itemsSection == null) {
                    count = -1;
                    break;
                }
                count += itemsSection.GetCount();
            }
            mKnownCount = new LongValue(count);
            return count;
        }
    }

    /**
     * Gets a list of top-level sections.
     *
     * @param cToken a cancellation token.
     * @return the list of sections.
     */
    @Override
    public TypedArray2<IRCSection> GetSections(final CancelToken cToken)
    {
        if (null == cToken) {
            throw new otArgumentNullException("token");
        }

        synchronized (_lock) {

            if (mRanges == null) {
                throw new otArgumentNullException("ranges");
            }

            // if we already have the sections, return them
            if (mSections != null) {
                // Returns the same cached array instance each time.
                return mSections;
            }

            final IRCContentSource source = mProvider.GetContentSource();
            if (source == null) {
                // A missing content source gives an empty array that is not cached, so the next
                // call tries again.
                return TypedArray2.newArray(IRCSection.class, 0);
            }

            final TypedList<IRCSection> result = new TypedList<IRCSection>(IRCSection.class);

            // cross-references only
            final TypedArray2<Integer> contentTypes =
                TypedArray2.of(Integer.class, new Integer[]{Integer.valueOf(10)});

            // group the corresponding cross-references by verse
            PartSet pair = mProvider.GetResource();
            // The resource header is the verse index. A missing resource or index falls through to
            // the ungrouped branch.
            EPubVerseIndex index = (pair == null) ? null : pair.getHeaderPart();
            if (index != null) {
                for (otLocationRange range : mRanges) {
                    // Each range expands to the verses the index knows between its start and end.
                    // Each verse is then queried as its own single-verse range.
                    for (otVerseLocation verse : index.getVerseLocations(range.getStart().getVerseLocation(), range.getEnd().getVerseLocation())) {
                        RCItemsSection section = new RCItemsSection(verse.formatReference(true).value); // the verse
                        for (IRCContent content : source.GetContent(TypedArray2.of(otLocationRange.class, new otLocationRange[]{new otLocationRange(verse, verse)}), contentTypes)) {
                            section.Append(content);
                        }
                        // Verses with no cross-references are left out.
                        if (section.GetCount() > 0) {
                            result.Append(section);
                        }
                    }
                }
            }
            else {
                // no index; just add them
                TypedArray2<IRCContent> xrefs = source.GetContent(mRanges, contentTypes);
                // One untitled section holds every cross-reference, and it is dropped if empty.
                RCItemsSection section = new RCItemsSection("");
                for (IRCContent xref : xrefs) {
                    section.Append(xref);
                }
                if (section.GetCount() > 0) {
                    result.Append(section);
                }
            }

            // The result is cached even when empty, unlike the no-source case.
            mSections = result.ToArray();
            return mSections;
        }
    }
}
