/*
 * Adds a third location, firstVnum, to a location range and carries it through copying and JSON.
 * fromJsonValue builds the base range first and copies it into a new instance, then reads an
 * optional "firstVnum" object. ToJsonValue adds that key to the base object.
 */
package core.otBook.util;

import unnamed.ComparableObject;
import unnamed.JsonObjectValue;
import unnamed.JsonValue;
import unnamed.Location;

public class otWindowLocationRange extends otLocationRange {
	protected Location firstVnum;

	public final Location getFirstVnum() { return Location.copyLocation(firstVnum); }
	
	@Override
	public final void copyFrom(otLocationRange target) {
		super.copyFrom(target);
		// Cleared first, so copying from a range that is not a window range leaves no stale
		// firstVnum behind.
		firstVnum = null;
		final otWindowLocationRange subtarget = ComparableObject.asType(target, otWindowLocationRange.class);
		if (subtarget != null) {
			firstVnum = Location.copyLocation(subtarget.firstVnum);
		}
	}
	
	public static otWindowLocationRange fromJsonValue(JsonObjectValue v) {
		// The base parser returns null when "start" is missing or unparseable, so this method then
		// returns null too.
		final otLocationRange locRange = otLocationRange.fromJsonValue(v);
		otWindowLocationRange wr = null;
		if (locRange != null) {
			Location vnum = null;
			wr = new otWindowLocationRange();
			wr.copyFrom(locRange);
			
			final JsonObjectValue vnumJo = v.getObject("firstVnum");
			if(vnumJo != null){vnum = Location.parseLocation(vnumJo);}
			if (vnum != null) {
				wr.firstVnum = vnum;
			}
			
			
		}
		return wr;
	}
	// region IJsonConvertable
	@Override
	public JsonValue ToJsonValue() {
		JsonObjectValue jo = ComparableObject.asType(super.ToJsonValue(), JsonObjectValue.class);
		if (firstVnum != null) {
			jo.putValue("firstVnum", firstVnum.ToJsonValue());
		}
		return jo;
	}
	// endregion
}
