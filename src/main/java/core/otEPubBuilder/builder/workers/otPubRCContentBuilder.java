/*
 * Builds a SQLite content database that links sections of an EPUB document to verse ranges, book
 * or media locations, cross-reference groups and entity identifiers. CreateBuilder passes the
 * schema statements to the database, writes one database_attributes row and returns a builder that
 * wraps the same database. AddContentItems then walks the element nodes of an otPubDomNode tree.
 * For each section element with a data-type attribute it writes a specific-location row, a
 * content_locations row pointing at it, and link rows to deduplicated verse_ranges and to entity
 * identifiers. Three fields carry state between cross-reference sections within one walk, so a
 * caption-less group for the same verse range is extended instead of duplicated. CloseDatabase
 * changes the journal mode and releases the database; after that the builder must not be used
 * again.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.otEPubBuilderException;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.device.otDevice;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import java.util.Iterator;

import unnamed.IQueryResult;
import unnamed.ComparableObject;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.SqliteDatabase;
import unnamed.StringUtil;
import unnamed.ValueDictionary;
import unnamed.ValueList;
import unnamed.VerseRange;

/**
 * Owns the database handle and the reuse state for caption-less cross-reference groups; one
 * instance is meant to process whole content trees through AddContentItems.
 */
public class otPubRCContentBuilder extends unnamed.ComparableObject {
    /**
     * Set by the constructor and cleared by CloseDatabase, so every method that uses it assumes
     * CloseDatabase has not been called yet.
     */
    private SqliteDatabase mDb;
    /**
     * Verse range of the most recent cross-reference group written without a caption, or null when
     * that group had a caption, had no single parsable range, or no group has been written yet; a
     * non-null value is what allows reuse.
     */
    private unnamed.VerseRange mLastCrossRefGroupWithoutCaptionVerseRange;
    /**
     * cross_reference_groups row id of that caption-less group, or -1 when there is none; it is
     * reused as specific_location_id and as the group id for new bible-location links.
     */
    private long mLastCrossRefGroupWithoutCaptionLocationId;
    /**
     * content_locations row id created for that caption-less group; it is -1 until the first
     * content_locations insert after the group fills it in.
     */
    private long mLastCrossRefGroupWithoutCaptionContentLocationsId;

    /**
     * Static factory that prepares an empty database for content and returns a builder for it; the
     * caller supplies the title stored in the attributes row and a category number that is stored
     * unchanged.
     */
    public static otPubRCContentBuilder CreateBuilder(
            SqliteDatabase db,
            OTString title,
            long category) {
        long timeStamp;
        // Notifications are switched off before the many inserts that follow.
        db.notificationsEnabled = false;
        db.isOpen();
        // Each schema statement for the ten tables is handed to the database as literal SQL text;
        // every table uses an INTEGER PRIMARY KEY id, so insertRow can return that id.
        db.clearStatementByText("CREATE TABLE bible_locations(id INTEGER PRIMARY KEY, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER, end_book INTEGER, end_chapter INTEGER, end_verse INTEGER)");
        db.clearStatementByText("CREATE TABLE book_locations(id INTEGER PRIMARY KEY, document_ident INTEGER, start_index INTEGER, start_offset INTEGER, end_index INTEGER, end_offset INTEGER, caption TEXT, subtitle TEXT)");
        db.clearStatementByText("CREATE TABLE content_for_verse_ranges(id INTEGER PRIMARY KEY, content_locations_id INTEGER, verse_ranges_id INTEGER)");
        db.clearStatementByText("CREATE TABLE content_locations(id INTEGER PRIMARY KEY, content_class_int_identifier INTEGER, specific_location_id INTEGER, specific_location_table INTEGER)");
        db.clearStatementByText("CREATE TABLE cross_reference_bible_locations(id INTEGER PRIMARY KEY, cross_reference_groups_id INTEGER, bible_locations_id INTEGER)");
        db.clearStatementByText("CREATE TABLE cross_reference_groups(id INTEGER PRIMARY KEY, caption TEXT)");
        db.clearStatementByText("CREATE TABLE database_attributes(id INTEGER PRIMARY KEY, database_version INTEGER, time_stamp INTEGER, document_version INTEGER, title TEXT, copywrite TEXT, category INTEGER, notes TEXT)");
        db.clearStatementByText("CREATE TABLE entity_content_locations(id INTEGER PRIMARY KEY, entity_identifier TEXT, content_locations_id INTEGER)");
        db.clearStatementByText("CREATE TABLE media_locations(id INTEGER PRIMARY KEY, media_url TEXT, thumbnail_url TEXT, caption TEXT, document_ident INTEGER, book_index INTEGER, book_offset INTEGER)");
        db.clearStatementByText("CREATE TABLE verse_ranges(id INTEGER PRIMARY KEY, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER, end_book INTEGER, end_chapter INTEGER, end_verse INTEGER)");
        // Indexes support the exact-match lookups in _addContentItems: six columns together for
        // bible_locations, one column each for verse_ranges, and the foreign-key columns of the
        // link tables.
        db.clearStatementByText("CREATE INDEX bible_locations_index ON bible_locations (start_book, start_chapter, start_verse, end_book, end_chapter, end_verse)");
        db.clearStatementByText("CREATE INDEX content_for_verse_ranges_loc_index ON content_for_verse_ranges (content_locations_id)");
        db.clearStatementByText("CREATE INDEX content_for_verse_ranges_vr_index ON content_for_verse_ranges (verse_ranges_id)");
        db.clearStatementByText("CREATE INDEX content_locations_index2 ON content_locations (specific_location_table)");
        db.clearStatementByText("CREATE INDEX content_locations_index3 ON content_locations (content_class_int_identifier)");
        db.clearStatementByText("CREATE INDEX cross_reference_bible_locations_index ON cross_reference_bible_locations (cross_reference_groups_id)");
        db.clearStatementByText("CREATE INDEX cross_reference_groups_index ON cross_reference_groups (caption)");
        db.clearStatementByText("CREATE INDEX entity_content_locations_index ON entity_content_locations (entity_identifier)");
        db.clearStatementByText("CREATE INDEX end_book_index ON verse_ranges (end_book)");
        db.clearStatementByText("CREATE INDEX end_chapter_index ON verse_ranges (end_chapter)");
        db.clearStatementByText("CREATE INDEX end_verse_index ON verse_ranges (end_verse)");
        db.clearStatementByText("CREATE INDEX start_book_index ON verse_ranges (start_book)");
        db.clearStatementByText("CREATE INDEX start_chapter_index ON verse_ranges (start_chapter)");
        db.clearStatementByText("CREATE INDEX start_verse_index ON verse_ranges (start_verse)");
        // Builds the single database_attributes row; database_version and document_version both
        // start at 0.
        unnamed.ValueDictionary vd = new unnamed.ValueDictionary();
        vd.putLong("database_version", 0L);
        // The device's current time is narrowed to int before it is stored as a long, so only the
        // low 32 bits are kept.
        timeStamp = (int) otDevice.getInstance().getCurrentTime();
        vd.putLong("time_stamp", timeStamp);
        vd.putLong("document_version", 0L);
        vd.putString("title", title);
        // Fixed multi-line notice; the literal "#title" token in it is stored as written and is
        // not replaced by the title argument here.
        vd.putText("copywrite", "The QuabeVio Content Database\n Copyright \u00a9 2010 by Example Publishing, Inc.\n" +
                " All rights reserved.\n Adapted from #title.\n Example Publishing Inc. reserves " +
                "all rights for all the derivative content of the QuabeVio \u00ae Content Database \u00a9, including but not limited to all print, electronic, and" +
                " audio rights.\n 'QuabeVio' is a registered trademark of Example Publishing, Inc. Use of this trademark" +
                " requires the permission of Example Publishing, Inc.\n Library of Congress Catalog Card Number XXXXXX" +
                "\n Published by Example Publishing, Inc.\n Anytown, ST 00000");
        vd.putLong("category", category);
        vd.putText("notes", "");
        // Exactly one attributes row is inserted per call, so calling the factory twice on the
        // same database leaves two rows.
        db.insertRow("database_attributes", vd);
        // Checkpoints the write-ahead log so the schema and the attributes row are moved into the
        // main database file before content is added.
        db.checkpointWal();
        return new otPubRCContentBuilder(db);
    }

    public SqliteDatabase GetDatabase() {
        return this.mDb;
    }

    /**
     * Safe to call more than once: the null check makes later calls do nothing.
     */
    public void CloseDatabase() {
        if(mDb != null) {
            // Switching journal_mode to DELETE before closing leaves the database as a single file
            // without a separate WAL file.
            mDb.executeQuery("PRAGMA journal_mode=DELETE", null);
            mDb.close();
            // Clearing the field means any later AddContentItems call would dereference null.
            mDb = null;
        }
    }

    /**
     * Public entry point for one content tree; it resets the cross-reference reuse state so that
     * groups are never shared across separate calls, runs the recursive walk, then checkpoints the
     * WAL.
     */
    public boolean AddContentItems(otPubDomNode pContentParent, String sReservedU2028) {
        mDb.isOpen();
        // These three resets must happen before the walk; otherwise the first caption-less group
        // of this tree could attach to a group left over from a previous tree.
        mLastCrossRefGroupWithoutCaptionVerseRange = null;
        mLastCrossRefGroupWithoutCaptionLocationId = -1L;
        mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
        // The result comes from the root node only, because the recursive walk ignores its
        // children's results.
        boolean bReturn = _addContentItems(pContentParent, sReservedU2028);
        mDb.checkpointWal();
        return bReturn;
    }

    /**
     * Handles one node and then recurses into its children. It returns true only when this node is
     * a section element with a data-type attribute and every class in that attribute was
     * processed. An unknown class throws otException out of the whole walk, while errors in
     * verse-range processing are only logged.
     */
    public boolean _addContentItems(otPubDomNode pContentParent, String sRes) {
        boolean result = false;

        // Id written as specific_location_id: a book_locations id taken from data-rgloc, a
        // media_locations row id, or a cross_reference_groups id.
        long lReferredTo = -1L;
        // 1 = book_locations, 2 = media_locations, 3 = cross_reference_groups
        long lSpecificTable = -1L;

        // Nodes that are not otXmlElement are skipped entirely, including their children, because
        // the recursion below sits inside this check.
        otXmlNode pXmlNode = pContentParent.GetNode();
        if (pXmlNode instanceof otXmlElement) {
            otXmlElement pXmlElement = unnamed.ComparableObject.asType(pXmlNode, otXmlElement.class);
            // Only section tags that carry data-type are content items; other elements fall
            // through straight to the child recursion.
            if (pXmlElement.IsTagNamed("section") && pXmlElement.GetAttr("data-type") != null) {
                OTString sContentClass = OTString.fromString(pXmlElement.GetAttr("data-type"));
                // The physical location supplies the document ident, section index and offset
                // written to book_locations or media_locations.
                otEPubLocation pElementLoc = pContentParent.GetLocation().getPhysicalLocation();
                // data-type may list several classes, for example "note, map", which yields two
                // iterations: "note" as class 1 with a book location, and "map" as class 7 with a
                // media or book location. Each iteration writes its own rows for the same element.
                unnamed.PcList<OTString> aContentClassSplitChar = sContentClass.splitChar(',');
                for (int i = 0; i < aContentClassSplitChar.size(); i++) {
                    String sFindImageSource;
                    String sFindVideoPreviewImageSource;

                    // Each split entry is copied and trimmed, so the space after a comma does not
                    // matter.
                    unnamed.MutableString currentClass = new unnamed.MutableString(aContentClassSplitChar.getAt(i));
                    currentClass.trim();
                    // Numeric class stored in content_class_int_identifier; every accepted class
                    // sets it below.
                    int nContentClass = 0;
                    // content_locations id used for the verse-range and entity links; it stays -1
                    // if no content_locations row is written for this class.
                    long nRelatedContent = -1L;

                    sFindVideoPreviewImageSource = null;
                    sFindImageSource = null;

                    // Matching uses substring containment in this fixed order, so the first rule
                    // that matches wins; for example "commentary-note" matches "note" and becomes
                    // class 1.
                    if (currentClass.contains("note")) {
                        nContentClass = 1;
                        lSpecificTable = 1L;
                    } else if (currentClass.contains("commentary")) {
                        nContentClass = 2;
                        lSpecificTable = 1L;
                    } else if (currentClass.contains("cross_ref_group")) {
                        nContentClass = 10;
                        lSpecificTable = 3L;
                    } else {
                        // "outline-item" also contains "outline", so it is excluded here so that
                        // it reaches the class 4 rule below.
                        if (currentClass.contains("outline") && !currentClass.contains("outline-item")) {
                            nContentClass = 3;
                            lSpecificTable = 1L;
                        } else if (currentClass.contains("outline-item")) {
                            nContentClass = 4;
                            lSpecificTable = 1L;
                        } else if (currentClass.contains("article")) {
                            nContentClass = 8;
                            lSpecificTable = 1L;
                        } else if (currentClass.contains("map")) {
                            nContentClass = 7;
                            // For map, chart, image and timeline, a found image source selects
                            // media_locations (table 2); without one the section is stored as a
                            // book location (table 1). The same source is also used as the
                            // thumbnail.
                            sFindImageSource = otPubBuilder.FindImageSource(pXmlElement);
                            if (sFindImageSource != null) {
                                lSpecificTable = 2L;
                            } else {
                                lSpecificTable = 1L;
                            }
                            sFindVideoPreviewImageSource = sFindImageSource;
                        } else if (currentClass.contains("chart")) {
                            nContentClass = 6;
                            sFindImageSource = otPubBuilder.FindImageSource(pXmlElement);
                            if (sFindImageSource != null) {
                                lSpecificTable = 2L;
                            } else {
                                lSpecificTable = 1L;
                            }
                            sFindVideoPreviewImageSource = sFindImageSource;
                        } else if (currentClass.contains("image")) {
                            nContentClass = 5;
                            sFindImageSource = otPubBuilder.FindImageSource(pXmlElement);
                            if (sFindImageSource != null) {
                                lSpecificTable = 2L;
                            } else {
                                lSpecificTable = 1L;
                            }
                            sFindVideoPreviewImageSource = sFindImageSource;
                        } else if (currentClass.contains("timeline")) {
                            nContentClass = 11;
                            sFindImageSource = otPubBuilder.FindImageSource(pXmlElement);
                            if (sFindImageSource != null) {
                                lSpecificTable = 2L;
                            } else {
                                lSpecificTable = 1L;
                            }
                            sFindVideoPreviewImageSource = sFindImageSource;
                        } else if (currentClass.contains("sermon")) {
                            nContentClass = 16;
                            lSpecificTable = 1L;
                        } else if (currentClass.contains("intro")) {
                            nContentClass = 108;
                            lSpecificTable = 1L;
                        } else if (currentClass.contains("video")) {
                            // For video, the media URL is the video source and the thumbnail comes
                            // from a separate preview-image lookup; only the video source decides
                            // whether table 2 is used.
                            nContentClass = 13;
                            sFindImageSource = otPubBuilder.FindVideoSource(pXmlElement);
                            sFindVideoPreviewImageSource = otPubBuilder.FindVideoPreviewImageSource(pXmlElement);
                            if (sFindImageSource != null) {
                                lSpecificTable = 2L;
                            } else {
                                lSpecificTable = 1L;
                            }
                        } else {
                            // Any class that matches no rule aborts the walk with an otException
                            // naming the class; it is thrown outside the try block below, so it is
                            // not caught and logged there.
                            MutableString sb = new MutableString("Unknown data-type: ");
                            sb.appendMutable(currentClass);
                            sb.appendString(", ");
                            sb.appendString("section");
                            sb.appendString(" tag");
                            throw new otException(sb.buffer.toString());
                        }
                    }
                    // True when this iteration wrote a new specific-location row; it controls
                    // whether a content_locations row and content_for_verse_ranges links are
                    // written. It stays false only when a cross-reference group is reused.
                    boolean bJustNowCreatedContentLocation = false;
                    if (lSpecificTable == 1 || lSpecificTable == 1) {
                        ValueDictionary vd = new ValueDictionary();
                        otXmlElement pElement = pXmlElement;
                        unnamed.SqliteDatabase db = this.mDb;
                        // Book locations record only a start position; end_index and end_offset
                        // are always written as -1.
                        vd.putLong("document_ident", pElementLoc.getProductId());
                        vd.putLong("start_index", pElementLoc.getSectionIndex());
                        vd.putLong("start_offset", pElementLoc.getOffset());
                        vd.putLong("end_index", -1L);
                        vd.putLong("end_offset", -1L);
                        // Caption and subtitle come from data-title and data-author and are
                        // converted to text through OTString.
                        vd.putText("caption", OTString.fromString(pElement.GetAttr("data-title")).value);
                        vd.putText("subtitle", OTString.fromString(pElement.GetAttr("data-author")).value);
                        // The row id is not generated by the database; it is the leading integer
                        // of data-rgloc, so the same value is what content_locations refers to.
                        lReferredTo = StringUtil.parseLeadingLong(OTString.fromString(pElement.GetAttr("data-rgloc")).value);
                        vd.putLong("id", lReferredTo);
                        db.insertRow("book_locations", vd);
                        bJustNowCreatedContentLocation = true;
                    } else if (lSpecificTable == 2) {
                        // Media locations keep the found URL, an optional thumbnail and the
                        // element's position; a missing data-title becomes an empty caption.
                        ValueDictionary vd = new ValueDictionary();
                        otXmlElement pElement = pXmlElement;
                        unnamed.SqliteDatabase db = this.mDb;
                        vd.putText("media_url", sFindImageSource);
                        if (sFindVideoPreviewImageSource != null) {
                            vd.putText("thumbnail_url", sFindVideoPreviewImageSource);
                        }
                        String sUTF8CaptionString = pElement.GetAttr("data-title");
                        if (sUTF8CaptionString == null) {
                            vd.putText("caption", "");
                        } else {
                            vd.putText("caption", sUTF8CaptionString);
                        }
                        vd.putLong("document_ident", pElementLoc.getProductId());
                        vd.putLong("book_index", pElementLoc.getSectionIndex());
                        vd.putLong("book_offset", pElementLoc.getOffset());
                        // The id returned by insertRow becomes the specific_location_id.
                        lReferredTo = db.insertRow("media_locations", vd);
                        bJustNowCreatedContentLocation = true;
                    } else if (lSpecificTable == 3) {
                        // Verse range for reuse decisions: data-vrange is preferred, otherwise
                        // data-verse.
                        String sVerseRange = pXmlElement.GetAttr("data-vrange");
                        if (sVerseRange == null) {
                            sVerseRange = pXmlElement.GetAttr("data-verse");
                        }

                        unnamed.VerseRange pVerseRange = null;
                        if (sVerseRange != null) {
                            // Only a value with exactly one comma-separated entry is parsed;
                            // "1.2.3,1.2.5", for example, has two entries and leaves pVerseRange
                            // null, so that group is never remembered for reuse.
                            unnamed.PcList<OTString> aVerseRangeSplitChar = OTString.fromString(sVerseRange).splitChar(',');
                            if (aVerseRangeSplitChar.size() == 1) {
                                pVerseRange = VerseRange.parse(aVerseRangeSplitChar.getAt(0L));
                            }
                        }

                        // Stays -1 unless a group is reused, in which case it receives the stored
                        // content_locations id that the entity rows link to.
                        long lGroupCaption = -1L;
                        String sCaption = pXmlElement.GetAttr("data-title");
                        // A caption-less group for the same verse range as the previous one is reused
                        if (!(sCaption == null && this.mLastCrossRefGroupWithoutCaptionVerseRange != null)
                                || !this.mLastCrossRefGroupWithoutCaptionVerseRange.sameAs(pVerseRange)) {
                            // A new group is written unless three things all hold: the section has
                            // no data-title, a previous caption-less group has a remembered range,
                            // and that range is sameAs this one.
                            ValueDictionary vd = new ValueDictionary();
                            if (sCaption == null) {
                                vd.putText("caption", "");
                            } else {
                                vd.putText("caption", sCaption);
                            }
                            // The group id returned here is what the bible-location links and
                            // content_locations refer to.
                            lReferredTo = this.mDb.insertRow("cross_reference_groups", vd);
                            bJustNowCreatedContentLocation = true;
                            // A caption-less group becomes the new reuse candidate, with its
                            // content_locations id still unknown; a captioned group clears the
                            // candidate, so reuse only ever follows directly after caption-less
                            // groups.
                            if (sCaption == null) {
                                this.mLastCrossRefGroupWithoutCaptionLocationId = lReferredTo;
                                this.mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
                                this.mLastCrossRefGroupWithoutCaptionVerseRange = null;
                                this.mLastCrossRefGroupWithoutCaptionVerseRange = pVerseRange;
                            } else {
                                this.mLastCrossRefGroupWithoutCaptionLocationId = -1L;
                                this.mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
                                this.mLastCrossRefGroupWithoutCaptionVerseRange = null;
                            }
                        } else {
                            // Reuse path: the new links below attach to the existing group, and no
                            // new content_locations row is written because
                            // bJustNowCreatedContentLocation stays false.
                            lReferredTo = this.mLastCrossRefGroupWithoutCaptionLocationId;
                            lGroupCaption = this.mLastCrossRefGroupWithoutCaptionContentLocationsId;
                        }
                        // When a new group is written this is -1 here and is replaced by the
                        // content_locations insert below.
                        nRelatedContent = lGroupCaption;

                        // Each linked verse range in the section becomes a row in
                        // cross_reference_bible_locations for this group.
                        unnamed.PcList<unnamed.VerseRange> verseRanges = otPubBuilder.FindLinksVerseRanges(pXmlElement);
                        Iterator<unnamed.VerseRange> vrIter = verseRanges.iterator();
                        while (vrIter.hasNext()) {
                            unnamed.VerseRange range = vrIter.next();
                            ValueList vl = new ValueList();
                            vl.appendLong(range.start.book);
                            vl.appendLong(range.start.chapter);
                            vl.appendLong(range.start.verse);
                            vl.appendLong(range.end.book);
                            vl.appendLong(range.end.chapter);
                            vl.appendLong(range.end.verse);
                            // bible_locations are shared between groups: a row with all six
                            // matching columns is reused, and a new row is inserted only when none
                            // exists.
                            IQueryResult bibleLocationQuery = this.mDb.rawQuery("SELECT id FROM bible_locations WHERE start_book = ? AND start_chapter = ? AND start_verse = ? AND end_book = ? AND end_chapter = ? AND end_verse = ?", vl);
                            long lBibleLocation;
                            try {
                                // A null result or one with no row counts as not found; the result
                                // is disposed in the finally block whether the lookup or the
                                // insert succeeds.
                                if (bibleLocationQuery == null || !bibleLocationQuery.canStep()) {
                                    ValueDictionary vd = new ValueDictionary();
                                    vd.putLong("start_book", range.start.book);
                                    vd.putLong("start_chapter", range.start.chapter);
                                    vd.putLong("start_verse", range.start.verse);
                                    vd.putLong("end_book", range.end.book);
                                    vd.putLong("end_chapter", range.end.chapter);
                                    vd.putLong("end_verse", range.end.verse);
                                    lBibleLocation = this.mDb.insertRow("bible_locations", vd);
                                } else {
                                    lBibleLocation = bibleLocationQuery.getLong(0);
                                }
                            } finally {
                                if (bibleLocationQuery != null) {
                                    bibleLocationQuery.Dispose();
                                }
                            }
                            // Duplicate links are not checked, so a verse range listed twice in
                            // one section yields two link rows.
                            ValueDictionary vd = new ValueDictionary();
                            vd.putLong("cross_reference_groups_id", lReferredTo);
                            vd.putLong("bible_locations_id", lBibleLocation);
                            this.mDb.insertRow("cross_reference_bible_locations", vd);
                        }
                    } else {
                        lReferredTo = -1L;
                        bJustNowCreatedContentLocation = true;
                    }
                    // The content_locations row ties the class number to the specific table and
                    // id, for example class 10 with table 3 and the group id.
                    if (bJustNowCreatedContentLocation) {
                        ValueDictionary vd = new ValueDictionary();
                        vd.putLong("content_class_int_identifier", nContentClass);
                        vd.putLong("specific_location_id", lReferredTo);
                        vd.putLong("specific_location_table", lSpecificTable);
                        nRelatedContent = this.mDb.insertRow("content_locations", vd);
                        // Fills in the content_locations id of a caption-less group just created;
                        // the check against < 0 makes only the first insert after that group set
                        // it, so later sections do not overwrite it.
                        if (this.mLastCrossRefGroupWithoutCaptionVerseRange != null &&
                                this.mLastCrossRefGroupWithoutCaptionContentLocationsId < 0) {
                            this.mLastCrossRefGroupWithoutCaptionContentLocationsId = nRelatedContent;
                        }
                    }
                    // Failures of type otException in verse-range processing are logged, and
                    // processing still continues with entities and the next class.
                    try {
                        long lVr;
                        VerseRange pVR;
                        String sVr;

                        // Uses the same data-vrange then data-verse fallback as above, but here
                        // every comma-separated entry is processed, not just a single one.
                        sVr = pXmlElement.GetAttr("data-vrange");
                        Iterator<OTString> iterator;

                        if (sVr == null) {
                            sVr = pXmlElement.GetAttr("data-verse");
                        }
                        if (sVr != null) {
                            iterator = OTString.fromString(sVr).splitChar(',').iterator();
                            while (iterator.hasNext()) {
                                pVR = VerseRange.parse(iterator.next());
                                // An entry that VerseRange.parse cannot read throws with the whole
                                // attribute value in the message, so the entries after it are not
                                // processed.
                                if (pVR == null) {
                                    MutableString sb = new MutableString("Invalid ");
                                    sb.appendString("data-vrange");
                                    sb.appendString(": \"");
                                    sb.appendString(sVr);
                                    sb.appendString("\"");
                                    throw new otEPubBuilderException(sb.buffer.toString());
                                }
                                unnamed.ValueList vl = new ValueList();
                                vl.appendLong(pVR.start.book);
                                vl.appendLong(pVR.start.chapter);
                                vl.appendLong(pVR.start.verse);
                                vl.appendLong(pVR.end.book);
                                vl.appendLong(pVR.end.chapter);
                                vl.appendLong(pVR.end.verse);
                                // verse_ranges are deduplicated the same way as bible_locations:
                                // an exact match on all six columns is reused, otherwise a new row
                                // is inserted.
                                unnamed.IQueryResult rawQuery = this.mDb.rawQuery("SELECT id FROM verse_ranges WHERE start_book = ? AND start_chapter = ? AND start_verse = ? AND end_book = ? AND end_chapter = ? AND end_verse = ?", vl);
                                try {
                                    if (rawQuery == null || !rawQuery.canStep()) {
                                        ValueDictionary vd = new ValueDictionary();
                                        vd.putLong("start_book", pVR.start.book);
                                        vd.putLong("start_chapter", pVR.start.chapter);
                                        vd.putLong("start_verse", pVR.start.verse);
                                        vd.putLong("end_book", pVR.end.book);
                                        vd.putLong("end_chapter", pVR.end.chapter);
                                        vd.putLong("end_verse", pVR.end.verse);
                                        lVr = this.mDb.insertRow("verse_ranges", vd);
                                    } else {
                                        lVr = rawQuery.getLong(0);
                                    }
                                } finally {
                                    if (rawQuery != null) {
                                        rawQuery.Dispose();
                                    }
                                }
                                // A reused cross-reference group skips these link rows, because
                                // its content_locations row already received them when the group
                                // was first written.
                                if (bJustNowCreatedContentLocation) {
                                    ValueDictionary vd = new ValueDictionary();
                                    vd.putLong("content_locations_id", nRelatedContent);
                                    vd.putLong("verse_ranges_id", lVr);
                                    this.mDb.insertRow("content_for_verse_ranges", vd);
                                }
                            }
                        }
                    } catch(otException e) {
                        // The error is logged and not rethrown, so result can still become true
                        // for this node.
                        otLogger.Instance().LogException("Error building related content.", e);
                    }
                    // Each comma-separated, trimmed identifier in data-entity gets its own row
                    // linked to nRelatedContent; this runs for reused groups too, through the
                    // stored content_locations id.
                    String sEntity = pXmlElement.GetAttr("data-entity");
                    if (sEntity != null) {
                        Iterator<OTString> entityIds = OTString.fromString(sEntity).splitChar(',').iterator();
                        while (entityIds.hasNext()) {
                            unnamed.MutableString entityIdent = entityIds.next().getEncoding();
                            entityIdent.trim();
                            unnamed.ValueDictionary vd = new ValueDictionary();
                            vd.putText("entity_identifier", entityIdent.buffer.toString());
                            vd.putLong("content_locations_id", nRelatedContent);
                            this.mDb.insertRow("entity_content_locations", vd);
                        }
                    }
                    // Set after each class completes; a thrown exception leaves the method without
                    // returning.
                    result = true;
                }
            }
            // Recursion happens even when this element was not a section, so nested sections at
            // any depth under element nodes are found; a null child list counts as zero children.
            PcList<otPubDomNode> aChildNodes = pContentParent.GetChildren();
            int nCount = aChildNodes != null ? aChildNodes.size() : 0;
            for (int i = 0; i < nCount; i++) {
                _addContentItems(aChildNodes.getAt(i), sRes);
            }
        }

        // Reports only whether this node itself produced content, not whether any descendant did.
        return result;

    }

    /**
     * Wraps an existing database without creating a schema; the reuse state starts empty, matching
     * the reset done in AddContentItems.
     */
    public otPubRCContentBuilder(SqliteDatabase pBuilderDatabase) {
        this.mDb = pBuilderDatabase;
        this.mLastCrossRefGroupWithoutCaptionVerseRange = null;
        this.mLastCrossRefGroupWithoutCaptionLocationId = -1L;
        this.mLastCrossRefGroupWithoutCaptionContentLocationsId = -1L;
    }
}
