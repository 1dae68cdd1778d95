/*
 * Builds a fixed set of named colors and records those created through addColor in a colors array
 * of 50 slots. Each recorded color gets its array position as identifier, alongside a separately
 * numbered colorId. The named fields give direct access, and colors gives indexed access in
 * creation order. moss, clear, black, orchid and lightGreen are built directly, are not stored in
 * the array, and keep identifier 0 and colorId -1. The custom color fields start empty.
 */
package unnamed;

public final class ColorPalette extends ComparableObject {
	// Fields
	public RgbColor charcoal;
	public RgbColor white;
	public RgbColor red;
	public RgbColor darkRed;
	public RgbColor firebrick;
	public RgbColor hotPink;
	public RgbColor mistyRose;
	public RgbColor chartreuse;
	public RgbColor lime;
	public RgbColor green;
	public RgbColor darkGreen;
	public RgbColor deepGreen;
	public RgbColor olive;
	public RgbColor silver;
	public RgbColor dimGray;
	public RgbColor gray;
	public RgbColor lightSlateGray;
	public RgbColor lightBlue;
	public RgbColor powderBlue;
	public RgbColor skyBlue;
	public RgbColor royalBlue;
	public RgbColor dodgerBlue;
	public RgbColor blue;
	public RgbColor navy;
	public RgbColor teal;
	public RgbColor turquoise;
	public RgbColor violet;
	public RgbColor magenta;
	public RgbColor khaki;
	public RgbColor wheat;
	public RgbColor burlywood;
	public RgbColor tan;
	public RgbColor sandyBrown;
	public RgbColor brown;
	public RgbColor chocolate;
	public RgbColor saddleBrown;
	public RgbColor darkBrown;
	public RgbColor yellow;
	public RgbColor gold;
	public RgbColor goldenrod;
	public RgbColor orange;
	public RgbColor beige;
	public RgbColor azure;
	public RgbColor linen;
	public RgbColor ivory;
	public RgbColor lavenderBlush;
	public RgbColor navajoWhite;
	public RgbColor peachPuff;
	public RgbColor oldLace;
	public RgbColor moss;
	public RgbColor clear;
	public RgbColor black;
	public RgbColor orchid;
	public RgbColor lightGreen;

	public RgbColor customColor1;
	public RgbColor customColor2;
	public RgbColor customColor3;
	public RgbColor customColor4;
	public RgbColor customColor5;
	public RgbColor customColor6;
	public RgbColor customColor7;
	public RgbColor customColor8;
	public RgbColor customColor9;
	public RgbColor customColor10;
	public RgbColor customColor11;
	public RgbColor customColor12;
	public RgbColor customColor13;
	public RgbColor customColor14;
	public RgbColor customColor15;
	public RgbColor customColor16;
	public RgbColor customColor17;
	public RgbColor customColor18;
	public RgbColor customColor19;
	public RgbColor customColor20;
	public RgbColor customColor21;
	public RgbColor customColor22;
	public RgbColor customColor23;
	public RgbColor customColor24;
	public RgbColor customColor25;
	public RgbColor customColor26;
	public RgbColor customColor27;
	public RgbColor customColor28;
	public RgbColor customColor29;
	public RgbColor customColor30;
	public RgbColor customColor31;
	public RgbColor customColor32;
	public RgbColor customColor33;
	public RgbColor customColor34;
	public RgbColor customColor35;
	public RgbColor customColor36;
	public RgbColor customColor37;
	public RgbColor customColor38;
	public RgbColor customColor39;
	public RgbColor customColor40;

	/**
	 * Number of filled slots in colors, which is also the index the next addColor call writes to.
	 */
	private int count;
	/**
	 * Holds the colors from addColor at the index equal to their identifier; slots at or beyond
	 * count hold null.
	 */
	public RgbColor[] colors;

	// Constructors
	public ColorPalette() {
		count = 0;
		colors = new RgbColor[50];

		// Every slot is set to null first, so unused slots read as null.
		short i = 0;
		while (i < 50) {
			colors[i] = null;
			i++;
		}
		// Each addColor call takes the next slot, so the order of these calls fixes the
		// identifiers: charcoal 0, white 1, up to oldLace 48. After these 49 calls count is 49 and
		// colors[49] stays null. The fourth argument is the colorId, which follows its own
		// numbering: charcoal gets 1 and firebrick gets 43 even though firebrick's identifier is
		// 4.
		charcoal = addColor(33, 33, 33, 1);
		white = addColor(255, 255, 255, 2);
		red = addColor(255, 0, 0, 3);
		darkRed = addColor(175, 0, 0, 4);
		firebrick = addColor(178, 34, 34, 43);
		hotPink = addColor(255, 56, 116, 44);
		mistyRose = addColor(255, 186, 186, 45);
		chartreuse = addColor(127, 255, 0, 35);
		lime = addColor(0, 255, 0, 5);
		green = addColor(0, 200, 0, 9);
		darkGreen = addColor(0, 175, 0, 10);
		deepGreen = addColor(0, 100, 0, 8);
		olive = addColor(128, 128, 0, 23);
		silver = addColor(200, 200, 200, 17);
		dimGray = addColor(100, 100, 100, 11);
		gray = addColor(75, 75, 75, 12);
		lightSlateGray = addColor(119, 136, 153, 47);
		lightBlue = addColor(173, 216, 230, 15);
		powderBlue = addColor(176, 224, 230, 41);
		skyBlue = addColor(135, 206, 235, 20);
		royalBlue = addColor(65, 105, 225, 19);
		dodgerBlue = addColor(37, 126, 255, 16);
		blue = addColor(0, 0, 255, 14);
		navy = addColor(0, 0, 128, 46);
		teal = addColor(0, 128, 128, 21);
		turquoise = addColor(64, 224, 208, 22);
		violet = addColor(150, 51, 225, 7);
		magenta = addColor(255, 0, 255, 18);
		khaki = addColor(240, 230, 140, 38);
		wheat = addColor(245, 222, 179, 24);
		burlywood = addColor(222, 184, 135, 36);
		tan = addColor(210, 180, 140, 49);
		sandyBrown = addColor(244, 164, 96, 25);
		brown = addColor(153, 102, 51, 6);
		chocolate = addColor(210, 105, 30, 48);
		saddleBrown = addColor(139, 69, 19, 42);
		darkBrown = addColor(95, 75, 50, 29);
		yellow = addColor(255, 255, 0, 26);
		gold = addColor(255, 215, 0, 27);
		goldenrod = addColor(218, 165, 32, 37);
		orange = addColor(255, 153, 20, 13);
		beige = addColor(245, 245, 220, 30);
		azure = addColor(240, 255, 255, 31);
		linen = addColor(250, 235, 215, 32);
		ivory = addColor(255, 255, 255, 33);
		lavenderBlush = addColor(255, 228, 225, 34);
		navajoWhite = addColor(255, 222, 173, 40);
		peachPuff = addColor(255, 218, 185, 39);
		oldLace = addColor(251, 240, 217, 28);

		// setRgb leaves moss opaque with alpha 255, and moss stays outside the colors array.
		moss = new RgbColor();
		moss.setRgb(95, 128, 48);

		// All four channels are zero, including alpha, so clear is fully transparent rather than
		// black.
		clear = new RgbColor();
		clear.red = 0;
		clear.green = 0;
		clear.blue = 0;
		clear.alpha = 0;

		// Theme defaults outside the numbered colors, like moss: identifier 0 and colorId -1.
		black = new RgbColor(0, 0, 0);
		orchid = new RgbColor(218, 112, 214);
		lightGreen = new RgbColor(144, 238, 144);

		// None of the forty custom slots holds a color at construction; each stays null until
		// something assigns it.
		customColor1 = null;
		customColor2 = null;
		customColor3 = null;
		customColor4 = null;
		customColor5 = null;
		customColor6 = null;
		customColor7 = null;
		customColor8 = null;
		customColor9 = null;
		customColor10 = null;
		customColor11 = null;
		customColor12 = null;
		customColor13 = null;
		customColor14 = null;
		customColor15 = null;
		customColor16 = null;
		customColor17 = null;
		customColor18 = null;
		customColor19 = null;
		customColor20 = null;
		customColor21 = null;
		customColor22 = null;
		customColor23 = null;
		customColor24 = null;
		customColor25 = null;
		customColor26 = null;
		customColor27 = null;
		customColor28 = null;
		customColor29 = null;
		customColor30 = null;
		customColor31 = null;
		customColor32 = null;
		customColor33 = null;
		customColor34 = null;
		customColor36 = null;
		customColor35 = null;
		customColor37 = null;
		customColor38 = null;
		customColor39 = null;
		customColor40 = null;
	}

	// Methods
	// Creates a color and stores it in the palette while there is room; the palette index becomes its identifier
	private RgbColor addColor(int r, int g, int b, int colorId) {
		RgbColor color;
		int i = count;
		// While fewer than 50 colors are stored, i equals count, so the shift loop starts with idx
		// equal to i, its body does not run, and the new color lands at colors[count].
		if (i >= 0 && i < 50) {
			color = new RgbColor(r, g, b, colorId, i);
			int idx = count;
			while (idx > i) {
				colors[idx] = colors[idx - 1];
				--idx;
			}
			colors[i] = color;
			++count;
		} else {
			// Once all 50 slots are full, the color is still built and returned with identifier
			// equal to count. It is not stored, and count does not grow.
			color = new RgbColor(r, g, b, colorId, i);
		}
		return color;
	}
}
