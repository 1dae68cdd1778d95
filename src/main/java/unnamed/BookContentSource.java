package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCContent;
import core.otRelatedContent.query.IRCContentSource;

import org.apache.commons.lang3.StringUtils;

/**
 @brief A catalog of content related to a book.
 */
public final class BookContentSource extends ComparableObject implements IRCContentSource {

    /**
     @property database
     @brief The access point for the database which contains the related content data.
     */
    public EntityDatabase database;

    // Read-only Internal State
    private BookNames bibleInfo;

    // Fields
    /**
     @property selectClause
     @note This is a late-init property.
     */
    static Lazy2<String> selectClause =
            new Lazy2<>(BookContentSource::buildSelectClause);

    /**
     @memberof BookContentSource
     @brief The applicable SELECT values for content items.
     */
    private static String buildSelectClause() {
        // Each row holds the content rowid and a class name taken from whichever of the book,
        // media or cross-reference-group tables has a row with the same rowid. COALESCE keeps the
        // first non-null, so "book" wins over "media", which wins over "xref_group". A rowid found
        // in none of them gets NULL.
        return String.format("%2$s.%1$s, COALESCE(         (SELECT 'book' FROM %3$s WHERE %3$s.%1$s=%2$s.%1$s),         (SELECT 'media' FROM %4$s WHERE %4$s.%1$s=%2$s.%1$s),         (SELECT 'xref_group' FROM %5$s WHERE %5$s.%1$s=%2$s.%1$s)     )",
                "rowid",
                ContentItem.tableName(),
                BookContentRef.tableName(),
                MediaContent.tableName(),
                CrossReferenceGroup.tableName());
    }


    // SECTION: LIFETIME

    /**
     Initializes the related list from its parts.
     @param manager The access point for the database which contains the related content data.
     @param bibleInfo Metadata about the book which is associated with this list.
     @throws otArgumentNullException `manager` is a null reference.
     @throws otArgumentNullException `bibleInfo` is a null reference.
     */
    public BookContentSource(HitListener manager, BookNames bibleInfo) {
        // Both arguments are checked before any field is set, so a failed construction never asks
        // the manager to load anything.
        if (manager == null) {
            throw new otArgumentNullException("manager");
        }
        if (bibleInfo == null) {
            throw new otArgumentNullException("bibleInfo");
        }

        this.database = manager;
        this.bibleInfo = bibleInfo;

        // Flag 16 asks for the related-content component. When the manager is an EpubDatabase,
        // that bit makes onHitAt attach the "Content" index as "related_content".
        manager.onHitCount(16);
    }

    // SECTION: QUERY METHODS

    /**
     Returns the number of related items associated with the specified range of this list's book which match the specified classes.
     @param first The first location to measure.
     @param last The last location to measure.
     @param contentClasses The constants identifying the classes of related values to count.
     @return The number of related items matching the location and class filters.
     @note The `contentClasses` are OR'ed together.
     */
    @Override
    public final long CountContent(otVerseLocation first, otVerseLocation last, TypedArray2<Integer> contentClasses) {
        // Turns the first..last span into the book's ranges and delegates, so both overloads count
        // with the same SQL.
        PcList<otLocationRange> range = bibleInfo.getRanges(first, last);
        return this.CountContent(new TypedArray2<otLocationRange>(otLocationRange.class, range.toArray(), range.size(), true), contentClasses);
    }

    /**
     Returns the number of related items associated with the specified ranges of this list's book which match the specified classes.
     @param contentClasses The constants identifying the classes of related values to count.
     @param ranges The portions of the book which must match the related values counted.
     @return The number of related items matching the location and class filters.
     @note The `contentClasses` are OR'ed together.
     */
    @Override
    public final long CountContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentClasses) {
        // Counts with the same class and range filters that GetContent uses for its rows.
        String sql = buildSelect(String.format("count(%1$s.rowid)", ContentItem.tableName()), ranges, contentClasses);
        long count = database.Query(sql, SqliteDataContext.ScalarInt64).longValue();
        // The fallback runs only when the main count is zero and a class filter was given. With no
        // filter, zero is the final answer.
        if (count > 0 || contentClasses == null || contentClasses.Length() == 0) {
            return count;
        }
        // Only classes 1, 2 and 14 fall back to counting verse content through the spine. The
        // first one found ends the loop, because the spine query ignores the class list.
        for (int i = 0; i < contentClasses.Length(); i++) {
            int el = contentClasses.GetAt(i);
            switch (el) {
                case 1:
                case 2:
                case 14:
                    // Only re-run the query if one of these types is present.
                    sql = buildSpineQuery(String.format("count(%1$s.rowid)", VerseContent.tableName()), ranges);
                    // This count replaces the zero from the main query; it is not added to it.
                    return database.Query(sql, SqliteDataContext.ScalarInt64).longValue();
            }

        }
        return count;
    }

    /**
     Returns the related items associated with the specified range of this list's book.
     @param first The first location to match.
     @param last The last location to match.
     @param contentClasses The constants identifying the classes of related values to return.
     @return The related items matching the location.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(otVerseLocation first, otVerseLocation last, TypedArray2<Integer> contentClasses) {
        // Uses the shared CancelToken.instance, so this load is not tied to any caller's token.
        return this.GetContent(first, last, contentClasses, CancelToken.instance);
    }

    /**
     Returns the related items associated with the specified range of this list's book.
     @param first The first location to match.
     @param last The last location to match.
     @param contentClasses The constants identifying the classes of related values to return.
     @return The related items matching the location.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(otVerseLocation first, otVerseLocation last, TypedArray2<Integer> contentClasses, CancelToken cancel) {
        PcList<otLocationRange> range = bibleInfo.getRanges(first, last);
        return this.GetContent(new TypedArray2<otLocationRange>(otLocationRange.class, range.toArray(), range.size(), true), contentClasses, cancel);
    }

    /**
     Returns the related items matching the specified query.
     @param query The query to execute.
     @param cancel A flag indicating load should be stopped.
     @return The related items matching the query.
     */
    private TypedArray2<IRCContent> queryContent(String query, CancelToken cancel) {
        // Rows are gathered by the callback. appendContent stops stepping as soon as the token is
        // cancelled.
        TypedList<IRCContent> items = new TypedList<>(IRCContent.class);
        database.Query(query, (sender, reader) -> {
            appendContent(cancel, items, sender, reader);
        });
        // A cancelled load returns an empty array rather than the rows read so far, so a partial
        // list is never returned as if it were complete.
        if (cancel.cancelled.get()) {
            return TypedArray2.newArray(IRCContent.class, 0);
        } else {
            return items.ToArray();
        }
    }

    /**
     * Column 0 must hold the rowid. Column 1 decides which item type is built. A null reader adds
     * nothing, and rows whose class name is null or matches none of the three names are skipped.
     */
    private static void appendContent(CancelToken cancel, TypedList items, EntityDatabase unnamedEntityDatabase, RowReader unnamedRowReader) {
        if (unnamedRowReader == null) {
            return;
        }

        // Cancellation is checked before every step, so at most the row in progress is handled
        // after a cancel.
        while (!cancel.cancelled.get() && unnamedRowReader.step()) {
            long rowId = unnamedRowReader.getInt64(0);
            String className = unnamedRowReader.getColumnText(1);
            if (className == null) {
                continue;
            }

            DataObject obj = null;
            if (className == "book" || StringUtils.equals(className, "book")) {
                obj = new BookContentRef(rowId, unnamedEntityDatabase);
            } else if (className == "media" || StringUtils.equals(className, "media")) {
                obj = new MediaContent(rowId, unnamedEntityDatabase);
            } else if (className == "xref_group" || StringUtils.equals(className, "xref_group")) {
                obj = new CrossReferenceGroup(rowId, unnamedEntityDatabase);
            }

            if (obj != null) {
                items.Append(obj);
            }
        }
    }

    /**
     Returns the related items associated with the specified ranges of this list's book.
     @param ranges The portions of the book which must match the related values returned.
     @param contentClasses The constants identifying the classes of related values to return.
     @return The related items matching the location.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentClasses) {
        return this.GetContent(ranges, contentClasses, CancelToken.instance);
    }

    /**
     Returns the related items associated with the specified ranges of this list's book.
     @param ranges The portions of the book which must match the related values returned.
     @param contentClasses The constants identifying the classes of related values to return.
     @param cancel A flag indicating load should be stopped.
     @return The related items matching the location.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentClasses, CancelToken cancel) {
        // Same order as CountContent: the main query runs first, and the spine fallback runs only
        // when it returns nothing and classes were given.
        String sql = buildSelect(selectClause.get(), ranges, contentClasses);
        TypedArray2<IRCContent> items = this.queryContent(sql, cancel);
        if (items.Length() > 0 || contentClasses == null || contentClasses.Length() == 0) {
            return items;
        }
        // The token is checked before each class. Only the first of classes 1, 2 and 14 runs the
        // spine query, and its result is returned even when empty.
        for (int el : contentClasses) {
            if (cancel.cancelled.get()) {
                break;
            }

            switch (el) {
                case 1:
                case 2:
                case 14: {
                    // Use the spine item and/or verse content. (Nothing found in normal matching)
                    sql = buildSpineQuery(String.format("%1$s.rowid", VerseContent.tableName()), ranges);
                    return database.Query(sql, (sender, reader) -> {
                        return readContentRows(cancel, sender, reader);
                    });
                }
            }

        }
        // No listed class allows the fallback, so the result is an empty array, never null.
        return TypedArray2.newArray(IRCContent.class, 0);
    }

    /**
     * Builds one VerseContent for each rowid in column 0. A null reader or a cancelled load yields
     * an empty array.
     */
    private static TypedArray2 readContentRows(CancelToken cancel, EntityDatabase unnamedEntityDatabase, RowReader unnamedRowReader) {
        TypedList items = new TypedList<>(IRCContent.class);
        if (unnamedRowReader == null) {
            return items.ToArray();
        }
        while (!cancel.cancelled.get() && unnamedRowReader.step()) {
            long rowId = unnamedRowReader.getInt64(0);
            items.Append(VerseContent.create(rowId, unnamedEntityDatabase));
        }

        if (cancel.cancelled.get()) {
            return TypedArray2.newArray(IRCContent.class, 0);
        } else {
            return items.ToArray();
        }
    }


    // SECTION: SQL

    /**
     @memberof BookContentSource
     @brief Builds the SQL query to return content based on the passed-in filters.
     @param selectClause The fields to return from the query.
     @param ranges The portions of the book which must match the related values returned.
     @param contentClasses The constants identifying the classes of related values to return.
     @return The query to execute.
     */
    public static String buildSelect(String selectClause, TypedArray2<otLocationRange> ranges, TypedArray2<Integer> contentClasses) {
        // The ContentItem-to-VerseRangeRef association, linked in EpubDatabase.createDataModel,
        // supplies the table and column names for the range subqueries.
        TableNames fk = EpubDatabase.getSharedDataModel().getAssociation(ContentItem.tableName(), VerseRangeRef.tableName());
        // Empty when no filter applies, so the query gets no WHERE clause.
        String where = "";
        String where1 = null;
        // A null or empty class list adds no class filter. Otherwise the classes are joined with
        // commas, e.g. 1, 2 and 14 give "content_class IN (1,2,14)".
        if (contentClasses != null && contentClasses.Length() > 0) {
            {
                MutableString contentClause = MutableString.of("");
                for (int t = 0; t < contentClasses.Length(); t++) {
                    if (t > 0) {
                        contentClause.appendString(",");
                    }

                    contentClause.appendInt(contentClasses.GetAt(t));
                }

                where1 = String.format("%1$s IN (%2$s)", "content_class", contentClause.buffer.toString());
            }

        }
        String where2 = null;
        // Each range becomes one subquery of content rowids. The subqueries are joined with UNION
        // inside "rowid IN (...)", so a row matching several ranges is listed once.
        if (ranges != null && ranges.Length() > 0) {
            {
                MutableString builder = MutableString.of("rowid IN (");
                for (int t = 0; t < ranges.Length(); t++) {
                    if (t > 0) {
                        builder.appendString(" UNION ");
                    }

                    otLocationRange range = ranges.GetAt(t);
                    otVerseLocation start = range.getStart().getVerseLocation();
                    otVerseLocation end = range.getEnd().getVerseLocation();
                    // Locations are packed as book<<16 | chapter<<8 | verse, which keeps numeric
                    // order equal to reading order while chapter and verse stay below 256.
                    // Example: book 1, chapter 3, verse 16 gives 65536+768+16 = 66320. The test
                    // keeps stored ranges that start no later than the requested end and end no
                    // earlier than the requested start, i.e. that overlap it.
                    builder.appendFormat("SELECT %1$s FROM %2$s, %3$s ON %2$s.rowid=%4$s WHERE %5$d<=%8$s AND %7$s<=%6$d",
                            fk.getLeftTable(),                    // 1
                            fk.getRightName(),
                            fk.getName(),
                            fk.getRightTable(),
                            ((start.getBook() << 16) | (start.getChapter() << 8) | start.getVerseNumber()),    // 5
                            ((end.getBook() << 16) | (end.getChapter() << 8) | end.getVerseNumber()),
                            "start",   // 7
                            "end");
                }

                builder.appendString(")");
                where2 = builder.buffer.toString();
            }

        }
        // Both filters are joined with AND. With neither, the WHERE part stays empty and every row
        // matches.
        if (where1 != null && where2 != null) {
            where = String.format("WHERE %1$s AND %2$s", where1, where2);
        } else if (where1 != null) {
            where = String.format("WHERE %1$s", where1);
        } else if (where2 != null) {
            where = String.format("WHERE %1$s", where2);
        }

        return String.format("SELECT %1$s FROM %2$s %3$s", selectClause, fk.getLeftName(), where);
    }

    /**
     @memberof BookContentSource
     @brief Builds the SQL query to return verses associated with the book's related items.
     @param selectClause The fields to return.
     @param ranges The portions of the book which must match the related values returned.
     @return The query to execute.
     */
    private static String buildSpineQuery(String selectClause, TypedArray2<otLocationRange> ranges) {
        // Joins verse content to its spine items and keeps only those in the spine named "main".
        MutableString filter = MutableString.format("        SELECT %3$s         FROM %1$s, spine_items ON spine_items.rowid=spine_item_id, spines ON spines.rowid=spin_id AND name='%2$s'     ",
                VerseContent.tableName(),
                "main",
                selectClause);
        // Ranges are ORed. Each one uses the start's book and chapter, and from the end only its
        // verse, e.g. 3:16–3:18 gives chapter=3 AND verse BETWEEN 16 AND 18. With no ranges there
        // is no WHERE, so all main-spine verse content matches.
        if (ranges != null && ranges.Length() > 0) {
            filter.appendString(" WHERE (");
            for (int t = 0; t < ranges.Length(); t++) {
                if (t > 0) {
                    filter.appendString(") OR (");
                }

                otLocationRange range = ranges.GetAt(t);
                otVerseLocation start = range.getStart().getVerseLocation();
                otVerseLocation end = range.getEnd().getVerseLocation();
                filter.appendFormat("%5$s=%1$d AND %6$s=%2$d AND %7$s BETWEEN %3$d AND %4$d", start.getBook(), start.getChapter(), start.getVerseNumber(), end.getVerseNumber(), "book",
                        "chapter",
                        "verse");
            }

            filter.appendString(")");
        }

        return filter.buffer.toString();
    }

    // Section: Entities

    /**
     Returns a value indicating whether this provider contains related items identified by entities.
     @return A value indicating whether this table supplies entities instead of verses.
     */
    @Override
    public final boolean HasEntities() {
        // True when the entity reference table has any row at all.
        return database.Query("*", RcEntityRef.tableName(), SqliteDataContext.Any).booleanValue();
    }

    /**
     Returns a list of related items linked to the specified entity.
     @param entity The entity to which results must be linked.
     @return The related items linked to the specified entity.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(RCEntity entity) {
        return this.GetContent(entity, CancelToken.instance);
    }

    /**
     Returns a list of related items linked to the specified entity.
     @param entity The entity to which results must be linked.
     @param cancel A flag indicating load should be stopped.
     @return The related items linked to the specified entity.
     */
    @Override
    public final TypedArray2<IRCContent> GetContent(RCEntity entity, CancelToken cancel) {
        EntityDatabase database = this.database;
        // A missing database or entity yields an empty array rather than an exception.
        if (database == null || entity == null) {
            return TypedArray2.newArray(IRCContent.class, 0);
        }
        // Entity refs are looked up by identifier, and only the first match is used below.
        LongBlockData matches = database.Query(RcEntityRef.tableName(), String.format("%1$s = ?", "identifier"), BindArguments.of(new Object[]{entity.GetIdentifier()}));
        if (matches == null || matches.size() == 0) {
            return TypedArray2.newArray(IRCContent.class, 0);
        }
        RcEntityRef relatedRef = new RcEntityRef(matches.getLong(0), this.database);
        // Follows the RcEntityRef-to-ContentItem link set up in createDataModel to get the linked
        // content rowids.
        LongBlockData foreignKeys = this.database.Query(relatedRef, ContentItem.tableName());

        // Keys are comma-joined into the IN list, e.g. 4 and 9 give "rowid IN (4,9)".
        String sql = String.format("SELECT %1$s FROM %2$s WHERE rowid IN (%3$s)",
                selectClause.get(),
                ContentItem.tableName(),
                OTString.joinLongArray(",", foreignKeys));
        return this.queryContent(sql, cancel);
    }
}
