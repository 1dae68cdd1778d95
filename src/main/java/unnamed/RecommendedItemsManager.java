package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otSessionStatus;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Iterator;
import java.util.Objects;

/**
 * Singleton holding the latest recommended items. A refresh replaces the whole list and may post a
 * loaded and an available notification.
 */
public final class RecommendedItemsManager extends ComparableObject
{
	/**
	 * Built on the first getInstance call with the shared library and consent database.
	 */
	static Lazy2<RecommendedItemsManager> lazyInstance = new Lazy2<>(
			() -> createInstance());

	private static RecommendedItemsManager createInstance()
	{
		return new RecommendedItemsManager(otLibrary.getInstance(),
				ConsentDatabase.getInstance());
	}

	private otLibrary library;
	private Object lock = new Object();
	private TypedList<RecommendedItem> items;
	private TrustChangeEvent userContext;
	public long newItemCount = 0;

	private RecommendedItemsManager(otLibrary library, TrustChangeEvent context)
	{
		this.library = library;
		this.userContext = context;
		this.items = new TypedList<RecommendedItem>(RecommendedItem.class);
	}

	public static RecommendedItemsManager getInstance()
	{
		return lazyInstance.get();
	}

	/**
	 * Java monitors are reentrant, so getItems can call this while it already holds the lock.
	 */
	private int itemCount()
	{
		synchronized (this.lock)
		{
			return this.items.Length();
		}
	}

	/**
	 * Returns the number of recommended items that were not in the seen list
	 * at the last refresh.
	 */
	public final long getNewItemCount()
	{
		synchronized (this.lock)
		{
			return this.newItemCount;
		}
	}

	/**
	 * Returns the items that are currently recommended.
	 */
	public final TypedArray2<RecommendedItem> getItems()
	{
		synchronized (this.lock)
		{
			// Returns a new array, so a later refresh that clears the list does not change what a
			// caller already holds. The items themselves are shared.
			TypedArray2<RecommendedItem> output = new TypedArray2<RecommendedItem>(
					RecommendedItem.class, this.itemCount());
			Iterator<RecommendedItem> iterator = this.items.iterator();
			int i = 0;

			while (iterator.hasNext())
			{
				output.setAt(i, iterator.next());
				i++;
			}

			return output;
		}
	}

	/**
	 * Fetches recommendations, replaces the item list and posts notifications.
	 */
	public final void refreshRecommendedItems()
	{
		// The network fetch runs before the lock is taken, so readers are not blocked while the
		// request is in flight.
		TypedArray2<RecommendedItem> items = this.fetchRecommendedItems();
		int oldCount = 0;
		boolean didChange = false;
		synchronized (this.lock)
		{
			oldCount = this.items.Length();
			TypedArray2<RecommendedItem> oldItems = this.getItems();
			this.items.Clear();

			if (items != null)
			{
				for (RecommendedItem item : items)
				{
					this.items.Append(item);
				}
			}

			// The count is compared first, then the product IDs in order.
			didChange = oldCount != this.items.Length();
			Iterator<RecommendedItem> current = this.items.iterator();
			for (RecommendedItem oldItem : oldItems)
			{
				if (!didChange && !Objects.equals(oldItem.getProductId(),
						current.next().getProductId()))
				{
					didChange = true;
				}
			}
		}

		if (didChange)
		{
			// tell the UI that the item list changed.
			otNotificationCenter.Instance().PostNotification(this,
					"RecommendedItemsLoadedNotification");
		}

		// fire a separate notification if the recommended items list included
		// any new items.
		SortableList<OTString> itemIds = new SortableList<OTString>();
		for (RecommendedItem item : items)
		{
			itemIds.add(OTString.fromLong(item.getProductId()));
		}

		// read the locally recorded list of seen items from the settings to
		// figure out whether any of the pulled items are new.
		OTString seenList = SettingsManager.getInstance()
				.getString(1360, OTString.fromString(""));

		ObjectSet<Long> seenItemIds = new ObjectSet<Long>(new Long[] {});
		for (OTString otString : seenList.splitChar(','))
		{
			// each component is expected to be a single integer (which is the
			// product ID).
			seenItemIds.add(StringUtil.parseLeadingLong(otString.value));
		}

		// Counts the fetched items whose ID is not in the seen list. For example, fetched IDs 5, 7
		// and 9 with a seen setting of "5,9" give 1.
		long newItemCount = 0;
		for (RecommendedItem item : items)
		{
			if (!seenItemIds.contains(item.getProductId()))
			{
				newItemCount += 1;
			}
		}

		// The count is always stored. The available notification is posted only when it is
		// nonzero.
		synchronized (this.lock)
		{
			this.newItemCount = newItemCount;
		}
		if (newItemCount != 0)
		{
			otNotificationCenter.Instance().PostNotification(this,
					"RecommendedItemsAvailableNotification");
		}
	}

	/**
	 * POSTs the feed request and returns the recommended items that are not already in the
	 * library. With no response or no item array, the result holds no items.
	 */
	private TypedArray2<RecommendedItem> fetchRecommendedItems()
	{
		// The request body is a list of form parameters identifying the app,
		// the device and the customer.
		FormUrlEncodedBody body = new FormUrlEncodedBody(false);
		// putParam takes the value first and the parameter name second.
		body.putParam(otApplication.Instance().GetBuildIdentifier().value, "oem");
		body.putParam(otDevice.getInstance().getPlatformId(), "platform_id");
		body.putParam("1", "supportsAudio");
		body.putParam("personalized_recommended", "get_feed");
		body.putLongParam(
				MelvoVioAccountManager.getInstance().getCustomerId(false),
				"customer_id");
		body.putLongParam(
				OTString.fromString(otDevice.getInstance().getModel())
						.GetHash(),
				"device_id");

		HttpSession session = new HttpSession();
		HttpRequest req = new HttpRequest(HttpMethod.POST,
				ServiceUrls.recommendedUrl());
		req.setBody(body);

		JsonObjectValue json = null;

		HttpResponse resp = session.request(req);

		// The response is disposed even if parsing the body throws.
		try
		{
			if (resp != null)
			{
				json = ComparableObject.asType(resp.parseBody(),
						JsonObjectValue.class);
			}
		}
		finally
		{
			if (resp != null)
			{
				resp.Dispose();
			}
		}

		JsonArrayValue jsonItems = json == null ? null
				: json.getArray("library_recommended");

		String model = json == null ? null : json.getString("model");
		String campaign = json == null ? null : json.getString("campaign_id");
		String persona = json == null ? null : json.getString("persona");
		String layout = json == null ? null
				: json.getString("recommended_layout");

		// Each session state key is logged only when the response carries that field.
		if (model != null)
		{
			otSessionStatus.Instance()
					.LogStateForKeyAsString("session_library_recommended_model",
							model);
		}

		if (campaign != null)
		{
			otSessionStatus.Instance().LogStateForKeyAsString(
					"session_library_recommended_campaign_id", campaign);
		}

		if (persona != null)
		{
			otSessionStatus.Instance().LogStateForKeyAsString(
					"session_library_recommended_persona", persona);
		}

		if (layout != null)
		{
			otSessionStatus.Instance().LogStateForKeyAsString(
					"session_library_recommended_layout", layout);
		}

		TypedList<RecommendedItem> output = new TypedList<RecommendedItem>(
				RecommendedItem.class);
		if (jsonItems != null)
		{
			for (int i = 0; i < jsonItems.array.length(); i++)
			{
				JsonObjectValue jsonItem = jsonItems.getObject(i);

				// Array entries that are not objects are skipped.
				if (jsonItem != null)
				{
					RecommendedItem recommended = new RecommendedItem(jsonItem);
					LibraryDocument document = this.library
							.getDocumentCached(recommended.getProductId());
					// avoid adding items that are already in the library. The
					// item might not be installed, but if it has associated
					// metadata, that's good enough for now.
					if (document == null)
					{
						output.Append(recommended);
					}
				}
			}
		}
		return output.ToArray();
	}
}
