package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton managed store backed by a products table and a files table. It also registers products
 * with the store service.
 */
public final class StoreManager extends ManagedDataSet
{
	static Lazy2<StoreManager> lazyInstance = new Lazy2<>(
			() -> createInstance());

	static DataModel dataModel = null;

	public StoreManager()
	{
		super("managed_store", "Store");
	}

	@Override
	public final int GetExpectedVersion()
	{
		return 2;
	}

	private static StoreManager createInstance()
	{
		StoreManager db = new StoreManager();
		// Initialized before it is returned, so the first getInstance caller gets a ready
		// instance.
		db.InitContextManager(false, false);
		return db;
	}

	public static StoreManager getInstance()
	{
		return lazyInstance.get();
	}

	@Override
	public final boolean performUpgradePreDataManager()
	{
		this.GetCurrentDatabaseVersion();
		return true;
	}

	@Override
	public final boolean performUpgradePostDataManager()
	{
		return true;
	}

	/**
	 * Registers the products bundled with the app once for each platform ID,
	 * and records the platform ID they were registered for.
	 */
	public final void registerBundledProducts()
	{
		SettingsManager settings = SettingsManager.getInstance();
		OTString platformId = settings.getString(1232, (OTString) null);

		// without a platform ID there is nothing to register.
		if (platformId == null || platformId.value.length() == 0
				|| platformId.charAt(0) == '0')
		{
			return;
		}

		OTString registeredPlatformId = settings.getString(1291,
				(OTString) null);

		// Registration runs once per platform ID. An unchanged ID returns here.
		if (registeredPlatformId != null
				&& platformId.equalsOther(registeredPlatformId))
		{
			return;
		}

		// platform ID has changed. re-register the bundled products.
		otApplication application = otApplication.Instance();
		TypedArray2<Long> bundledIds = application.GetBundledProductIds();

		if (bundledIds != null && bundledIds.Length() > 0)
		{
			this.registerProducts(bundledIds,
					(ids) -> StoreManager.onBundleRegistered(ids));
		}

		// The ID is written right away, even when there are no bundled products and before the
		// asynchronous registration answers. A failed registration is therefore not retried for
		// the same ID.
		settings.setString(1291, platformId, false);
	}

	/**
	 * Does nothing with the bundle registration result.
	 */
	private static void onBundleRegistered(ObjectSet<Long> productIds)
	{
	}

	/**
	 * Registers a product with the store manager, and enqueues its download
	 * once it is registered.
	 */
	public final void registerProduct(long productId)
	{
		this.registerProductWithDownload(productId, true);
	}

	/**
	 * Registers a product with the store manager. If checkForIntent is set and
	 * the registration succeeds, the product's download is enqueued.
	 */
	public final void registerProductWithDownload(long productId,
			boolean checkForIntent)
	{
		this.checkProductRegistered(productId,
				(registered) -> StoreManager.queueDownloadIfNeeded(
						checkForIntent, productId, registered));
	}

	private static void queueDownloadIfNeeded(boolean checkForIntent,
			long productId, Boolean wasRegistered)
	{
		// The download is queued only when the product registered and checkForIntent is set. It is
		// queued without related products and with priority.
		if (wasRegistered && checkForIntent)
		{
			ProductDownloadManager.advanceQueue().enqueueProduct(productId,
					false, true);
		}
	}

	/**
	 * Registers a single product and passes to the callback whether its
	 * registration succeeded.
	 */
	public final void checkProductRegistered(long productId,
			Action1<Boolean> callback)
	{
		this.registerProducts(
				TypedArray2.of(Long.class, new Long[] { productId }),
				(results) -> StoreManager.invokeWithRegistration(callback,
						productId, results));
	}

	private static void invokeWithRegistration(Action1 callback,
			long productId, ObjectSet<Long> results)
	{
		// True only if the ID is in the set of successful registrations.
		callback.invoke(results.contains(productId));
	}

	/**
	 * Registers some product IDs with the store manager.
	 */
	public final void registerProducts(IndexedIterable<Long> productIds,
			Action1<ObjectSet<Long>> callback)
	{
		FormUrlEncodedBody body = new FormUrlEncodedBody(true);
		body.putParam(OTString.joinLongList(",", productIds), "productIds");
		body.addFromString("productIds:customerId:platudid");

		HttpSession session = new HttpSession();
		HttpRequest req = new HttpRequest(HttpMethod.POST,
				ServiceUrls.registerProductsUrl());
		req.setBody(body);

		// The callback runs from the asynchronous response handler, not before this method
		// returns.
		session.requestAsync(req, (response) ->
		{
			this.parseRegistrationResponse(callback, response);
		});
	}

	private void parseRegistrationResponse(Action1 callback,
			HttpResponse response)
	{
		// Collects successful IDs. A missing or unparseable response yields an empty set.
		ObjectSet<Long> attemptProductIds = new ObjectSet<>(new Long[] {});

		RandomAccessStream stream = response == null ? null : response.stream;

		otXmlElement root = null;
		try
		{
			otDomTree dom = stream == null ? null
					: otDomParser.CreateDOMFromStream(stream);
			root = dom == null ? null : dom.GetRootElement();
		}
		finally
		{
			// The stream is disposed even if parsing throws.
			if (stream != null)
			{
				stream.Dispose();
			}
		}

		// if the document is invalid, return success with no information,
		// since no registrations completed based on the results.
		if (root == null)
		{
			// The callback still runs, but no ProductsRegistered notification is posted.
			callback.invoke(attemptProductIds);
			return;
		}

		// expected layout: <attempts><attempt><productId/><status/></attempt></attempts>
		for (otXmlNode child : root.GetChildren())
		{
			otXmlElement elemAttempts = ComparableObject.asType(child,
					otXmlElement.class);
			if (elemAttempts == null || !elemAttempts.IsTagNamed("attempts"))
			{
				continue;
			}

			for (otXmlNode child2 : elemAttempts.GetChildren())
			{
				otXmlElement elemAttempt = ComparableObject.asType(child2,
						otXmlElement.class);

				if (elemAttempt == null
						|| !elemAttempt.IsTagNamed("attempt"))
				{
					continue;
				}

				String status = null;
				long productId = -1;

				for (otXmlNode child3 : elemAttempt.GetChildren())
				{
					otXmlElement child4 = ComparableObject.asType(child3,
							otXmlElement.class);
					if (child4 == null)
					{
						continue;
					}

					if (child4.IsTagNamed("productId"))
					{
						OTString productIdStr = OTString
								.fromString(child4.GetText());
						productId = StringUtil
								.parseLeadingLong(productIdStr.value);
					}
					else if (child4.IsTagNamed("status"))
					{
						status = child4.GetText();
					}
				}

				// if we at least have a status message and a product ID,
				// report this attempt.
				if (status != null && productId > 0)
				{
					otLogger.Instance()
							.LogDebug(
									String.format(
											"Attempted registration of product #%1$d: %2$s",
											productId, status));

					if (status == "success"
							|| StringUtils.equals(status, "success"))
					{
						// Only a status of exactly "success" adds the ID. Any other text is logged
						// and dropped.
						attemptProductIds.add(productId);
					}
				}
			}
		}

		// inform the caller of which products were successfully registered.
		callback.invoke(attemptProductIds);

		// also post the successfully registered IDs as a notification.
		otNotificationCenter.Instance().PostNotification(this,
				"ProductsRegistered", attemptProductIds);
	}

	/**
	 * Prepares the database whenever the sync client database handle changes.
	 */
	@Override
	public final void SyncClientDatabaseHandleChanged()
	{
		// The database is prepared before the base class reacts to the new handle.
		this.PrepareDatabaseForFirstUse();
		super.SyncClientDatabaseHandleChanged();
	}

	@Override
	public final DataModel GetDataModel()
	{
		// The model is built once and shared by all instances.
		if (dataModel == null)
		{
			dataModel = new DataModel();

			TableDefinition productsTable = ProductsTable
					.createProductsTable();
			TableDefinition filesTable = FilesTable.createFilesTable();

			dataModel.addTable(productsTable);
			dataModel.addTable(filesTable);

			// Each end is attached to one table and points at the other. filesEnd goes on the
			// files table and targets products, prodEnd the reverse, and opposite links the pair.
			RelationshipEnd filesEnd = new RelationshipEnd(filesTable);
			RelationshipEnd prodEnd = new RelationshipEnd(productsTable);

			filesEnd.isParent = true;
			prodEnd.isParent = true;

			filesEnd.opposite = prodEnd;
			prodEnd.opposite = filesEnd;

			filesEnd.table = productsTable;
			prodEnd.table = filesTable;

			filesEnd.position = 1;
			prodEnd.position = 1;

			filesTable.addRelationship(filesEnd);
			productsTable.addRelationship(prodEnd);
		}

		return dataModel;
	}
}
