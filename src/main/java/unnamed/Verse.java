/*
 * Represents one Verses row as a leaf contents entry. Reference holds a packed book, chapter and
 * verse value that otVerseLocation unpacks for the title, while Start and the associated track
 * give the verse's audio position. The entry has no children and is always selectable.
 */
package unnamed;

import core.otBook.location.otVerseLocation;

public class Verse extends DataObject implements ContentsEntry {
    public static Lazy2<TableDefinition> tableDefinition = new Lazy2<>(() -> createTableDefinition());

    private static TableDefinition createTableDefinition() {
        TableDefinition t = new TableDefinition("Verses");
        t.createColumn("Reference", 2/*integer*/, 0);
        t.createColumn("Start", 2/*integer*/, 0);
        t.createColumn("Duration", 2/*integer*/, 0);
        t.createColumn("SortIndex", 2/*integer*/, 0);
        return t;
    }

    public static TableDefinition getTableDefinition() { return tableDefinition.get(); }

    // Creates a new object with the given id using the given DataContext
    public Verse(long id, EntityDatabase context) {
        super(id, context);
    }

    //========= Public Properties
    private otVerseLocation getVerseLocation() {
        // The packed reference is narrowed to int before unpacking.
        int bcv = (int)GetInt64("Reference");
        otVerseLocation loc = new otVerseLocation();
        loc.unpack(bcv);
        return loc;
    }

    public final MediaFile getMediaFile() {
        // Only the first associated track row is used; null when the verse has no track.
        LongBlockData data = mContext.Query(this, Track.tableName());
        if (data.size() == 0) {
            return null;
        }
        return new Track(data.getLong(0), mContext);
    }

    @Override
    public String GetTitle() {
        otVerseLocation loc = getVerseLocation();
        // use common formatting to build the location
        return loc.formatReference(true).value;
    }

    @Override
    public final TypedArray2<ContentsEntry> getChildren() {
        // Returns a new empty array on each call.
        return TypedArray2.newArray(ContentsEntry.class, 0);
    }

    @Override
    public final long getChildCount() { return 0; }

    @Override
    public final boolean isSelectable() { return true; }

    @Override
    public IdentifiedLocation GetLocation() {
        // With no track there is no location. Otherwise the composite pairs the verse location
        // with an audio record of the track id, the track's offset and this verse's Start value.
        MediaFile f = getMediaFile();
        if (f == null)
            return null;
        long trackId = f.getTrackId();
        otVerseLocation loc = getVerseLocation();
        long offset = GetInt64("Start");
        AudioLocationRecord v2 = new AudioLocationRecord(trackId, f.getOffset(), offset);
        return new CompositeLocation(trackId, loc, v2);
    }


    @Override
    public boolean Equals(Object rhs) {
        Verse t1 = ComparableObject.asType((ContentsEntry)rhs, Verse.class);
        if (t1 != null)
            return t1.Equals(this);
        return false;
    }

    // Protected Properties
    public static String tableName() { return "Verses"; }
    @Override
    public String GetTableName() {
        return tableName();
    }
}
