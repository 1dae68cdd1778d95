/*
 * Holds one color as separate red, green, blue and alpha ints, together with an identifier, a
 * colorId and an optional userName. It converts a color to a hex string, a packed int and JSON,
 * and back from JSON. Constructors without an id default to identifier 0 and colorId -1; all of
 * them except the four-argument one set alpha to 255.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public final class RgbColor extends ComparableObject {
	// Fields
	public int red;
	public int green;
	public int blue;
	public MutableString userName;
	public int identifier;

	public int alpha;
	public int colorId;

	// Constructors
	public RgbColor() {
		red = 0;
		green = 0;
		blue = 0;
		userName = null;
		identifier = 0;
		alpha = 255;
		colorId = -1;
	}

	// Methods
	public final MutableString toRgbString(boolean bIncludeAlpha) {
		int colorhexvalue;
		MutableString s = new MutableString("#");

		// Channels are appended in red, green, blue order, with alpha last and only when
		// requested.
		colorhexvalue = red;
		s.appendHex(colorhexvalue, false);

		colorhexvalue = green;
		s.appendHex(colorhexvalue, false);

		colorhexvalue = blue;
		s.appendHex(colorhexvalue, false);

		if (bIncludeAlpha) {
			colorhexvalue = alpha;
			s.appendHex(colorhexvalue, false);
		}
		return s;
	}
	public RgbColor(int r, int g, int b, int newColorId, int id) {
		red = r;
		green = g;
		blue = b;
		colorId = newColorId;
		userName = null;
		identifier = id;
		alpha = 255;
	}
	public RgbColor(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
		userName = null;
		identifier = 0;
		alpha = 255;
		colorId = -1;
	}
	public RgbColor(int r, int g, int b, int a) {
		red = r;
		green = g;
		blue = b;
		userName = null;
		identifier = 0;
		alpha = a;
		colorId = -1;
	}
	public static RgbColor average(RgbColor a, RgbColor b) {
		RgbColor clr = new RgbColor();
		// Integer division truncates, so averaging red 255 with red 0 gives 127. The result is
		// opaque and has the default identifier and colorId, whatever the inputs carry.
		clr.setRgb((a.red + b.red) / 2, (a.green + b.green) / 2, (a.blue + b.blue) / 2);
		return clr;
	}
	public final void copyFrom(RgbColor rSrc) {
		// A null source resets every field to the defaults of the no-argument constructor.
		if (rSrc == null) {
			red = 0;
			green = 0;
			blue = 0;
			userName = null;
			identifier = 0;
			alpha = 255;
			colorId = -1;
		} else {
			red = rSrc.red;
			green = rSrc.green;
			blue = rSrc.blue;
			alpha = rSrc.alpha;
			// A null userName on the source leaves this color's existing name unchanged instead of
			// clearing it.
			if (rSrc.userName != null) {
				if (userName == null) {
					userName = new MutableString();
				}
				userName.setMutable(rSrc.userName);
			}
			identifier = rSrc.identifier;
			colorId = rSrc.colorId;
		}
	}
	public final void setAlpha(int a) {
		alpha = a;
	}
	public final int toArgb() {
		// On an emulator the packed value is 0xAARRGGBB, so opaque red gives 0xFFFF0000, which is
		// negative as a Java int.
		if (otDevice.getInstance().isEmulator()) {
			return (alpha << 24) | (red << 16) | (green << 8) | blue;
		} else {
			// Packed as 0x00BBGGRR, without alpha
			return (red & 255) | ((green & 255) << 8) | ((blue & 255) << 16);
		}
	}
	public final void setRgb(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
		// Also resets alpha to fully opaque, discarding any earlier setAlpha.
		alpha = 255;
	}
	public final OTString toJson() {
		JsonObjectValue jClr = new JsonObjectValue();

		jClr.putInt("r", red);
		jClr.putInt("g", green);
		jClr.putInt("b", blue);
		jClr.putInt("alpha", alpha);
		jClr.putInt("identifier", identifier);
		jClr.putInt("colorId", colorId);
		if (userName != null) {
			jClr.putString("user_name", userName.buffer.toString());
		}

		return OTString.fromString(jClr.json.toString());
	}
	public final boolean fromJson(OTString json) {
		if (json == null) {
			return false;
		}

		// Returns false and leaves every field unchanged when the input is null or does not parse
		// to a JSON object.
		JsonObjectValue jClr = ComparableObject.asType(JsonFactory.parse(json.value), JsonObjectValue.class);
		if (jClr == null) {
			return false;
		}

		red = jClr.getInt("r");
		green = jClr.getInt("g");
		blue = jClr.getInt("b");
		alpha = jClr.getInt("alpha");
		identifier = jClr.getInt("identifier");
		colorId = jClr.getInt("colorId");
		userName = new MutableString(jClr.getString("user_name"));

		return true;
	}
}
