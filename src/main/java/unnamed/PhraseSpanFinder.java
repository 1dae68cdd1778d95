/*
 * Combines several lists of integer spans into spans that take one member from each list, where
 * each added member must fall inside a window around the span it joins. expandSpans folds the
 * lists pairwise into an accumulated result. It iterates the shorter side and binary-searches the
 * other, sorted by rangeComparator, through findStartIndex. flattenSpans concatenates lists into
 * one sorted array. splitIntoSingles turns one span into one-element spans. textMetrics supplies
 * verse boundaries, and only mode 1 uses it.
 */
package unnamed;

import core.otFoundation.math.otMath;

public final class PhraseSpanFinder extends ComparableObject
{
    /**
     * Sorts the positions inside each merged span.
     */
    private IntComparator spanComparator = new IntegerComparator();
    /**
     * Orders spans for sorting; findStartIndex's binary search is only valid on arrays sorted with
     * it.
     */
    private IntArrayComparator rangeComparator = new IntArrayComparator();
    /**
     * Mode 1 dereferences this, so mode 1 needs the constructor that supplies a VerseIndex.
     */
    private VerseIndex textMetrics;

    public PhraseSpanFinder()
    {
        this(null);
    }

    public PhraseSpanFinder(VerseIndex textMetrics)
    {
        this.textMetrics = textMetrics;
    }


    // mode 1 expands the range by verse index, mode 2 only joins spans that
    // lie directly next to the anchor; other modes expand by plain distance.
    // unionSpans walks outward from the shortest span list instead of
    // taking the lists in length order.
    public final TypedArray2<IntBlockData> expandSpans(TypedArray2<TypedArray2<IntBlockData>> spans, int distance, int mode, boolean unionSpans)
    {
        int n = spans.Length();

        // An empty input gives null rather than an empty array.
        if (n <= 0)
            return null;

        TypedArray2<TypedArray2<IntBlockData>> orderedSpans = new TypedArray2(TypedArray2.class, n);
        boolean[] leftPicks = new boolean[n];
        TypedArray2<TypedArray2<IntBlockData>> spansByLength = new TypedArray2(TypedArray2.class, spans.Length());
        spansByLength.copyFrom(spans);
        // The length-sorted copy leaves spans in its original order, which the outward walk below
        // relies on.
        ArrayAlgorithms.sort(spansByLength, new LengthComparator());

        if (!unionSpans)
        {
            orderedSpans.copyFrom(spansByLength);

            //region Set Left Picks
            for (int i = 0; i < spans.Length(); ++i)
                leftPicks[i] = false;
            //endregion
        }
        else
        {
            //region Get Middle Range2
            Object closeSpan = spansByLength.GetAt(0L);
            int spanCount = spans.Length();
            int i = 0;

            for (int j = 0; j < spanCount; ++j)
                if (spans.GetAt(j) == closeSpan)
                    i = j;
            //endregion

            //region Get Expanded Spans
            int j = i + 1;
            int k = 0;

            // Walks outward and takes the left neighbour when it is no longer than the right one.
            // leftPicks marks left-side picks. For example, with lengths [5,2,7,3] the walk starts at
            // index 1 and gives the order 1,0,2,3 with leftPicks = true,true,false,false.
            do
            {
                if (i >= 0 && (j >= spanCount || spans.GetAt(i).Length() <= spans.GetAt(j).Length()))
                {
                    orderedSpans.setAt(k, spans.GetAt(i));
                    leftPicks[k] = true;
                    --i;
                }
                else
                {
                    orderedSpans.setAt(k, spans.GetAt(j));
                    leftPicks[k] = false;
                    ++j;
                }

                ++k;
            }
            while (i >= 0 || j < spanCount);
            //endregion
        }

        // Holds the accumulated result, starting from the first ordered list.
        TypedArray2<IntBlockData> first = orderedSpans.GetAt(0L);

        for (int j = 1; j < n; ++j)
        {
            // Combine the accumulated spans with the next span list
            {
                TypedArray2<IntBlockData> a2;

                // A left pick joins the accumulated result as a2. A right pick, and every step
                // when unionSpans is off, makes the new list first and the accumulated result a2.
                if (leftPicks[j])
                {
                    a2 = orderedSpans.GetAt(j);
                }
                else
                {
                    a2 = first;
                }

                if (!leftPicks[j])
                {
                    first = orderedSpans.GetAt(j);
                }

                // After the swap, a2 is never longer than first, so the loop below runs over the
                // shorter side. swapped also selects a backward window in union mode.
                boolean swapped = a2.Length() >= first.Length();

                if (swapped)
                {
                    TypedArray2<IntBlockData> repeat;
                    repeat = a2;
                    a2 = first;
                    first = repeat;
                }

                TypedList sb = new TypedList(IntBlockData.class);

                //region Expand Spans
                int n2 = a2.Length();

                for (int k = 0; k < n2; ++k)
                {
                    IntBlockData span = a2.GetAt(k);
                    IntValue rangeStart = new IntValue();
                    IntValue rangeEnd = new IntValue();
                    IntValue anchor = new IntValue();

                    int i = span.getInt(0);
                    int i2 = span.getInt(span.getLength() - 1);
                    VerseIndex tm = textMetrics;

                    // Forward window from one past the span's last position. In the default mode,
                    // span [10,12] with distance 5 gives range 13..15 and anchor 13.
                    if (unionSpans && !swapped)
                    {
                        i2 += 1;

                        switch (mode)
                        {
                            case 1:
                            {
                                int i3 = tm.findIndex(i2);
                                i = distance + i3;
                                i = tm.getEnd(i);
                                break;
                            }
                            default:
                            {
                                i += distance;
                                break;
                            }
                        }

                        anchor.setValue(i2);
                    }
                    else if (unionSpans)
                    {
                        --i;
                        anchor.setValue(i2);

                        switch (mode)
                        {
                            case 1:
                            {
                                int i3 = tm.findIndex(i2);
                                i2 = tm.getStart(i3 - distance);
                                break;
                            }
                            default:
                            {
                                i2 -= distance;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // Window on both sides of the span; in the default mode, span [10,12] with
                        // distance 5 gives range 7..15.
                        switch (mode)
                        {
                            case 1:
                            {
                                int i3 = tm.findIndex(i);
                                int lower = tm.getStart(tm.findIndex(i2) - distance);
                                int upper = tm.getEnd(i3 + distance);

                                VerseLocation vi = new VerseLocation();
                                tm.readFields(i3, vi);

                                // When the verse has no book or chapter, or either is a special
                                // section, the window is 20 positions each way, clamped to the
                                // verse bounds, instead of the full verse range.
                                if (vi.getBook() == 0
                                        || vi.getChapter() == 0
                                        || BookNames.isSpecialSection(vi.getBook())
                                        || BookNames.isSpecialSection(vi.getChapter()))
                                {
                                    i2 = i2 - 20;
                                    i2 = otMath.max(lower, i2);
                                    i = i + 20;
                                    i = otMath.min(upper, i);
                                }
                                else
                                {
                                    i2 = lower;
                                    i = upper;
                                }

                                break;
                            }
                            default:
                            {
                                i2 -= distance;
                                i += distance;
                                break;
                            }
                        }

                        anchor.setValue(-2);
                    }

                    rangeStart.setValue(i2);
                    rangeEnd.setValue(i);

                    TypedList matches;

                    // An inverted window yields no matches for this span.
                    if (rangeStart.value <= rangeEnd.value)
                    {
                        int k2 = findStartIndex(first, rangeStart.value);
                        int endIndex = findStartIndex(first, rangeEnd.value);

                        if (endIndex < k2)
                            matches = null;
                        else
                        {
                            matches = new TypedList(IntBlockData.class);

                            //region Expand Target
                            for (; k2 <= endIndex && k2 < first.Length(); ++k2)
                            {
                                IntBlockData candidate = first.GetAt(k2);
                                int l = candidate.getInt(candidate.getLength() - 1);

                                // Candidates are picked by their start index, so those ending past
                                // the window are filtered out here.
                                if (l > rangeEnd.value)
                                    continue;

                                if (mode == 2)
                                {
                                    // Mode 2 keeps a candidate only when its last position is
                                    // exactly its own length away from the anchor; with anchor 13,
                                    // candidate [14] has 14 - 13 = 1 = its length and is kept.
                                    if (anchor.value - l != candidate.getLength()
                                            && l - anchor.value != candidate.getLength())
                                    {
                                        continue;
                                    }
                                }

                                //region Check If Duplicate Exists in Span
                                boolean overlaps = false;
                                // Any position shared by candidate and span rejects the candidate;
                                // both loops stop at the first shared value.
                                for (int k3 = 0; !overlaps && k3 < candidate.getLength(); ++k3)
                                {
                                    for (int l2 = 0; !overlaps && l2 < span.getLength(); ++l2)
                                    {
                                        if (candidate.getInt(k3) == span.getInt(l2))
                                            overlaps = true;
                                        else
                                            overlaps = false;
                                    }
                                }
                                //endregion

                                if (overlaps)
                                    continue;

                                // The merged span holds the candidate's positions followed by the
                                // span's, then is sorted.
                                IntBlockData merged = new IntBlock(candidate.getLength() + span.getLength());

                                //region Copy Candidate to Merged
                                arrcpy(merged.getData(), candidate.getData(), candidate.getLength());
                                //endregion

                                //region Copy Span to Merged
                                arrcpy(merged.getData(), candidate.getLength(), span.getData(), 0, span.getLength());
                                //endregion

                                ArrayAlgorithms.sortInts(merged, spanComparator);
                                matches.Append(merged);
                            }
                            //endregion
                        }
                    }
                    else
                        matches = null;

                    if (matches != null)
                    {
                        int l = matches.Length();

                        for (int k2 = 0; k2 < l; ++k2)
                            sb.Append(matches.GetAt(k2));
                    }
                }
                //endregion

                first = sb.CreateArray();
                ArrayAlgorithms.sort(first, rangeComparator);
            }
        }

        return first;
    }

    // Returns the index of the first span starting at v, or the insertion point if none does
    private int findStartIndex(TypedArray2<IntBlockData> db, int v)
    {
        IntBlock key = new IntBlock(1);
        key.setInt(0, v);
        int index = ArrayAlgorithms.binarySearch(db, key, rangeComparator);

        if (index < 0)
        {
            // Flipping every bit turns the negative search result into the insertion point; for
            // example, -3 gives 2.
            index = index ^ 0xffffffff;
        }
        else
        {
            // Steps back over earlier spans with the same start, so the first of them is returned.
            while (index > 0 && db.GetAt(index - 1).getInt(0) == v)
            {
                --index;
            }
        }

        return index;
    }

    public final TypedArray2<IntBlockData> flattenSpans(TypedArray2<TypedArray2<IntBlockData>> result)
    {
        int n = result.Length();

        //region Count Length
        int length = 0;

        for (int i = 0; i < n; ++i)
            length += result.GetAt(i).Length();
        //endregion

        //region Add Spans
        TypedArray2<IntBlockData> res = new TypedArray2<>(IntBlockData.class, length);

        // The counter is reused as the write offset, so each list lands right after the previous
        // one.
        length = 0;

        for (int i = 0; i < n; ++i)
        {
            TypedArray2<IntBlockData> span = result.GetAt(i);
            int k = span.Length();
            res.copyRange(span, 0, length, k);
            length += k;
        }
        //endregion

        // Sort by Range
        ArrayAlgorithms.sort(res, rangeComparator);
        return res;
    }

    /**
     * Each position becomes its own one-element span; for example, [4,7] gives [4] and [7].
     */
    public static TypedArray2<IntBlockData> splitIntoSingles(IntBlockData span)
    {
        int n = span.getLength();
        TypedArray2<IntBlockData> singles = new TypedArray2<>(IntBlockData.class, n);

        for (int i = 0; i < n; ++i)
        {
            IntBlockData single = new IntBlock(1);
            single.setInt(0, span.getInt(i));
            singles.setAt(i, single);
        }

        return singles;
    }
}
