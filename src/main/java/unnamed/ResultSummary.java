/*
 * Wraps a ChapterRanges search result together with a result limit, reporting its range count and
 * its hits in either order.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class ResultSummary extends ComparableObject
{
    private int maxResults;
    private ChapterRanges results;
    
    public ResultSummary(ChapterRanges results, int resultLimit)
    {
        if(results == null)
            throw new otArgumentNullException("results");
        
        this.maxResults = resultLimit;
        this.results = results;
    }
    
    public ResultSummary()
    {
        this.maxResults = 0;
        this.results = null;
    }
    
    public final int getCount()
    {
        if(this.results == null)
            return 0;
        
        return this.results.getRangeCount();
    }
    
    public final boolean hasResultsUnderLimit()
    {
        int size = this.results == null ? 0 : this.results.getRangeCount();
        // True only for 0 < count < limit; for example, a limit of 100 with 100 ranges gives
        // false, as does an empty or null result.
        return size > 0 && size < this.maxResults;
    }
    
    public final PcList<Bookmark> getAscendingResults()
    {
        // Reads results directly, so it needs an instance made with the ChapterRanges constructor.
        return this.results.getSearchHits(true);
    }
    
    public final PcList<Bookmark> getDescendingResults()
    {
        return this.results.getSearchHits(false);
    }
}
