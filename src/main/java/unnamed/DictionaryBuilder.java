package unnamed;

import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otFoundation.exception.otException;

/***
 * A dictionary builder creates a "loadable" dictionary format based on a series of words being added one at a time.
 * Once more than 58990 words have been added, the following indices are rebased.
 */
public final class DictionaryBuilder extends ComparableObject {

    /**
     * Each dictionary's text stays under 30000 16-bit units; indices jump to 0x70000001 after
     * index 58990.
     */
    int[][] rows = new int[20][];

    /** Maximum # of sections */
    protected int maxSections;

    /** Maximum # of dictionaries */
    protected int maxDictionaries;

    /** Max size of a block */
    static final int maximumSizeOfBlock = 30000;

    /** Size in bytes of section info */
    protected int sectionBytes;

    /** Maximum number of jump entries in one section group */
    protected int maxEntriesPerSection;

    /** Maps the word to its index */
    protected DefaultValueMap<String, Integer> wordToIndex;

    /** Maps the index to its word */
    protected DefaultValueMap<Integer, String> indexToWord;

    /** The dictionaries, indexed by word's section */
    protected SortableList<DictionarySection> dictionaries;

    /** The sections, indexed by section */
    protected SortableList<SortableList<IntValue>> sections;

    /** The message log to add messages too */
    protected BuildMessageLog messageLog;

    /** Whether the word indices have already been rebased */
    protected boolean limitReached;

    /** The dictionary header */
    protected DictionaryHeader header;

    /** The current id used by new words */
    protected int nextIndex;

    /**
     * Limits: 20 section groups, 120 dictionaries, 1920 bytes of section info, and 30000 - (404 +
     * 16 + 1920) / 2 = 28830 jump entries per group.
     */
    public DictionaryBuilder(BuildMessageLog messageLog) {

        super();

        this.maxSections = 20;
        this.maxDictionaries = this.maxSections * 6;
        this.sectionBytes = this.maxDictionaries * 16;
        this.maxEntriesPerSection = (30000 - (404 + 16 + (this.sectionBytes)) / 2);

        this.wordToIndex = new DefaultValueMap<String, Integer>(Integer.class);
        this.indexToWord = new DefaultValueMap<Integer, String>(String.class);
        this.dictionaries = new SortableList<DictionarySection>();
        // One dictionary and one section group exist from the start, so getAt(size - 1) in addWord
        // and getAt(0) in headerSize always find an element.
        this.addDictionary();

        this.sections = new SortableList<SortableList<IntValue>>();
        SortableList<IntValue> section = new SortableList<IntValue>();
        this.sections.add(section);
        this.messageLog = messageLog;
        limitReached = false;
        this.header = new DictionaryHeader();

        nextIndex = 0;
    }

    private DictionarySection addDictionary() {

        // Throws when the count would reach maxDictionaries, so at most 119 dictionaries exist.
        if (dictionaries.size() + 1 >= maxDictionaries) {
            throw new otException("Too many dictionaries. MaxNumberDictionaries too small -- TODO: add support for dictionary sections");
        }

        DictionarySection dict = new DictionarySection();
        dictionaries.add(dict);
        return dict;
    }

    /**
     * Maps the index to the word.
     * @param id
     * @return The word that has the index.
     */
    public final String getWord(int id) {
        return this.indexToWord.get(id);
    }

    /**
     * Add a word to this dictionary and return its index
     * @param word
     * @return The index, or 0 if the jump table is full
     */
    public final int addWord(String word) {
        int wordOffset = 0;

        // First, let's see if we have it
        wordOffset = wordToIndex.get(word).intValue();
        if (wordOffset > 0 || (nextIndex > 0 && word.equals(indexToWord.get(0))))
            return wordOffset;

        // Create a new offset
        wordOffset = nextIndex;

        int wordLength = word.length();

        // The dictionary the word is added to
        DictionarySection dictionary = dictionaries.getAt(dictionaries.size() - 1);

        // Do we have enough room?  If not, add another dictionary
        if (dictionary.getTotalLength() + wordLength + 1 >= maximumSizeOfBlock) {
            dictionary = addDictionary();
        }

        // This is the section group that will add an item to
        SortableList<IntValue> sectionIndices = sections.getAt(sections.size() - 1);

        // Need a new section grouping?
        if (sectionIndices.size() >= maxEntriesPerSection) {
            // Returns 0 when the group count would reach maxSections, so at most 19 groups come
            // from this path.
            if (sections.size() + 1 >= maxSections) {
                this.messageLog.AddErrorMsg("The dictionary jump table is too big. 8 is the limit right now!", 0, null);
                return 0;
            }

            // Add a new section group
            sectionIndices = new SortableList<IntValue>();
            this.sections.add(sectionIndices);

            // Add a new dictionary?
            if (dictionary.getTotalLength() > 0) {
                dictionary = addDictionary();
            }
        }

        // The jump entry is the word's offset in 16-bit units inside its dictionary, taken before
        // the word is added.
        nextIndex++;
        wordToIndex.put2(word, wordOffset);
        indexToWord.put2(wordOffset, word);
        sectionIndices.add(new IntValue(dictionary.getTotalLength()));
        dictionary.addEntry(wordOffset, word, sections.size() - 1);

        // Mark when we pass the first section
        if (!limitReached && wordOffset >= 58990) {

            limitReached = true;
            SortableList<IntValue> group = new SortableList<IntValue>();
            this.sections.add(group);

            // Add a new dictionary, even if it's 0
            dictionary = addDictionary();

            // Rebase the following indices
            this.nextIndex = 0x70000000;
            this.nextIndex += 1;
        }

        return wordOffset;
    }

    /**
     * Generates a ByteBuf for this data structure.
     * @param bookTextRecordSize The size of the main book records.
     */
    public final ByteBuf buildRecord(int bookTextRecordSize) {
        IntValue pointer = IntValue.valueOf(bookTextRecordSize);
        int dictGroupCt = this.dictionaries.size();
        int sectionCt = this.sections.size();

        byte[] fullBuf;
        ByteBuf buff;

        int currentOffset = pointer.value;

        // Determine header size
        int headerSize2 = headerSize();

        // Add the header size
        currentOffset += headerSize2;

        int itemSizeShift = 1;
        // One group gives 10 bytes. Each extra group adds a 4-byte offset and a 2-byte size, so 3
        // groups give 2 * 6 + 10 = 22.
        int len = (sectionCt - 1) * (2 + 2 * itemSizeShift) + 10;

        if (sectionCt > 1) {
            itemSizeShift = 2;
            len = (sectionCt - 1) * (2 + 2 * itemSizeShift) + 10;
        }

        currentOffset += len;

        fullBuf = new byte[len];
        ByteWriter out = new ByteWriter(fullBuf);
        out.writeShort(itemSizeShift);           // The item size shift
        out.writeShort(len);                     // Total size of the section
        out.writeShort(len);                     // Total size of the section
        out.writeShort(headerSize2);             // The byte offset
        out.writeShort(sectionCt);

        // Group 0 lives in the header, so entries here start at group 1, placed after the header
        // and this table.
        for (int i = 1; i < sectionCt; ++i) {
            // i = 0 is accounted for
            // we need to format the header with the location, then size
            int sectionSize = sections.getAt(i).size() * 2;

            out.writeInt(currentOffset);
            out.writeShort(sectionSize);

            currentOffset += sectionSize;
        }

        buff = new ByteBuf(fullBuf, len, true);

        // Now past both tables and the second jump table, which is where the word text begins.
        pointer.setValue(currentOffset);

        // Build the header
        int size = headerSize();
        fullBuf = new byte[size];

        int offset2 = pointer.value;
        out = new ByteWriter(fullBuf);

        out.writeShort(this.header.majorVersion);
        out.writeShort(dictionaries.size());
        // Two version-and-count shorts plus 200 table shorts give the 404 base of headerSize.
        for (int i = 0; i < 200; i++) {
            out.writeShort(this.header.table[i]);
        }

        // At least maxSections slots of 24 bytes are written; unused slots stay zero.
        int numberDictionaries = maxSections;
        if (dictionaries.size() > maxSections) {
            numberDictionaries = dictionaries.size();
        }

        // Dictionary info. Each of these should be 24 bytes
        for (int i = 0; i < numberDictionaries; ++i) {
            if (i >= dictionaries.size()) {
                out.skip(24);
                continue;
            }

            DictionarySection dictionary = dictionaries.getAt(i);
            out.writeInt(dictionary.getFirstOffset());
            out.writeInt(dictionary.getLastOffset());
            out.writeInt(i + 1);                                        // The dict. index

            out.writeInt(dictionary.getStartIndex());                   // Start index

            out.writeInt(offset2);                                      // Offset of this dictionary's text

            // Byte length, twice the 16-bit unit count.
            int sz = dictionary.getTotalLength() * 2;
            out.writeInt(sz);

            offset2 += sz;
        }

        // Group 0's jump entries sit at the end of the header, counted by headerSize.
        SortableList<IntValue> list = sections.getAt(0);
        int listCount = list.size();

        // Add the single-level jump table
        for (int i = 0; i < listCount; ++i) {
            IntValue cell = list.getAt(i);
            out.writeShort(cell.value);
        }

        // The second half of the header
        ByteBuf headerBuff = new ByteBuf(fullBuf, size, true);

        // Data starts where this ends
        pointer.setValue(offset2);

        int totalLength = 0;

        totalLength += buff.getLimit();
        totalLength += headerBuff.getLimit();

        // Add the 2nd layer of the jump table
        ByteBuf buff2;
        if (sections.size() <= 1) {
            // There is no second layer since it's all on 1 page
            buff2 = null;
        } else {
            int maxSectionIndex = 0;
            for (int i = 1; i < sections.size(); ++i)
                maxSectionIndex += sections.getAt(i).size();

            int secondTableSize = maxSectionIndex * 2;
            byte[] secondTable = new byte[secondTableSize];
            ByteWriter out2 = new ByteWriter(secondTable);

            for (int i = 1; i < sections.size(); ++i) {
                SortableList<IntValue> list1 = sections.getAt(i);

                for (int k = 0, cSize = list1.size(); k < cSize; k++) {
                    out2.writeShort(list1.getAt(k).value);
                }
            }

            buff2 = new ByteBuf(secondTable, secondTableSize, true);
        }

        totalLength += buff2 == null ? 0 : buff2.getLimit();

        // Store the words of each dictionary section
        // Calculate bounds of total buffer size
        int totalWordSize = 0;
        for (int i = 0; i < dictionaries.size(); i++) {
            DictionarySection dictionary = dictionaries.getAt(i);
            totalWordSize += dictionary.getTotalLength();
        }

        // Create a buffer to create the entire blob
        int wordBufferSize = totalWordSize * 2;
        byte[] buff1 = new byte[wordBufferSize];
        ByteWriter out1 = new ByteWriter(buff1);

        // Main dictionary loop
        for (int i = 0; i < dictionaries.size(); i++) {

            // Add the words of this section
            DictionarySection section = dictionaries.getAt(i);
            section.writeTo(out1);
        }

        ByteBuf buffer = new ByteBuf(buff1, wordBufferSize, true);
        totalLength += buffer.getLimit();

        // Create the end result which contains all 4 elements
        fullBuf = new byte[totalLength];

        // Merge the buffers into a single array
        arrcpy(fullBuf, 0, buff.getBytes(), 0, buff.getLimit());

        int copyPos = 0;
        copyPos += buff.getLimit();

        // Append the header
        arrcpy(fullBuf, copyPos, headerBuff.getBytes(), 0, headerBuff.getLimit());
        copyPos += headerBuff.getLimit();

        // Append the 2nd jump table?
        if (buff2 != null) {
            arrcpy(fullBuf, copyPos, buff2.getBytes(), 0, buff2.getLimit());
            copyPos += buff2.getLimit();
        }

        // Append the dictionary sections
        arrcpy(fullBuf, copyPos, buffer.getBytes(), 0, buffer.getLimit());

        return new ByteBuf(fullBuf, totalLength, true);
    }

    /**
     * For example, 3 dictionaries and 100 entries in group 0 give 404 + 20 * 24 + 100 * 2 = 1084.
     */
    private int headerSize() {
        int size = 404;
        size += (this.dictionaries.size() > this.maxSections ? this.dictionaries.size() : this.maxSections) * 24;
        size += this.sections.getAt(0).size() * 2;
        return size;
    }
}
