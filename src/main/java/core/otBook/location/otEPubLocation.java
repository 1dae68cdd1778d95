/*
 * Represents a position in an EPUB-style book as a document id, a section index and an offset
 * within that section. From that position it looks up the block node, verse location and word
 * location through the book that the library singleton returns, and caches each result in a field.
 * The find methods hand out copies of the cached verse and word, so callers cannot change the
 * cache. Locations are ordered by document id, then section, then offset, and can be packed into
 * one long or sent through an Android Parcel. Only id, anchor, section and offset go into the
 * parcel, so the caches are rebuilt on demand after unpacking.
 */
package core.otBook.location;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.library.otLibrary;
import core.otFoundation.util.otIncomparableException;

import unnamed.AnchorRepository;
import unnamed.AnchorsTable;
import unnamed.Block;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.EPubVerseIndex;
import unnamed.Location;
import unnamed.Matchable;
import unnamed.OTString;
import unnamed.ReferenceBase;

/**
 * Node-based location on the book.
 */
public class otEPubLocation extends ReferenceBase implements Parcelable {
    protected long sectionIndex;
    protected long offset;
    /**
     * Cached block from getNode; it stays null until the book loads and the id is positive.
     */
    protected Block node;
    /**
     * Cached verse location, filled by findVerseLocation or setVerseLocation.
     */
    protected otVerseLocation verse;
    /**
     * Cached word location, resolved from the anchor in findWordLocation.
     */
    protected otEPubWordLocation word;

    public static otEPubLocation create(long id, long section, long offset){
        return new otEPubLocation(id, section, offset);
    }

    // section index is kept in the high 32 bits, offset in the low bits
    public static otEPubLocation fromPacked(long id, long packed){
        // Undoes getPacked, restoring the low 32 bits as the offset; for example section
        // 3, offset 100 packs to 0x0000000300000064 and unpacks to 3 and 100.
        return create(id, (packed & 0x7fffffff00000000L) >> 32 & 0x7fffffffL, packed & 0xffffffffL);
    }

    /**
     * Builds a new location with the same id, section and offset, then copies the word and verse
     * caches so the result does not share them with the source; the node cache is not copied and
     * is looked up again when needed.
     */
    public static otEPubLocation copyOf(otEPubLocation other){
        otEPubLocation result = new otEPubLocation(other.getId(), other.sectionIndex, other.offset);
        result.setVerseLocation(other.verse);
        if(other.word!=null)
            result.setWordLocation(otEPubWordLocation.copyOf(other.word));
        if(other.verse!=null)
            result.setVerseLocation(otVerseLocation.copyOf(other.verse));
        return result;
    }

	public otEPubLocation(long id, long sectionIndex, long offset){
		super(id);
        this.sectionIndex = sectionIndex;
        this.offset = offset;
        this.node = null;
        this.verse = null;
        this.word = null;
	}

	/** The id of the document (product) the location lies in. */
	public final long getDocumentIdent() {
		return id;
	}

	public final long getSectionIndex() {
		return sectionIndex;
	}

	public final long getOffset() {
		return offset;
	}

    /**
     * Places the section in the high 32 bits and the offset in the low bits, then clears the sign
     * bit so the packed value is never negative; the offset must fit in 32 bits or it spills into
     * the section bits.
     */
    public final long getPacked(){
        return ((sectionIndex << 32) | offset) & 0x7fffffffffffffffl;
    }

    public final Block getNode(){
        // An id of zero or below never triggers a lookup, so such locations return null here.
        if(node==null && id>0)
        {
            Book book = otLibrary.getInstance().getEpubByProductId(id);
            if(book!=null)
            {
                book.getSidePart();
                node = book.getSidePart().getLastBlockAt(this);
            }
        }
        return node;
    }

    /**
     * Compares current location to other.
     * Less than zero result means this location is before other, greater than zero result
     * means this location is after other. Zero means locations are equal.
     * @param other location to compare with
     * @return comparison result
     */
    @Override
    public long CompareToObject(Matchable other) {
        return super.CompareToObject(other);
    }

    @Override
    public long CompareToObject(Matchable other, String property) {
        otEPubLocation gsLocation = ComparableObject.asType(other,otEPubLocation.class);
        if(gsLocation==null)
            throw new otIncomparableException(getClass().getName(), null, getClass().getName(), null);

        // Orders by document id first and compares section and offset only when the ids match, so
        // section 5 of document 1 sorts before section 0 of document 2.
        long res = id - gsLocation.getId();
        if(res==0)
            res = sectionIndex - gsLocation.sectionIndex;
        if(res==0)
            res = offset - gsLocation.offset;
        return res;
    }

    @Override
    public final ReferenceBase findPhysical() {
        return copyOf(this);
    }

    @Override
    public final otVerseLocation findVerseLocation() {
        // Looks the verse up once through the book's verse index and caches it; a null result
        // leaves the cache empty, so the next call tries again.
        if (verse == null && id > 0) {
            Book book = otLibrary.getInstance().getEpubByProductId(id);
            if (book != null) {
                EPubVerseIndex index = book.getHeaderPart();
                if (index != null)
                    verse = index.toVerseLocation(this);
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
        if (l != verse) {
            verse = null;
            verse = l;
        }
    }

    @Override
    public final otEPubWordLocation findWordLocation() {
        // The anchor names a target inside this section; the chain from book to anchor table to
        // stored location stops at the first null and leaves word unset.
        if(word == null && id > 0 && anchor != null){
            Book book = otLibrary.getInstance().getEpubByProductId(id);
            AnchorRepository r = book == null ? null : book.getLexiconReader();
            AnchorsTable anchorTable = r == null ? null : r.findAnchorInSpine(anchor.value, this.sectionIndex);
            Location location = anchorTable == null ? null : anchorTable.queryLocations();
            if(location!= null){
                word = location.findWordLocation();
            }
        }
        return otEPubWordLocation.copyOf(word);
    }

    @Override
    public final void setWordLocation(otEPubWordLocation l) {
        if (l != word) {
            word = null;
            word = l;
        }
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        otEPubLocation gsLocation = ComparableObject.asType(other,otEPubLocation.class);
        // Equality checks only section and offset, not the document id.
        return gsLocation !=null && this.offset == gsLocation.offset && this.sectionIndex==gsLocation.sectionIndex;
    }

    private otEPubLocation(Parcel source){
        super(0l);
        id = source.readLong();
        String anchorText = source.readString();
        // writeToParcel stores a null anchor as the text "null", so that text is read back as no
        // anchor.
        if(!"null".equals(anchorText))
            anchor = new OTString(anchorText);
        // Fields are read in the order writeToParcel writes them, so changing one side without the
        // other misreads the parcel.
        sectionIndex = source.readLong();
        offset = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(String.valueOf(anchor));
        dest.writeLong(sectionIndex);
        dest.writeLong(offset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<otEPubLocation> CREATOR = new Creator<otEPubLocation>() {
        @Override
        public otEPubLocation createFromParcel(Parcel source) {
            return new otEPubLocation(source);
        }

        @Override
        public otEPubLocation[] newArray(int size) {
            return new otEPubLocation[size];
        }
    };
}
