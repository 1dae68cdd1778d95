/*
 * Walks the body of one DOM tree per spine and splits its text into words with a QueryParser2 that
 * calls back into this object. Each word goes into that spine's InvertedIndexSearchFileBuilder,
 * tagged with the current verse's book, chapter and verse and with the block id and in-block
 * position where that verse's words begin. An element with data-block_id starts a new block. When
 * the next block starts, or the walk ends, the number of words counted in the finished block is
 * written to the block_index table. The data-verse and data-parse attributes update the current
 * verse and the tag data merged into the next word, and WriteFiles then writes every index held in
 * the dictionary.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otVerseLocation;
import core.otEPubBuilder.builder.otEPubBuilderDelegate;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.AttributeMap;
import unnamed.ComparableObject;
import unnamed.IndexedIterable;
import unnamed.JsonFactory;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.ParsingItem;
import unnamed.PcList;
import unnamed.QueryParser2;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.StringUtil;
import unnamed.TextSequence;
import unnamed.WordBreakListener;

// otPubSearchIndexBuilder -- Finds the words in an otDomTree and adds them to the
//    search indexes, tracking the block each word is in and its position in that block.

public class otPubSearchIndexBuilder extends ComparableObject implements WordBreakListener {
    /**
     * Word splitter; recreated for each spine in AddWordsFromDom, and its word-end callbacks are
     * what drive AddStringToSearchIndex.
     */
    private QueryParser2 mWordTagger;
    private boolean mBreakUpAtLeftJustifiedPoints, mShouldBuildEnhancedSearch;
    private AttributeMap mSearchIndexes; //< spine id to InvertedIndexSearchFileBuilder
    /**
     * Must hold a block_index table with id and num_search_words_in_block columns, which
     * _saveBlockElement updates.
     */
    private SqliteDatabase mBlocksDb; // The database holding the block index
    /**
     * Filled from data-parse and emptied by the next indexed word, so each collected set is
     * attached to exactly one word.
     */
    private SortableList<MutableString> mCurrentExtraInfoForSearchIndex; // parsed information to merge into search-index words
    private otEPubBuilderDelegate mDelegate;
    /**
     * Block element whose word count has not been written yet; it is saved when the next block
     * element is met or at the end of AddWordsFromDom.
     */
    private otXmlElement mLastSeenBlockElement;
    /**
     * Position of the next word in the current block: -1 at the start of a spine, 0 at each
     * data-block_id element, and raised by one after each added word.
     */
    private long mCurrentWordCount;
    /**
     * Block id and in-block word number of the first word indexed for the current verse; -1 means
     * unset, and the next added word sets both. Every later word of the verse is indexed with this
     * same pair.
     */
    private long mBlockIDForCurrentVerse;
    private long mWordCountForCurrentVerse;
    /**
     * Null before the first data-verse of a spine, in which case words get book, chapter and verse
     * 0.
     */
    private otVerseLocation mCurrentVerseForSearchIndex;
    private boolean mCurrentBlockHasSearchWords;
    private String mCurrentSpineId; // spine currently being indexed

    ///////////////////////////////
    //////////// Management
    ///////////////////////////////
    public otPubSearchIndexBuilder(boolean breakUpAtLeftJustifiedPoints,
                                   boolean buildEnhancedSearch,
                                   SqliteDatabase blocksDb, // The database holding the block index
                                   AttributeMap searchIndexDictionary, //< spine id to InvertedIndexSearchFileBuilder
                                   otEPubBuilderDelegate delegate) {
        this.mBlocksDb = blocksDb;
        // The dictionary must already hold a builder under each spine id later passed to
        // AddWordsFromDom, or AddWordAtLocationToSearchIndex throws.
        this.mSearchIndexes = searchIndexDictionary;

        this.mWordTagger = null;
        this.mBreakUpAtLeftJustifiedPoints = breakUpAtLeftJustifiedPoints;
        this.mShouldBuildEnhancedSearch = buildEnhancedSearch;

        this.mCurrentExtraInfoForSearchIndex = null;

        this.mDelegate = delegate;

        this.mLastSeenBlockElement = null;
        this.mCurrentWordCount = 0;
        this.mBlockIDForCurrentVerse = -1;
        this.mWordCountForCurrentVerse = -1;
        this.mCurrentVerseForSearchIndex = null;

        this.mCurrentBlockHasSearchWords = false;
        this.mCurrentSpineId = null;
    }

    /**
     * Resets the per-spine parser and counters, walks the body element, then flushes the last word
     * and saves the final block's count. Verse state is cleared here, but collected data-parse
     * tags are not.
     */
    public void AddWordsFromDom(otDomTree domObj, String currentSpineId) {
        // Words are mapped onto <block_id,word_in_block> tuples in the search index
        // of the given spine.

        mCurrentSpineId = currentSpineId;
        mWordTagger = null;
        mWordTagger = new QueryParser2();
        mWordTagger.setListener(this);
        mWordTagger.begin();
        mCurrentVerseForSearchIndex = null;
        mCurrentVerseForSearchIndex = null;
        // Stays -1 until the first data-block_id element sets it to 0.
        mCurrentWordCount = -1;
        mBlockIDForCurrentVerse = -1;
        mWordCountForCurrentVerse = -1;
        _addWords(domObj.GetBodyElement(), 0);
        // Ending the parser first lets a word still in progress be counted in the last block
        // before that block's total is written.
        if (mLastSeenBlockElement != null) {
            mWordTagger.end();
            _saveBlockElement(mLastSeenBlockElement);
            mLastSeenBlockElement = null;
        }
        mCurrentSpineId = null;
    }

    /**
     * Depth-first walk in document order. add_num_words_at_this_level counts the enclosing
     * footnote, verse-number or chapter-number elements, and any nonzero value makes text be
     * parsed with an attribute map.
     */
    public void _addWords(otXmlNode node, int add_num_words_at_this_level) {
        if (node instanceof otXmlTextNode) {
            OTString str = new OTString(node.GetText());
            AttributeMap attribs = (add_num_words_at_this_level != 0) ? new AttributeMap() : null;
            mWordTagger.parse(str, attribs);
        } else if (node instanceof otXmlElement) {
            otXmlElement e = asType(node, otXmlElement.class);
            // Ending and restarting the parser flushes the word in progress, so text on either
            // side of the element is not joined into one word.
            if (otPubBuilder.IsWordBreakElement(e)) {
                mWordTagger.end();
                mWordTagger.begin();
            }
            // Clearing the anchor makes the next indexed word start a fresh one at its own block
            // and position.
            if (mBreakUpAtLeftJustifiedPoints) {
                // A hack so that verses can implicitly start at a new block even if it isn't explicitly marked
                if ((mBlockIDForCurrentVerse < 0) || otPubBuilder.IsLeftJustifiedPoint(e)) {
                    mBlockIDForCurrentVerse = -1;
                    mWordCountForCurrentVerse = -1;
                }
            }
            // A new verse clears the anchor so that its first word sets it.
            if (e.GetAttr("data-verse") != null) {
                String verseStr = e.GetAttr("data-verse");
                mCurrentVerseForSearchIndex = null;
                mCurrentVerseForSearchIndex = otVerseLocation.parse(OTString.fromString(verseStr));
                mBlockIDForCurrentVerse = -1;
                mWordCountForCurrentVerse = -1;
            }
            String dataParsedStr = e.GetAttr("data-parse");
            if (dataParsedStr != null) {
                // data-parse holds JSON for a list of parsing items. For each item the strongs
                // value, then every lemma, then every parse value is collected. Example: one item
                // with strongs S and lemma L gives the next word the suffix [S][L].
                PcList<AttributeMap> parsedInfo = ParsingItem.toParsingList(JsonFactory.parse(e.GetAttr("data-parse")).toValue());
                for (int i = 0; i < parsedInfo.size(); i += 1) {
                    AttributeMap parsed = parsedInfo.getAt(i);

                    TextSequence strongs = asType(parsed.getAttribute("strongs"), TextSequence.class);
                    /*
                      Parsed.lemma() can return either a TextSequence or an SortableList.  Handle both
                    */
                    ComparableObject lemmaObj = parsed.getAttribute("lemma");
                    SortableList<ComparableObject> lemmaList =
                            asType(lemmaObj, SortableList.class);
                    if ((lemmaList == null) && (lemmaObj instanceof TextSequence)) {
                        lemmaList = new SortableList<ComparableObject>();
                        lemmaList.add(lemmaObj);
                    }

                    /*
                      Similar to the above, parsed.parse() can return either a TextSequence or an SortableList.
                    */
                    ComparableObject parsedObj = parsed.getAttribute("parse");
                    SortableList<ComparableObject> parsedList =
                            asType(parsedObj, SortableList.class);
                    if ((parsedList == null) && (parsedObj instanceof TextSequence)) {
                        parsedList = new SortableList<ComparableObject>();
                        parsedList.add(parsedObj);
                    }

                    // Created on first use and kept, so tags from several data-parse elements pile
                    // up until a word takes them.
                    if (mCurrentExtraInfoForSearchIndex == null) {
                        mCurrentExtraInfoForSearchIndex = new SortableList<MutableString>();
                    }
                    if (strongs != null) {
                        mCurrentExtraInfoForSearchIndex.add(strongs.getEncoding());
                    }
                    if (lemmaList != null) {
                        for (int j = 0; j < lemmaList.size(); j += 1) {
                            TextSequence v = asType(lemmaList.get(j), TextSequence.class);
                            mCurrentExtraInfoForSearchIndex.add(v.getEncoding());
                        }
                    }
                    if (parsedList != null) {
                        for (int j = 0; j < parsedList.size(); j += 1) {
                            TextSequence v = asType(parsedList.get(j), TextSequence.class);
                            mCurrentExtraInfoForSearchIndex.add(v.getEncoding());
                        }
                    }
                }
            }

            // The previous block is saved before the counter is reset, so its count is the number
            // of words added while it was current.
            if (e.GetAttr("data-block_id") != null) {
                if (mLastSeenBlockElement != null) {
                    _saveBlockElement(mLastSeenBlockElement);
                }
                mCurrentWordCount = 0; // We're now in a new block
                mLastSeenBlockElement = e;
            }
                /*
                  Text inside footnotes, verse numbers and chapter numbers is
                  parsed with attributes attached.
                */
            OTString classStr = OTString.fromString(e.GetAttr("class"));
            // Only the local parameter is raised, so the change reaches this element's descendants
            // but not its later siblings.
            if ((classStr.indexOfWithCase(0, "footnote", true) >= 0) ||
                    (classStr.indexOfWithCase(0, "vnum", true) >= 0) ||
                    (classStr.indexOfWithCase(0, "chapter-num", true) >= 0)) {
                add_num_words_at_this_level += 1;
            }

            // recurse
            IndexedIterable<otXmlNode> children = e.GetChildren();
            // A null child list is treated as empty.
            int num_children = 0;
            if (children != null) {
                num_children = children.Length();
            }
            for (int i = 0; i < num_children; i += 1) {
                _addWords(children.GetAt(i), add_num_words_at_this_level);
            }
        }
    }

    /**
     * Writes mCurrentWordCount as this block's word count, using the leading digits of
     * data-block_id as the row id; it must run before the counter is reset. Example: data-block_id
     * "42" after 17 words sets num_search_words_in_block=17 where id=42.
     */
    public void _saveBlockElement(otXmlElement e) {
        // Two steps:
        //  1. Read the block's ID.
        //  2. Update the count of words inside of that block

        OTString blockIdStrRef = new OTString(e.GetAttr("data-block_id"));
        long idNum = StringUtil.parseLeadingLong(blockIdStrRef.value);
        OTString updateStatement = OTString.format("        UPDATE block_index         SET num_search_words_in_block=%1$d         WHERE id=%2$d",
                mCurrentWordCount, idNum);
        mBlocksDb.executeStatementByRef(updateStatement);
    }

    ///////////////////////////////
    //////////// Search Indexing
    ///////////////////////////////

    // Words (and extra info) are added to the search file.
    public void AddStringToSearchIndex(String strOld) {
        // Null or empty text adds nothing and does not mark the block. The block id is read again
        // from the current block element for each word.
        if (strOld != null && strOld.length() > 0) {
            mCurrentBlockHasSearchWords = true;
            AddWordAtLocationToSearchIndex(strOld,
                    StringUtil.parseLeadingLong(OTString.fromString(mLastSeenBlockElement.GetAttr("data-block_id")).value),
                    mCurrentWordCount);
        }
    }

    /**
     * Builds the indexed form of one word and passes it to the spine's builder with the verse
     * anchor. blockID and wordInCurrentFileNum are used only to set an unset anchor. Example: if
     * verse 3 starts in block 12 at word 5, a later word at block 13, word 2 is still indexed at
     * (12, 5).
     */
    public void AddWordAtLocationToSearchIndex(String str, long blockID, long wordInCurrentFileNum) {
        int book_num = 0, chapter_num = 0, verse_num = 0;

        if (mCurrentVerseForSearchIndex != null) {
            book_num = mCurrentVerseForSearchIndex.getBook();
            chapter_num = mCurrentVerseForSearchIndex.getChapter();
            verse_num = mCurrentVerseForSearchIndex.getVerseNumber();
        }

        if (mBlockIDForCurrentVerse < 0 || mWordCountForCurrentVerse < 0) {
            mBlockIDForCurrentVerse = blockID;
            mWordCountForCurrentVerse = wordInCurrentFileNum;
        }

        boolean hasTagInfo = false;

        MutableString mutableStr = new MutableString(str);
        mutableStr.trimSymbols();

        // Example: a word left as "word" by trimSymbols, with collected encodings A and B, becomes
        // "word[A][B]", and hasTagInfo is true.
        if ((mCurrentExtraInfoForSearchIndex != null) && (mCurrentExtraInfoForSearchIndex.size() > 0)) {
            // Merge extra data onto the string and index.
            mutableStr = new MutableString(mutableStr);

            for (int i = 0; i < mCurrentExtraInfoForSearchIndex.size(); i += 1) {
                MutableString v = mCurrentExtraInfoForSearchIndex.get(i);

                mutableStr.appendChar('[');
                mutableStr.appendMutable(v);
                mutableStr.appendChar(']');
            }

            // The extra data only belongs to this word
            mCurrentExtraInfoForSearchIndex.clear();
            hasTagInfo = true;
        } else if (mShouldBuildEnhancedSearch) {
            // all words have tags attached
            MutableString newStr = MutableString.format("%1$s[", mutableStr.buffer.toString());
            mutableStr = newStr;
            hasTagInfo = true;
        }
        // Runs after the tags are appended, so the transform applies to the tag text as well.
        mutableStr.applyCharTransform(false);

        // Each spine has its own search index
        InvertedIndexSearchFileBuilder currentSearchIndex = asType(mSearchIndexes.getAttribute(mCurrentSpineId), InvertedIndexSearchFileBuilder.class);
        // An otEPubBuilderException is thrown if the dictionary has no builder for
        // mCurrentSpineId.
        if (currentSearchIndex == null) {
            throw new otEPubBuilderException("InvertedIndexSearchFileBuilder for spine wasn't found in the dictionary. It should have been created by this point.");
        } else {
            currentSearchIndex.setNextSearchWord(
                    mutableStr,
                    hasTagInfo,
                    book_num, chapter_num, verse_num,
                    (int) mBlockIDForCurrentVerse,
                    (int) mWordCountForCurrentVerse,
                    false);
        }

        // notify the delegate
        if (mDelegate != null)
            mDelegate.DidAddWordToSearchIndex(mutableStr);
    }

    /**
     * Writes every dictionary value that is an InvertedIndexSearchFileBuilder and skips other
     * values; an empty dictionary writes nothing.
     */
    public void WriteFiles() {
        if (mSearchIndexes.size() == 0) {
            return;
        }

        PcList<ComparableObject> keys = mSearchIndexes.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            ComparableObject key = keys.getAt(i);
            InvertedIndexSearchFileBuilder index = asType(mSearchIndexes.get(key), InvertedIndexSearchFileBuilder.class);

            if (index != null) {
                index.writeSearchFile(false, null);
            }
        }
    }

    ///////////////////////////////
    //////////// QueryParser2 Delegate
    ///////////////////////////////

    @Override
    public void DidStartWordAtOffsetInString(QueryParser2 sender, int ofs,
                                             OTString str, AttributeMap options) {

    }

    /**
     * Returns true only when the parser was given no attribute map, which _addWords does for text
     * outside footnote, verse-number and chapter-number elements.
     */
    @Override
    public boolean DidFindTextInWordAtOffsetInString(QueryParser2 sender, OTString textSoFar,
                                                     int ofs, OTString wordStr, AttributeMap options) {
        // only text parsed without attributes is of interest
        if (options == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void DidFindPunctuationAtOffsetInString(QueryParser2 sender, OTString textSoFar,
                                                   int ofs, OTString wordStr, AttributeMap options) {

    }

    @Override
    public void DidFindWhitespaceAtOffsetInString(QueryParser2 sender, OTString textSoFar,
                                                  int ofs, OTString wordStr, AttributeMap options) {

    }

    @Override
    public String TextForDecryptWordId(QueryParser2 sender, int wordID,
                                       OTString wordStr, AttributeMap decryptOptions) {
        return null;
    }

    @Override
    public void DidEndWordAtOffsetInString(QueryParser2 sender, OTString textSoFar,
                                           int ofs, OTString wordStr, SortableList<AttributeMap> quotes) {
        // A word is added unless it has quote data and no text. It is added before the count
        // rises, so a block's first word gets position 0, and after three words the count is 3.
        if (quotes == null || quotes.size() == 0 || textSoFar.value.length() > 0) {
            AddStringToSearchIndex(textSoFar.value);
            mCurrentWordCount += 1;
        }
    }

}
