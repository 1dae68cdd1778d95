package core.otRelatedContent.items;

import core.otBook.library.otLibrary;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCContentSource;
import core.otRelatedContent.query.IRCLocationQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.query.IRCQueryRanges;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import unnamed.HistoryLookup;
import unnamed.CancelToken;
import unnamed.TypedArray2;
import unnamed.LongValue;

/**
 * Represents a set of items from a single book
 * referring to a particular location.
 */
public class RCBookResult extends RCBookResultBase implements IRCLocationQuery
{
    /**
     * Null until a count is supplied or computed; once set, GetCount no longer queries the source.
     */
    private LongValue mKnownCount;
    private TypedArray2<otLocationRange> mRanges;
    private RCItemsSection mSection;
    private TypedArray2<Integer> mContentClasses;

    public RCBookResult(
        IRCQueryBook provider,
        TypedArray2<otLocationRange> ranges,
        TypedArray2<Integer> contentClasses)
    {
        // Uses the library singleton as the document lookup.
        this(provider, ranges, contentClasses, otLibrary.getInstance());
    }

    public RCBookResult(
        IRCQueryBook provider,
        TypedArray2<otLocationRange> ranges,
        TypedArray2<Integer> contentClasses,
        HistoryLookup resourceProvider)
    {
        super(provider, resourceProvider);
        mRanges = ranges;
        mContentClasses = contentClasses;
    }

    public RCBookResult(
        IRCQueryBook provider,
        TypedArray2<otLocationRange> ranges,
        TypedArray2<Integer> contentClasses,
        long knownCount)
    {
        this(provider, ranges, contentClasses, knownCount, otLibrary.getInstance());
    }

    public RCBookResult(
        IRCQueryBook provider,
        TypedArray2<otLocationRange> ranges,
        TypedArray2<Integer> contentClasses,
        long knownCount,
        HistoryLookup resourceProvider)
    {
        // Pre-setting the count lets GetCount answer without querying the content source.
        this(provider, ranges, contentClasses, resourceProvider);
        mKnownCount = new LongValue(knownCount);
    }

    /**
     * Guards the ranges, the section and the cached count, which GetCount, SetLocation and
     * GetSections all touch.
     */
    private Object _lock = new Object();
    /**
     * Gets the number of articles.
     *
     * @return the number of articles.
     */
    @Override
    public long GetCount() {
        synchronized (_lock) {
            if (null == mRanges) { throw new otArgumentNullException("ranges"); }

            // if we have a section, use its count
            if (mSection != null) return mSection.GetCount();

            // otherwise, if we already have a count, use that
            if (mKnownCount != null) return mKnownCount.getValue();

            // otherwise get and save the count
            // default to zero if we don't find the book so we don't attempt
            //	to load it again
            IRCContentSource source = this.mProvider.GetContentSource();
            // A missing content source yields zero, and that zero is cached like any other count.
            long count = (source == null) ? 0 : source.CountContent(mRanges, mContentClasses);
            mKnownCount = new LongValue(count);

            return count;
        }
    }

    /**
     * Sets the desired location.
     *
     * @param location the desired location.
     * @return whether the location was changed to match the given location.
     */
    @Override
    public boolean SetLocation(IRCQueryRanges location)
    {
        // The null check runs before taking the lock, so a bad argument never changes state.
        if (null == location) { throw new otArgumentNullException("location"); }
        synchronized (_lock) {
            // The new ranges are always accepted, so this always returns true.
            mRanges = location.GetRanges();

            mSection = null; // clear the section, we will have to requery
            mKnownCount = null;

            return true;
        }
    }

    /**
     * Gets a list of top-level sections.
     *
     * @param cToken a cancellation token.
     * @return the list of sections.
     */
    @Override
    public TypedArray2<IRCSection> GetSections(final CancelToken cToken) {
        if (null == cToken) { throw new otArgumentNullException("token"); }

        synchronized (_lock) {
            if (mRanges == null) throw new otArgumentNullException("ranges");

            // if we already have the articles, return them
            if (mSection != null) {
                // The cached section is wrapped in a new one-element array on each call.
                return TypedArray2.of(IRCSection.class, new IRCSection[]{mSection});
            }
            IRCContentSource source = mProvider.GetContentSource();
            if (source == null) {
                // With no content source an empty array is returned and nothing is cached, so a
                // later call queries again.
                return TypedArray2.newArray(IRCSection.class, 0);
            }

            // The section is titled with the provider title and filled under the lock, so no
            // caller sees it partly built.
            this.mSection = new RCItemsSection(GetTitle());
            TypedArray2<IRCContent> articles = source.GetContent(mRanges, mContentClasses);

            for (IRCContent article : articles) {
                mSection.Append(article);
            }
            return TypedArray2.of(IRCSection.class, new IRCSection[]{mSection});
        }
    }

    @Override
    public IRCQueryRanges GetLocation() {
        // Always null; the current ranges are not exposed.
        return null;
    }

    public TypedArray2<Integer> GetContentClasses() {
        return mContentClasses;
    }
}
