package core.otRelatedContent.items;

import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.query.IRCQuerySection;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.Localizer;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.TextSequence;
import unnamed.TypedArray2;

/**
 * Allows the generation of an item that links to a page in the store.
 */
public class RCStoreItem extends ComparableObject implements IRCItem {

	//region Lifecycle

	/**
	 * Generates a link to the related content page of the store.
	 */
	public static RCStoreItem Make() {
		// Links to the bare related content page, "related_content", with no category.
		return RCStoreItem.Make(Localizer.localize("rg_find_more_related_content"), RCStoreItem.RELATED_CONTENT_PAGE_WCHAR);
	}

	/**
	 * Generates a search link that will search either the English, Greek, or Hebrew
	 * dictionary search, based on the query being in one of latin, greek, or hebrew.
	 *
	 * @param query The query being searched for.
	 */
	public static RCStoreItem Make(String query) {
		MutableString link = MutableString.format("%1$s/category/dictionary", RCStoreItem.RELATED_CONTENT_PAGE_WCHAR);
		TextSequence queryString = OTString.fromString(query);

		// Greek is checked first, so a query holding both Greek and Hebrew letters gets the Greek
		// link. With neither, the link stays at the general dictionary category.
		boolean greek = false;
		String queryStr = queryString.toString2();
		for (int i = 0, charsLen = queryStr.length(); i < charsLen; ++i) {
			char c = queryStr.charAt(i);
			// These are the Unicode Greek and Greek Extended blocks; a single matching character
			// is enough.
			if ((c >= 0x0370 && c <= 0x03CE) || (c >= 0x1F00 && c <= 0x1FFF)) {
				greek = true;
				break;
			}
		}

		if (greek) {
			link.appendString("/language/greek");
		} else if (Base64Codec.containsHebrew(queryString)) {
			link.appendString("/language/hebrew");
		}

		// For example, a Greek query yields "related_content/category/dictionary/language/greek".
		return RCStoreItem.Make(Localizer.localize("rg_get_more_dictionaries"), link.buffer.toString());
	}

	/**
	 * Generates a link based on the category of a given entity.
	 *
	 * @param entity The entity to make a link for.
	 */
	public static RCStoreItem Make(RCEntity entity) {
		int entityType = entity.GetEntityType();
		return RCStoreItem.Make(entityType);
	}

	/**
	 * Generates a link based on the category of a given entity type.
	 *
	 * @param entityType The entity type to make a link for.
	 */
	public static RCStoreItem Make(int entityType) {
		// The plural title is lowercased to read naturally inside the localized sentence.
		MutableString name = MutableString.of(RCEntity.GetPluralTitle(entityType));
		name.toLowerCaseInPlace();
		return RCStoreItem.Make(
				OTString.formatPattern(Localizer.localize("rg_find_more_bible_content"), new Object[]{name.buffer.toString()}),
				String.format("%1$s/entityType/%2$s", RCStoreItem.RELATED_CONTENT_PAGE_WCHAR, RCEntity.GetIdentifier(entityType)));
	}

	/**
	 * Generates a link based on the category of a list of content types.
	 *
	 * @param title The title of the group of things to search for.
	 * @param classIds The content type/types to make a link for.
	 */
	public static RCStoreItem Make(String title, int... classIds) {
		TypedArray2<Integer> boxedIds = new TypedArray2<>(Integer.class, ArrayUtils.toObject(classIds));
		return RCStoreItem.Make(title, boxedIds);
	}

	/**
	 * Generates a link based on the category of a list of content types.
	 *
	 * @param title The title of the group of things to search for.
	 * @param classIds The content type/types to make a link for.
	 */
	public static RCStoreItem Make(String title, TypedArray2<Integer> classIds) {
		MutableString name = MutableString.of(title);
		name.toLowerCaseInPlace();
		String storeTitle = OTString.formatPattern(Localizer.localize("rg_get_more_XSX"), new Object[]{name.buffer.toString()});

		MutableString contentClasses = MutableString.format("%1$s/contentClassIds/", RCStoreItem.RELATED_CONTENT_PAGE_WCHAR);
		{
			// A comma goes before every id but the first, so ids 3 and 7 give
			// "related_content/contentClassIds/3,7". An empty list leaves the path ending in
			// "contentClassIds/".
			int i = 0;
			for (int classId : classIds) {
				if (i++ > 0) {
					contentClasses.appendChar(',');
				}
				contentClasses.appendFormat("%1$d", new Object[]{classId});
			}
		}

		return RCStoreItem.Make(storeTitle, contentClasses.buffer.toString());
	}

	/**
	 * Generates a store item from the specific title and URL.
	 *
	 * @param title The title of the item.
	 * @param url The URL to link to.
	 */
	public static RCStoreItem Make(String title, String url) {
		return new RCStoreItem(title, url);
	}

	/**
	 * Makes a new RCStoreItem based on the contents of a given search section.
	 *
	 * @param section The search section to base the item on.
	 */
	public static RCStoreItem Make(IRCQuerySection section) {
		// Returns null for a null section, for section types other than 1, 2 and 3, and for a type
		// 2 section that is not an RCSectionConfig.
		if (section != null) {
			switch (section.GetSectionType()) {

				// Book list and content sections
				case 1:
				// Book list and content sections both link by their content class ids.
				case 3:
					return RCStoreItem.Make(section.GetTitle(), section.GetContentClasses());

				// Entity type section
				case 2: {
					RCSectionConfig config = asType(section, RCSectionConfig.class);
					if (config != null) {
						return RCStoreItem.Make((int) config.GetContentType());
					}
				}
			}
		}

		return null;
	}

	/**
	 * Initializes a new instance with the given title and URL.
	 *
	 * @param title The title of the item.
	 * @param url The URL string that the item should link to.
	 */
	public RCStoreItem(String title, String url) {
		this.mTitle = title;
		this.mUrl = url;
	}

	//endregion


	/** Gets the URL string for the store item.  */
	public String GetUrl() { return mUrl; }
	private String mUrl;

	/** The title of the item.  */
	@Override
	public String GetTitle() { return mTitle; }
	private String mTitle;

	/**
	 * This item has no subtitle.
	 */
	@Override
	public String GetSubtitle() { return null; }

	private static final String RELATED_CONTENT_PAGE_WCHAR = "related_content";
}
