package core.otBook.util;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otArgumentNullException;

import unnamed.BookNames;
import unnamed.ComparableObject;
import unnamed.JsonConvertible;
import unnamed.JsonObjectValue;
import unnamed.JsonValue;
import unnamed.Location;
import unnamed.MutableString;
import unnamed.OTString;

/**
 * A range from start to end, both inclusive. A null end means the range is open-ended and runs
 * from start onward. The getters return results of Location.copyLocation, not the fields
 * themselves.
 */
public class otLocationRange extends ComparableObject implements
		Parcelable, JsonConvertible {
	/** The start location of the range
	 */
	protected Location start;
	/**
	 * The end location of this range.
	 */
	protected Location end;
	
	/**
	 * Creates a new instance of otLocationRange
	 */
	public otLocationRange(){
		super();
		// The default range starts at an ePub location built from three zero arguments and has no
		// end.
		start = new otEPubLocation(0L, 0L, 0L);
		end = null;
	}
	/**
	 * Initializes a new instance of the otLocationRange class 
	 * with the specified start and end locations.
	 * @param startLocation The start location for the new range.
	 * @param endLocation The end location for the new range.
	 */
	public otLocationRange(Location startLocation, Location endLocation){
		super();
		start = Location.copyLocation(startLocation);
		end = Location.copyLocation(endLocation);
	}	
	/**
	 * Initializes a new instance of the otLocationRange class
	 * with the specified start and end values.
	 * @param bk
	 * @param ch
	 * @param vs
	 * @param bkEnd
	 * @param chEnd
	 * @param vsEnd
	 */
	public otLocationRange(int bk, int ch, int vs, int bkEnd, int chEnd, int vsEnd){
		super();
		// Builds verse locations from book, chapter and verse numbers, so this range always has an
		// end.
		start = new otVerseLocation(bk, ch, vs);
		end = new otVerseLocation(bkEnd, chEnd, vsEnd);
	}	
	/**
	 * Gets the start of the range.
	 * @return The start of the range
	 */
	public final Location getStart(){ return Location.copyLocation(start); }
	/**
	 * Gets the end of the range. 
	 * @return The end of the range
	 */
	public final Location getEnd() { return Location.copyLocation(end); }
	
	/**
	 * Copies the start end locations from the target object.
	 * @param target The otLocationRange object to copy the locations from.
	 */
	public void copyFrom(otLocationRange target){
		// Both fields are cleared first so a target with a null end leaves this end null instead
		// of keeping the old one. The target must not be null.
		start = null;
		end = null;
		start = Location.copyLocation(target.getStart());
		if(target.getEnd() != null){
			end = Location.copyLocation(target.getEnd());
		}
	}
	
	/**
	 * Formats a reference showing the verse range of the locations
	 * @param abbreviate Flag that when set to true will abbreviate the book names.
	 * Set to false to use the full names.
	 * @return An otString representing the verse range of this object.
	 */
	public final OTString formatRange(boolean abbreviate){
		// Output forms: different books give two full references joined by " - "; the same book
		// and different chapters give "Book ch:vs - chEnd:vsEnd"; the same chapter gives "Book
		// ch:vs-vsEnd". With no end, or an end equal to the start, only the start reference is
		// written. With no start verse, the result is empty.
		int bk, bkEnd;
		int ch, chEnd;
		int vs, vsEnd;
		otVerseLocation startVerse  = null;
		otVerseLocation endVerse = null;
		MutableString result = new MutableString();
		if(start != null){
			startVerse = start.findVerseLocation();
		}
		if(end != null){endVerse = end.findVerseLocation();}
		if((startVerse != null) && (endVerse != null) && !startVerse.IsEqual(endVerse)){
			bk = startVerse.getBook();
			ch = startVerse.getChapter();
			// Verse numbers come from getVerseNumber on both ends.
			vs = startVerse.getVerseNumber();
			bkEnd = endVerse.getBook();
			chEnd = endVerse.getChapter();
			vsEnd = endVerse.getVerseNumber();
			/* The range spans multiple books */
			if(bk != bkEnd){
				/* Format the start and end reference */
				result.appendOtString(startVerse.formatReference(abbreviate));
				result.appendString(" - ");
				result.appendOtString(endVerse.formatReference(abbreviate));
				/* Same book, different chapters */
			} else if (ch != chEnd){
				/* Format the start reference */
				result.appendString(BookNames.getBookName(bk, !abbreviate, false));
				result.appendString(" ");
				result.appendString(BookNames.getNumberedLabel(ch, false));
				/* If we're a single chapter book, don't display the verse... 
				 * otherwise display the verse. */
				if(ch < 200){
					result.appendString(":");
					result.appendString(BookNames.getNumberedLabel(vs, false));
				}
				/* Format the end reference */
				result.appendString(" - ");
				result.appendString(BookNames.getNumberedLabel(chEnd, false));
				/* If we're a single chapter book, don't display the verse... 
				 * otherwise display the verse. */
				if(chEnd < 200){
					result.appendString(":");
					result.appendString(BookNames.getNumberedLabel(vsEnd, false));
				}
				/* Both anchors are in the same chapter */
			} else if (vs != vsEnd){
				/* Format the start reference */
				result.appendString(BookNames.getBookName(bk, !abbreviate, false));
				result.appendString(" ");
				result.appendString(BookNames.getNumberedLabel(ch, false));
				// When the chapter is 200 or above, only the book and chapter are written and the
				// verse span is left out.
				if(ch < 200){
					result.appendString(":");
					result.appendString(BookNames.getNumberedLabel(vs, false));
					result.appendString("-");
					result.appendString(BookNames.getNumberedLabel(vsEnd, false));
				}
			} else {
				result.appendOtString(startVerse.formatReference(abbreviate));
			}
		} else if(startVerse != null){
			result.appendOtString(startVerse.formatReference(abbreviate));
		}
		return result.ToOTString();
	}
	/**
	 * Test whether the locations of this range contain the
	 * specified location.
	 * @param location The location to test for.
	 * @return True if the location is contained in the bounds
	 * of this range; otherwise false.
	 */
	public final boolean containsLocation(Location location){
		// Throws on a null location. With no start, nothing is contained. With no end, any
		// location at or after start is contained.
		if(location == null) throw new otArgumentNullException("location");
		if((start == null) || (end == null)){
			if((start != null) && (location.CompareToObject(start) >= 0)){
				return true;
			} else {
				return false;
			}
		}
		if((location.CompareToObject(start) >= 0)
				&& (location.CompareToObject(end) <= 0)){
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Creates an object and parses its hierarchical structure from the JsonObjectValue. 
	 * The JsonObjectValue should have been created from a previous call to otLocationRange.ToJsonValue.
	 * @param v The JsonObjectValue that represents this object.
	 * @return An otLocationRange parsed from the JsonObjectValue.
	 */ 
	public static otLocationRange fromJsonValue(JsonObjectValue v){
		// v must not be null. Returns null when "start" is missing or cannot be parsed. A missing
		// "end" gives an open-ended range.
		JsonObjectValue startJo = v.getObject("start");
		JsonObjectValue endJo = v.getObject("end");
		Location start = null; 
		Location end = null;
		if(startJo == null) return null;
		/* Parse the locations. */
		start = Location.parseLocation(startJo);
		if(endJo != null) end = Location.parseLocation(endJo);
		if(start == null) return null;
		return new otLocationRange(start, end);
	}
	// region IJsonConvertable
	/** 
	 * Creates a hierarchical structure for this object to be serialized as 
	 * a JSON stream.
	 * @return A JsonValue representing this object.
	 */ 
	@Override
	public JsonValue ToJsonValue() {
		// Null fields are left out, so fromJsonValue reads them back as absent and the round trip
		// keeps an open-ended range open.
		JsonObjectValue v = new JsonObjectValue();
		if(start != null){
			v.putValue("start", start.ToJsonValue());
		}
		if(end != null){
			v.putValue("end", end.ToJsonValue());
		}
		return v;
	}
		// endregion

	// region IParcelable // region Implementation
	/**
	 * Describe the kinds of special objects contained in this Parcelable's marshaled representation
	 * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
	 */
	@Override
	public int describeContents(){
		// No special objects such as file descriptors are written.
		return 0;
	}
	/**
	 * Flatten this object in to a Parcel.
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written.
	 * May be 0 or PARCELABLE WRITE RETURN VALUE.
	 */
	@Override
	public void writeToParcel(android.os.Parcel dest, int flags){
		// Both ends must be Parcelable. A null end fails this check because instanceof is false
		// for null, so open-ended ranges cannot be parcelled.
		if(!(start instanceof Parcelable))
			throw new RuntimeException("Can't write class " + start.getClass() 
					+ " to parcel");
		Parcelable startP = (Parcelable) start;
		if(!(end instanceof Parcelable))
			throw new RuntimeException("Can't write class " + end.getClass() 
					+ " to parcel");
		Parcelable endP = (Parcelable) end;
		// Start must be written before end; the Parcel constructor reads them in that order.
		dest.writeParcelable(startP, flags);
		dest.writeParcelable(endP, flags);
	}
	/**
	 * Recreates a range from a Parcel written by writeToParcel.
	 */
	private otLocationRange(Parcel in){

			// The location classes are resolved with this class's loader. If either value is
			// missing, an IllegalArgumentException is thrown, so a range read from a Parcel always
			// has both ends.
			start = (Location) in.readParcelable(getClass().getClassLoader());
			end = (Location) in.readParcelable(getClass().getClassLoader());
			if(start == null || end == null){
				/* Couldn't parse the start and or end locations */
				throw new IllegalArgumentException("Parcel in didn't contain a start and/or end location");
			}
	}
	/**
	 * A final static instance of the Parcelable.Creator implementation.
	 * This is required to be implemented by all objects that are to be
	 * sent and received via the Android messaging bus.
	 */
	public static final Parcelable.Creator<otLocationRange> CREATOR = new Parcelable.Creator(){
		/**
		 * Create a new instance of the Parcelable class, instantiating
		 * it from the given Parcel whose data had previously been written 
		 * by writeToParcel()
		 * @param in Th Parcel to read the object's data from.
		 * @return Returns a new instance of the Parcelable class.
		 */
		@Override
		public otLocationRange createFromParcel(Parcel in){

			return new otLocationRange(in);
		}
		/**
		 * Create a new array of the Parcelable class.
		 * @param size Size of the array.
		 * @return Returns an array of the Parcelable class, with every
		 * entry initialized to null.
		 */
		@Override
		public otLocationRange[] newArray(int size){
			return new otLocationRange[size];
		}
	};
	
	// endregion
}
