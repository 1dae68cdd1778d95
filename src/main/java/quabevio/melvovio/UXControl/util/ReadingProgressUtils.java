package quabevio.melvovio.UXControl.util;

import quabevio.melvovio.UXControl.events.ReadingProgressEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;

import core.otBook.location.otEPubWordLocation;
import core.otBook.util.otLocationRange;
import core.otReader.webTextView.otWebTextView;

import unnamed.Location;
import unnamed.ProgressRange;

/**
 * This utility class contains common functionality related to the logic of determining
 * what contents of the book the user has read/seen on devices screen.
 */
public class ReadingProgressUtils {

    /* Types of progress */
    public static final int PROGRESS_NONE = 0;
    public static final int PROGRESS_CHAPTER = 1;
    public static final int PROGRESS_WHOLE_BOOK = 2;

    /**
     * Posts {@code ReadingProgressEvent} event for the currently visible
     * location range of the given text view.
     *
     * @param textView textView which visible text in form of location
     * range should be considered a progress of an associated book.
     */
    public static void updateReadingProgress(otWebTextView textView) {
        otLocationRange range = textView.GetCurrentLocationRange();
        // No event is posted when the range, either endpoint, or either word location is missing.
        if (range == null) {
            return;
        }

        Location start = range.getStart();
        Location end = range.getEnd();
        if (start != null && end != null) {
            otEPubWordLocation wordStart = start.findWordLocation();
            otEPubWordLocation wordEnd = end.findWordLocation();

            if (wordStart != null && wordEnd != null) {
                // When a word-based range cannot be built, it falls back to a screen range and the
                // event type becomes 6 instead of 5.
                ProgressRange progressRange = ProgressRange.fromLocations(wordStart, wordEnd, wordStart.getBlockId());

                int progressType;
                if (progressRange == null) {
                    progressRange = ProgressRange.ofScreen(wordStart, wordEnd, wordStart.getBlockId());
                    progressType = 6;
                }
                else {
                    progressType = 5;
                }

                // The start word's block id serves both as the range key and as the event's
                // product id.
                UXEventBus.getDefault()
                        .post(new ReadingProgressEvent(progressType, wordStart.getBlockId(), progressRange));
            }
        }
    }

}
