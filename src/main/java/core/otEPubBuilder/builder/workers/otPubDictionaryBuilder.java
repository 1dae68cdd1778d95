package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.IQueryResult;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.ValueDictionary;
import unnamed.ValueList;

/**
 * Builds the dictionary tables from data-dict and data-dict_alt attributes. Each tagged element
 * gets one locations row, and every one of its words is linked to that row through entries.
 */
public class otPubDictionaryBuilder extends ComparableObject
{

  /** Fields
   --------------------------------------------------------------------- **/

  private SqliteDatabase mDb;

  /** Creation and Destruction Methods
   --------------------------------------------------------------------- **/

  static public otPubDictionaryBuilder CreateBuilder(final SqliteDatabase db)
  {
    // disable all notifications.
    db.notificationsEnabled = false;

    db.isOpen();

    // create database tables
    String sql = "CREATE TABLE words(id INTEGER PRIMARY KEY, word VARCHAR, is_alternate INTEGER)";
    db.clearStatementByText(sql);

    sql = "CREATE INDEX words_index ON words(word COLLATE NOCASE)";
    db.clearStatementByText(sql);

    sql = "CREATE TABLE locations(id INTEGER PRIMARY KEY, fileIndex INTEGER, fileOffset INTEGER)";
    db.clearStatementByText(sql);

    sql = "CREATE TABLE entries(id INTEGER PRIMARY KEY, locId INTEGER, wordId INTEGER, spineId VARCHAR, FOREIGN KEY(locId) REFERENCES locations(id), FOREIGN KEY(wordId) REFERENCES words(id))";
    db.clearStatementByText(sql);

    sql = "CREATE INDEX entry_locId_index ON entries(locId)";
    db.clearStatementByText(sql);

    sql = "CREATE INDEX entry_wordId_index ON entries(wordId)";
    db.clearStatementByText(sql);

    // The selector column rebuilds a CSS attribute selector from every non-alternate word at the
    // same location, joined by commas. For example, words love and agape give
    // [data-dict="love,agape"]; group_concat does not fix the order.
    sql = "CREATE VIEW dictionary_vw AS " +
        "                                SELECT words.word as word, words.word as entryWord, spineId, fileIndex, fileOffset, " +
        "                                    (SELECT '[data-dict=\"' || group_concat(w2.word) || '\"]' FROM entries e2 JOIN words w2 ON w2.id = e2.wordId WHERE e2.locId = entries.locId AND w2.is_alternate = 0 GROUP BY e2.locId) as selector, " +
        "                                words.id as wordId " +
        "                                FROM entries " +
        "                                JOIN words ON entries.wordId = words.id " +
        "                                JOIN locations ON entries.locId = locations.id " +
        "                            ";
    db.clearStatementByText(sql);

    // file_io_location packs fileIndex into the upper 32 bits and the offset into the lower bits.
    // For example, fileIndex 3 and offset 100 give 3*4294967296+100 = 12884901988, which is only
    // distinct while offsets stay below 2^32.
    sql = "CREATE VIEW dictionary_index AS " +
        "                             SELECT (fileIndex << 32) + fileOffset as file_io_location, word, spineId as spine_id " +
        "                             FROM entries " +
        "                             JOIN words ON wordId = words.id " +
        "                             JOIN locations ON locations.id = locId; " +
        "                             ";
    db.clearStatementByText(sql);

    db.checkpointWal();

    return new otPubDictionaryBuilder(db);
  } // end CreateBuilder

  public otPubDictionaryBuilder(SqliteDatabase db)
  {
    mDb = db;
  }

  /** Methods
   --------------------------------------------------------------------- **/

  public SqliteDatabase GetDatabase()
  {
    return mDb;
  }

  public void CloseDatabase()
  {
    if (mDb != null)
    {
      // switch the journal back to delete mode before closing
      mDb.executeQuery("PRAGMA journal_mode=DELETE", null);
      mDb.close();
      mDb = null;
    } // end if
  } // end CloseDatabase

  public void AddDictionaryDataFromDom(otPubDomNode rootNode, String spineId)
  {
    mDb.isOpen();

    // we are only interested in anything in the body tag.
    otPubDomNode bodyNode = otPubDomNode.GetFirstChildWithName(rootNode, "body");

    // start looking for our word information.
    _addDictionaryData(bodyNode, spineId);

    // The checkpoint runs once per document, after all of its rows.
    mDb.checkpointWal();
  } // end AddDictionaryDataFromDom

  /**
   * Locations come from the writer, so the tree must already have been written. Non-element nodes
   * end the recursion.
   */
  public void _addDictionaryData(otPubDomNode rootNode, String spineId)
  {
    otXmlNode xmlNode = rootNode.GetNode();

    // recursive search for words between the node and the child nodes.
    if (xmlNode instanceof otXmlElement)
    {
      otXmlElement e = ComparableObject.asType(xmlNode, otXmlElement.class);
      String dataDict = e.GetAttr("data-dict");
      if (dataDict != null)
      {
        // this is a valid dictionary entry so continue.
        if (e.IsTagNamed("section") || e.IsTagNamed("a"))
        {
          // we can extract words out of our node. load the main words.
          SortableList<OTString> sqlWords = OTString.fromString(dataDict).splitChar(',').toSqList();

          SortableList<MutableString> newAltWords = new SortableList<>();

          // grab and add any alternate words.
          String dataDictAlt = e.GetAttr("data-dict_alt");
          PcList<OTString> altWords = null;
          if (dataDictAlt != null)
          {
            altWords = OTString.fromString(dataDictAlt).splitChar(',');
            if (altWords != null)
            {
              int altWordCount = altWords.size();

              for (int i = 0; i < altWordCount; ++i)
              {
                OTString word = altWords.getAt(i);
                // Alternate words join the same list so they share this element's location. A word
                // listed in both attributes keeps its main-list position.
                sqlWords.addIfAbsent(word);
              } // end for
            } // end if
          } // end if

          ValueList sqlParams = new ValueList();
          ValueList sqlWriteParams = new ValueList();

          // insert all our words into the words table.
          int sqlWordCount = sqlWords.size();
          for (int i = 0; i < sqlWordCount; ++i)
          {
            OTString word = sqlWords.getAt((long) i);

            MutableString normalWord = word.getEncoding();
            normalWord.trim();

            if (normalWord.buffer.length() > 0)
            {
              // A word that also appears in data-dict_alt counts as alternate even if it is listed
              // in data-dict.
              boolean is_altenate = (altWords != null) && altWords.containsEqual(sqlWords.getAt((long) i));

              // check if the word is in the database.
              IQueryResult result = null;

              sqlParams.clear();
              sqlParams.appendString(normalWord.buffer.toString());
              try
              {
                result = mDb.rawQuery("SELECT id FROM words WHERE word = ?", sqlParams);
                // is_alternate is only written when the word is first inserted. A word stored
                // earlier keeps its first flag, whichever way later elements list it.
                if ((result == null) || (result.canStep() == false))
                {
                  sqlWriteParams.clear();
                  sqlWriteParams.appendString(normalWord.buffer.toString());
                  sqlWriteParams.appendLong(is_altenate ? 1 : 0);

                  // no word found so write this word into the database.
                  mDb.executeQuery("INSERT OR IGNORE INTO words (word, is_alternate) VALUES(?, ?)", sqlWriteParams);
                } // end if
              } // end try
              finally
              {
                if (result != null)
                {
                  result.Dispose();
                  result = null;
                } // end if
              } // end finally

              // also check for a alternate encoding of the word
              // that is not stored in the database.
              MutableString altWord = new MutableString(normalWord);
              altWord.applyCharTransform(true);

              if (Base64Codec.needsNormalize(altWord)) {
                altWord.normalize();
              } // end if

              // store a differing encoding as an alternate word.
              if (altWord.equalsTextWithCase(normalWord, true) == false)
              {
                sqlParams.clear();
                sqlParams.appendString(altWord.buffer.toString());
                try
                {
                  result = mDb.rawQuery("SELECT id FROM words WHERE word = ?", sqlParams);
                  if ((result == null) || (result.canStep() == false))
                  {
                    sqlWriteParams.clear();
                    sqlWriteParams.appendString(altWord.buffer.toString());
                    sqlWriteParams.appendLong(1);

                    // no word found so write this word into the database.
                    mDb.executeQuery("INSERT OR IGNORE INTO words (word, is_alternate) VALUES(?, ?)", sqlWriteParams);
                  } // end if

                  // remember the word so its entry is added after the main words.
                  newAltWords.add(altWord);
                } // end try
                finally
                {
                  if (result != null)
                  {
                    result.Dispose();
                  } // end if
                } // end finally
              } // end if
            } // end if
          } // end for

          // a location is identified by its file index and file offset.
          otEPubLocation sectionLocation = rootNode.GetLocation().getPhysicalLocation();

          // create our location.
          long locId = 0;
          {
            // One location row per tagged element; every word of the element below shares this
            // locId.
            ValueDictionary locValues = new ValueDictionary();

            locValues.putLong("fileIndex", sectionLocation.getSectionIndex());
            locValues.putLong("fileOffset", sectionLocation.getOffset());

            locId = mDb.insertRow("locations", locValues);
          }

          // add all the words to the new location entries.
          ValueDictionary entryValues = new ValueDictionary();

          sqlWordCount = sqlWords.size();
          for (int i = 0; i < sqlWordCount; ++i)
          {
            // Words are trimmed the same way as on insert so the lookup key matches the stored
            // word. Words that are empty after trimming get no entry in either loop.
            MutableString word = sqlWords.getAt(i).getEncoding();
            word.trim();

            if (word.buffer.length() > 0)
            {
              sqlParams.clear();
              sqlParams.appendString(word.buffer.toString());

              IQueryResult result = null;

              try
              {
                // get the foreign key for our word so we can add it to the entries table.
                result = mDb.rawQuery("SELECT id FROM words WHERE word = ?", sqlParams);
                if (result != null)
                {
                  if (result.canStep())
                  {
                    // only the first result is used.
                    long wordId = result.getLong(0);

                    // One dictionary is reused for every insert, so it is cleared before each row.
                    entryValues.map.clear();
                    entryValues.putLong("locId", locId);
                    entryValues.putLong("wordId", wordId);
                    entryValues.putText("spineId", spineId);

                    mDb.insertRow("entries", entryValues);
                  } // end if - word found
                } // endif result is not null
              } // end try
              finally
              {
                if (result != null)
                {
                  result.Dispose();
                } // end if
              } // end finally
            } // end if
          } // end for

          // also add the alternate words and entries
          int sqlAltWordCount = newAltWords.size();
          for (int i = 0; i < sqlAltWordCount; ++i)
          {
            MutableString word = newAltWords.getAt(i);
            word.trim();

            if (word.buffer.length() > 0)
            {
              sqlParams.clear();
              sqlParams.appendString(word.buffer.toString());

              IQueryResult result = null;

              try
              {
                // get the foreign key for our word so we can add it to the entries table.
                result = mDb.rawQuery("SELECT id FROM words WHERE word = ?", sqlParams);
                if (result != null)
                {
                  if (result.canStep())
                  {
                    // only the first result is used.
                    long wordId = result.getLong(0);

                    entryValues.map.clear();
                    entryValues.putLong("locId", locId);
                    entryValues.putLong("wordId", wordId);
                    entryValues.putText("spineId", spineId);

                    mDb.insertRow("entries", entryValues);
                  } // end if - word found
                } // endif result is not null
              } // end try
              finally
              {
                if (result != null)
                {
                  result.Dispose();
                } // end if
              } // end finally
            } // end if
          } // end for
        } // end if - is the tag section or a
      } // end if - has a data-dict attribute

      // step down through all our children
      PcList<otPubDomNode> children = rootNode.GetChildren();
      // Children are visited whether or not this element had data-dict.
      int childCount = children != null ? children.size() : 0;

      for (int i = 0; i < childCount; ++i)
      {
        otPubDomNode childNode = children.getAt(i);

        this._addDictionaryData(childNode, spineId);
      } // end for
    } // end if is an element node.
  } // end _addDictionaryData
} // end class
