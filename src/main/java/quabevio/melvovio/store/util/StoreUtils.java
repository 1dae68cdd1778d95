/*
 * Holds the store screens' shared helpers. It keeps a books/audio filter in default
 * SharedPreferences and posts StoreAudioFilterChanged when the value changes, fills in product
 * prices from AmazonAndGooglePlayPriceTracker, and makes synchronous HTTP POSTs whose JSON becomes
 * CategoryResult and ProductDetail objects. requestContent sends the filter to the server as a
 * productForms parameter, while getFilteredList applies it locally to a list already in hand.
 * Product detail parsing also cleans the description HTML (XML parse, drop mobile_hide elements,
 * serialize, convert to Spanned) and loads the cover from CoverImageCache or by download. Most
 * failures are logged to Crashlytics and give null or partial results instead of exceptions.
 */
package quabevio.melvovio.store.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.events.StoreAudioFilterChanged;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Feature;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.CoverImageCache;
import quabevio.melvovio.util.UIUtils;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import unnamed.FormUrlEncodedBody;
import unnamed.HttpSession;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.ServiceUrls;

public class StoreUtils
{
	/**
	 * The three accepted filter values; setAudioFilter ignores any other int.
	 */
	public static final int BOOKS = 4;
	public static final int AUDIO = 5;
	public static final int BOOKS_AND_AUDIO = 6;
	private static final String PRODUCT_FORM = "productForms";
	private static final String AUDIO_FILTER_KEY = "StoreUtils_AUDIO_FILTER_KEY";
	private static final String ETEXT_PARAM = "etext";
	private static final String AUDIO_PARAM = "audio";
	/**
	 * Sentinel meaning no id was passed in, so parseProductDetail uses the id found in the JSON
	 * for the cover download.
	 */
	private static final int NO_PRODUCT_ID = -1;
	
	/**
	 * Matches an optionally signed decimal with an optional exponent, such as 9.99, -3 or 1.5E2;
	 * it is compiled once and shared, and each call makes its own Matcher.
	 */
	private static String regex = "[+-]?[0-9]+(\\.[0-9]+)?([Ee][+-]?[0-9]+)?";
	private static Pattern pattern = Pattern.compile(regex);
	
	
	
	/**
	 * Stores a new filter value. An event is posted only when it differs from the value stored
	 * before, so setting the same filter twice notifies once.
	 */
	public static void setAudioFilter(Context context, int audio)
	{
		if (audio != BOOKS && audio != AUDIO && audio != BOOKS_AND_AUDIO)
		{
			return;
		}
		
		// The old value must be read before the write below, or the change check would always
		// compare the new value with itself.
		int preAudio = StoreUtils.getAudioFilter(context);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt(AUDIO_FILTER_KEY, audio).apply();
		
		if (preAudio != audio)
		{
			// notify if the audio setting changed
			UXEventBus.getDefault().post(new StoreAudioFilterChanged(audio));
		}
	}
	
	/**
	 * Returns BOOKS_AND_AUDIO when nothing has been stored yet, so by default nothing is filtered
	 * out.
	 */
	public static int getAudioFilter(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int retValue  = prefs.getInt(AUDIO_FILTER_KEY, BOOKS_AND_AUDIO);
		return retValue;
	}


	/**
	 * Updates the passed products in place and returns the same list. A product with no price
	 * known to the tracker keeps its current ourPrice.
	 */
	public static List<Product> updatePrices(List<Product> products)
	{
		for (int i = 0; i < products.size(); i++)
		{
			Product product = products.get(i);
			String price = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(Long.toString(product.getProductId()));
			if (price != null)
			{
				product.setOurPrice(price);
			}
		}
		return products;
	}
	
	/**
	 * Like the overload above, but a product with no known price shows the localized Buy label
	 * instead. The missing ids are then sent to the tracker in one batch request, and only when at
	 * least one is missing.
	 */
	public static List<Product> updatePrices(Context context, List<Product> products)
	{
		List<String> productIds = Lists.newArrayList();
		
		for (int i = 0; i < products.size(); i++)
		{
			Product product = products.get(i);
			String price = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(Long.toString(product.getProductId()));
			if (price != null)
			{
				product.setOurPrice(price);
			}
			else
			{
				// Set default price to Buy while we're waiting for the real price...
				product.setOurPrice(context.getResources().getString(R.string.library_item_buy));
				productIds.add(Long.toString(product.getProductId()));
			}
		}
		
		if (productIds.size() > 0)
		{
			AmazonAndGooglePlayPriceTracker.getInstance().lookupPricesForProductIds(productIds);
		}
		return products;
	}
	
	/**
	 * With AUDIO or BOOKS this returns a new list, and restore-purchases items pass both filters.
	 * With BOOKS_AND_AUDIO the input list itself is returned, not a copy, and any other stored
	 * value yields an empty list.
	 */
	public static List<Product> getFilteredList(Context context, List<Product> products)
	{
		int audioFilter = StoreUtils.getAudioFilter(context);
		List<Product> resultsProducts = new ArrayList<Product>();

		switch (audioFilter)
		{
		case AUDIO:
			for (Product product : products)
			{
				if (!product.isAudio() && !product.isRestorePurchasesItem())
					continue;	// Doesn't match filter
				resultsProducts.add(product);
			}
			products = resultsProducts;
			break;
		case BOOKS:
			for (Product product : products)
			{
				if (product.isAudio() && !product.isRestorePurchasesItem())
					continue;	// Doesn't match filter
				
				resultsProducts.add(product);
			}
			products = resultsProducts;
			break;
		case BOOKS_AND_AUDIO:
			// No filter needed
			break;
		default:
			// Unknown filter: nothing matches
			products = resultsProducts;
		}
		
		return products;
	}
	
	/**
	 * Builds a form body from the filter and extraParams, POSTs it to searchURL and parses the
	 * reply. A CategoryResult is always returned: on a JSON or null error it holds whatever title,
	 * pages and products were read before the failure, for example an empty product list when
	 * product_results is absent.
	 */
	public static CategoryResult requestContent(String searchURL, boolean applyAudioFilter, String extraParams)
	{
		String title = null;
		List<Product> products = new ArrayList<Product>();
		List<String> pages = new ArrayList<String>();
		FormUrlEncodedBody body = new FormUrlEncodedBody(true);
		
		if (applyAudioFilter)
		{
			// The main activity serves as the Context for reading the preference.
			int audioKey = StoreUtils.getAudioFilter(ActivityManager.Instance().GetAsQuabeVioMainActivity());
			switch (audioKey)
			{
			case AUDIO:
				// The value comes first and the name second, the same order populateWithUrlParams
				// uses, so this sends productForms=audio.
				body.putParam(AUDIO_PARAM, PRODUCT_FORM);
				break;
			case BOOKS:
				body.putParam(ETEXT_PARAM, PRODUCT_FORM);
				break;
			case BOOKS_AND_AUDIO:
			default:
				// No filter needed
			}
		}
		
		body = populateWithUrlParams(body, extraParams);

		HttpSession httpSession = new HttpSession();
		HttpRequest httpRequest = new HttpRequest(HttpMethod.POST, searchURL);
		httpRequest.setBody(body);
		String jsonString = httpSession.request(httpRequest).readString();
		
		try
		{
			JSONObject mainObj = new JSONObject(jsonString);
			
			// A product_set_arr needs us to reach in to get the sections[0] object
			boolean isProductSetArr = "product_set_arr".equalsIgnoreCase(mainObj.optString("$type"));
			
			// If sections is missing or empty, parsing goes on with the top-level object.
			if (isProductSetArr)
			{
				JSONArray sectionsArr = mainObj.optJSONArray("sections");
				if (sectionsArr != null && sectionsArr.length() > 0)
				{
					mainObj = sectionsArr.getJSONObject(0);
				}
			}
			
			title = mainObj.optString("title");

			// extra pages
			JSONArray jsonPages = mainObj.optJSONArray("pages");
			if (jsonPages != null)
			{
				for (int i = 0 ; i < jsonPages.length() ; i++)
				{
					pages.add(jsonPages.getString(i));
				}
			}

			// building elements
			JSONArray productsArray = mainObj.optJSONArray("product_results");
			// A missing product_results array makes productsArray null, and the
			// NullPointerException here is caught below.
			products = new ArrayList<Product>(productsArray.length());
			for (int i = 0 ; i < productsArray.length() ; i++)
			{
				JSONObject productObj = productsArray.getJSONObject(i);
				Product product = Product.createFromJson(productObj);
				// Entries that Product.createFromJson rejects are skipped, so the result can be
				// shorter than the array.
				if (product != null)
				{
					// Make sure we un-escape any html in the title
					product.setTitle(StringEscapeUtils.unescapeHtml4(product.getTitle()));
					products.add(product);
				}
			}
		}
		catch(JSONException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return new CategoryResult(title, products, pages);
	}

	/**
	 * Adds name=value pairs from a query-style string to body. Leading '?' characters are
	 * stripped, then the string is split on both '&' and '='.
	 */
	private static FormUrlEncodedBody populateWithUrlParams(FormUrlEncodedBody body, String extraParams)
	{
		if (extraParams != null)
		{
			extraParams = StringUtils.stripStart(extraParams, "?");
			
			// Split params out so we can add to map.
			String[] tagValPairArr = extraParams.split("[&=]");
			// Pairs are added only when the pieces come in an even count. "?a=1&b=2" gives [a, 1,
			// b, 2] and adds both. "a=1&b" gives three pieces and adds nothing, and so does "a=",
			// because split drops the trailing empty piece.
			if (tagValPairArr.length > 0 && tagValPairArr.length % 2 == 0)
			{
				// Each pass moves i by two, one step for tag in the body and one in the header.
				// With four pieces i is 0 and then 2.
				for (int i = 0; i < tagValPairArr.length - 1; i++)
				{
					try
					{
						String tag = tagValPairArr[i++];
						String val = tagValPairArr[i];

						// Add tag/val pair to properties.
						body.putParam(val, tag);

					}
					catch (IndexOutOfBoundsException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return body;
	}

	/**
	 * Appends extraParams to the product URL with exactly one '?', then POSTs with an empty form
	 * body. Returns null if the reply is not a JSON object, or if parseProductDetail fails.
	 */
	public static ProductDetail requestProductDetail(boolean fetchImage, long productId, String extraParams)
	{
		String url = ServiceUrls.productUrl(productId);
		if (extraParams != null)
		{
			// If extraParams starts with a "?" then don't add it a second time
			if (extraParams.startsWith("?"))
			{
				url += extraParams;
			}
			else
			{
				url += "?" + extraParams;
			}
		}

		String jsonString = requestJson(url);
		try
		{
			JSONObject productObj = new JSONObject(jsonString);
			// productId is passed on so the cover download uses the requested id even if the JSON
			// holds a different one.
			ProductDetail productDetail = parseProductDetail(productObj, fetchImage, productId);

			return productDetail;
		}
		catch (JSONException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Parses a JSON string. Since no product id is known here, the cover is fetched by the id
	 * found in the JSON.
	 */
	public static ProductDetail parseProductDetail(String jsonString, boolean fetchImage)
	{
		try
		{
			JSONObject productObj = new JSONObject(jsonString);
			ProductDetail productDetail = parseProductDetail(productObj, fetchImage);

			return productDetail;
		}
		catch (JSONException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static ProductDetail parseProductDetail(JSONObject t, boolean fetchImage)
	{
		return parseProductDetail(t, fetchImage, NO_PRODUCT_ID);
	}
	
	/**
	 * Fills a ProductDetail from t, or returns null when anything required is missing.
	 * description, publisher and the authors, narrators, textProductIds, audioProductIds,
	 * bundledIds, recommended and inSubscriptionIds arrays are all required: a missing one ends in
	 * a caught JSONException or NullPointerException. features is the only optional block.
	 */
	public static ProductDetail parseProductDetail(JSONObject t, boolean fetchImage, long productId)
	{
		try
		{
			String description = null;
			List<String> authors = null;
			List<String> narrators = null;
			List<Long> textProductIds = null;
			List<Long> audioProductIds = null;
			List<Feature> features = null;
			List<Long> bundleIds = null;
			List<Element> recommended = null;
			List<Long> inSubscriptionIds = null;
			
			ProductDetail productDetail = new ProductDetail();
			
			// Make sure we un-escape any html in the title
			productDetail.setTitle(StringEscapeUtils.unescapeHtml4(t.optString("title")));
			productDetail.setSampleUrl(t.optString("sample_url"));
			String s = t.optString("productForm");
			// optString gives "" for a missing key, so a missing productForm counts as not audio.
			productDetail.setAudio(s != null && s.equalsIgnoreCase("audio"));
			// Every editionType other than UBR, including a missing one, is treated as abridged.
			productDetail.setAbridged(!t.optString("editionType").equalsIgnoreCase("UBR"));
			// Prefixes the raw value with a dollar sign, so "12.99" becomes "$12.99", and a
			// missing value becomes just "$".
			productDetail.setListPrice(String.format("$%s", t.optString("list_price")));
			productDetail.setOurPrice(t.optString("our_price"));
			productDetail.setIsAvailable(t.optBoolean("is_available"));
			// longValueOf turns missing, "null" or unparseable ids into 0 instead of failing.
			productDetail.setProductId(StoreUtils.longValueOf(t.optString("productId")));
			productDetail.setAudioDuration(StoreUtils.longValueOf(t.optString("audioDuration")));
			productDetail.setPreferredAudioRelation(StoreUtils.longValueOf(t.optString("preferredAudioRelation")));
			
			description = t.getString("description");
			productDetail.setDescription(StoreUtils.parseHtmlDescription(description));
			productDetail.setOwnsProduct(t.optBoolean("owns_product"));
			
			// Publisher
			JSONObject publisherObj = t.optJSONObject("publisher");
			productDetail.setPublisher(StringEscapeUtils.unescapeHtml4(publisherObj.optString("name")));
			
			JSONArray authorsArr = t.optJSONArray("authors");
			authors = new ArrayList<String>(authorsArr.length());
			for (int i = 0; i < authorsArr.length(); i++)
			{
				authors.add(StringEscapeUtils.unescapeHtml4(authorsArr.getJSONObject(i).optString("name")));
			}
			productDetail.setAuthors(authors);
			
			JSONArray narratorsArr = t.optJSONArray("narrators");
			narrators = new ArrayList<String>(narratorsArr.length());
			for (int i = 0; i < narratorsArr.length(); i++)
			{
				narrators.add(StringEscapeUtils.unescapeHtml4(narratorsArr.getJSONObject(i).optString("name")));
			}
			productDetail.setNarrators(narrators);
			
			JSONArray textIdArr = t.optJSONArray("textProductIds");
			textProductIds = new ArrayList<Long>(textIdArr.length());
			for (int i = 0 ; i < textIdArr.length() ; i++)
			{
				textProductIds.add(StoreUtils.longValueOf(textIdArr.optString(i)));
			}
			productDetail.setTextProductIds(textProductIds);
				
			JSONArray audioIdArr = t.optJSONArray("audioProductIds");
			audioProductIds = new ArrayList<Long>(audioIdArr.length());
			for (int i = 0 ; i < audioIdArr.length() ; i++)
			{
				audioProductIds.add(StoreUtils.longValueOf(audioIdArr.getString(i)));
			}
			productDetail.setAudioProductIds(audioProductIds);
			
			// The cache is looked up by the parsed id, and a cached file that fails to decode
			// counts as no image.
			File coverFile = CoverImageCache.get(productDetail.getProductId());
			Bitmap coverImage = coverFile == null ? null : BitmapFactory.decodeFile(coverFile.getPath());
			if (fetchImage && coverImage == null)
			{
				if (productId == NO_PRODUCT_ID)
				{
					productId = productDetail.getProductId();
				}
				coverImage = StoreUtils.requestBitmap(productId);
				// A missing or zero-sized large image makes it try the plain image name next; if
				// that fails too, the cover stays null.
				if (coverImage == null || coverImage.getWidth() == 0 || coverImage.getHeight() == 0)
				{
					coverImage = StoreUtils.requestBitmapAlt(productId);
				}
			}
			productDetail.setCoverImage(coverImage);
			
			
			features = new ArrayList<Feature>();
			JSONObject featuresObj = t.optJSONObject("features");
			if (featuresObj != null)
			{
				Iterator<?> iterator = featuresObj.keys();
				while (iterator.hasNext())
				{
					// Feature keys must be numeric. A non-numeric key throws
					// NumberFormatException, which the catch below does not cover, so it reaches
					// the caller.
					String featureId = (String)iterator.next();
					features.add(Feature.createFeatureFromJson(Integer.valueOf(featureId), featuresObj.getJSONObject(featureId)));
					// Removing through the key iterator deletes each entry from featuresObj, which
					// belongs to the caller's JSON.
					iterator.remove();
				}
			}
			productDetail.setFeatures(features);
			
			JSONArray bundleIdArr = t.optJSONArray("bundledIds");
			bundleIds = new ArrayList<Long>(bundleIdArr.length());
			for (int i = 0 ; i < bundleIdArr.length() ; i++)
			{
				bundleIds.add(StoreUtils.longValueOf(bundleIdArr.getString(i)));
			}
			productDetail.setBundleIds(bundleIds);
			
			productDetail.setFree(t.optBoolean("isFree"));
			
			JSONArray recommendedJsonArr = t.optJSONArray("recommended");
			recommended = new ArrayList<Element>(recommendedJsonArr.length());
			for (int i = 0 ; i < recommendedJsonArr.length() ; i++)
			{
				recommended.add(new Element(recommendedJsonArr.getString(i)));
			}
			productDetail.setRecommended(recommended);
			
			JSONArray inSubscriptionsArr = t.optJSONArray("inSubscriptionIds");
			inSubscriptionIds = new ArrayList<Long>(inSubscriptionsArr.length());
			for (int i = 0 ; i < inSubscriptionsArr.length() ; i++)
			{ 
				// Unlike the other id lists, this uses getLong directly, so a non-numeric entry
				// throws JSONException and the whole detail comes back null.
				inSubscriptionIds.add(inSubscriptionsArr.getLong(i));
			}
			productDetail.setInSubscriptionIds(inSubscriptionIds);

			return productDetail;
		}
		catch (NullPointerException | JSONException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Wrapping the fragment in one html root lets a description with several top-level elements or
	 * bare text parse as a single XML document. If parsing fails, for example on an unclosed br
	 * tag, the original text is converted unchanged, with mobile_hide parts still present.
	 */
	private static Spanned parseHtmlDescription(String descriptionHtml)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(descriptionHtml);
		sb.append("</html>");

		try {
    		ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
    		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    		Document doc = db.parse(bais);
    		
    		// Strip any of the html with a class="mobile_hide"
    		StoreUtils.removeHideMobile(doc.getDocumentElement());
    		
    		descriptionHtml = StoreUtils.docToString(doc);
    	}
    	catch (IOException e)
    	{
    		CrashlyticsDelegate.Companion.log("trying to parse: " + sb.toString());
    		CrashlyticsDelegate.Companion.logException(e);
    		e.printStackTrace();
    	}
    	catch (ParserConfigurationException e)
    	{
    		CrashlyticsDelegate.Companion.log("trying to parse: " + sb.toString());
    		CrashlyticsDelegate.Companion.logException(e);
    		e.printStackTrace();
    	}
    	catch (SAXException e)
    	{
    		CrashlyticsDelegate.Companion.log("trying to parse: " + sb.toString());
    		CrashlyticsDelegate.Companion.logException(e);
    		e.printStackTrace();
    	}
		
		Spanned descriptionHtmlSpanned = null;
		// The flags overload of Html.fromHtml only exists from API 24; older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT < 24) {
			descriptionHtmlSpanned = Html.fromHtml(descriptionHtml);
		}
		else {
			descriptionHtmlSpanned = Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY);
		}
		return descriptionHtmlSpanned;
	}
	
	
	/**
	 * Walks the DOM depth first and removes every element whose class attribute is exactly
	 * "mobile_hide". The match is case-sensitive and does not cover a class list such as "x
	 * mobile_hide".
	 */
	private static void removeHideMobile(Node node)
	{
		try
		{
			NamedNodeMap nodeAttrMap = node.getAttributes();
			for (int i = 0 ; i < nodeAttrMap.getLength() ; i++)
			{
				String attrName = nodeAttrMap.item(i).getNodeName();
				if (attrName.equals("class") && nodeAttrMap.getNamedItem(attrName).getNodeValue().equals("mobile_hide"))
				{
					Node removeNode = node.getParentNode();
					if (removeNode != null)
					{
						removeNode.removeChild(node);
						// The removed node's children need no visit, so the method returns at
						// once.
						return;
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			// non-element nodes have no attributes
		}

		// Children are visited from last to first, so removing one does not shift the indices
		// still to be visited.
		for (int i = node.getChildNodes().getLength() - 1 ; i >= 0 ; i--)
		{
			StoreUtils.removeHideMobile(node.getChildNodes().item(i));
		}
	}
	
	/**
	 * Serializes the DOM with an identity Transformer using UTF-8, and falls back to
	 * doc.toString() on any failure.
	 */
	private static String docToString(Document doc)
	{
		try
		{
			StringWriter sw = new StringWriter();
			DOMSource domSource = new DOMSource(doc);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(domSource, new StreamResult(sw));
			return sw.toString();
		}
		catch (Exception e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
			return doc.toString();
		}
	}
	
	/**
	 * Fits as many whole cells as possible into width, with cells of 170 dp on tablets and 120 dp
	 * otherwise, truncating the quotient. If a cell comes to 360 px, a width of 1080 gives 3
	 * columns, 1000 gives 2 (2.77 truncated) and anything under 360 gives 0.
	 */
	public static int computeColumns(int width)
	{
		int cellWidth = UIUtils.isTablet() ? (int)UIUtils.convertDpToPixels(170) : (int)UIUtils.convertDpToPixels(120);
		int columns = (int) ((float) (width) / (float) cellWidth);
		
		return columns;
	}
	
	
	/**
	 * True only when the tracker currency is USD, both prices parse, and ourPrice is greater than
	 * listPrice. For example, "$12.00" and "$10.00" give true. A price is read only if the whole
	 * string, with every "$" removed, matches the pattern, so "9,99" stays at -1 and makes the
	 * result false.
	 */
	public static boolean showStrikeoutPrice(String ourPrice, String listPrice)
	{
		if (ourPrice == null || listPrice == null)
			return false;
		
		double ourPriceNumber = -1;
		
		try
		{
			String ourPriceDigits = ourPrice.replace("$", "");
			Matcher m = pattern.matcher(ourPriceDigits);
			if (m.find() && m.group().equals(ourPriceDigits))
			{
				ourPriceNumber = Double.parseDouble(ourPriceDigits);
			}
		}
		catch (NumberFormatException e)
		{
			CrashlyticsDelegate.Companion.log("Couldn't format price to number: " + ourPrice);
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}

		double listPriceNumber = -1;
		
		try
		{
			String listPriceDigits = listPrice.replace("$", "");
			Matcher m = pattern.matcher(listPriceDigits);
			if (m.find() && m.group().equals(listPriceDigits))
			{
				listPriceNumber = Double.parseDouble(listPriceDigits);
			}
		}
		catch (NumberFormatException e)
		{
			CrashlyticsDelegate.Companion.log("Couldn't format price to number: " + listPrice);
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		
		if (AmazonAndGooglePlayPriceTracker.getInstance().getCurrency().equalsIgnoreCase("USD"))
		{
			// -1 marks an unparsed price, so a real price of -1 is treated as unparsed too.
			return (ourPriceNumber > listPriceNumber && ourPriceNumber != -1 && listPriceNumber != -1);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Sends a POST with an empty form body and returns the response text as the JSON string.
	 */
	private static String requestJson(String urlString)
	{
		HttpSession httpSession = new HttpSession();
		HttpRequest httpRequest = new HttpRequest(HttpMethod.POST, urlString);
		httpRequest.setBody(new FormUrlEncodedBody(true));
		String jsonString = httpSession.request(httpRequest).readString();
		
		return jsonString;
	}
	
	public static Bitmap requestBitmap(long productId)
	{
		// Locale.US keeps %d in ASCII digits whatever the device locale is, so id 12345 names the
		// file 12345_large.jpg.
		String urlString = String.format(Locale.US, "https://www.bookstore.example/store/images40/%d_large.jpg", productId);
		return requestBitmap(urlString);
	}

	
	private static Bitmap requestBitmapAlt(long productId)
	{
		String urlString = String.format(Locale.US, "https://www.bookstore.example/store/images40/%d.jpg", productId);
		return requestBitmap(urlString);
	}
	
	/**
	 * Returns null when the URL is malformed, when the connection or read fails (including an HTTP
	 * error status that makes getInputStream throw), or when the bytes do not decode as an image.
	 */
	private static Bitmap requestBitmap(String urlString)
	{
		Bitmap bitmap = null;
		
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			InputStream is = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (MalformedURLException e)
		{
			CrashlyticsDelegate.Companion.log("Couldn't create URL from string: " + urlString);
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Returns 0 for null, for "null" in any case, for "", and for text that does not parse as a
	 * long (such as "12a", which is also logged). Callers therefore cannot tell an id of 0 from a
	 * missing one.
	 */
	private static long longValueOf(String longVal)
	{
		long value = 0;
		
		if (longVal == null)
			return value;
		
		try
		{
			if (longVal.equalsIgnoreCase("null") || longVal.equalsIgnoreCase(""))
			{
				return 0;
			}
			value = Long.valueOf(longVal);
		}
		catch (NumberFormatException e)
		{
			CrashlyticsDelegate.Companion.log("Couldn't format string to number: " + longVal);
			CrashlyticsDelegate.Companion.logException(e);
			e.printStackTrace();
		}
		
		return value;
	}
}
