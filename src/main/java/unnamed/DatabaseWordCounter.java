/*
 * Counts words up to a verse location. It sums the word_count column of the block table, taken
 * from the repository of the book part that the injected HistoryLookup finds for the location's
 * verse. The constructor rejects a null lookup, so countWords can use it without a check.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class DatabaseWordCounter extends ComparableObject implements WordCounter {
    public DatabaseWordCounter(HistoryLookup provider) {
        this.provider = provider;
        if (this.provider == null)
            throw new otArgumentNullException("provider");
    }

    @Override
    public final long countWords(VerseKey location) {
        if (location == null)
            throw new otArgumentNullException("location");
        BookPart part = this.provider.findPart(location.getVerse());
        BlockRepository tmp = part == null ? null : part.getBlockRepository();
        // -1 means no part or no block repository was found, which is kept apart from a real count
        // of 0.
        if (tmp == null)
            return -1L;
        long retval = 0L;
        if (location != null) {
            String queryText = String.format("ifnull(sum(%1$s), 0) + ?", new Object[] { "word_count" });
            String tableName = Block.tableName();
            String constraints = "rowid < ?";
            // The chapter binds the first placeholder and is added to the sum, and the book binds
            // the rowid bound; when no row matches, ifnull turns the null sum into 0, so the
            // result is the chapter value alone.
            BindArguments bindings = BindArguments.of(new Object[] { Long.valueOf(location.getChapter()), Long.valueOf(location.getBook()) });
            retval = tmp.manager.Query(queryText, tableName, constraints, bindings, SqliteDataContext.ScalarInt64).longValue();
        }
        return retval;
    }

    private HistoryLookup provider;
}
