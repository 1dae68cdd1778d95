/*
 * Holds a book's search hits as an array of ranges, each an int block of entry ids that the verse
 * index resolves into verse locations. filterRanges can drop ranges from unwanted books and
 * sortRanges can reorder ranges that overlap. resolveRanges, buildSections and getSearchHits then
 * read the same array. buildSections turns a span of ranges into bookmark lists, merging
 * consecutive ranges whose tails match. getSearchHits makes one bookmark per range. Both ask the
 * library whether the book is a Bible to choose verse-based bookmarks.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.util.Iterator;

public final class ChapterRanges extends ComparableObject {
  public ChapterRanges(long bookId, TypedArray2<IntBlockData> ranges, int mode, boolean sorted, VerseIndex verseMap) {
    this.bookId = bookId;
    this.verseMap = verseMap;
    pending = 0;
    this.ranges = ranges;
    this.mode = mode;
    this.sorted = sorted;
  }

  public final int getMode() {
    return mode;
  }

  /**
   * Keeps only ranges holding at least one entry whose book number is in keepRanges, which must be
   * sorted ascending for the binary search; a range is kept at its first such entry, so order is
   * preserved and none is added twice, while null ranges or a null or empty keepRanges change
   * nothing.
   */
  public final void filterRanges(IntBlockData keepRanges) {
    if (ranges != null && keepRanges != null && keepRanges.getLength() > 0) {
      TypedList<IntBlockData> filtered = new TypedList<>(IntBlockData.class);
      int count = ranges.Length();

      for (int i = 0; i < count; i++) {
        IntBlockData current = ranges.GetAt(i);

        for (int j = 0; j < current.getLength(); j++) {
          VerseLocation location = new VerseLocation();
          verseMap.readEntry(current.getInt(j), location);

          IntComparator intComparator = new IntegerComparator();

          int target = location.getBook();
          int[] dataArray = keepRanges.getData();
          int offsetBase = 0;

          int left = 0;
          int right = (keepRanges.getLength()) - 1;
          int midPos = 0;
          boolean found = false;

          // For books {1, 40, 43} and target 40, left 0 and right 2 give midPos 1, a match; for
          // target 41 the search ends with left 2, so midPos becomes -3 and the next entry is
          // tried.
          while (left <= right) {
            midPos = (left + right) >> 1;
            int compareResult = intComparator.compareInts(dataArray[offsetBase + midPos], target);
            if (compareResult < 0) {
              left = midPos + 1;
            } else if (compareResult > 0) {
              right = midPos - 1;
            } else {
              found = true;
              break;
            }
          }

          if (!found) {
            midPos = -(left + 1);
          }

          if (midPos < 0) {
            continue;
          }

          filtered.Append(current);
          break;
        }
      }

      ranges = null;
      ranges = filtered.ToArray();
    }
  }

  /**
   * Sorts each run of ranges that start inside the index span of the run's first range; it does
   * nothing with fewer than two ranges, when marked sorted, or when no range has three or more
   * entries.
   */
  public final void sortRanges() {
    if (ranges == null || ranges.Length() <= 1) {
      return;
    }

    if (sorted) {
      return;
    }

    int totalRanges = ranges.Length();
    boolean shouldSort = false;

    for (int idx = 0; idx < totalRanges; idx++) {
      IntBlockData rangeBlock = ranges.GetAt(idx);
      if (rangeBlock.getLength() >= 3) {
        shouldSort = true;
        break;
      }
    }

    if (!shouldSort) {
      return;
    }

    for (int main = 0; main < totalRanges; main++) {
      IntBlockData currentRange = ranges.GetAt(main);
      int firstId = currentRange.getInt(0);
      // lastId ends the index span holding this range's first entry, and each following range
      // whose first id does not exceed it joins the run.
      int startIndex = verseMap.findIndex(firstId);
      int lastId = verseMap.getEnd(startIndex);
      int sortLimit = main;

      int k = main + 1;
      while (k < totalRanges) {
        IntBlockData nextRange = ranges.GetAt(k);
        int nextStartId = nextRange.getInt(0);
        if (nextStartId > lastId) {
          break;
        }
        sortLimit++;
        k++;
      }

      // The run is main through sortLimit inclusive, hence the exclusive end sortLimit + 1;
      // jumping main to sortLimit makes the loop resume after the run.
      if (sortLimit != main) {
        LastElementComparator comparator = new LastElementComparator();
        ArrayAlgorithms.sortRange(ranges, main, sortLimit + 1, comparator);
        main = sortLimit;
      }
    }
  }

  public final int getRangeCount() {
    return (ranges != null) ? ranges.Length() : 0;
  }

  /**
   * Returns 0 with no ranges and -2 for an id at or past the end, so callers that skip lengths of
   * zero or less skip both.
   */
  private int getRangeLength(int id) {
    // Load range data
    // ---------------
    if (ranges == null)
      return 0;
    else if (ranges.Length() > id)
      return ranges.GetAt(id).getLength();
    else
      return -2;
  }

  /**
   * Gets the start indexes of the sections formed by the ranges.
   * <returns> IntData containing locations of consecutive sections of this {@code ChapterRanges} </returns>
   */
  public final IntBlockData resolveRanges() {
    return verseMap.chapterBoundaries(ranges);
  }

  /**
   * Build hits sections. </summary>
   * <param name="start">    Zero-based index of the first range. </param>
   * <param name="targetId"> Zero-based index of the last range; negative for the last one. </param>
   * <param name="wrap">     The maximum number of sections. </param>
   * <param name="ct">       The cancellation token. </param>
   * <returns> An array of section items. </returns>
   */
  public final TypedArray2<ContentItemList> buildSections(int start, int targetId, int wrap, CancelToken ct) {
    // No ranges
    // ---------
    if (ranges == null)
      return TypedArray2.newArray(ContentItemList.class, 0);

    if (targetId < 0)
      targetId = ranges.Length() - 1;

    // Result list
    // -----------
    TypedList<ContentItemList> output = new TypedList<>(ContentItemList.class);

    // Iterate over ranges
    // -------------------
    boolean addTitle = otLibrary.getInstance().getEpubByProductId(bookId).isBible();
    // currentBibleFlag records whether the open list holds verse-based bookmarks; a range only
    // merges into a list of the same kind.
    ContentItemList current = null;
    boolean currentBibleFlag = addTitle;

    // words is reused across ranges and only grows, so fillWords can fill it in place for any
    // length seen so far.
    TypedList<VerseLocation> words = new TypedList<>(VerseLocation.class);
    TypedList<Bookmark> entries = new TypedList<>(Bookmark.class);

    // Stops at targetId, on cancellation, or once wrap lists are output: a wrap of 0 yields
    // nothing and a negative wrap sets no limit.
    for (; start <= targetId && ! ct.cancelled.get() && output.Length() != wrap; start++) {
      entries.Clear();
      int len = getRangeLength(start);

      if (len <= 0)
        continue;

      if (words.Length() < len) {
        for (int i = words.Length(); i < len; i++)
          words.Append(new VerseLocation());
      }

      fillWords(start, words);

      boolean needsJoin = false;

      // Verse-based bookmarks need a Bible and a first entry with positive book and chapter,
      // neither a special section.
      if (addTitle) {
        VerseLocation first = words.GetAt(0);

        if (first.getBook() > 0 && first.getChapter() > 0
            && !(BookNames.isSpecialSection(first.getBook()) || BookNames.isSpecialSection(first.getChapter())))
          needsJoin = true;
      }

      // Build bookmarks
      // ---------------
      for (int i = 0; i < len; i++) {
        VerseLocation loc = words.GetAt(i);

        Bookmark b;

        long segId = loc.getTertiaryOrder();
        // The element position is the quaternary order plus the index; verse-based bookmarks
        // always get a verse location, plain ones only for a positive book.
        int elementStart = loc.getQuaternaryOrder() + loc.getIndex();

        if (needsJoin) {
          b = Bookmark.fromSpan(bookId, segId, elementStart, loc.getIndex(), start);
          b.setSuppressed(true);

          b.setVerseLocation(new otVerseLocation(bookId, loc.getBook(), loc.getChapter(),
              loc.getVerse(), 0));
        } else {
          b = Bookmark.fromRange(bookId, segId, elementStart, start);

          if (loc.getBook() > 0)
            b.setVerseLocation(new otVerseLocation(bookId, loc.getBook(), loc.getChapter(),
                loc.getVerse(), 0));
        }

        entries.Append(b);
      }

      boolean dynamicBreak = false;

      // A range merges only when both sides use the same bookmark kind and their tails match;
      // otherwise, or when either side lacks bookmarks, a new list starts.
      if (current != null && currentBibleFlag == needsJoin) {
        // Do tails intersect ?
        // --------------------
        Bookmark last2 = null;
        Bookmark first2 = null;
        TypedList<Bookmark> lastList = current.getItems(false);

        if (lastList.Length() > 0) {
          last2 = lastList.GetAt(lastList.Length() - 1);
          first2 = lastList.GetAt(0);
        }

        Bookmark last1 = null;
        Bookmark first1 = null;

        if (entries.Length() > 0) {
          last1 = entries.GetAt(entries.Length() - 1);
          first1 = entries.GetAt(0);
        }

        if (first1 == null || first2 == null || last2 == null || last1 == null) {
          dynamicBreak = true;
        } else {
          otVerseLocation firstLoc = first2.getVerseLocation();

          // Offsets decide when bookmarks are not verse-based, the list's first bookmark has no
          // verse location, or its book, chapter or verse reach these limits; verses decide
          // otherwise.
          if (!needsJoin || firstLoc == null || firstLoc.getBook() >= 210 || firstLoc.getChapter() >= 220
              || firstLoc.getVerseNumber() >= 220) {
            // With current first and last resolved offsets 100 and 150, a new first at 170 or a
            // new last at 80 starts a new list, while 169 and 81 merge.
            dynamicBreak = (first1.getStartOffset() != first2.getStartOffset()
                || first1.getResolvedOffset() >= last2.getResolvedOffset() + 20
                || last1.getResolvedOffset() <= first2.getResolvedOffset() - 20);
          } else {
            // Merges only when the range starts on the list's first verse and ends on its last
            // verse.
            dynamicBreak = (!firstLoc.IsEqual(first1.findVerseLocation())
                || !last2.findVerseLocation().IsEqual(last1.findVerseLocation()));
          }
        }
      } else {
        dynamicBreak = true;
      }

      if (dynamicBreak) {
        if (current != null) {
          output.Append(current);

          // Clearing current keeps this list from being appended again after the loop.
          if (output.Length() == wrap) {
            current = null;
            break;
          }
        }

        current = new ContentItemList(bookId);
        current.setItems(entries);
        currentBibleFlag = needsJoin;
      } else {
        current.addItems(entries);
      }
    }

    if (current != null)
      output.Append(current);

    // Clear the suppressed flag on every item
    Iterator iterator1;
    iterator1 = output.iterator();

    while (iterator1.hasNext()) {
      ContentItemList section = (ContentItemList) iterator1.next();

      for (Bookmark item : section.getItems(false)) {
        item.setSuppressed(false);
      }
    }

    // Return result
    // -------------
    if (ct.cancelled.get())
      return TypedArray2.newArray(ContentItemList.class, 0);
    else
      return output.ToArray();
  }

  /**
   * Fills words from position 0, so it must already hold at least the range length, which is
   * returned.
   */
  private int fillWords(int id, TypedList<VerseLocation> words) {
    int len = getRangeLength(id);
    IntBlockData range = ranges.GetAt(id);

    for (int i = 0; i < len; i++) {
      verseMap.readEntry(range.getInt(i), words.GetAt(i + 0));
    }

    return len;
  }

  /**
   * Uses each range's first entry when first is true and its last otherwise, keeping range order.
   */
  public final PcList<Bookmark> getSearchHits(boolean first) {
    // Collect hits
    // ------------
    SortableList<Bookmark> output = new SortableList<>();
    Book doc = otLibrary.getInstance().getEpubByProductId(bookId);
    boolean addTitle = doc.isBible();

    // For each hit ...
    // ----------------
    int totalSize = 0;
    for (int i = 0; i < getRangeCount(); i++)
      totalSize += getRangeLength(i);

    TypedList<VerseLocation> words = new TypedList<>(VerseLocation.class);

    for (int i = 0; i < totalSize; i++) {
      words.Append(new VerseLocation());
    }

    BlockRepository wordCounted = doc.getSidePart();

    for (int r = 0; r < getRangeCount(); r++) {
      int len = getRangeLength(r);

      int which;
      which = (first ? 0 : len - 1);

      fillWords(r, words);

      VerseLocation loc = words.GetAt(which);
      long segId = loc.getTertiaryOrder();
      int elementStart = loc.getQuaternaryOrder() + loc.getIndex();

      Block row = wordCounted.getById(segId);
      boolean needNext = false;

      // Moves the position through the side part's rows until it fits: 130 in a row of 100 search
      // words becomes 30 in the next row, which supplies the segment id.
      while (row != null && elementStart >= row.GetInt64("search_word_count")) {
        elementStart -= row.GetInt64("search_word_count");
        segId++;

        row = row.findNext();

        if (row != null)
          segId = row.GetObjectId();

        needNext = true;
      }

      Bookmark b;

      // For a Bible, a hit that moved rows becomes a range bookmark and one that stayed a span
      // bookmark.
      if (addTitle) {
        if (needNext)
          b = Bookmark.fromRange(bookId, segId, elementStart, r);
        else
          b = Bookmark.fromSpan(bookId, segId, elementStart, loc.getIndex(), r);

        b.setVerseLocation(new otVerseLocation(bookId, loc.getBook(), loc.getChapter(),
            loc.getVerse(), 0));
      } else {
        b = Bookmark.fromRange(bookId, segId, elementStart, r);

        if (loc.getBook() > 0)
          b.setVerseLocation(new otVerseLocation(bookId, loc.getBook(), loc.getChapter(),
              loc.getVerse(), 0));
      }

      output.add(b);
    }

    return output;
  }

  protected VerseIndex verseMap;
  protected long bookId;
  protected int pending;

  protected int mode;
  protected boolean sorted;
  protected TypedArray2<IntBlockData> ranges;
}
