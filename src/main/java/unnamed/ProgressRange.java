/*
 * Computes reading progress for a visible word range in a book as a pair of ratios. fromLocations
 * measures how far the reader is through the current daily-reading day. ofScreen measures where
 * the visible range sits inside an enclosing table-of-contents entry or the whole book, chosen by
 * a stored setting. Both look up the book through the library singleton and count words with its
 * block repository. Both return null whenever a lookup fails or the range falls outside the
 * measured span.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otReader.webTextView.otWebTextViewManager;

public final class ProgressRange extends ComparableObject {
    /**
     * Every assignment of the current day adds its word count to the total. Assignments before the
     * current one count as fully read, the current one counts only up to endLocation, and later
     * ones add nothing read. Example: assignments of 400 and 600 words, with the second current
     * and 150 of it read, give 550 / 1000, so the result is (0, 0.55).
     */
    public static ProgressRange fromLocations(otEPubWordLocation startLocation, otEPubWordLocation endLocation, long bookId) {
        WebTextViewSupplier webTextViewSupplier = WebTextViewSupplierImpl.getInstance();
        if (startLocation == null || endLocation == null) {
            return null;
        }
        Book productSet = otLibrary.getInstance().getEpubByProductId(bookId);
        BlockRepository blocks = productSet == null ? null : productSet.getSidePart();
        if (blocks == null) {
            return null;
        }
        long scope = SettingsManager.getInstance().getInt(1351, 0);
        if (scope == 0) {
            return null;
        }
        TemplateAssignment assignment = DailyReadingManager.getInstance().getCurrentAssignment();
        TemplateDay plan = assignment == null ? null : assignment.getDay();
        long targetBook = assignment == null ? 0L : assignment.getVerseCount();
        // The book counts as part of the plan when the assignment's getVerseCount value equals its
        // book id, or when that value is 0 and the book is a Bible.
        boolean inTemplate = targetBook == productSet.getBookId() || (targetBook == 0L && productSet.isBible());
        IndexedIterable<TemplateAssignment> assignments = plan == null ? null : plan.getAssignments();
        if (assignment == null || plan == null || assignments == null || !inTemplate) {
            return null;
        }
        Location startAssignmentLocation = DailyReadingManager.getInstance().buildLocationForAssignment(webTextViewSupplier, assignment);
        otEPubWordLocation startWord = startAssignmentLocation == null ? null : startAssignmentLocation.findWordLocation();
        Location endAssignmentLocation = assignment.getEndVerse();
        otVerseLocation endVerseLocation = ComparableObject.asType(endAssignmentLocation, otVerseLocation.class);
        if (endVerseLocation != null) {
            endVerseLocation.isAccessible();
        }
        otEPubWordLocation endWord = endAssignmentLocation == null ? null : endAssignmentLocation.findWordLocation();
        // The visible range must overlap the current assignment: it must end after the
        // assignment's first word and start before its last.
        if (startWord == null || endWord == null || !endLocation.isAfter(startWord) || !startLocation.isBefore(endWord)) {
            return null;
        }
        long totalWords = 0L;
        long readWords = 0L;
        boolean currentDay = false;
        for(int i = 0; i < assignments.Length(); i++) {
            TemplateAssignment currentAssignment = assignments.GetAt(i);
            Location startLoc = DailyReadingManager.getInstance().buildLocationForAssignment(webTextViewSupplier, currentAssignment);
            otEPubWordLocation startLocWord = startLoc == null ? null : startLoc.findWordLocation();
            Location endLoc = currentAssignment.getEndVerse();
            otVerseLocation currentEndVerse = ComparableObject.asType(endLoc, otVerseLocation.class);
            if (currentEndVerse != null) {
                currentEndVerse.isAccessible();
            }
            otEPubWordLocation endLocWord = endLoc == null ? null : endLoc.findWordLocation();
            // One unresolvable assignment voids the whole result, since the total would be
            // incomplete.
            if (endLocWord == null || startLocWord == null) {
                return null;
            }
            long assignmentWordCount = blocks.getWordCountBetween(startLocWord, endLocWord);
            totalWords += assignmentWordCount;
            if (!currentDay) {
                if (currentAssignment.getRowId() == assignment.getRowId()) {
                    currentDay = true;
                    // Reading past the assignment's end is capped at that end, so the current
                    // assignment never adds more than its own length.
                    otEPubWordLocation readWordLocation = endLocation.isAfter(endLocWord) ? endLocWord : endLocation;
                    readWords += blocks.getWordCountBetween(startLocWord, readWordLocation);
                    // An assignment whose start isNear its end within 5 yields no range.
                    if (startLocWord.isNear(endLocWord, 5)) {
                        return null;
                    }
                } else {
                    readWords += assignmentWordCount;
                }
            }
        }
        // The clamp keeps the ratio at most 1. If the current assignment's row is never matched,
        // every assignment counts as read and the ratio is 1; a total of 0 makes the float
        // division yield NaN.
        readWords = readWords > totalWords ? totalWords : readWords;
        return new ProgressRange(0, ((float)(readWords)) / totalWords);
    }

    /**
     * False for a missing book, a Bible, a dictionary, or a book whose feature flags have bit 512
     * set; true otherwise.
     */
    public static boolean isAccessible(long bookId) {
        Book productSet = otLibrary.getInstance().getEpubByProductId(bookId);
        boolean b = (productSet == null || productSet.isBible() || productSet.isDictionary() || (productSet.getFeatureFlags() & 512) != 0) ? true : false;
        return !b;
    }

    public static ProgressRange ofScreen(otEPubWordLocation startLocation, otEPubWordLocation endLocation, long bookId) {
        if (startLocation == null || endLocation == null) {
            return null;
        }
        Book productSet = otLibrary.getInstance().getEpubByProductId(bookId);
        if (!isAccessible(bookId)) {
            return null;
        }
        BlockRepository blocks = productSet == null ? null : productSet.getSidePart();
        TableOfContents tableOfContents = productSet == null ? null : productSet.getSectionReader();
        if (blocks == null || tableOfContents == null) {
            return null;
        }
        long scope = SettingsManager.getInstance().getInt(1351, 0);
        // Only setting values 1 (enclosing table-of-contents entry) and 2 (whole book) are
        // handled.
        if (scope == 0 || scope > 2L) {
            return null;
        }
        long totalWordCount = 0L;
        otEPubWordLocation baseLocation = null;
        // Four screens' worth of words: with 250 words per screen this is 1000, the least
        // word_count an entry needs before the climb below stops.
        long adjustment = otWebTextViewManager.Instance().GetApproximateWordsPerScreen(1) * 4L;
        {
            if (tableOfContents != null) {
                if (scope == 1L) {
                    TocEntry2 lastToc = ComparableObject.asType(tableOfContents.findLastItemBefore(startLocation), TocEntry2.class);
                    // Climb to the first enclosing entry holding enough words
                    while (lastToc != null && lastToc.GetInt64("word_count") < adjustment) {
                        TocEntry2 parentVariable = ComparableObject.asType(lastToc.getParent(), TocEntry2.class);
                        if (parentVariable == null) {
                            break;
                        }
                        lastToc = parentVariable;
                    }
                    // A root entry still under the threshold is kept, but one with no words gives
                    // no range.
                    if (lastToc == null || lastToc.GetInt64("word_count") <= 0) {
                        return null;
                    }
                    Location startLocation2 = ComparableObject.asType(lastToc == null ? null : lastToc.GetLocation(), Location.class);
                    baseLocation = startLocation2 == null ? null : startLocation2.findWordLocation();
                    totalWordCount = lastToc.GetInt64("word_count");
                } else if (scope == 2L) {
                    // Whole-book mode starts at the location built from the book id, 1 and 0, and
                    // takes its total from summing word_count over the table-of-contents query.
                    baseLocation = otEPubWordLocation.create(bookId, 1L, 0L);
                    String bookTableName = tableOfContents.buildQuery("SUM(word_count)");
                    totalWordCount = tableOfContents.database.Query(bookTableName, SqliteDataContext.ScalarInt64).longValue();
                }
            }
            if (baseLocation != null && totalWordCount > 0) {
                otEPubWordLocation endRangeLocation = blocks.offsetLocation(baseLocation, totalWordCount);
                if (endRangeLocation != null && endLocation.isAfter(baseLocation) && startLocation.isBefore(endRangeLocation)) {
                    float startWords = (float)blocks.getWordCountBetween(baseLocation, startLocation);
                    float endWords = (float)blocks.getWordCountBetween(baseLocation, endLocation);
                    // Example: a base with 1000 words and a visible range starting 250 and ending
                    // 300 words past the base gives (0.25, 0.30).
                    return new ProgressRange(startWords / totalWordCount, endWords / totalWordCount);
                }
            }
        }
        return null;
    }

    protected float startRatio;
    protected float endRatio;

    private ProgressRange(float start, float end) {
        this.startRatio = start;
        this.endRatio = end;
    }

    public final float getStartRatio() {
        return this.startRatio;
    }

    public final float getEndRatio() {
        return this.endRatio;
    }
}
