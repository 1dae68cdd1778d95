/*
 * Re-anchors saved annotations to word positions in a library document by searching the document's
 * "main" search index for phrases taken from each annotation. updateAnnotations first samples up
 * to 20 verse phrases from the document's verse index and requires 6 hits that land back on the
 * verse their phrase came from. Only then does it call updateAnnotation for each annotation in
 * order, until the cancel token fires. updateAnnotation builds start and end phrases and turns
 * each into a word query tried by three progressively looser searches. It collects the hits in an
 * AnnotationSpan, scores start/end pairs, and hands the winning pair, or a placeholder location,
 * to the stored callback. The two public static queries list annotation ids that lack any location
 * or a current location row; every other helper is static, and the callback is the only instance
 * state.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.math.otMath;

// Re-locates an annotation using phrase-based searches in the document index.
// Candidate locations are applied back to the annotation through the provided callback.
public final class AnnotationLocator extends ComparableObject
{
    /**
     * Callback that receives the annotation plus a start and an end location; updateAnnotation
     * calls it once for each annotation it finishes, with either the found range or a placeholder.
     */
    private RangeCallback target;

    public AnnotationLocator(RangeCallback target)
    {
        this.target = target;
    }

    // Attempts to locate an annotation within the document and passes the found range, or an empty location, to the callback.
    private void updateAnnotation(Annotation annotation, LibraryDocument document, CancelToken cancelToken)
    {
        // Set only after the callback has received a validated range; while it stays false, the
        // closing step sends the placeholder location instead.
        boolean succeeded = false;
        // Collects start hits (highlights), end hits (pendingHighlights) and the reference data
        // used for scoring; every search step below writes into this one object.
        AnnotationSpan resolvedSpan = new AnnotationSpan(annotation, document.GetObjectId());

        // Start phrases come from the start_phrase column and, for annotation types other than 1,
        // from the content; each is searched in turn, and the loop stops early on cancellation.
        PcList<SearchQuery> startPhrases = extractPhrases(annotation, true);
        for (int index = 0; !cancelToken.cancelled.get() && index < startPhrases.size(); index++)
        {
            SearchQuery candidate = startPhrases.getAt(index);
            applyPhraseLocation(candidate, resolvedSpan, document, true, cancelToken);
        }

        // When no start phrase produced a hit, types 256 and 4096 with a positive book_begin fall
        // back to the stored begin verse, added as a start location (second argument true).
        if (!resolvedSpan.hasHighlights() && annotation.getInt64AtColumnNamed("book_begin") > 0)
        {
            long annotationType = annotation.getInt64AtColumnNamed("annotation_type_id");
            if ((int) annotationType == 256 || (int) annotationType == 4096)
            {
                otVerseLocation verseLocation = new otVerseLocation(
                    BundleProductResolver.resolve(document.GetObjectId()),
                    (int) annotation.getInt64AtColumnNamed("book_begin"),
                    (int) annotation.getInt64AtColumnNamed("chapter_begin"),
                    (int) annotation.getInt64AtColumnNamed("verse_begin"),
                    annotation.getInt64AtColumnNamed("versification")
                );
                resolvedSpan.addLocation(verseLocation, true);
            }
        }

        // Nothing below runs without a start hit; the annotation then goes straight to the
        // placeholder step at the end.
        if (resolvedSpan.hasHighlights())
        {
            resolvedSpan.startOnly = false;
            // Point ranges skip the end-phrase search, because the start hit later serves as both
            // ends.
            if (!isPointRange(annotation))
            {
                PcList<SearchQuery> endPhrases = extractPhrases(annotation, false);
                for (int index = 0; !cancelToken.cancelled.get() && index < endPhrases.size(); index++)
                {
                    SearchQuery candidate = endPhrases.getAt(index);
                    applyPhraseLocation(candidate, resolvedSpan, document, false, cancelToken);
                }
            }

            // pendingHighlights holds the end candidates; when the end phrases found none, the
            // stored verse numbers supply an end.
            boolean hasEndHighlights = resolvedSpan.pendingHighlights.size() > 0;
            if (!hasEndHighlights && (annotation.getInt64AtColumnNamed("book_begin") > 0 || annotation.getInt64AtColumnNamed("book_end") > 0))
            {
                long annotationType = annotation.getInt64AtColumnNamed("annotation_type_id");
                if ((int) annotationType == 256 || (int) annotationType == 1 || (int) annotationType == 4096)
                {
                    otVerseLocation verseLocation;
                    // book_end is preferred; when it is not positive, the begin verse is reused,
                    // so an annotation with only book_begin still gets an end location.
                    if (annotation.getInt64AtColumnNamed("book_end") > 0)
                    {
                        verseLocation = new otVerseLocation(
                            BundleProductResolver.resolve(document.GetObjectId()),
                            (int) annotation.getInt64AtColumnNamed("book_end"),
                            (int) annotation.getInt64AtColumnNamed("chapter_end"),
                            (int) annotation.getInt64AtColumnNamed("verse_end"),
                            annotation.getInt64AtColumnNamed("versification")
                        );
                    }
                    else
                    {
                        verseLocation = new otVerseLocation(
                            BundleProductResolver.resolve(document.GetObjectId()),
                            (int) annotation.getInt64AtColumnNamed("book_begin"),
                            (int) annotation.getInt64AtColumnNamed("chapter_begin"),
                            (int) annotation.getInt64AtColumnNamed("verse_begin"),
                            annotation.getInt64AtColumnNamed("versification")
                        );
                    }
                    resolvedSpan.addLocation(verseLocation, false);
                }
            }

            // The title is used only in log messages; a missing title prints as NULL.
            String annotationTitle = annotation.getTitle() == null ? "NULL" : annotation.getTitle().value;
            otLocationRange resolvedRange = null;

            // Without any start hit, resolvedRange stays null and the annotation is logged as
            // missing location info.
            if (resolvedSpan.highlights.size() != 0)
            {
                // Start candidates are ordered by a comparator seeded with the span's
                // startWordLocation and the ascending flag, and end candidates by an unseeded
                // descending one. The pair loop keeps the earlier of two equally scored pairs, so
                // this order acts as the tie-breaker.
                WordOrderComparator ascendingComparator = new WordOrderComparator(resolvedSpan.startWordLocation, true);
                resolvedSpan.highlights.sort(ascendingComparator);

                PcList<WordMatch> startHighlights = resolvedSpan.highlights;
                otEPubWordLocation bestStart;
                otEPubWordLocation bestEnd;

                // A point range takes the first start candidate after sorting for both ends and
                // never reads the end candidates.
                if (isPointRange(resolvedSpan.annotation))
                {
                    bestEnd = startHighlights.getAt(0).location;
                    bestStart = bestEnd;
                }
                else
                {
                    WordOrderComparator descendingComparator = new WordOrderComparator(null, false);
                    resolvedSpan.pendingHighlights.sort(descendingComparator);

                    PcList<WordMatch> endHighlights = resolvedSpan.pendingHighlights;
                    otEPubWordLocation currentStart = null;
                    otEPubWordLocation currentEnd = null;

                    // Every start candidate is paired with every end candidate; with 3 starts and
                    // 4 ends, up to 12 pairs are compared against the running best.
                    for (int startIndex = 0; startIndex < startHighlights.size(); startIndex++)
                    {
                        otEPubWordLocation nextStart = startHighlights.getAt(startIndex).location;
                        for (int endIndex = 0; endIndex < endHighlights.size(); endIndex++)
                        {
                            otEPubWordLocation nextEnd = endHighlights.getAt(endIndex).location;
                            // Pairs whose start is not before their end are skipped.
                            if (!nextStart.isBefore(nextEnd))
                            {
                                continue;
                            }

                            if (nextStart == null) throw new otArgumentNullException("start");
                            if (nextEnd == null) throw new otArgumentNullException("end");
                            // The first ordered pair becomes the running best without scoring.
                            if (currentStart == null || currentEnd == null)
                            {
                                currentStart = nextStart;
                                currentEnd = nextEnd;
                            }
                            else
                            {
                                // Score the candidate pair against the current best pair; the candidate wins on a higher score.
                                int nextStartScore = 0;
                                // Despite the names, currentStartScore collects points for the
                                // candidate pair (nextStart, nextEnd), and nextStartScore collects
                                // points for the running best (currentStart, currentEnd).
                                int currentStartScore = 0;

                                // Length check: a pair's word count is end minus start plus 1,
                                // compared with the annotation's wordSpan. Example with wordSpan
                                // 5: a candidate covering words 100 to 104 is off by 0, and a best
                                // covering 100 to 110 is off by 6, so the candidate gains a point.
                                // If the candidate were further off, the best would gain it.
                                if (resolvedSpan.wordSpan > 0)
                                {
                                    if (otMath.abs(nextEnd.wordIndex - nextStart.wordIndex + 1 - resolvedSpan.wordSpan) < otMath.abs(currentEnd.wordIndex - currentStart.wordIndex + 1 - resolvedSpan.wordSpan))
                                    {
                                        currentStartScore++;
                                    }
                                    else
                                    {
                                        nextStartScore++;
                                    }

                                    // On an exact tie, the else branch above has already given the
                                    // best a point, so this extra point for the candidate evens
                                    // the score and the length test decides nothing.
                                    if (otMath.abs(nextEnd.wordIndex - nextStart.wordIndex + 1 - resolvedSpan.wordSpan) == otMath.abs(currentEnd.wordIndex - currentStart.wordIndex + 1 - resolvedSpan.wordSpan))
                                    {
                                        currentStartScore++;
                                    }
                                }

                                // Each end of a pair earns its side a point when its verse lies
                                // inside the annotation's stored verse range, so either side can
                                // gain up to 2 points here.
                                if (resolvedSpan.locationRange != null)
                                {
                                    otVerseLocation startVerse = currentStart.findVerseLocation();
                                    if (startVerse != null && resolvedSpan.locationRange.containsLocation(startVerse))
                                    {
                                        nextStartScore++;
                                    }

                                    otVerseLocation endVerse = currentEnd.findVerseLocation();
                                    if (endVerse != null && resolvedSpan.locationRange.containsLocation(endVerse))
                                    {
                                        nextStartScore++;
                                    }

                                    otVerseLocation nextStartVerse = nextStart.findVerseLocation();
                                    if (nextStartVerse != null && resolvedSpan.locationRange.containsLocation(nextStartVerse))
                                    {
                                        currentStartScore++;
                                    }

                                    otVerseLocation nextEndVerse = nextEnd.findVerseLocation();
                                    if (nextEndVerse != null && resolvedSpan.locationRange.containsLocation(nextEndVerse))
                                    {
                                        currentStartScore++;
                                    }
                                }

                                // A start that falls on the annotation's start verse adds one
                                // point to its side; ends are checked against the end verse the
                                // same way below.
                                if (resolvedSpan.startVerse != null)
                                {
                                    otVerseLocation startVerse = currentStart.findVerseLocation();
                                    if (startVerse != null && AnnotationSpan.isSameVerse(startVerse, resolvedSpan.startVerse))
                                    {
                                        nextStartScore++;
                                    }

                                    otVerseLocation nextStartVerse = nextStart.findVerseLocation();
                                    if (nextStartVerse != null && AnnotationSpan.isSameVerse(nextStartVerse, resolvedSpan.startVerse))
                                    {
                                        currentStartScore++;
                                    }
                                }

                                if (resolvedSpan.endVerse != null)
                                {
                                    otVerseLocation endVerse = currentEnd.findVerseLocation();
                                    if (endVerse != null && AnnotationSpan.isSameVerse(endVerse, resolvedSpan.endVerse))
                                    {
                                        nextStartScore++;
                                    }

                                    otVerseLocation nextEndVerse = nextEnd.findVerseLocation();
                                    if (nextEndVerse != null && AnnotationSpan.isSameVerse(nextEndVerse, resolvedSpan.endVerse))
                                    {
                                        currentStartScore++;
                                    }
                                }

                                // The candidate replaces the best only on a strictly higher score;
                                // equal scores keep the pair met first.
                                if (currentStartScore > nextStartScore)
                                {
                                    currentStart = nextStart;
                                    currentEnd = nextEnd;
                                }
                            }
                        }
                    }

                    bestStart = currentStart;
                    bestEnd = currentEnd;
                }

                // Both stay null only when no start candidate came before any end candidate.
                if (bestStart != null && bestEnd != null)
                {
                    resolvedRange = new otLocationRange(bestStart, bestEnd);
                }
            }

            // Cancellation, no pair, or a range missing either end all leave succeeded false; the
            // error is logged only when the run was not cancelled.
            if (cancelToken.cancelled.get() || resolvedRange == null || resolvedRange.getStart() == null || resolvedRange.getEnd() == null)
            {
                if (!cancelToken.cancelled.get() && (resolvedRange == null || resolvedRange.getStart() == null || resolvedRange.getEnd() == null))
                {
                    otLogger.Instance().LogError(OTString.format("Annotation (%1$d:%2$s) was unable to be updated due to missing location info.", annotation.GetObjectId(), annotationTitle));
                }
            }
            else
            {
                otEPubWordLocation startWordLocation = resolvedRange.getStart().findWordLocation();
                otEPubWordLocation endWordLocation = resolvedRange.getEnd().findWordLocation();
                // The range is rejected when either end has no word location, the end book
                // precedes the start book, the two are 10 or more books apart, or a word index is
                // negative. Example: a start in book 40 with an end in book 49 passes, while an
                // end in book 50 fails.
                if (startWordLocation == null
                    || endWordLocation == null
                    || startWordLocation.getBook() > endWordLocation.getBook()
                    || endWordLocation.getBook() - startWordLocation.getBook() >= 10
                    || endWordLocation.wordIndex < 0
                    || startWordLocation.wordIndex < 0)
                {
                    otLogger.Instance().LogError(OTString.format("Annotation (%1$d:%2$s) was unable to be updated due to invalid location info.", annotation.GetObjectId(), annotationTitle));
                }
                else
                {
                    // The callback receives the range's own start and end locations, not the word
                    // locations derived just above.
                    target.apply(annotation, resolvedRange.getStart(), resolvedRange.getEnd());
                    succeeded = true;
                    otLogger.Instance().LogInfo(OTString.format("Annotation (%1$d:%2$s) was updated with valid location info.", annotation.GetObjectId(), annotationTitle));
                }
            }
        }

        // This step is reached on cancellation too: the annotation still gets a location built
        // only from the document id, passed as both start and end.
        if (!succeeded)
        {
            otEPubWordLocation fallbackLocation = new otEPubWordLocation(document.GetObjectId());
            target.apply(annotation, fallbackLocation, fallbackLocation);
        }
    }

    // Updates all provided annotations for a document after checking that its verse index can be searched.
    public final void updateAnnotations(PcList<Annotation> source, LibraryDocument libDoc, CancelToken cancelToken)
    {
        // Only the document is null-checked here.
        if (libDoc == null)
            throw new otArgumentNullException("document");

        // Stays false when book info is not ready, so in that case the annotations are updated
        // without the index test below.
        boolean isBadVerseIndex = false;

        if (libDoc.isBookInfoReady())
        {
            Book book = libDoc.getBookInfo();
            if (book == null)
            {
                isBadVerseIndex = true;
            }
            else
            {
                // runSearch and countSearchHits later use the same "main" index, so a missing or
                // unready index here marks the document bad.
                BookSearch pBookSearch = book.openSearchIndex(OTString.fromString("main"));
                if (pBookSearch == null || !pBookSearch.isReady())
                {
                    isBadVerseIndex = true;
                }
                else
                {
                    EPubVerseIndex verseIndex = book.getHeaderPart();
                    if (verseIndex == null)
                    {
                        isBadVerseIndex = true;
                    }
                    else
                    {
                        IntBlockData verses = verseIndex.getVerses();
                        otVerseLocation tempLocation = new otVerseLocation();
                        int verseBook = -1;

                        // Finds the first verse-table entry whose value is a book number from 1 to
                        // 96 for which hasNext accepts location (book, 1, 2). The continue leaves
                        // verseBook positive, which ends the loop; every other entry resets it to
                        // -1, so the search goes on.
                        for (int verseIndex2 = 0; verseBook < 0 && verseIndex2 < verses.getLength(); verseIndex2++)
                        {
                            verseBook = verses.getInt(verseIndex2);

                            tempLocation.set(verseBook, 1, 2);
                            if (verseBook > 0 && verseBook <= 96)
                            {
                                if (verseIndex.hasNext(tempLocation))
                                {
                                    continue;
                                }
                            }

                            verseBook = -1;
                        }

                        // No usable book in the table means the index cannot be tested, and it is
                        // treated as bad.
                        if (verseBook <= 0)
                        {
                            isBadVerseIndex = true;
                        }
                        else
                        {
                            // The test collects 20 phrases and then requires 6 matching hits; both
                            // numbers drive the pass or fail decision below.
                            int phraseLimit = 20;
                            int testLimit = 6;

                            PcList<OTString> phraseList = new SortableList<OTString>();
                            PcList<otVerseLocation> verseList = new SortableList<otVerseLocation>();

                            // Sampling walks verse by verse from (verseBook, 1, 2); the location
                            // is tagged with the document id before its word location is looked
                            // up.
                            otVerseLocation startLocation = new otVerseLocation(verseBook, 1, 2);
                            startLocation.setId(libDoc.GetObjectId());

                            OTString lastPhrase = null;

                            while (phraseList.size() < phraseLimit)
                            {
                                // Verses without a word location contribute no phrase but are
                                // still advanced past.
                                otEPubWordLocation lastWordLocation = startLocation.findWordLocation();
                                if (lastWordLocation != null)
                                {
                                    otVerseLocation lastVerseLocation = lastWordLocation.toVerseLocation();
                                    // A phrase is taken only when the word location maps back to
                                    // the very same book, chapter and verse, so each stored phrase
                                    // has a known home verse for the check below.
                                    if (lastVerseLocation != null && (lastVerseLocation.getBook() == startLocation.getBook() && lastVerseLocation.getChapter() == startLocation.getChapter() && lastVerseLocation.getVerseNumber() == startLocation.getVerseNumber()))
                                    {
                                        // The context is requested with 15 words around that word
                                        // location, and its verse count later widens the search
                                        // window.
                                        ContextTextExtractor ctxTextExtract = ContextTextExtractor.createContext(libDoc.GetObjectId(), lastWordLocation, 15);

                                        OTString otNewPhrase = ctxTextExtract.getText();
                                        if (otNewPhrase != null && otNewPhrase.value.length() > 0)
                                        {
                                            MutableString newPhrase = otNewPhrase.getEncoding();
                                            newPhrase.applyCharTransform(false);

                                            String tempQuery = newPhrase.getCachedString();
                                            // A copy of the text with a trailing NUL is edited in
                                            // place; size still holds the length without it.
                                            char[] charArray = (newPhrase.getCachedString() + "\0").toCharArray();

                                            int size = tempQuery.length();
                                            char[] charToRemove = "+=!@#$%^&()-_?/\\|\"'<,>.:;{}[]~`\0".toCharArray();

                                            int ixChar = 0;
                                            int last = size - 1;
                                            // Walks from the last character to the first, dropping
                                            // characters from 0x2000 to 0x206F, asterisks and
                                            // every listed punctuation mark.
                                            for (int i = last; i >= 0; i--)
                                            {
                                                ixChar = charArray[i];
                                                if (ixChar >= 0x2000 && ixChar <= 0x206F)
                                                {
                                                    MutableString.removeCharAt(charArray, size, i);
                                                    continue;
                                                }

                                                if (ixChar == '*')
                                                {
                                                    MutableString.removeCharAt(charArray, size, i);
                                                    continue;
                                                }

                                                boolean isExcluded = false;
                                                for (int ixExclude = 0; ixExclude < charToRemove.length && !isExcluded; ixExclude++)
                                                {
                                                    if (charToRemove[ixExclude] == ixChar)
                                                    {
                                                        isExcluded = true;
                                                        // Keep apostrophes that sit inside a word
                                                        if (charToRemove[ixExclude] == '\'' && i != 0 && i != last && charArray[i - 1] != ' ' && charArray[i + 1] != ' ')
                                                        {
                                                            isExcluded = false;
                                                            break;
                                                        }
                                                        MutableString.removeCharAt(charArray, size, i);
                                                    }
                                                }
                                            }

                                            String pcStr = new String(charArray);
                                            newPhrase.setCachedString(pcStr.trim());

                                            // Deletes every run of digits unless it directly
                                            // follows a word-initial g, h or gk, with up to 10
                                            // digits between. Example: "verse 3 g25" becomes
                                            // "verse  g25"; the 3 is dropped and the 25 kept.
                                            MutableString cleanedPhrase = MutableString.assign2(newPhrase.toString2().replaceAll("(?<!\\b(g|h|gk)[0-9]{0,10})[0-9]+", ""));
                                            // The window size is 18 plus the number of verses the
                                            // context spans; with 2 verses, the phrase becomes
                                            // "(text 20wo)".
                                            int numWordsToSearchFor = 10 + ctxTextExtract.getVerseCount() + 8;

                                            OTString newPhrase15 = cleanedPhrase != null ? OTString.format("(%1$s %2$dwo)", cleanedPhrase.buffer.toString(), numWordsToSearchFor) : null;
                                            // A phrase is stored only if the formatted query is
                                            // longer than 10 characters and differs from the
                                            // previous one, so neighbouring verses that yield the
                                            // same text count once. The verse list stays aligned,
                                            // index for index, with the phrase list.
                                            if (newPhrase15 != null && newPhrase15.value.length() > 10 && (lastPhrase == null || !lastPhrase.IsEqual(newPhrase15)))
                                            {
                                                phraseList.add(newPhrase15);
                                                verseList.add(lastVerseLocation);
                                                lastPhrase = newPhrase15;
                                            }
                                        }
                                    }
                                }

                                // advance moves startLocation on in place; running out of verses
                                // ends collection early, and fewer than 20 phrases marks the index
                                // bad.
                                if (!verseIndex.advance(startLocation))
                                {
                                    break;
                                }
                            }

                            if (phraseList.size() < phraseLimit)
                            {
                                isBadVerseIndex = true;
                            }
                            else
                            {
                                int passCount = 0;
                                // Each phrase is searched in the main index, and each hit whose
                                // verse equals the phrase's home verse counts once. Both loops
                                // stop as soon as 6 such hits are found, so one phrase with
                                // several matching hits can satisfy the test alone.
                                for (int i = 0; i < phraseList.size() && passCount < testLimit; i++)
                                {
                                    OTString searchWord = phraseList.getAt(i);
                                    otVerseLocation verseLoc1 = verseList.getAt(i);

                                    SearchQuery3 bookQuery = new SearchQuery3();
                                    bookQuery.setText(searchWord.value);
                                    bookQuery.setDatabaseType(0);

                                    PcList<Bookmark> phraseHits = pBookSearch.search(bookQuery).getSearchHits(true);
                                    for (int ixHit = 0; ixHit < phraseHits.size() && passCount < testLimit; ixHit++)
                                    {
                                        Bookmark ccb = phraseHits.getAt(ixHit);
                                        if (ccb != null)
                                        {
                                            otVerseLocation verseLoc2 = ccb.getVerseLocation();
                                            if (verseLoc2 != null && verseLoc2.getBook() == verseLoc1.getBook() && verseLoc2.getChapter() == verseLoc1.getChapter() && verseLoc2.getVerseNumber() == verseLoc1.getVerseNumber())
                                                passCount++;
                                        }
                                    }
                                }

                                // The index passes with at least 6 home-verse hits across
                                // everything searched.
                                if (passCount >= testLimit)
                                    isBadVerseIndex = false;
                                else
                                    isBadVerseIndex = true;
                            }
                        }
                    }
                }
            }
        }

        // A bad index is only logged: the caller gets no return value or exception, and no
        // annotation is passed to the callback.
        if (isBadVerseIndex)
        {
            String docTitle = libDoc.GetTitle();
            if (docTitle == null || docTitle.length() == 0) docTitle = "Unknown Title";
            OTString s = OTString.format("Cannot update annotations for document:%1$d - '%2$s' because the verse index is bad!", libDoc.GetObjectId(), docTitle);
            otLogger.Instance().LogError(s);
        }

        if (!isBadVerseIndex)
        {
            // Annotations are processed in list order; cancellation stops the loop between
            // annotations and also cuts short the searches inside the one in progress.
            for (int i = 0; !cancelToken.cancelled.get() && i < source.size(); i++)
            {
                Annotation anAnnotation = source.getAt(i);
                updateAnnotation(anAnnotation, libDoc, cancelToken);
            }
        }
    }

    // Finds annotations that still need their location recovered.
    public static PcList<LongValue> findUnlocatedAnnotations()
    {
        DataContext dc = AppData.getInstance().GetManagedDataContext();

        // The idea is to find annotations with no location info as well as annotations with no entry in the location table

        OTString annotationTableName = Annotation.getAnnotationTableName();
        OTString docIdKey = AnnotationLocation.getDefaultKey();
        // mapColumn is the column of the location table whose values the subquery compares with
        // annotation ids.
        String mapColumn = AppData.createDataModel().getAssociation(annotationTableName, docIdKey).resolveName(annotationTableName);
        // Selects annotations that either have no docid (0 or NULL) but a positive book_begin, or
        // have a docid and a book_begin but no usable record_begin (0 or less, or NULL). It keeps
        // only those not referenced by any location row with a non-null annotation_id.
        OTString bodyFormatStr = OTString.format("SELECT id FROM %1$s WHERE                                      (((%2$s == 0 OR %3$s IS NULL) AND %4$s > 0)                                      OR (%5$s > 0 AND %6$s > 0 AND (%7$s <= 0 OR %8$s IS NULL)))                                      AND id NOT IN (SELECT DISTINCT %9$s FROM %10$s WHERE annotation_id IS NOT NULL)",
                                               annotationTableName.value, "docid", "docid", "book_begin", "docid", "book_begin", "record_begin", "record_begin", mapColumn, docIdKey.value);

        RowIdQuery query = new RowIdQuery(annotationTableName);
        query.setSourceAndDefault(bodyFormatStr, null);
        return dc.queryRows(query, false);
    }

    // Finds annotations of the document that have no valid, non-deleted location entry for its current build.
    public static PcList<LongValue> findOrphanedAnnotations(long docId)
    {
        // Returns null rather than an empty list when the document is not cached or is DRM
        // protected.
        LibraryDocument doc = otLibrary.getInstance().getDocumentCached(docId);
        if (doc != null && !doc.isDrmProtected())
        {
            DataContext dc = AppData.getInstance().GetManagedDataContext();

            MutableString deletedDocIds = new MutableString();
            RowIdQuery orphanedDocsQuery = new RowIdQuery();

            // First gathers the ids of deleted syncable items from the location table and, below,
            // from the timestamp record table; they become the NOT IN lists of the main query.
            orphanedDocsQuery.setSourceAndDefault(OTString.format("SELECT id FROM __0_syncable_items__ WHERE deleted = 1 and referring_table = \"%1$s\"", AnnotationLocation.getDefaultKey().value), null);
            PcList<LongValue> orphanedDocs = dc.queryRows(orphanedDocsQuery, true);
            for (int i = 0; i < orphanedDocs.size(); i++)
            {
                LongValue value = orphanedDocs.getAt(i);
                // Builds a list such as "5, 7, 9": a space before every entry but the first, and a
                // comma after every entry but the last.
                if (value != null)
                    deletedDocIds.appendFormat("%1$s%2$d%3$s", (i == 0) ? "" : " ", value.getValue(), (i == orphanedDocs.size() - 1) ? "" : ",");
            }

            MutableString deletedRecordIds = new MutableString();
            RowIdQuery orphanedRecordsQuery = new RowIdQuery();
            orphanedRecordsQuery.setSourceAndDefault(OTString.format("SELECT id FROM __0_syncable_items__ WHERE deleted = 1 and referring_table = '%s'", ProductTimestampRecord.getTableName().value), null);
            PcList<LongValue> orphanedRecords = dc.queryRows(orphanedRecordsQuery, false);
            for(int i = 0; i < orphanedRecords.size(); i++)
            {
                LongValue value = orphanedRecords.getAt(i);
                if(value != null)
                    deletedRecordIds.appendFormat("%1$s%2$d%3$s", (i == 0) ? "" : " ", value.getValue(), (i == orphanedRecords.size()-1) ? "" : "," );
            }

            OTString annotationTable = Annotation.getAnnotationTableName();
            OTString docIdKey = AnnotationLocation.getDefaultKey();
            OTString recordIdKey = ProductTimestampRecord.getTableName();

            // mapColumn1 links a location row to its annotation, and mapColumn2 links a location
            // row to its timestamp record, matching how the query joins the two tables.
            String mapColumn1 = AppData.createDataModel().getAssociation(annotationTable, docIdKey).resolveName(annotationTable);
            String mapColumn2 = AppData.createDataModel().getAssociation(docIdKey, recordIdKey).resolveName(docIdKey);

            RowIdQuery queryToFindOrphans = new RowIdQuery(annotationTable);
            ValueList findArgs = new ValueList();

            // Selects annotations whose docid equals the resolved product and whose record_begin
            // and offset_begin are not -1. It keeps those with no location row that has this
            // document as product_id, points at a timestamp record, and is valid for the current
            // build through the record's valid_product_timestamp or the row's invalid_recovery.
            // That location row must also not be deleted on either side.
            OTString strFindOrphansQuery = OTString.format("SELECT id FROM %1$s WHERE %2$s == ? AND                                          %3$s != -1 AND %4$s != -1 AND id NOT IN                                          (SELECT %5$s.%6$s FROM %5$s,%7$s WHERE                                          %5$s.id == %7$s.%8$s AND                                          %5$s.%9$s == ? AND                                          (%7$s.%10$s == ? OR %5$s.%13$s == ?) AND                                          %5$s.%6$s NOT NULL AND                                          (%5$s.syncable_item_id IS NULL OR %5$s.syncable_item_id NOT IN (%11$s))                                          AND (%7$s.syncable_item_id IS NULL OR %7$s.syncable_item_id NOT IN (%12$s)))",
             annotationTable.value, "docid", "record_begin", "offset_begin", docIdKey.value, mapColumn1, recordIdKey.value, mapColumn2, "product_id",
             "valid_product_timestamp", deletedDocIds.buffer.toString(), deletedRecordIds.buffer.toString(), "invalid_recovery");

            // Values are bound positionally in query order: the resolved product for docid, the
            // document id for product_id, then the build timestamp for both timestamp tests.
            findArgs.appendLong(BundleProductResolver.resolve(doc.GetObjectId()));
            findArgs.appendLong(doc.GetObjectId());
            findArgs.appendLong(doc.getBuildTimestamp());
            findArgs.appendLong(doc.getBuildTimestamp());

            queryToFindOrphans.setSourceAndDefault(strFindOrphansQuery, findArgs);
            return dc.queryRows(queryToFindOrphans, false);
        }

        return null;
    }

    // Applies the best search result for a phrase to the annotation span.
    private static void applyPhraseLocation(SearchQuery phrase, AnnotationSpan span, LibraryDocument document, boolean isStart, CancelToken cancelToken)
    {
        String currentString = phrase.searchString;
        if (currentString == null)
            return;

        // The reference verse limits the first search to its book.
        otVerseLocation referenceLocation = selectLocation(span, isStart);
        PcList<MutableString> terms = findSearchTerms(currentString, document);
        // Phrases with fewer than 8 searchable terms, or whose terms failed the index check, are
        // not searched at all.
        if (terms == null || terms.size() < 8)
            return;

        OTString query = terms.joinChars(' ');
        if (query == null || query.value.length() == 0)
            return;

        // Three strategies are tried in order, each only when the previous one added nothing: the
        // whole phrase near the reference verse, the best run of consecutive words from one edge,
        // and alternating word deletion. addSearchResult receives 4, 3 and 2 for them.
        ResultSummary summary = searchPhrase(query.value, document, referenceLocation, cancelToken);
        boolean located = span.addSearchResult(summary, phrase, 4);

        if (!cancelToken.cancelled.get() && !located)
        {
            // The phrase's exactMatch flag chooses the direction: true builds the run from the
            // last word backwards, false grows it from the front.
            summary = searchByEdgeWords(terms, document, phrase.exactMatch, cancelToken);
            located = span.addSearchResult(summary, phrase, 3);

            if (!cancelToken.cancelled.get() && !located)
            {
                summary = searchBySplitWords(terms, document, cancelToken);
                span.addSearchResult(summary, phrase, 2);
            }
        }
    }

    // Chooses the preferred reference location from the current annotation span.
    private static otVerseLocation selectLocation(AnnotationSpan span, boolean isStart)
    {
        // For an end phrase the end verse is preferred, then the start verse; when neither is set,
        // the verse of the span's start word is used, and null means no book scoping.
        otVerseLocation result = isStart ? span.startVerse : (span.endVerse != null ? span.endVerse : span.startVerse);
        if (result == null && span.startWordLocation != null)
            result = span.startWordLocation.findVerseLocation();
        return result;
    }

    // Searches for a phrase and then escalates through broader fallback scopes when needed.
    private static ResultSummary searchPhrase(String phrase, LibraryDocument document, otVerseLocation referenceLocation, CancelToken cancelToken)
    {
        // The window is the number of spaces, one less than the word count: "a b c" becomes "(a b
        // c 2wo)".
        int termCount = new MutableString(phrase).countChar(' ');
        MutableString query = MutableString.format("(%1$s %2$dwo)", phrase, termCount);
        IntBlockData books = null;

        // Scopes widen in three steps: the reference book, then that book with its neighbours,
        // then the whole document. Example: for book 40 the second try covers 39, 40 and 41.
        // Without a reference, only the unscoped search runs.
        if (referenceLocation != null)
        {
            books = new IntBlock(1);
            books.setInt(0, referenceLocation.getBook());
        }

        ResultSummary results = runSearch(query, document, books, cancelToken);
        if (results.getCount() == 0 && referenceLocation != null && !cancelToken.cancelled.get())
        {
            books = new IntBlock(3);
            books.setInt(0, referenceLocation.getBook() - 1);
            books.setInt(1, referenceLocation.getBook());
            books.setInt(2, referenceLocation.getBook() + 1);

            results = runSearch(query, document, books, cancelToken);
            if (results.getCount() == 0)
                results = runSearch(query, document, null, cancelToken);
        }

        // A result for which hasResultsUnderLimit is false is replaced by an empty summary, so a
        // phrase that matches too widely counts as not found.
        return (!results.hasResultsUnderLimit()) ? new ResultSummary() : results;
    }

    // Progressively trims edge words to isolate a usable phrase candidate.
    private static ResultSummary searchByEdgeWords(PcList<MutableString> phraseWords, LibraryDocument document, boolean searchBackwards, CancelToken cancelToken)
    {
        ResultSummary result = null;
        boolean found = false;
        // Marks words left out of the phrase; skipped words stay inside the index range but are
        // omitted by joinUnmarked.
        boolean[] usedWords = new boolean[phraseWords.size()];

        for (int i = 0; i < phraseWords.size(); i++)
            usedWords[i] = false;

        int skippedWords = 0;
        // Up to a third of the words, rounded down, may be skipped; with 9 terms that is 3, and
        // the loop stops once a fourth is skipped.
        int skipAllowed = phraseWords.size() / 3;
        int startIx = 0;
        int endIx = 0;

        if (!searchBackwards)
        {
            skippedWords = 0;
            for (endIx = startIx; !cancelToken.cancelled.get() && endIx < phraseWords.size() && skippedWords <= skipAllowed; endIx++)
            {
                // One-character words are always skipped and count toward the limit.
                boolean skip = phraseWords.getAt(endIx).buffer.length() <= 1;
                if (!skip)
                {
                    String phrase = joinUnmarked(phraseWords, usedWords, startIx, endIx);
                    ResultSummary partialResult = runSearch(buildSearchQuery(phrase, endIx - startIx), document, null, cancelToken);
                    // Before the first hit, a miss drops the leading word by moving startIx on;
                    // after a hit, a miss skips only the newest word. Example: if w0 alone misses,
                    // the next search is w1 alone. Once w1 to w2 hits, a miss on w1 to w3 marks w3
                    // skipped and the run continues with w4.
                    if (partialResult.getCount() > 0)
                    {
                        found = true;
                    }
                    else if (!found)
                    {
                        startIx++;
                    }
                    else
                    {
                        skip = true;
                    }
                }

                if (skip)
                {
                    skippedWords++;
                    usedWords[endIx] = true;
                }
            }

            // The for loop leaves endIx one past the last word it handled; this steps it back so
            // the final search covers only visited words.
            endIx--;
        }
        else
        {
            // Mirror image of the forward pass: the run grows leftwards from the last word, and a
            // miss before the first hit drops the trailing word by lowering endIx. startIx is
            // raised by one afterwards for the same reason.
            startIx = phraseWords.size() - 1;
            for (endIx = startIx; !cancelToken.cancelled.get() && startIx >= 0 && skippedWords <= skipAllowed; startIx--)
            {
                boolean skip = phraseWords.getAt(startIx).buffer.length() <= 1;
                if (!skip)
                {
                    String phrase = joinUnmarked(phraseWords, usedWords, startIx, endIx);
                    ResultSummary partialResult = runSearch(buildSearchQuery(phrase, endIx - startIx), document, null, cancelToken);
                    if (partialResult.getCount() > 0)
                    {
                        found = true;
                    }
                    else if (!found)
                    {
                        endIx--;
                    }
                    else
                    {
                        skip = true;
                    }
                }

                if (skip)
                {
                    skippedWords++;
                    usedWords[startIx] = true;
                }
            }

            startIx++;
        }

        // The stored run is searched once more only if some step hit and the skip limit was not
        // exceeded; the pad is endIx minus startIx, whatever the number of skipped words.
        if (!cancelToken.cancelled.get() && found && skippedWords <= skipAllowed)
        {
            String phrase = joinUnmarked(phraseWords, usedWords, startIx, endIx);
            result = runSearch(buildSearchQuery(phrase, endIx - startIx), document, null, cancelToken);
        }

        if (result == null)
            result = new ResultSummary();

        return result;
    }

    // Searches by alternating edge-word deletions until a phrase gives results under the limit.
    private static ResultSummary searchBySplitWords(PcList<MutableString> phraseWords, LibraryDocument document, CancelToken cancelToken)
    {
        ResultSummary result = null;
        // Two masks are tried per round: usedWordsStart trims words alternately from the front and
        // back of the phrase, and usedWordsMid removes a widening block around the middle word.
        int endIx = phraseWords.size() - 1;
        int startIxMidIndex = phraseWords.size() / 2;
        int startIx = 0;
        int removedCount = 0;

        boolean[] usedWordsStart = new boolean[phraseWords.size()];
        boolean[] usedWordsMid = new boolean[phraseWords.size()];

        for (int i = 0; i < phraseWords.size(); i++)
        {
            usedWordsStart[i] = false;
            usedWordsMid[i] = false;
        }

        // The middle word is left out from the very first round; with 8 terms that is index 4.
        usedWordsMid[startIxMidIndex] = true;

        // Runs at most size minus 2 rounds; with 8 terms, rounds 0 to 5. The last summary is
        // returned even if it is still over the limit, and an empty one when nothing ran.
        for (int state = 0; !cancelToken.cancelled.get() && state <= phraseWords.size() - 3; state++)
        {
            String phrase = joinUnmarked(phraseWords, usedWordsStart, 0, phraseWords.size() - 1);
            // The window shrinks by one per removed edge word, plus a margin of 3; the middle-mask
            // query always uses size plus 3.
            result = runSearch(buildSearchQuery(phrase, phraseWords.size() - removedCount + 3), document, null, cancelToken);

            if (result.hasResultsUnderLimit())
                break;
            else
            {
                phrase = joinUnmarked(phraseWords, usedWordsMid, 0, phraseWords.size() - 1);
                result = runSearch(buildSearchQuery(phrase, phraseWords.size() + 3), document, null, cancelToken);

                if (result.hasResultsUnderLimit())
                    break;
                else if ((state % 2) == 0)
                {
                    // Even rounds remove the next word from the front and the word just left of
                    // the middle block; with 8 terms, round 0 removes index 0 and middle neighbour
                    // 3, and round 2 removes 1 and 2.
                    usedWordsStart[startIx] = true;
                    removedCount++;
                    startIx++;
                    usedWordsMid[startIxMidIndex - startIx] = true;
                }
                else
                {
                    // Odd rounds remove the next word from the back and the word right of the
                    // middle block; with 8 terms, round 1 removes 7 and 5, and round 3 removes
                    // index 6 from both masks.
                    usedWordsStart[endIx] = true;
                    removedCount++;
                    usedWordsMid[phraseWords.size() + startIxMidIndex - endIx] = true;
                    endIx--;
                }
            }
        }

        if (result == null)
            result = new ResultSummary();

        return result;
    }

    // Executes a phrase query against the selected books and returns its result summary.
    private static ResultSummary runSearch(MutableString phrase, LibraryDocument document, IntBlockData scopeBooks, CancelToken cancelToken)
    {
        ResultSummary results = null;
        Book bookInfo = document.getBookInfo();
        if (bookInfo != null)
        {
            // The index is opened again for every search.
            BookSearch bookSearch = bookInfo.openSearchIndex(OTString.fromString("main"));
            if (!cancelToken.cancelled.get() && bookSearch != null && bookSearch.isReady())
            {
                SearchQuery3 query = new SearchQuery3();
                query.setText(phrase.buffer.toString());
                query.setDatabaseType(0);
                ChapterRanges searchResults = bookSearch.searchInternal(query, scopeBooks);
                results = new ResultSummary(searchResults, 1000);
            }
            else if (bookSearch == null || !bookSearch.isReady())
            {
                otLogger.Instance().LogError(String.format("Failed to get search index for product ID %d", bookInfo.getBookId()));

                if (bookSearch != null && !bookSearch.isReady())
                    otTelemetry.Instance().LogEvent("Invalid Search Index", "product_id", bookInfo.getBookId());
            }
        }

        // Never null: a missing book, a bad index or cancellation all give an empty summary.
        return (results == null) ? new ResultSummary() : results;
    }

    // Counts how many search hits a query produces within the document, or -1 when the index is unusable.
    private static int countSearchHits(OTString phrase, LibraryDocument libDoc)
    {
        int totalMatches = 0;
        Book bookInfo = libDoc.getBookInfo();
        if (bookInfo != null)
        {
            BookSearch bookSearch = bookInfo.openSearchIndex(OTString.fromString("main"));
            if (bookSearch == null || !bookSearch.isReady())
            {
                otLogger.Instance().LogError(String.format("Failed to get search index for product ID %d", bookInfo.getBookId()));

                if (bookSearch != null && !bookSearch.isReady())
                    otTelemetry.Instance().LogEvent("Invalid Search Index", "product_id", bookInfo.getBookId());

                // -1 tells findSearchTerms to abort, while a missing book yields 0, which simply
                // drops the word.
                totalMatches = -1;
            }
            else
            {
                SearchQuery3 query = new SearchQuery3();
                query.setDatabaseType(0);
                query.setText(phrase.value);

                // The count is the number of ranges the search returns.
                totalMatches = bookSearch.search(query).getRangeCount();
            }
        }

        return totalMatches;
    }

    // Extracts searchable terms from the supplied text and validates that searches will match the document.
    private static PcList<MutableString> findSearchTerms(String searchString, LibraryDocument document)
    {
        MutableString search = new MutableString(searchString);
        PcList<OTString> tempWords = search.splitByChar(' ');
        PcList<MutableString> retWords = new SortableList<MutableString>();

        int numLongWords = 0;
        for (int i = 0; i < tempWords.size(); i++)
        {
            MutableString currentWord = tempWords.getAt(i).getEncoding();
            // Stop words are dropped before any search.
            if (!Base64Codec.isStopWordText(currentWord))
            {
                // Words longer than 3 characters that end in s, but not in 's, lose the s and gain
                // a wildcard: "prophets" becomes "prophet*", while "world's" stays as it is.
                if (currentWord.buffer.length() > 3 && currentWord.endsWithDefault("s") && !currentWord.endsWithDefault("'s"))
                {
                    currentWord.deleteCharAt(currentWord.buffer.length() - 1);
                    currentWord.appendChar('*');
                }
            
                // Each term is checked on its own; a term with no hits is left out, and an
                // unusable index ends the whole check with null.
                int matchCount = countSearchHits(currentWord.ToOTString(), document);
                if (matchCount < 0)
                {
                    OTString temp = OTString.format("Failed to search for '%1$s' in %2$d", currentWord.buffer.toString(), document.GetObjectId());
                    otLogger.Instance().LogError(temp);
                    return null;
                }
                else if (matchCount > 0)
                {
                    retWords.add(currentWord);

                    // For verifying we have some valid stuff to match
                    if (currentWord.buffer.length() > 2)
                        numLongWords++;
                }
            }
        }

        // The list is also null when no kept term is longer than 2 characters, which
        // applyPhraseLocation treats as nothing to search. Length is measured after the wildcard,
        // so "sins" kept as "sin*" counts.
        if(numLongWords == 0)
            retWords = null;
        
        return retWords;
    }

    // Joins the non-marked words from a token list back into a search phrase.
    private static String joinUnmarked(PcList<MutableString> allWords, boolean[] markedWords, int startIx, int endIx)
    {
        // Both ends are inclusive, so the mask must hold at least endIx plus 1 entries.
        int i = startIx;
        PcList<MutableString> joinedWords = new SortableList<MutableString>();
        for (; i <= endIx; i++)
        {
            if (!markedWords[i])
                joinedWords.add(allWords.getAt(i));
        }

        return joinedWords.joinChars(' ').value;
    }

    // Builds the internal phrase query string used for index searches.
    private static MutableString buildSearchQuery(String phrase, int pad)
    {
        // The pad is written after the phrase, giving "(phrase Nwo)"; searchPhrase and the
        // sampling in updateAnnotations build the same shape.
        MutableString query = MutableString.format("(%1$s %2$dwo)", phrase, pad);
        return query;
    }

    // Builds search phrases from the start or end phrase field and, for the start, from the annotation's content.
    private static PcList<SearchQuery> extractPhrases(Annotation annotation, boolean forStart)
    {
        PcList<SearchQuery> retPhrases = new SortableList<SearchQuery>();

        OTString content = annotation.getStringAtColumnNamed("content");
        String fieldPhrase = null;
        String contentPhrase = null;
        // Only the first 15 words of the content are used, normalized the same way as the phrase
        // fields.
        if (content != null)
            contentPhrase = normalizePhrase(takeEdgeWords(content.value, 15, false));

        OTString phraseString;
        if (forStart)
            phraseString = annotation.getStringAtColumnNamed("start_phrase");
        else
            phraseString = annotation.getStringAtColumnNamed("end_phrase");

        if(phraseString != null)
            fieldPhrase = normalizePhrase(phraseString.value);

        boolean textOnly = false;
        // textOnly marks a start phrase whose last word is the first word of the content while its
        // own first word differs. Example: the phrase "grace through faith" with content starting
        // "faith comes" gives true.
        if (forStart && (int) annotation.getInt64AtColumnNamed("annotation_type_id") != 1 && contentPhrase != null && fieldPhrase != null)
        {
            String firstContentWord = takeEdgeWords(contentPhrase, 1, false);
            String lastPhraseWord = takeEdgeWords(fieldPhrase, 1, true);
            String firstPhraseWord = takeEdgeWords(fieldPhrase, 1, false);

            if (Base64Codec.compareStrings(firstContentWord, lastPhraseWord) == 0 && Base64Codec.compareStrings(firstPhraseWord, firstContentWord) != 0)
                textOnly = true;
        }

        // The phrase field is the primary phrase
        if (hasText(fieldPhrase))
            retPhrases.add(new SearchQuery(fieldPhrase, textOnly, 2));

        // The content is searched as a separate start phrase, except for annotation type 1
        if (forStart && contentPhrase != null && (int) annotation.getInt64AtColumnNamed("annotation_type_id") != 1)
            retPhrases.add(new SearchQuery(contentPhrase, false, 1));

        // The field phrase, when present, is searched before the content; an empty list means
        // updateAnnotation finds no hit for that side.
        return retPhrases;
    }

    // Returns the leading or trailing words from a text block.
    private static String takeEdgeWords(String input, int numWordsToTake, boolean takeFromEnd)
    {
        if (input == null)
            throw new otArgumentNullException("str");

        MutableString str = new MutableString(input);
        PcList<OTString> words = str.splitByChar(' ');

        // Asking for more words than exist returns them all.
        if (words.size() < numWordsToTake)
            numWordsToTake = words.size();

        MutableString sbNewPhrase = new MutableString();
        for (int i = 0; i < numWordsToTake; i++)
        {
            if (i > 0)
                sbNewPhrase.appendChar(' ');

            // From the end, the last n words are appended in their original order: "a b c d" with
            // 2 gives "c d".
            if (takeFromEnd)
                sbNewPhrase.appendOtString(words.getAt(words.size() + i - numWordsToTake));
            else
                sbNewPhrase.appendOtString(words.getAt(i));
        }

        return sbNewPhrase.buffer.toString();
    }

    // Normalizes annotation text into a lower-case search phrase without stop words.
    private static String normalizePhrase(String phraseIn)
    {
        if (phraseIn == null)
            throw new otArgumentNullException("phraseIn");

        MutableString phrase = new MutableString(phraseIn);
        // Lower-casing happens first, so the stop-word checks and the later search see lower-case
        // text.
        phrase.toLowerCaseInPlace();

        boolean truncated = false;
        int startIx = 0;
        int strSize = phrase.buffer.length();

        if (phrase.startsWithIgnoreCase("g", false) || phrase.startsWithIgnoreCase("", false))
        {
            // A leading "<digits>@..." token up to the first space is cut off
            truncated = true;
            boolean hasAt = false;
            int numNumbers = 0;
            // The scan starts at index 1, after the first character. It counts digits until an @
            // that follows at least one digit, then runs to the next space; any other character
            // first, or reaching the end, cancels the cut. Example: "g12@x rest" stops at the
            // space before "rest".
            for (startIx = 1; ; startIx++)
            {
                if (startIx >= strSize)
                {
                    truncated = false;
                    break;
                }

                char curChar = phrase.charAt(startIx);
                if (hasAt)
                {
                    if (curChar == ' ')
                        break;
                }
                else if (curChar >= '0' && curChar <= '9')
                    numNumbers++;
                else if (curChar == '@' && numNumbers > 0)
                    hasAt = true;
                else if (!((curChar >= '0' && curChar <= '9') || curChar == '@'))
                {
                    truncated = false;
                    break;
                }
            }
        }

        if (truncated)
            phrase.setSubstring(startIx, strSize - startIx);

        // Remove all stop words before sending this string for searching.
        PcList<OTString> phraseParts = QueryParser2.parseQuery(phrase.ToOTString(), false);
        PcList<OTString> nonStopWordParts = new SortableList<OTString>();
        // QueryParser2 splits the text into query parts; null parts and stop words are dropped,
        // and the rest are joined with single spaces.
        for(int ix = 0; ix < phraseParts.size(); ix++)
        {
            OTString part = phraseParts.getAt(ix);
            if (part != null && !Base64Codec.isStopWord(part))
                nonStopWordParts.add(part);
        }

        // The result can be empty, for instance when every word is a stop word; hasText then
        // rejects it as a field phrase.
        String finalQuery = "";
        OTString otFinalQuery = nonStopWordParts.joinChars(' ');
        if (otFinalQuery != null) finalQuery = otFinalQuery.value;

        return finalQuery;
    }

    // Determines whether a nullable string contains meaningful text.
    private static boolean hasText(String input)
    {
        if (input == null)
            return false;

        boolean ok = false;
        MutableString s = new MutableString(input);

        // Trimming first means that whitespace-only input and the literal text null both count as
        // empty.
        s.trim();
        if (s.buffer.length() != 0 && !s.isEqualTo("null"))
            ok = true;

        return ok;
    }

    // Determines whether an annotation should be treated as a single-point location.
    public static boolean isPointRange(Annotation ann)
    {
        long dwStartRecord = ann.getInt64AtColumnNamed("record_begin");
        long dwEndRecord = ann.getInt64AtColumnNamed("record_end");

        long dwStartOffset = ann.getInt64AtColumnNamed("offset_begin");
        long dwEndOffset = ann.getInt64AtColumnNamed("offset_end");

        long docIdVersion = ann.getInt64AtColumnNamed("docid_version");

        // Records with docid_version 0 and all four positions equal to 10 are never point ranges,
        // even though begin and end match.
        if (docIdVersion == 0 && dwStartRecord == 10 && dwEndRecord == 10 && dwStartOffset == 10 && dwEndOffset == 10)
            return false;

        // Otherwise, a point range has equal begin and end records and equal offsets, for example
        // record 3 with offset 7 at both ends.
        return dwStartRecord == dwEndRecord && dwStartOffset == dwEndOffset;
    }
}
