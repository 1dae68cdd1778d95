/*
 * Holds a text style: face, size, style flags, shadow settings and an RgbColor. It supports
 * copying from another font and a JSON round trip. The copy constructor first resets everything to
 * defaults and then calls copyFrom, which writes color values into this font's own RgbColor
 * instead of sharing the source's color object. The JSON form nests the color as a JSON string
 * under "color", and fromJson parses that string back.
 */
package unnamed;

public final class TextFont extends ComparableObject {
	// Fields
	protected String fontFace;
	protected int fontSize;
	protected boolean smallCaps;
	protected boolean bold;
	protected boolean italic;
	protected boolean strike;
	protected boolean underline;

	protected boolean cgiPhoneFont;
	protected boolean ignorePartialResize;
	protected boolean ignoreFaceSetting;

	protected int shadowOffsetX;
	protected int shadowOffsetY;
	protected int shadowBlur;
	/**
	 * Each font owns its color object; copyFrom copies values into it rather than replacing the
	 * reference.
	 */
	protected RgbColor color;

	// Constructors
	public TextFont() {
		fontFace = "Gentium";
		fontSize = 12;
		smallCaps = false;
		bold = false;
		italic = false;
		strike = false;
		underline = false;
		cgiPhoneFont = false;
		ignorePartialResize = false;
		ignoreFaceSetting = false;
		shadowOffsetX = 0;
		shadowOffsetY = 0;
		shadowBlur = 0;
		color = new RgbColor();
	}
	/**
	 * color must exist before copyFrom runs, because copyFrom writes into it. font must not be
	 * null, because copyFrom reads its fields directly.
	 */
	public TextFont(TextFont font) {
		fontFace = "";
		color = new RgbColor();

		setFace("Gentium");
		fontSize = 12;
		smallCaps = false;
		bold = false;
		italic = false;
		strike = false;
		underline = false;
		cgiPhoneFont = false;
		ignorePartialResize = false;
		ignoreFaceSetting = false;
		shadowOffsetX = 0;
		shadowOffsetY = 0;
		shadowBlur = 0;

		RgbColor clr = color;
		if (clr.userName != null) {
			clr.userName = null;
		}
		clr.userName = null;
		clr.red = 0;
		clr.green = 0;
		clr.blue = 0;
		clr.identifier = 0;
		clr.alpha = 255;
		clr.colorId = -1;

		copyFrom(font);
	}

	// Methods
	public final void setFace(String sFace) {
		// Compares by reference, so an equal but distinct string still replaces the field; either
		// way the field ends up holding sFace.
		if (fontFace != sFace) {
			fontFace = null;
			fontFace = sFace;
		}
	}
	public final String getFace() {
		return fontFace;
	}
	public final void setSize(long size) {
		// The cast keeps only the low 32 bits, so 4294967308 becomes a size of 12.
		fontSize = (int)size;
	}
	public final int getSize() {
		return fontSize;
	}
	public final void setBold(boolean bBold) {
		bold = bBold;
	}
	public final boolean isBold() {
		return bold;
	}
	public final boolean isItalic() {
		return italic;
	}
	public final void copyFrom(TextFont fSource) {
		setFace(fSource.fontFace);
		fontSize = fSource.fontSize;
		bold = fSource.bold;
		italic = fSource.italic;
		underline = fSource.underline;
		smallCaps = fSource.smallCaps;
		strike = fSource.strike;

		cgiPhoneFont = fSource.cgiPhoneFont;
		ignorePartialResize = fSource.ignorePartialResize;
		ignoreFaceSetting = fSource.ignoreFaceSetting;

		shadowOffsetX = fSource.shadowOffsetX;
		shadowOffsetY = fSource.shadowOffsetY;
		shadowBlur = fSource.shadowBlur;
		// A source with a null color resets this font's color to defaults instead of sharing or
		// clearing it.
		color.copyFrom(fSource.color);
	}
	public final OTString toJson() {
		JsonObjectValue jObj = new JsonObjectValue();

		jObj.putString("face", fontFace);
		jObj.putInt("size", fontSize);
		jObj.putBoolean("bold", bold);
		jObj.putBoolean("italic", italic);
		jObj.putBoolean("underline", underline);
		jObj.putBoolean("strike", strike);
		jObj.putBoolean("smallCaps", smallCaps);

		jObj.putBoolean("CGIPhoneFont", cgiPhoneFont);
		jObj.putInt("shadowOffsetX", shadowOffsetX);
		jObj.putInt("shadowOffsetY", shadowOffsetY);
		jObj.putInt("shadowBlur", shadowBlur);

		jObj.putBoolean("ignorePartialResize", ignorePartialResize);
		jObj.putBoolean("ignoreFaceSetting", ignoreFaceSetting);

		if (color != null) {
			// The color is serialized to its own JSON text and stored as a string value, so the
			// font JSON carries it as an escaped nested document.
			jObj.putString("color", color.toJson().value);
		}

		return OTString.fromString(jObj.toJsonString());
	}
	public final void fromJson(OTString json) {
		if (json == null) {
			return;
		}

		// A null input, or one that does not parse to a JSON object, leaves the font unchanged.
		JsonObjectValue jObj = ComparableObject.asType(JsonFactory.parse(json.value), JsonObjectValue.class);
		if (jObj == null) {
			return;
		}

		setFace(jObj.getString("face"));
		fontSize = jObj.getInt("size");
		bold = jObj.getBoolean("bold");
		italic = jObj.getBoolean("italic");
		underline = jObj.getBoolean("underline");
		strike = jObj.getBoolean("strike");
		smallCaps = jObj.getBoolean("smallCaps");

		cgiPhoneFont = jObj.getBoolean("CGIPhoneFont");
		shadowOffsetX = jObj.getInt("shadowOffsetX");
		shadowOffsetY = jObj.getInt("shadowOffsetY");
		shadowBlur = jObj.getInt("shadowBlur");

		ignoreFaceSetting = jObj.getBoolean("ignoreFaceSetting");
		ignorePartialResize = jObj.getBoolean("ignorePartialResize");

		String sColor = jObj.getString("color");
		// Only a present "color" string replaces the color, with a fresh RgbColor filled from it;
		// otherwise the current color is kept.
		if (sColor != null) {
			color = null;
			color = new RgbColor();
			OTString sClr = new OTString(sColor);
			color.fromJson(sClr);
		}
	}
}
