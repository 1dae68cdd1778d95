/*
 * Shared font provider, fetched once from the IoC graph and then reused. The default methods
 * report no fonts and fixed sizes. The title fonts are derived from the default fonts on first use
 * and cached in the fields below.
 */
package core.otFoundation.font;

import core.otFoundation.application.android.IoC;

import unnamed.TextFont;
import unnamed.ComparableObject;

public class otFontManager extends ComparableObject {

	static otFontManager mInstance;
	
	// Font caching variables
	protected TextFont mTitleFont = null;
	protected TextFont mSmallTitleFont = null;
	protected TextFont mGridTitleFont = null;

	public static otFontManager Instance() {
		if (mInstance == null) {
			mInstance = IoC.Graph().getFontManager();
		}

		return mInstance;
	}

	public TextFont GetDefaultFont() {
		return null;
	}

	public TextFont GetDefaultHebrewFont() {
		return null;
	}

	public TextFont GetDefaultGreekFont() {
		return null;
	}

	public TextFont GetDefaultTextEngineFont() {
		return GetDefaultFont();
	}

	public TextFont GetDefaultSmallFont() {
		return null;
	}

	public TextFont GetDefaultButtonFont() {
		return null;
	}

	/**
	 * Defaults: no families, one height per family, height 10 at any index, and no height, bold or
	 * italic support.
	 */
	public int GetNumberFontFamilies() {
		return 0;
	}

	public int GetNumberOfFontHeights(String oFontFamilyName) {
		return 1;
	}

	public String GetFontFamilyAtIndex(int iIndex) {
		return null;
	}

	public int GetFontHeightAtIndex(String oFontFamilyName, int iIndex) {
		return 10;
	}

	public boolean DoesFontSupportHeight(String oFontFamilyName) {
		return false;
	}

	public boolean DoesFontSupportBold(String oFontFamilyName) {
		return false;
	}

	public boolean DoesFontSupportItalic(String oFontFamilyName) {
		return false;
	}

	/**
	 * Built once from the default font with bold off. Later calls return the same cached object,
	 * so a change to it is seen by every caller.
	 */
	public TextFont GetTitleFont() {
		if (mTitleFont == null) {
			mTitleFont = new TextFont();
			mTitleFont.copyFrom(GetDefaultFont());
			mTitleFont.setBold(false);
		}

		return mTitleFont;
	}

	public TextFont GetSmallTitleFont() {
		if (mSmallTitleFont == null) {
			mSmallTitleFont = new TextFont();
			mSmallTitleFont.copyFrom(GetDefaultFont());
			mSmallTitleFont.setBold(false);
			// Two below the default size, so 12 becomes 10.
			mSmallTitleFont.setSize(mSmallTitleFont.getSize() - 2);
		}

		return mSmallTitleFont;
	}

	public TextFont GetGridTitleFont() {
		if (mGridTitleFont == null) {
			mGridTitleFont = new TextFont();
			// Based on the small font rather than the default font, and made bold.
			mGridTitleFont.copyFrom(GetDefaultSmallFont());
			mGridTitleFont.setBold(true);
		}

		return mGridTitleFont;
	}

}
