package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.tasks.otTask;

/**
 * AccountState
 * <p>
 * Represents the state of an account including owned products and subscriptions.
 */
public final class AccountState extends ComparableObject
{
	/**
	 * allProductIds is built once, here, as the union of directly owned products and every
	 * subscription's products. Both collections must be non-null, because iterating a null one
	 * throws.
	 */
	public AccountState(ObjectSet<Long> productIds, IndexedIterable<Subscription> subscriptions, long accountId, DateValue generatedDate)
	{
		this.productIds = productIds;
		this.generatedDate = generatedDate;
		this.subscriptions = subscriptions;
		this.accountId = accountId;
		
		this.allProductIds = new ObjectSet<Long>(new Long[0]);
		for (long productId : this.productIds)
			this.allProductIds.add(productId);
		for (Subscription subscription : this.subscriptions)
		{
			for (long productId : subscription.productIds)
				this.allProductIds.add(productId);
		}
	}
	
	/**
	 * Reads the account state last synced for the signed-in customer (the library's
	 * account_state.json) off the calling thread and hands it to the listener; the listener is not
	 * called when there is none.
	 */
	public static void GetAccount(AccountStateListener listener)
	{
		otTask.Run(() -> {
			otLibrary library = otLibrary.getInstance();
			FolderEntry dirEntry = ManagedDataStoreManager.getInstance().getCustomerFolder().createFolder(library.GetDatabaseName().value);
			FileEntry fileEntry = dirEntry == null ? null : dirEntry.createFile("account_state.json");
			if (fileEntry == null)
				return;

			AccountState state;
			FileBase stream = FileBase.CreateInstance();
			try
			{
				stream.Open(fileEntry, 0);
				state = new AccountStateParser().parse(stream);
			}
			finally
			{
				stream.Dispose();
			}

			if (state != null)
				listener.HandleAccount(state);
		});
	}

	/**
	 * Asks the store to redeem a promotion code for this account; the callback learns whether the
	 * server accepted it.
	 */
	public final void RedeemPromotion(String code, RedeemPromotionCallback callback)
	{
		FormUrlEncodedBody body = new FormUrlEncodedBody(true);
		body.putParam(code, "promotionCode");
		body.addFromString("promotionCode:customerId:platudid");

		HttpRequest request = new HttpRequest(HttpMethod.POST, ServiceUrls.storeUrl() + "redeem_promotion");
		request.setBody(body);

		new HttpSession().requestAsync(request, (response) -> callback.HandleRedeem(response != null && response.isSuccess()));
	}

	ObjectSet<Long> productIds;
	DateValue generatedDate;
	IndexedIterable<Subscription> subscriptions;
	long accountId;

	ObjectSet<Long> allProductIds;
}
