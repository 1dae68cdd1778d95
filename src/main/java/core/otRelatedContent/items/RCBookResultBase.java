package core.otRelatedContent.items;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.results.IRCSection;

import unnamed.HistoryRecord;
import unnamed.HistoryLookup;
import unnamed.ComparableObject;
import unnamed.CancelToken;
import unnamed.TypedArray2;

/**
 * Base for results drawn from one book. The title comes from the provider; the document and
 * subtitle are looked up by the provider's product ID.
 */
public abstract class RCBookResultBase extends ComparableObject implements IRCQuery
{
    protected IRCQueryBook mProvider;
    private HistoryLookup mResourceProvider;

    //region Construction
    /**
     * Returns a new instance of this structure.
     *
     * @param provider the query provider.
     */
    public RCBookResultBase(IRCQueryBook provider) {
        // Defaults the document lookup to the library singleton.
        this(provider, otLibrary.getInstance());
    }

    public RCBookResultBase(IRCQueryBook provider, HistoryLookup resourceProvider) {
        // Only the document lookup is checked for null; a null provider fails later, on first use.
        if (null == resourceProvider) throw new otArgumentNullException("resourceProvider");
        this.mProvider = provider;
        mResourceProvider = resourceProvider;
    }
    //endregion Construction

    //region IRCQuery

    /**
     * @see IRCQuery#GetTitle()
     */
    @Override
    public String GetTitle()
    {
        return mProvider.GetTitle();
    }

    /**
     * @see IRCQuery#GetSubtitle()
     */
    @Override
    public String GetSubtitle()
    {
        HistoryRecord doc = GetDocument();
        // No document gives null. Otherwise the abbreviated title is preferred over the full title.
        return (doc == null) ? null : doc.getAbbreviatedTitle() != null ? doc.getAbbreviatedTitle() : doc.GetTitle();
    }

    /**
     * Gets the document from which this result was made.
     *
     * @return the document of the provider's product.
     */
    public HistoryRecord GetDocument()
    {
        final long productID = mProvider.GetProductId();
        // Looked up on every call, not cached.
        return mResourceProvider.getDocumentById(productID);
    }

    /**
     * Gets the number of articles, if the number of articles is
     * known.
     *
     * @return the number of articles, or -1.
     */
    public abstract long GetCount() ;

    @Override
    public abstract TypedArray2<IRCSection> GetSections(CancelToken cToken) ;

    //endregion IRCQuery
}
