/*
 * Builds the endpoint addresses for the sync service, the store, reading plans, messages and
 * verse-of-the-day requests. Most of them go through buildUrl, which prefixes the scheme chosen by
 * useHttps and concatenates the given pieces unchanged. Three sync endpoints also add the device
 * model as a device_id parameter through withDeviceId. planImageUrl alone skips buildUrl and
 * always returns an https address.
 */
package unnamed;

import core.otFoundation.device.otDevice;

import java.util.Locale;

public final class ServiceUrls extends ComparableObject
{
	// Selects the scheme prefix used for all service URLs
	static boolean useHttps = true;

	
	private static String buildUrl(String ... stems)
	{
		String http;
		if (useHttps)
			http = "https://";
		else
			http = "http://";
		
		return http + OTString.joinStrings("", stems);
	}
	
	/**
	 * Appends device_id= to the given prefix, which callers pass as "?"; the value is the device's
	 * getModel() result, inserted by %s without escaping.
	 */
	private static String withDeviceId(String url) 
	{
		String deviceUuid = otDevice.getInstance().getModel();
		return String.format("%1$sdevice_id=%2$s", url, deviceUuid);
	}	

	public static String syncItemUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/syncables/syncitem.xml");
	}

	public static String releaseLockUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/syncables/release_lock", withDeviceId("?"));
	}

	public static String syncStatusUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/syncables/status.xml", withDeviceId("?"));
	}

	public static String tableSchemaUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/syncables/get_table_schema");
	}

	public static String syncablesUrl()
	{
		// The parameter order is device_id, platform_id, then above=, whose value is left empty at
		// the end of the string.
		String result = buildUrl("sync.", "readerapp.example", "/syncables.xml", withDeviceId("?"), 
				String.format("%1$splatform_id=%2$s", "&", otDevice.getInstance().getPlatformId()), "&", "above=");
		return result;
	}

	public static String externalUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/external");
	}

	public static String productInfoUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/xml/product_info");
	}

	public static String downloadProductsUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/xml/download_products");
	}

	public static String productUpdatesUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/xml/product_updates");
	}

	public static String registerProductsUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/xml/register_products");
	}

	public static String downloadReadingTemplatesUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/xml/download_reading_templates");
	}

	public static String readingTemplateDetailsUrl(long templateId, int numRecommended)
	{
		// numRecommended fills the first placeholder and templateId the second, through
		// OTString.formatPattern.
		return buildUrl("www.", "readerapp.example", "/api/", "daily_reading_v2.php?", OTString.formatPattern("type=template_details&num_recommended=%1$i&template_id=%2$lli", numRecommended, templateId));
	}

	public static String featuredPlansUrl()
	{
		return buildUrl("www.", "readerapp.example", "/api/", "daily_reading_v2.php?", "type=featured");
	}

	public static String tagPlansUrl(long tagId)
	{
		// Locale.US keeps the id in ASCII digits whatever the default locale is.
		return buildUrl("www.", "readerapp.example", "/api/", "daily_reading_v2.php?", "type=tag_plans", "&tag_id=", String.format(Locale.US, "%1$d", tagId));
	}

	public static String searchPlansUrl(String query)
	{
		// buildUrl does no escaping, so the query text appears after q= exactly as passed.
		return buildUrl("www.", "readerapp.example", "/api/", "daily_reading_v2.php?", "type=search", "&q=", query);
	}

	public static String templateVersionsUrl(String templateIds)
	{
		return buildUrl("www.", "readerapp.example", "/api/", "daily_reading_v2.php?", "type=template_versions", "&supportsDevotionalPlans=true", "&template_ids=", templateIds);
	}

	public static String planImageUrl(long planID, int section)
	{
		String sStyle;
		// Sections 0 to 4 map to an image style; any other value gives an empty style, so plan 12
		// with section 7 ends in 12_.jpg.
		switch (section)
		{
			case 0:
				sStyle = "hero";
				break;
			case 1:
				sStyle = "carousel";
				break;
			case 2:
				sStyle = "grid";
				break;
			case 3:
				sStyle = "list";
				break;
			case 4:
				sStyle = "portrait";
				break;
			default:
				sStyle = "";
				break;
		}
		return String.format(Locale.US, "https://cdn.readerapp.example/images/reading_plans/%1$d_%2$s.jpg", planID, sStyle);
	}

	public static String badAnnotationDataUrl()
	{
		return buildUrl("sync.", "readerapp.example", "/syncables/get_possibly_bad_annotation_data.json");
	}

	public static String productManifestUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/product_manifest");
	}

	public static String storeUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/");
	}

	public static String homeUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "home");
	}

	public static String productUrl(long productId)
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "product/", String.format(Locale.US, "%1$d", productId));
	}

	public static String categoryUrl(long categoryId)
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "cat/", String.format(Locale.US, "%1$d", categoryId));
	}

	public static String authorPostsUrl(long authorId)
	{
		// Built on the category address for id 259 plus one query parameter; authorId 42 gives a
		// string ending in cat/259?author=42.
		MutableString sb = MutableString.of(categoryUrl(259));
		sb.appendFormat("?author=%d", authorId);
		return sb.buffer.toString();
	}

	public static String pubPostsUrl(long pubId)
	{
		// Uses the same base as authorPostsUrl, with pub in place of author.
		MutableString sb = MutableString.of(categoryUrl(259));
		sb.appendFormat("?pub=%d", pubId);
		return sb.buffer.toString();
	}

	public static String storeSearchUrl(String phrase)
	{
		// The phrase is hex-encoded and sent as a path segment, not as a query parameter.
		phrase = Base64Codec.encode(OTString.fromString(phrase)).buffer.toString();
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "search/", phrase);
	}

	public static String featuredCategoriesUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "featured_categories");
	}

	public static String bannerUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "banner");
	}

	public static String libraryUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "library");
	}

	public static String libraryDetailsUrl(IndexedIterable<Long> docsInLibrary)
	{
		// The ids are joined with commas, so 10, 20 and 30 give a path ending in
		// library_details/10,20,30.
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "library_details/", OTString.joinLongList(",", docsInLibrary));
	}

	public static String purchasedUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "purchased");
	}

	public static String giveawayUrl(String publisher)
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "giveaway/", publisher);
	}

	public static String loginUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/", "xml/", "login/");
	}
	
	public static String informAnonymousSignInUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/", "xml/", "inform_anonymous_sign_in_action");
	}

	public static String credentialAnonymousAccountUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/", "xml/", "credential_anonymous_account");
	}
	
	public static String mergeAnonymousAccountUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/", "xml/", "merge_anonymous_account");
	}

	public static String messagesUrl()
	{
		return buildUrl("www.", "readerapp.example", "/api/", "messages/v1");
	}

	public static String createAccountUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/in-app/", "xml/", "create_account/");
	}

	public static String forgotPasswordUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/do_forgot.php");
	}

	public static String recommendedUrl()
	{
		return buildUrl("www.", "readerapp.example", "/api/", "recommended.php");
	}

	public static String manageSubscriptionsUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/manage_subscriptions.php");
	}

	public static String bibleStudyPacksUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/biblestudypacks.php");
	}

	public static String subscriptionMarketingUrl()
	{
		return buildUrl("www.", "readerapp.example", "/store/br5/app/json/store/", "subscription_marketing");
	}

	public static String votdUrl(int month, int day, int count)
	{
		// Returns null when no translation code exists for count.
		String sVersion = VerseOfDayManager.getTranslationCode(count);
		if (sVersion == null)
			return null;
		else
			return buildUrl("www.", "readerapp.example", String.format(Locale.US, "/votd/index.php?date=%1$02d_%2$02d&version=%3$s", month, day, sVersion));
	}
}
