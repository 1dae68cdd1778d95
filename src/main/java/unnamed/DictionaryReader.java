package unnamed;

import core.otFoundation.exception.otException;

/**
 * Reads words from a dictionary file, decrypting it when a key is given. The header is parsed once
 * at construction, and decoded words are cached by index.
 */
public final class DictionaryReader extends DisposableBase {

    // Internal State
    protected DefaultValueMap<Integer, String> cache;
    private DictionaryCounts header;
    protected long offset = 0;
    protected TypedArray2<IntBlockData> jumpTables;
    private TypedArray2<DictionaryEntry> entries;
    protected RandomAccessStream dataStream;

    // Internal State
    protected Object lock;

    // SECTION: LIFETIME

    /**
     Creates a new dictionary reader.
     @param file A reference to the to-be-loaded file.
     @param off The offset to where the dictionary starts.
     @param pass The password protecting the dictionary data.
     */
    public DictionaryReader(FileEntry file, long off, ByteBuf pass) {
        this.lock = new Object();
        this.offset = off;
        this.cache = new DefaultValueMap<>(String.class);
        this.header = new DictionaryCounts();
        // Room for 20 jump tables; a header declaring more is rejected in readHeader.
        this.jumpTables = new TypedArray2<IntBlockData>(IntBlockData.class, 20);
        this.entries = null;

        FileBase baseStream = FileBase.CreateInstance();
        baseStream.SetFileReference(file);
        if (pass != null) {
            CryptoReadStream cryptoStream = new CryptoReadStream(baseStream, pass);
            cryptoStream.OpenReadonly();
            this.dataStream = cryptoStream;
        } else {
            baseStream.OpenReadonly();
            this.dataStream = baseStream;
        }

        // An invalid header throws otException from the constructor after the stream is disposed.
        try {
            this.readHeader();
        } catch (RuntimeException e) {
            this.dataStream.Dispose();
            this.dataStream = null;
            throw e;
        }
    }

    // SECTION: CONTENT

    /**
     Returns the word at the specified index.
     @param loc The index of the word to return.
     @return The word as a String.
     */
    public final String getWord(int loc) {
        // The lock is released during the search, so two threads may decode the same word. Both
        // store the same text, so that is harmless.
        synchronized (lock) {
            String result = cache.get(loc);
            if (result != null) {
                return result;
            }
        }

        // Determine dictionary
        int t;
        int numDicts = (this.header.dictionaryCount);
        DictionaryEntry dictEntry = null;
        // Picks the first dictionary whose endIndex is at least loc, so entries must be in
        // ascending endIndex order. An index past every dictionary returns null.
        for (int dictIdx = 0; dictIdx < numDicts; dictIdx++) {
            // search through all of the dictionaries (there SHOULD only be one).
            DictionaryEntry candidate = this.entries.GetAt(dictIdx);

            if (loc <= candidate.endIndex) {
                {
                    dictEntry = candidate;
                    break;
                }

            }

        }

        if (dictEntry == null) {
            return null;
        }

        int dictionary = dictEntry.dictionaryIndex;
        int wordIndex = loc;
        for (t = 0; t < numDicts; t++) {
            // read in the start index for the current dictionary.
            DictionaryEntry startEntry = this.entries.GetAt(t);

            if (startEntry.dictionaryIndex == dictionary) {
                // we found the dictionary, now get the start index and subtract it from the total.
                wordIndex = loc-startEntry.startIndex;
                break;
            }

        }

        // Jump tables store offsets in 2-byte units, e.g. 150 means byte 300 past the dictionary's
        // dataOffset.
        int wordOff = this.jumpTables.GetAt(dictionary).getInt(wordIndex)*2;
        // get the actual text
        byte[] strBytes = null;
        int strLen = 0;
        // Seek and read share one stream position, so they must stay together under the lock.
        synchronized (this.lock) {
            // lookup word size
            int wordLen = 0;
            byte[] wSize = new byte[2];
            this.dataStream.Seek((dictEntry.dataOffset + wordOff), 0);
            if (this.dataStream.Read(wSize, 2) == 2) {
                // The length is a little-endian count of UTF-16 units, e.g. bytes 05 00 give 5
                // units, which is 10 bytes.
                wordLen = ((wSize[1]&0xFF)<<8)|((wSize[0]&0xFF));
                if (wordLen>=253) {
                    // word lengths are capped at 253 characters.
                    wordLen = 253;
                }
                strLen = wordLen*2;

                strBytes = new byte[strLen];
                this.dataStream.Read(strBytes, strLen);
            }
        }

        if (strBytes == null) {
            return null;
        }

        // decode the UTF-16LE text
        String word = null;
        try {
            word = new String(strBytes, 0, strLen, "UTF-16LE");
        }
        catch(Throwable te)
        {
            te.printStackTrace();
        }

        // Entities are unescaped before caching, so the cache holds final text.
        word = EntityUnescaper.unescapeString(word, null);
        synchronized (this.lock) {
            this.cache.put2(loc, word);
        }
        return word;
    }

    // SECTION: MGMT

    /**
     Reads the header information from the dictionary.
     */
    private void readHeader() {
        {
            // First 2 bytes are the version
            int version = 0;
            int headerSize = 0;
            byte[] headerBuffer = new byte[4];
            // The first 4 bytes are the version and the total header size, each 2 bytes. Versions
            // other than 1 and 2, or sizes outside 10–999, are skipped without throwing.
            this.dataStream.Read(headerBuffer, 4);

            ByteReader headerStream = new ByteReader(headerBuffer);

            version = headerStream. readShort();
            headerSize = headerStream. readShort();
            if (version==1||version==2) {
                // reasonable size check
                if (headerSize>=10&&headerSize<1000) {
                    // The rest of the header after the 4 bytes already read, e.g. a size of 20
                    // leaves 16 bytes.
                    int actualHeader = headerSize-4;

                    // Jump Tables
                    byte[] otherHeaderBuffer = new byte[actualHeader];

                    // read the header bytes
                    this.dataStream.Read(otherHeaderBuffer, actualHeader);

                    ByteReader otherHeader = new ByteReader(otherHeaderBuffer);

                    // the first value is not used
                    otherHeader. readShort();
                    int countsSize = otherHeader. readShort();
                    int numTables = otherHeader. readShort();

                    if (version==1&&numTables>2) {
                        throw new otException("Invalid OT Dictionary Header. This otPub needs to be rebuilt.  Version 1 of the header only supports 2 jump tables.");
                    }
                    if (numTables<1||numTables>this.jumpTables.Length()) {
                        throw new otException("Error: Invalid number of dictionary jump tables!");
                    }
                    if (countsSize<0) {
                        throw new otException("Error: Invalid dictionary counts size!");
                    }

                    // Table 0 lives inside the counts block, so -1 marks it as having no offset or
                    // length of its own.
                    int[] tableOffsets = new int[numTables];
                    int[] tableLengths = new int[numTables];
                    // The first jump table is stored in the counts header.
                    tableOffsets[0] = -1;
                    tableLengths[0] = -1;

                    // Read all of the jump tables
                    for (int idx = 1; idx < numTables; idx++) {
                        // Version 1 stores table offsets as shorts and version 2 as ints; lengths
                        // are shorts in both.
                        if (version==1) {
                            tableOffsets[idx] = otherHeader. readShort();
                        } else {
                            tableOffsets[idx] = otherHeader. readInt();
                        }

                        tableLengths[idx] = otherHeader. readShort();
                        if (tableLengths[idx]<0) {
                            throw new otException("Error reading dictionary jump table.  The table has an invalid size!");
                        }
                    }

                    // Word Data
                    // maxWordIndex (short), dictionaryCount (short)

                    byte[] countsHeader = new byte[countsSize];
                    this.dataStream.Read(countsHeader, countsSize);

                    ByteReader countStream = new ByteReader(countsHeader);

                    this.header.maxWordIndex = (short)countStream. readShort();
                    this.header.dictionaryCount = (short)countStream. readShort();
                    // Must be between 1 and 100, because it sizes the entries array and bounds the
                    // search in getWord.
                    if (this.header.dictionaryCount>100||this.header.dictionaryCount<=0) {
                        throw new otException("Error: Invalid number of dictionaries!");
                    }

                    // skip to the first dictionary definition
                    countStream. skipBlock(200);

                    this.entries = new TypedArray2<DictionaryEntry>(DictionaryEntry.class, this.header.dictionaryCount);

                    for (int i = 0; i < this.header.dictionaryCount; i++) {
                        DictionaryEntry entry = new DictionaryEntry();
                        // need ints for the wordindex
                        entry.startIndex = countStream. readInt();
                        entry.endIndex = countStream. readInt();
                        entry.tableLength = countStream. readInt();
                        entry.dictionaryIndex = countStream. readInt();
                        entry.dataOffset = countStream. readInt();
                        entry.dataLength = countStream. readInt();

                        this.entries.setAt(i, entry);
                    }

                    // move past unused dictionary entries
                    for (int j = this.header.dictionaryCount; j < 20; j++) // each entry is sizeof(int)*6
                        {
                        // The entry area always has 20 slots of 24 bytes. Unused slots are skipped
                        // so table 0 starts at the same place, e.g. 3 dictionaries skip 17 slots,
                        // which is 408 bytes.
                        countStream.skip(24);
                    }

                    // Everything left in the counts block is table 0, one short per entry; an odd
                    // trailing byte is ignored.
                    int cTableData = (countsHeader.length-countStream. getPosition())/2;
                    IntBlockData intTable = new IntBlock(cTableData);
                    this.jumpTables.setAt(0, intTable);
                    for (int i = 0; i < cTableData; i++) {
                        intTable.setInt(i, countStream. readShort());
                    }

                    // read the jump tables
                    for (int i = 1; i < numTables; i++) {
                        // read jump table at tableOffsets[i]
                        int len = tableLengths[i];
                        byte[] table = new byte[len];
                        // Offsets are absolute positions in the data stream. A zero length is
                        // rejected only after the seek and read.
                        this.dataStream.Seek(tableOffsets[i], 0);
                        this.dataStream.Read(table, len);
                        if (len==0) {
                            throw new otException("Error reading dictionary jump table.  The table has a zero size!");
                        }

                        // since the jump table is just a list of 2 byte shorts, we can use the ByteReader browsing functions
                        ByteReader tableStream = new ByteReader(table);
                        int itableSize = len/2;
                        intTable = new IntBlock(itableSize);
                        this.jumpTables.setAt(i, intTable);
                        for (int j = 0; j < itableSize; j++) {
                            intTable.setInt(j, tableStream. readShort());
                        }
                    }
                }

            }

        }
    }

    @Override
    public final void Dispose(boolean disposing) {
        // The stream is nulled after disposal, so a second call does nothing.
        if (disposing) {
            if (this.dataStream!=null) {
                this.dataStream. Dispose();
                this.dataStream = null;
            }
        }
    }



    // internal class used to hold the size constants for the dictionary file.
    static final class DictionaryCounts extends ComparableObject {
        public short maxWordIndex;
        public short dictionaryCount;
    }

    // Holds dictionary length and offset data
    static class DictionaryEntry extends ComparableObject
     {

        public int startIndex;
        public int endIndex;
        public int tableLength;
        public int dictionaryIndex;
        public int dataOffset;
        public int dataLength;
    }
}
