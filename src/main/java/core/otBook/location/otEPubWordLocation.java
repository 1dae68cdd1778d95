/*
 * Represents a position as a word index inside a block of a book, where the block is identified
 * either by a numeric block id or by a hash string that can be resolved to one. The block, verse
 * and physical location are looked up lazily through the library singleton and cached. clearCaches
 * drops them whenever setWordLocation or setPosition moves the position. Ordering, equality,
 * nearness and hashing all go through getBook, which turns a hash-only location into a block id on
 * first use. Id, anchor, block id, word index and hash travel through an Android Parcel, and the
 * caches are rebuilt after unpacking.
 */
package core.otBook.location;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.math.otMath;
import core.otFoundation.util.otIncomparableException;

import unnamed.Block;
import unnamed.BlockRepository;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.EPubVerseIndex;
import unnamed.Hash64;
import unnamed.Location;
import unnamed.LocatedItem;
import unnamed.Matchable;
import unnamed.OTString;
import unnamed.ReferenceBase;
import unnamed.VerseKey;

/**
 * Word-based location on the book.
 */
public class otEPubWordLocation extends LocatedItem implements Parcelable, VerseKey {
    /**
     * Block id, or -1 when the block is known only by its hash or not at all.
     */
    private long blockId;
    /**
     * Position of the word within its block; -1 until set.
     */
    public long wordIndex;
    /**
     * Second way to identify the block, used when blockId is negative; getHashValue also fills it
     * from the node.
     */
    private OTString hash;
    /**
     * Cached physical location built by findPhysical.
     */
    private ReferenceBase location;
    private otVerseLocation verse;
    private Block node;

    public static otEPubWordLocation ofId(long productId, long disposableBlockId) {
        return create(productId, 0l, 0l);
    }

    /**
     * Yields a location with a block id and no hash, so getNode looks the block up by id.
     */
    public static otEPubWordLocation create(long productId, long blockId, long wordIndex){
        otEPubWordLocation r = new otEPubWordLocation(productId);
        r.blockId = blockId;
        r.wordIndex = wordIndex;
        return r;
    }

    /**
     * Yields a location known only by hash; blockId stays -1 until getBook resolves it through the
     * node.
     */
    public static otEPubWordLocation createWithHash(long productId, OTString hash, long wordIndex) {
        otEPubWordLocation r = new otEPubWordLocation(productId);
        r.wordIndex = wordIndex;
        r.hash = hash;
        return r;
    }

    /**
     * Returns null for null input. A source that has a hash is recreated by hash even if it also
     * has a block id. Verse and anchor are duplicated, while the node and physical caches start
     * empty.
     */
    public static otEPubWordLocation copyOf(otEPubWordLocation other) {
        otEPubWordLocation r = null;
        if(other!=null) {
            if (other.hash != null)
                r = createWithHash(other.getId(), other.hash, other.wordIndex);
            else
                r = create(other.getId(), other.blockId, other.wordIndex);
            if (other.verse != null)
                r.verse = otVerseLocation.copyOf(other.verse);
            if (other.anchor != null)
                r.anchor = new OTString(other.anchor);
        }
        return r;
    }

    public otEPubWordLocation(long id) {
        super(id);
        blockId = -1;
        wordIndex = -1;
    }

    @Override
    public final otEPubWordLocation findWordLocation() {
        return otEPubWordLocation.copyOf(this);
    }

    @Override
    public final void setWordLocation(otEPubWordLocation location) {
        if(location!=null){
            blockId = location.blockId;
            wordIndex = location.wordIndex;
            hash = null;
            if(location.hash!=null)
                hash = location.hash;
            clearCaches();
        }
    }

    @Override
    public final ReferenceBase findPhysical(){
        // Takes the block's own location, repacks it under this word location's product id and
        // caches it. The result is findPhysical of Location.fromReference on that value, or null
        // when that gives null.
        if(location==null) {
            otEPubLocation loc = null;
            Block n = getNode();
            if(n!=null)
                loc= n.getLocation();
            if (loc != null) {
                long p = loc.getPacked();
                location = otEPubLocation.fromPacked(id, p);
            }
        }
        Location l = Location.fromReference(location);
        return l!=null ? l.findPhysical() : null;
    }

    @Override
    public final otVerseLocation findVerseLocation() {
        if (verse == null && id > 0) {
            Book book = otLibrary.getInstance().getEpubByProductId(id);
            if (book != null) {
                EPubVerseIndex index = book.getHeaderPart();
                if (index != null)
                    verse = index.toVerseLocationFromWord(this);
            }
        }
        return otVerseLocation.copyOf(verse);
    }

    @Override
    public final boolean hasLocation() {
        return verse != null;
    }

    @Override
    public final void setVerseLocation(otVerseLocation l) {
        if (this.verse != l) {
            verse = null;
            this.verse = l;
        }
    }

    public final Block getNode() {
        if(node==null){
            Book book = otLibrary.getInstance().getEpubByProductId(id);
            if (book != null){
                BlockRepository r = book.getSidePart();
                // The block id takes priority over the hash; with neither set, node stays null.
                if(blockId>=0)
                    node = r.getById(blockId);
                else if(hash!=null){
                    node = r.getByHash(hash.value);
                }
            }
        }
        return node;
    }

    @Override
    public final long getBook() {
        // A hash-only location takes its block id from the resolved block and keeps it, so later
        // calls skip the lookup; if no block is found the result stays -1.
        if(blockId<0 && hash!=null){
            Block n = getNode();
            if(n!=null)
                blockId = n.GetObjectId();
        }
        return blockId;
    }

    public final long getBlockId() {
        return getBook();
    }

    public final otVerseLocation toVerseLocation() {
        return findVerseLocation();
    }

    @Override
    public final long getChapter() {
        return wordIndex;
    }

    /**
     * Reads the block's "hash" attribute and caches it; with no block the result is null and the
     * lookup repeats on the next call.
     */
    public final OTString getHashValue(){
        if(hash==null) {
            Block n = getNode();
            if (n != null)
                hash = OTString.fromString(n.GetString("hash"));
            else
                hash = null;
        }
        return hash;
    }

    public final void setPosition(long blockId, long wordIndex){
        // The hash identifies the block, so it is dropped only when the block changes; moving
        // within the same block keeps it.
        if(this.blockId!=blockId) {
            this.blockId = blockId;
            hash = null;
        }
        this.wordIndex = wordIndex;
        clearCaches();
    }

    /**
     * Runs after each position change so that stale block, verse and physical results are not
     * returned.
     */
    private void clearCaches(){
        location = null;
        verse = null;
        node = null;
    }

    @Override
    public long CompareToObject(Matchable other) {
        if (other == null) {
            throw new otIncomparableException(getClass().getName(), null, null, null);
        }

        otEPubWordLocation myLoc = ComparableObject.asType(other, otEPubWordLocation.class);

        if(myLoc !=null)
            return compareWith(myLoc);

        // Any other Location is compared through its word location; if it has none, the result is
        // 1, as for null.
        Location location = ComparableObject.asType(other, Location.class);
        if(location!=null){
            otEPubWordLocation wordLocation = location.findWordLocation();
            if(wordLocation!=null)
                return this.compareWith(wordLocation);
        }
        return compareWith(null);
    }

    private int compareWith(otEPubWordLocation myLoc){
        if (myLoc == null)
            return 1; //when comparing with null by convention item is always larger

        if (this == myLoc)
            return 0;
        // Orders by block id, then by word index; both differences are narrowed to int.
        if(this.getBook()!=myLoc.getBook())
            return (int)(this.getBook() - myLoc.getBook());
        if(wordIndex!=myLoc.wordIndex)
            return (int)(wordIndex - myLoc.wordIndex);
        return 0;
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        if(this == other)
            return true;
        otEPubWordLocation myLoc = ComparableObject.asType(other, otEPubWordLocation.class);
        if (myLoc == null)
            return false; // other is null or not a word location

        if (this.getBook()==myLoc.getBook() && this.wordIndex==myLoc.wordIndex) {
            if (this.verse!=null && myLoc.verse!=null)
                return this.verse.IsEqual(myLoc.verse);
            // When the two sides do not both have a verse, they count as equal unless the block id
            // is -1 and exactly one side has a verse. For block -1, word 4, a location with a
            // verse and one without are unequal, while two without verses are equal.
            return !(this.getBook()==-1 && (this.verse==null && myLoc.verse!=null || this.verse!=null && myLoc.verse==null));
        }
        return false;
    }

    @Override
    public long GetHash() {
        // Mixes block id and word index with a multiply-by-397-and-xor step, and folds in the
        // verse hash the same way when a verse is cached.
        long r = getBook() * 397 ^ wordIndex;
        return verse != null ? r * 397 ^ verse.GetHash() : r;
    }

    public final boolean isNear(otEPubWordLocation other, int wordRange){
        if(other == null)
            return false;
        // Near means the same block and word indexes at most wordRange apart; for example, words
        // 10 and 13 with range 3 are near. When both have verses, the verses must also match, and
        // for block -1 both sides must have a verse or neither.
        boolean result = getBook()==other.getBook() && otMath.abs((int)wordIndex - (int)other.wordIndex)<=wordRange;
        if(result && verse!=null && other.verse!=null)
            return verse.IsEqual(other.verse);
        if(result && getBook()==-1)
            result = !(verse==null && other.verse!=null || verse!=null && other.verse==null);
        return result;
    }

    public final boolean isBefore(otEPubWordLocation other){
        if(other==null)
            throw new otArgumentNullException("location");
        // Equal positions count as before, so for any two locations exactly one of isBefore and
        // isAfter holds.
        return getBook()<other.getBook() || getBook()==other.getBook() && wordIndex <=other.wordIndex ;
    }

    public final boolean isAfter(otEPubWordLocation other){
        if(other==null)
            throw new otArgumentNullException("location");
        return getBook()>other.getBook() || getBook()==other.getBook() && wordIndex >other.wordIndex ;
    }

    @Override
    public final OTString getAnchorFragment() {
        // Builds a CSS attribute selector for the block; for example, block 42 gives
        // [data-block_id="42"].
        return OTString.format("[data-block_id=\"%1$d\"]",getBook());
    }

    @Override
    public final long getHash(){
        OTString h = getHashValue();
        // Hashes the block's hash text together with the word index when that text is non-empty,
        // and otherwise falls back to the inherited hash.
        if(h!=null && h.value.length()>0)
            return Hash64.hash(h, wordIndex);
        return super.getHash();
    }

    private otEPubWordLocation(Parcel source){
        super(0l);
        id = source.readLong();
        String anchorText = source.readString();
        // writeToParcel turns a null anchor or hash into the text "null", so that text is read
        // back as null; the read order must match the write order.
        if(!"null".equals(anchorText))
            anchor = new OTString(anchorText);
        blockId = source.readLong();
        wordIndex = source.readLong();
        String hashText = source.readString();
        if(!"null".equals(hashText))
            hash = new OTString(hashText);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(String.valueOf(anchor));
        dest.writeLong(blockId);
        dest.writeLong(wordIndex);
        dest.writeString(String.valueOf(hash));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<otEPubWordLocation> CREATOR = new Creator<otEPubWordLocation>() {
        @Override
        public otEPubWordLocation createFromParcel(Parcel source) {
            return new otEPubWordLocation(source);
        }

        @Override
        public otEPubWordLocation[] newArray(int size) {
            return new otEPubWordLocation[size];
        }
    };
}
