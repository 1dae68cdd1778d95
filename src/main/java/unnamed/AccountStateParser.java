/*
 * Turns the JSON of an account state (owned products, subscriptions, generation date, account id)
 * into an AccountState. parse reads the whole stream as UTF-8 text and parses it as JSON. It uses
 * parseProductIds for both the top-level and the per-subscription product lists, and parseDate for
 * the date fields. It returns null when there is no stream or no top-level "products" array.
 */
package unnamed;

import core.otFoundation.text.otEncoding;

import org.apache.commons.lang3.StringUtils;

public final class AccountStateParser extends ComparableObject
{
	public final AccountState parse(RandomAccessStream stream)
	{
		if (stream == null)
			return null;
		
		EncodedStreamReader in = new EncodedStreamReader(stream, otEncoding.Utf8());

		String json;
		try
		{
			json = in.getText();
		}
		finally
		{
			in.Dispose();
		}

		// If the text is not a JSON object, root is null. parseProductIds then returns null for
		// it, so parse returns at the next check before root is used.
		JsonObjectValue root = asType(JsonFactory.parse(json), JsonObjectValue.class);
		
		ObjectSet<Long> productIds = parseProductIds(root, "products");
		if (productIds == null)
			return null;

		TypedList<Subscription> subscriptions = new TypedList<Subscription>(Subscription.class);
		
		// Subscriptions are read only when Flags.verboseLogging is set. Otherwise the state
		// carries an empty subscription list.
		if (Flags.verboseLogging)
		{
			JsonArrayValue subscriptionsArray = root.getArray("subscriptions");
			
			for (int index = 0; subscriptionsArray != null && index < subscriptionsArray.array.length(); index++)
			{
				JsonObjectValue subscriptionObject = subscriptionsArray.getObject(index);
				if (subscriptionObject == null)
					continue;

				long id = subscriptionObject.getLong("id");
				long subscriptionProductId = subscriptionObject.getLong("subscriptionProductId");
				long billingId = subscriptionObject.getLong("billingId");

				String statusString = subscriptionObject.getString("status");
				String platformString = subscriptionObject.getString("source");
				String billingPeriodString = subscriptionObject.getString("billingType");
				
				// 0 marks an unrecognized value
				int status = 0;
				if (statusString != null)
				{
					// The status text matches regardless of case: Active is 1, Expired 2, Trial 3,
					// Grace 4, Canceled 5, Paused 6. Any other text leaves 0.
					if (statusString.equals("Active") || StringUtils.equalsIgnoreCase(statusString, "Active"))
						status = 1;
					else if (statusString.equals("Expired") || StringUtils.equalsIgnoreCase(statusString, "Expired"))
						status = 2;
					else if (statusString.equals("Trial") || StringUtils.equalsIgnoreCase(statusString, "Trial"))
						status = 3;
					else if (statusString.equals("Grace") || StringUtils.equalsIgnoreCase(statusString, "Grace"))
						status = 4;
					else if (statusString.equals("Canceled") || StringUtils.equalsIgnoreCase(statusString, "Canceled"))
						status = 5;
					else if (statusString.equals("Paused") || StringUtils.equalsIgnoreCase(statusString, "Paused"))
						status = 6;
				}
				
				int platform = 0;
				if (platformString != null)
				{
					// The source matches regardless of case: Apple is 1, Google Play 2, Microsoft
					// 3, OTWeb 4. Any other value leaves 0.
					if (platformString.equals("Apple") || StringUtils.equalsIgnoreCase(platformString, "Apple"))
						platform = 1;
					else if (platformString.equals("Google Play") || StringUtils.equalsIgnoreCase(platformString, "Google Play"))
						platform = 2;
					else if (platformString.equals("Microsoft") || StringUtils.equalsIgnoreCase(platformString, "Microsoft"))
						platform = 3;
					else if (platformString.equals("OTWeb") || StringUtils.equalsIgnoreCase(platformString, "OTWeb"))
						platform = 4;
				}
				
				int billingPeriod = 0;
				if (billingPeriodString != null)
				{
					// The billing type matches regardless of case: monthly is 1, semi-annually 2,
					// annually 3. Any other value leaves 0.
					if (billingPeriodString.equals("monthly") || StringUtils.equalsIgnoreCase(billingPeriodString, "monthly"))
						billingPeriod = 1;
					else if (billingPeriodString.equals("semi-annually") || StringUtils.equalsIgnoreCase(billingPeriodString, "semi-annually"))
						billingPeriod = 2;
					else if (billingPeriodString.equals("annually") || StringUtils.equalsIgnoreCase(billingPeriodString, "annually"))
						billingPeriod = 3;
				}
				
				DateValue purchaseDate = parseDate(subscriptionObject, "purchased");
				DateValue expiresDate = parseDate(subscriptionObject, "expires");
				boolean willRenew = subscriptionObject.getBoolean("willRenew");
				ObjectSet<Long> products = parseProductIds(subscriptionObject, "products");
				String name = subscriptionObject.getString("name");
				
				// A subscription that lacks a name, either date or a products array, or that has
				// any unrecognized code, is dropped. The other entries are still parsed.
				if (name == null || purchaseDate == null || expiresDate == null || products == null || billingPeriod == 0 || platform == 0 || status == 0)
					continue;

				subscriptions.Append(new Subscription(products, name, id, subscriptionProductId, billingId, purchaseDate, expiresDate, willRenew, platform, status, billingPeriod));
			}
		}
		
		// The generated date is the one the synchronizer sends back as If-Modified-Since. It is
		// null when the key is absent.
		DateValue generatedDate = parseDate(root, "generated");

		JsonObjectValue account = root.getObject("account");
		// accountId stays 0 when there is no "account" object.
		long accountId = 0;
		if (account != null)
			accountId = account.getLong("id");

		return new AccountState(productIds, subscriptions, accountId, generatedDate);
	}

	/**
	 * Returns null when the key is missing. Otherwise it returns whatever DateValue.fromString
	 * makes of the text.
	 */
	private static DateValue parseDate(JsonObjectValue object, String key)
	{
		DateValue ret = null;
		
		String string = object.getString(key);
		if (string != null)
			ret = DateValue.fromString(string);
		
		return ret;
	}

	/**
	 * Returns null when the object or the array is missing; callers treat that as invalid. Array
	 * entries that are not objects are skipped, and the "id" of each object entry is added.
	 */
	private static ObjectSet<Long> parseProductIds(JsonObjectValue object, String key)
	{
		JsonArrayValue productsArray = object == null ? null : object.getArray(key);

		if (productsArray == null)
			return null;
		
		ObjectSet<Long> set = new ObjectSet<Long>(new Long[0]);

		for (int index = 0; productsArray != null && index < productsArray.array.length(); index++)
		{
			JsonObjectValue productObject = productsArray.getObject(index);
			if (productObject == null)
				continue;

			set.add(productObject.getLong("id"));
		}
		
		return set;
	}
}
