/*
 * Derives, from one stored annotation row, what is needed to place and highlight the annotation in
 * a book: a word count, a verse range and the word location where it starts. The constructor reads
 * columns by name and resolves verses and word locations for the given product id. Afterwards,
 * search results and single verses can be added as word matches, either straight into the
 * highlights or into a pending list. Both lists start empty and startOnly starts true, so until
 * that flag is cleared every search match goes into highlights.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;

public final class AnnotationSpan extends ComparableObject {

    /** The annotation. */
    Annotation annotation;

    /** The number of words the annotation spans. */
    int wordSpan;

    /**
     * Verse range of the annotation; null when the row has no positive book_begin and no verse
     * reference parses from the title.
     */
    otLocationRange locationRange;

    /**
     * When true, addSearchResult puts matches straight into highlights; when false it queues them
     * in pendingHighlights under the rule in that method.
     */
    boolean startOnly;

    SortableList<WordMatch> highlights;

    SortableList<WordMatch> pendingHighlights;

    /**
     * Resolved begin and end verses, each set only when book_begin or book_end respectively is
     * positive; startWordLocation stays null when no word location can be found.
     */
    otVerseLocation startVerse;
    otVerseLocation endVerse;
    otEPubWordLocation startWordLocation;

    /**
     * Throws on a null annotation or a productId of zero or less; the product id is given to the
     * verse and word locations built here.
     */
    public AnnotationSpan(Annotation annotation, long productId) {
        if (annotation == null) {
            throw new otArgumentNullException("annotation");
        }

        if (productId <= 0) {
            throw new otArgumentException("productId", "Product id must be positive");
        }

        this.annotation = annotation;
        this.wordSpan = 0;
        this.locationRange = null;
        this.startOnly = true;
        this.highlights = new SortableList<>();
        this.pendingHighlights = new SortableList<>();
        this.startVerse = null;
        this.endVerse = null;
        this.startWordLocation = null;

        // Annotations with type id 1 skip content counting; for others the span is the number of
        // words QueryParser2 splits the content into, so content of three words gives 3.
        if ((int) annotation.getInt64AtColumnNamed("annotation_type_id") != 1) {
            // Calculate the word span from the content
            OTString contentText = annotation.getStringAtColumnNamed("content");
            if (contentText != null && contentText.value.length() > 0) {
                PcList<OTString> contents = QueryParser2.splitWords(contentText, false);
                if (contents != null) {
                    this.wordSpan = contents.size();
                }
            }
        }

        // Reached when the type id is 1, the content is null or empty, or splitting yields no
        // words.
        if (wordSpan <= 0) // fall back to the stored word span
        {
            this.wordSpan = (int) annotation.getInt64AtColumnNamed("total_word_span");
        }

        // Explicit verse columns take priority over a reference in the title.
        if (annotation.getInt64AtColumnNamed("book_begin") > 0) {
            otVerseLocation startVerse = new otVerseLocation(productId, (int) annotation.getInt64AtColumnNamed("book_begin"),
                    (int) annotation.getInt64AtColumnNamed("chapter_begin"),
                    (int) annotation.getInt64AtColumnNamed("verse_begin"),
                    annotation.getInt64AtColumnNamed("versification"));
            // The local shadows the field: the field keeps the location returned by
            // findVerseLocation, while the range below is built from the unresolved locals.
            this.startVerse = startVerse.findVerseLocation();

            boolean cancelled;
            cancelled = startVerse.isRestricted();
            if (cancelled && startVerse.hasChapterName()) {
                cancelled = startVerse.isRestricted();
            }

            otVerseLocation endVerse = null;
            if (annotation.getInt64AtColumnNamed("book_end") > 0) {
                endVerse = new otVerseLocation(productId, (int) annotation.getInt64AtColumnNamed("book_end"),
                        (int) annotation.getInt64AtColumnNamed("chapter_end"),
                        (int) annotation.getInt64AtColumnNamed("verse_end"),
                        annotation.getInt64AtColumnNamed("versification"));
                this.endVerse = endVerse.findVerseLocation();
                cancelled = endVerse.isAccessible();
                if (cancelled && endVerse.hasChapterName()) {
                    cancelled = endVerse.isAccessible();
                }
            }

            // endVerse stays null when book_end is not positive, so the range may have no end.
            this.locationRange = new otLocationRange(startVerse, endVerse);
        } else if ((int) annotation.getInt64AtColumnNamed("annotation_type_id") != 1 && annotation.getTitle() != null) {
            // The title may hold a verse reference
            otVerseLocation potentialVerseRange = new otVerseLocation();
            // Accepted only when the title parses and book, chapter and verse are all positive;
            // the range then starts and ends on that one verse.
            if (potentialVerseRange.parseReference(annotation.getTitle().getEncoding(), true, true)
                    && potentialVerseRange.getBook() > 0
                    && potentialVerseRange.getChapter() > 0
                    && potentialVerseRange.getVerseNumber() > 0) {
                this.locationRange = new otLocationRange(potentialVerseRange, potentialVerseRange);
            }
        }

        // Prefers the resolved start verse; otherwise the word location comes from the range
        // start, which is first given the product id and then has its verse location attached.
        if (this.startVerse != null) {
            this.startWordLocation = this.startVerse.findWordLocation();
        } else if (this.locationRange != null) {
            Location startLocation = this.locationRange.getStart();
            startLocation.setId(productId);

            this.startWordLocation = startLocation.findWordLocation();
            if (this.startWordLocation != null) {
                otVerseLocation verseLocation = startLocation.findVerseLocation();
                this.startWordLocation.setVerseLocation(verseLocation);
            }
        }

        // A word location found with an id of 0 is given the product id.
        if (this.startWordLocation != null && this.startWordLocation.getId() == 0) {
            this.startWordLocation.setId(productId);
        }
    }

    /** Indicates whether the annotation has any highlights. */
    public boolean hasHighlights() {
        return highlights.size() > 0;
    }

    /**
     * Adds the word locations of a search result to the highlights, or, when not in
     * start-only mode, to the pending highlights.
     */
    public boolean addSearchResult(ResultSummary searchResult, SearchQuery queryParams, int priority) {
        if (searchResult == null) {
            throw new otArgumentNullException("searchResult");
        }

        // Returns false without touching either list when the result is not under its limit.
        if (!searchResult.hasResultsUnderLimit()) {
            return false;
        }

        PcList<Bookmark> bookmarks;

        // Exact-match queries take results in descending order, others in ascending order, which
        // sets the order in which matches are appended.
        if (queryParams.exactMatch) {
            bookmarks = searchResult.getDescendingResults();
        } else {
            bookmarks = searchResult.getAscendingResults();
        }

        boolean added = false;
        otEPubWordLocation bookmark;
        WordMatch result;

        for (int bookmarkIdx = 0; bookmarkIdx < bookmarks.size(); ++bookmarkIdx) {

            // Convert search result to a word match.
            Bookmark bkm = bookmarks.getAt(bookmarkIdx);
            // Bookmarks that have no word location are skipped.
            bookmark = bkm.findWordLocation();
            if (bookmark == null) {
                continue;
            }

            result = new WordMatch(bookmark, priority, queryParams.source);
            if (!this.startOnly) {
                // Queue it if any highlight lies at or before this result.
                for (int highlightIdx = 0; highlightIdx < this.highlights.size(); ++highlightIdx) {
                    // The match is queued once as soon as any existing highlight compares at or
                    // before the bookmark; with an empty highlights list nothing is queued and the
                    // match is dropped.
                    if (this.highlights.getAt(highlightIdx).location
                            .CompareToObject(bkm) <= 0) {
                        this.pendingHighlights.add(result);

                        added = true;
                        break;
                    }
                }
            } else {
                this.highlights.add(result);
                added = true;
            }
        }

        // True when at least one match went into either list.
        return added;
    }

    /**
     * Add a single location to the current annotation.
     * The highlight parameter indicates whether the location is placed into
     * the highlights list or the pending highlights list.
     */
    public void addLocation(otVerseLocation location, boolean highlight) {
        otEPubWordLocation account;

        // A verse with no word location adds nothing.
        account = location.findWordLocation();
        if (account == null) {
            return;
        }

        account.setVerseLocation(location);

        // Single locations use priority 1 and source 0, while search matches carry the caller's
        // priority and the query's source.
        WordMatch result = new WordMatch(account, 1, 0);
        if (highlight) {
            this.highlights.add(result);
        } else {
            this.pendingHighlights.add(result);
        }
    }

    /**
     * Determine whether a potentialLocation falls within the scope of a referenceLocation.
     * If the reference location is null, this is assumed to be true.
     */
    public static boolean isSameVerse(otVerseLocation potentialLocation, otVerseLocation referenceLocation) {
        if (potentialLocation == null) {
            throw new otArgumentNullException("potentialLocation");
        }

        // A null reference matches any location; otherwise book, chapter and verse number must all
        // be equal, so chapter 3 verse 16 against chapter 3 verse 17 returns false.
        return referenceLocation == null ||
                potentialLocation.getBook() == referenceLocation.getBook() &&
                        potentialLocation.getChapter() == referenceLocation.getChapter() &&
                        potentialLocation.getVerseNumber() == referenceLocation.getVerseNumber();
    }

}
