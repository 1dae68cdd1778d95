/*
 * Loads one or more text-search indexes from a file and runs word and phrase queries against
 * whichever one selectIndex has made current. The constructor reads the file in a fixed sequence:
 * an optional leading header, a format version, the index ids, padding integers, and then for each
 * index a WildcardSearcher followed by a VerseIndex, with a PhraseSpanFinder built over that
 * VerseIndex. search sorts the caller's filter, buildSearch parses the query and picks the flat
 * path (collectResults) or the nested path (collectNestedResults), and the results are wrapped in
 * ChapterRanges. A read failure clears valid and stops loading, which can leave the arrays unset
 * or only partly filled.
 */
package unnamed;

public final class SearchIndex extends ComparableObject {
   /**
    * Passed unchanged into every ChapterRanges that buildSearch creates.
    */
   protected long fileOffset;
   protected WildcardSearcher[] indexes;
   protected VerseIndex[] headers;
   protected PhraseSpanFinder[] lookups;
   /**
    * A position in the per-index arrays, not an index id; selectIndex maps an id to this position.
    */
   protected int currentIndex;
   protected int indexCount;
   protected boolean valid;
   protected int[] indexIds;

   public SearchIndex(long fileOffset, FileEntry file) {
      this.fileOffset = fileOffset;
      this.indexes = null;
      this.headers = null;
      this.lookups = null;
      this.currentIndex = 0;
      this.indexCount = 1;
      this.valid = true;
      this.indexIds = null;
      FileBase stream = FileBase.CreateInstance();

      try {
         stream.SetFileReference(file);
         stream.OpenReadonly();
         // Reading starts at the stream's current position, which moves forward by the header
         // length only when both the magic check and the header-field read succeed.
         int position = stream.Tell();
         IntValue headerLength = new IntValue();
         // skip a leading header, if present
         if (CryptoReadStream.checkMagic(stream, null)
            && CryptoReadStream.readHeaderFields(stream, null, null, headerLength)) {
            position += headerLength.value;
         }

         // The seek uses origin 0 with the computed position, so reading restarts there no matter
         // how many bytes the header checks consumed.
         stream.Seek(position, 0);
         byte[] buffer = new byte[4];
         int formatVersion = ByteReader.readIntFrom(stream, buffer, 0);
         int paddingCount;
         int i;
         // For version 2 and up, a count is followed by that many ids and then 8 - count padding
         // integers; with a count of 3 that means 3 ids and 5 padding values. A negative count is
         // reset to 1, and a count above 8 makes the padding loop read nothing.
         if (formatVersion >= 2) {
            this.indexCount = ByteReader.readIntFrom(stream, buffer, 0);
            if (this.indexCount < 0) {
               this.indexCount = 1;
            }

            this.indexIds = new int[this.indexCount];

            for(i = 0; i < this.indexCount; ++i) {
               this.indexIds[i] = ByteReader.readIntFrom(stream, buffer, 0);
            }

            paddingCount = 8 - this.indexCount;
         } else {
            // A version of 0 or less marks the index invalid and returns before any of the arrays
            // are created.
            if (formatVersion <= 0) {
               this.valid = false;
               return;
            }

            this.indexCount = 1;
            this.indexIds = new int[1];
            this.indexIds[0] = 0;
            // Version 1 files hold a single index with id 0, followed by nine padding integers.
            paddingCount = 9;
         }

         // This selects the entry whose id is 0; when no id is 0, currentIndex simply keeps its
         // initial value of 0.
         this.selectIndex(0);

         for(i = 0; i < paddingCount; ++i) {
            ByteReader.readIntFrom(stream, buffer, 0);
         }

         this.indexes = new WildcardSearcher[this.indexCount];
         this.headers = new VerseIndex[this.indexCount];
         this.lookups = new PhraseSpanFinder[this.indexCount];

         for(i = 0; i < this.indexCount; ++i) {
            this.lookups[i] = null;
            this.headers[i] = null;
            this.indexes[i] = null;
         }

         // Each searcher and verse index is read in turn from the same stream, so they must be
         // read in file order; loading stops at the first part that reports itself invalid.
         for(i = 0; i < this.indexCount; ++i) {
            this.indexes[i] = new WildcardSearcher(stream);
            if (!this.indexes[i].isValid) {
               this.valid = false;
               return;
            }

            this.headers[i] = new VerseIndex(stream);
            if (!this.headers[i].valid) {
               this.valid = false;
               return;
            }

            this.lookups[i] = new PhraseSpanFinder(this.headers[i]);
         }

         System.gc();
      } finally {
         // Disposal runs on every exit path, including the early returns taken for invalid parts.
         if (stream != null) {
            stream.Dispose();
         }
      }
   }

   /**
    * Looks up the term in the current index using that index's id and remaps any hits with both
    * remap flags set; it returns null when nothing matches.
    */
   private IntBlockData lookupFirst(OTString term, boolean caseSensitive) {
      WildcardSearcher[] searchers = this.indexes;
      int current = this.currentIndex;
      WildcardSearcher searcher = searchers[current];
      IntBlockData matches = searcher.findMatches(term, this.indexIds[current]);
      return matches != null ? searcher.remapOccurrences(matches, true, true) : null;
   }

   public final ChapterRanges search(OTString query, boolean caseSensitive, int mode, IntBlockData filter) {
      // The caller's filter block is sorted in place before searching, so the caller sees it
      // reordered afterwards.
      if (filter != null) {
         ArrayAlgorithms.sortInts(filter, new IntegerComparator());
      }

      System.gc();
      ChapterRanges ranges = this.buildSearch(query, caseSensitive, mode);
      ranges.filterRanges(filter);
      if (ranges.getMode() == 1) {
         ranges.sortRanges();
      }

      return ranges;
   }

   private ChapterRanges buildSearch(OTString query, boolean caseSensitive, int mode) {
      boolean nested = false;
      boolean hasGroups;
      // Modes 0 and 1 always take the nested path. For any other mode, a query with a nested group
      // switches to mode 1 and turns on hasGroups; otherwise mode 3 on an index whose id is not 1,
      // or any mode except 2 and 3, also switches to nested mode 1. Only mode 2, and mode 3 on
      // index id 1, reach the flat path.
      if (mode != 0 && mode != 1) {
         if (QueryParser.hasNestedGroup(query)) {
            nested = true;
            mode = 1;
            hasGroups = true;
         } else {
            if (mode == 3 && this.indexIds[this.currentIndex] != 1 || mode != 3 && mode != 2) {
               nested = true;
               mode = 1;
            }

            hasGroups = false;
         }
      } else {
         nested = true;
         hasGroups = false;
      }

      SearchQueryParser parsed = SearchQueryParser.parseQuery(query.value, caseSensitive, this.indexIds[this.currentIndex]);
      // When the parser reports an error the results are null, but a ChapterRanges object is still
      // built and returned around them.
      TypedArray2 results = !parsed.hasError ? this.resolveQuery(parsed, nested, caseSensitive, mode) : null;
      return new ChapterRanges(this.fileOffset, results, mode, hasGroups, this.headers[this.currentIndex]);
   }

   private TypedArray2<IntBlockData> resolveQuery(SearchQueryParser query, boolean nested, boolean caseSensitive, int mode) {
      QueryParser parser = new QueryParser(query.text.buffer.toString(), caseSensitive);
      TypedArray2<IntBlockData> results = nested
         ? this.collectNestedResults(query, parser, caseSensitive, mode)
         : this.collectResults(query, parser, mode);
      System.gc();
      return results;
   }

   /**
    * Pools the occurrences of every parsed term into one list, skipping terms that have no match,
    * then sorts the list, marks repeats and remaps it in the current index.
    */
   private TypedArray2<IntBlockData> collectResults(SearchQueryParser query, QueryParser parser, int mode) {
      PcList terms = parser.terms;
      if (query.hasError || terms == null || terms.size() <= 0) {
         return null;
      } else {
         TypedList<Integer> occurrences = new TypedList<>(Integer.class);
         int termCount = terms.size();

         for(int i = 0; i < termCount; ++i) {
            IntBlockData matches = this.indexes[this.currentIndex].findMatches((OTString)terms.getAt(i), this.indexIds[this.currentIndex]);
            if (matches == null) {
               continue;
            }

            int[] data = matches.getData();
            int length = matches.getLength();

            for(int j = 0; j < length; ++j) {
               occurrences.Append(data[j]);
            }
         }

         IntBlockData merged = new IntBlock(occurrences);
         int last = merged.getLength();
         // Only lists of three or more entries are sorted, using the rotated-string comparator in
         // mode 3 and plain integer order otherwise; shorter lists stay in the order they were
         // appended.
         if (last >= 3) {
            ArrayAlgorithms.sortInts(merged, mode == 3 ? new RotatedStringComparator(this.indexes[this.currentIndex].index, "@%") : new IntegerComparator());
         }

         --last;

         // mark repeated occurrences
         for(; last > 0; --last) {
            if (merged.getInt(last) == merged.getInt(last - 1)) {
               merged.setInt(last, -10000);
            }
         }

         return PhraseSpanFinder.splitIntoSingles(this.indexes[this.currentIndex].remapOccurrences(merged, false, false));
      }
   }

   /**
    * A lone term that is wrapped in parentheses is unwrapped and resolved again; a lone plain term
    * is looked up directly. With several terms, each is turned into its own group of results and
    * the groups are then combined into spans.
    */
   private TypedArray2<IntBlockData> collectNestedResults(SearchQueryParser query, QueryParser parser, boolean caseSensitive, int mode) {
      PcList terms = parser.terms;
      if (terms.size() == 1) {
         MutableString term = ((OTString)terms.getAt(0L)).getEncoding();
         if (term.charAt(0) == '('
            && term.buffer.length() >= 2
            && term.charAt(term.buffer.length() - 1) == ')') {
            term.setSubstring(1, term.buffer.length() - 2);
            return this.resolveQuery(new SearchQueryParser(term.buffer.toString()), true, caseSensitive, mode);
         }

         IntBlockData matches = this.lookupFirst(term.ToOTString(), true);
         return matches != null ? PhraseSpanFinder.splitIntoSingles(matches) : null;
      }

      boolean aborted = query.hasError;
      Class groupClass = TypedArray2.class;
      int count = terms.size();
      TypedArray2<TypedArray2<IntBlockData>> groups = new TypedArray2<>(groupClass, count);

      // The loop stops at the first term that sets aborted, and the slots from that term to the
      // end are cleared to null; the method then returns null.
      for(int i = 0; i < count && !aborted; ++i) {
         long index = i;
         OTString term = (OTString)terms.getAt(index);
         TypedArray2 group;
         if (term.charAt(0) == '(' && term.value.length() >= 2 && term.charAt(term.value.length() - 1) == ')') {
            String inner = term.substring2(1, term.value.length() - 1).value;
            SearchQueryParser innerQuery = new SearchQueryParser(inner);
            QueryParser innerParser = new QueryParser(inner, caseSensitive);
            group = this.collectNestedResults(innerQuery, innerParser, caseSensitive, mode);
            // An inner query whose parser reports matchAll aborts the whole nested search.
            aborted = innerParser.matchAll;
         } else {
            IntBlockData matches = this.lookupFirst(term.ToOTString(), true);
            group = matches != null ? PhraseSpanFinder.splitIntoSingles(matches) : null;
         }

         if (group == null) {
            // A term with no matches still gets a group, an empty one, so every slot before an
            // abort holds an array.
            group = new TypedArray2<>(IntBlockData.class, 0);
         }

         groups.setAt(index, group);
         if (aborted) {
            for(int j = i; j < count; ++j) {
               groups.setAt(j, null);
            }
         }
      }

      System.gc();
      if (aborted) {
         return null;
      }

      // When orMode is 0 the groups are expanded using the parser's value, kind and exact
      // settings; any other orMode flattens them instead.
      return parser.orMode == 0
         ? this.lookups[this.currentIndex].expandSpans(groups, parser.value, parser.kind, parser.exact)
         : this.lookups[this.currentIndex].flattenSpans(groups);
   }

   /**
    * Returns false when no ids were loaded or when the id is not present, and in both cases
    * currentIndex is left unchanged; when several entries match, the first one is selected.
    */
   public final boolean selectIndex(int indexId) {
      if (this.indexIds == null) {
         return false;
      } else {
         boolean found = false;

         int i;
         for(i = 0; !found && i < this.indexCount; ++i) {
            if (this.indexIds[i] == indexId) {
               this.currentIndex = i;
               found = true;
            }
         }

         return found;
      }
   }

   public final boolean isValid() {
      return this.valid;
   }

   /**
    * Returns up to maxResults matching terms, each with its occurrence count from the current
    * index. An empty array comes back when nothing matches or when cancellation was already
    * requested; if cancellation arrives partway through, the terms gathered so far are returned.
    */
   public final TypedArray2<TermCount> listTerms(OTString term, int maxResults, CancelToken cancelToken) {
      WildcardSearcher[] searchers = this.indexes;
      int current = this.currentIndex;
      IntBlockData matches = searchers[current].findMatches(term, this.indexIds[current]);
      int matchCount = 0;
      if (matches != null) {
         matchCount = matches.getLength();
      }

      if (matchCount != 0 && !cancelToken.cancelled.get()) {
         TypedList terms = new TypedList<>(TermCount.class);
         SuffixArrayIndex index = this.indexes[this.currentIndex].index;
         int i = 0;

         while(i < matchCount && !cancelToken.cancelled.get() && terms.Length() < maxResults) {
            int position = matches.getInt(i);
            int occurrences = index.occurrenceCount(position);
            // Terms are stored in reading order (the builder writes each word as read, lower-cased),
            // so the decoded text is the term itself.
            MutableString text = new MutableString(index.decodeString(position));
            terms.Append(new TermCount(text.ToOTString(), occurrences));
            ++i;
         }

         return terms.ToArray();
      } else {
         return TypedArray2.newArray(TermCount.class, 0);
      }
   }
}
