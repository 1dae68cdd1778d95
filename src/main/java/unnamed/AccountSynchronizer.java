/*
 * Fetches the account state from the library service and merges it into the library database.
 * scheduleRefresh runs refresh on a task. refresh serializes work on lock, loads the cached
 * account_state.json and sends a request that may be conditional. It then passes the result to the
 * listener with a success flag. parseResponse applies the new state in one transaction and then
 * overwrites the cache file with the raw response bytes.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.tasks.otTask;

public final class AccountSynchronizer extends ComparableObject
{
	public AccountSynchronizer(otLibrary library)
	{
		this.library = library;
	}
	
	public final void scheduleRefresh(boolean discard, FolderEntry dirEntry, long productId, Action2<AccountState, Boolean> listener)
	{
		otTask.Run(() -> this.refresh(dirEntry, discard, productId, listener));
	}
	
	private otLibrary library;
	/**
	 * Guards one refresh at a time, from the cache read through the merge and cache write.
	 */
	private Object lock = new Object();
	
	//============================================================================================================
	// Refreshing
	//============================================================================================================
		private void refresh(FolderEntry dirEntry, boolean discard, long productId, Action2<AccountState, Boolean> listener)
		{
			boolean success;
			AccountState state;
			
			synchronized (lock)
			{
				FileEntry fileEntry = dirEntry == null ? null : dirEntry.createFile("account_state.json");

				AccountState existingState = null;
				if (fileEntry != null)
				{
					FileBase stream = FileBase.CreateInstance();
					try
					{
						stream.Open(fileEntry, 0);
						existingState = new AccountStateParser().parse(stream);
					}
					finally
					{
						if (stream != null)
							stream.Dispose();
					}
				}
				
				// A conditional request is sent only when the caller did not ask to discard, and
				// only when the cached state has a generated date.
				boolean ifModifiedSince = !discard;
				// A positive productId that differs from the cached accountId means the cache is
				// not for this account, so the full state is requested.
				if (existingState != null && productId > 0 && productId != existingState.accountId)
					ifModifiedSince = false;
				
				String urlString = ServiceUrls.libraryUrl();
				
				FormUrlEncodedBody body = new FormUrlEncodedBody(true);

				HttpSession session = new HttpSession();
				HttpRequest request = new HttpRequest(HttpMethod.POST, urlString);
				request.setBody(body);
				
				DateValue generatedDate = existingState != null ? existingState.generatedDate : null;
				if (generatedDate != null && ifModifiedSince)
				{
					HeaderCollection headers = request.headers;
					
					if (generatedDate == null)
						headers.headers.remove("If-Modified-Since");
					else
						headers.setHeader("If-Modified-Since", generatedDate.format("EEE, dd MMM yyyy HH:mm:ss z"));
				}
				
				HttpResponse response = session.request(request);
				state = parseResponse(response, dirEntry);
				// A 304 reply counts as success even though state is null, so the listener can get
				// (null, true) when nothing changed.
				success = state != null || response.statusCode == 304;
			}
			
			// The listener is called outside the lock, so a slow listener does not block other
			// refreshes.
			if (listener != null)
				listener.invoke(state, success);
		}
		
		private AccountState parseResponse(HttpResponse response, FolderEntry dirEntry)
		{
			// Non-success replies return null and leave the database and the cache untouched.
			if (response.isSuccess() == false)
				return null;
			
			ByteBlockData data = response.readBytes();

			if (data == null || data.getLength() == 0)
				return null;

			ByteArrayReadStream stream = new ByteArrayReadStream(data.getData(), data.getLength(), true, false);
			
			AccountState state;
			try
			{
				state = new AccountStateParser().parse(stream);
			}
			finally
			{
				stream.Dispose();
			}
			
			if (state == null)
				return null;
			
			DataContext dataContext = library.GetManagedDataContext();

			// If the transaction cannot start, nothing is merged and the cache file is not
			// rewritten.
			if (dataContext.database.beginTransaction() == false)
				return null;

			//merge result into the library
				//delete documents without content that are no longer owned, mark the rest as not owned
				{			
					ObjectSet<Long> allProductIds = state.allProductIds;
					ObjectSet<Long> productIds = state.productIds;
						
					PcList<LongValue> objectIds = dataContext.queryRows(new RowIdQuery(LibraryDocument.getSchemaName()), false);
					for (LongValue objectId : objectIds)
					{
						LibraryDocument document = LibraryDocument.findExisting(library, objectId.getValue());
						if (document == null)
							continue;

						// Documents with no content that appear in no owned product or
						// subscription are deleted. Kept documents not in the directly owned list
						// are marked not owned.
						if (!document.hasContent() && !allProductIds.contains(objectId.getValue()))
							library.deleteDocument(document);
						else
						{
							if (!productIds.contains(document.GetObjectId()))
							{
								document.setOwnsProduct(false);
								document.Save();
							}
						}
					}
				}

				//load products
				{
					ObjectSet<Long> products = state.productIds;

					for (long productId : products)
					{
						LibraryDocument doc = LibraryDocument.getOrCreateIn(library, productId, false);
						if (doc != null)
						{
							// Directly owned products are created if needed and marked owned.
							doc.setOwnsProduct(true);
							doc.Save();
						}
					}
				}
				
				//load subscriptions and their products
				{
					IndexedIterable<Subscription> subscriptions = state.subscriptions;

					ObjectSet<Long> seenSubscriptionIds = new ObjectSet<Long>(new Long[0]);
					// Existing subscription rows are listed before any insert, so rows added below
					// are never candidates for deletion.
					PcList<LongValue> objectIds = dataContext.queryRows(new RowIdQuery(Subscription2.getTableKey()), false);
					
					for (Subscription subscription : subscriptions)
					{
						seenSubscriptionIds.add(subscription.recordId);
						
						if (!dataContext.hasObject(subscription.recordId, Subscription2.getTableKey(), false))
							dataContext.insertObject(subscription.recordId, Subscription2.getTableKey(), null);

						Subscription2 dobj = new Subscription2(subscription.recordId, library);
						
						String nameString = subscription.name;
						dobj.putStringAtColumnNamed("name", new OTString(nameString));
						dobj.putInt64AtColumnNamed("subscription_id", subscription.subscriptionProductId);
						dobj.putInt64AtColumnNamed("billing_id", subscription.billingId);
						dobj.putInt64AtColumnNamed("status", subscription.status);
						dobj.putInt64AtColumnNamed("platform", subscription.platform);
						dobj.putInt64AtColumnNamed("billing_period", subscription.billingPeriod);
						dobj.putInt64AtColumnNamed("will_renew", subscription.willRenew ? 1l : 0l);
						// Dates are stored as their epoch value truncated to a long; a missing
						// date is stored as 0.
						dobj.putInt64AtColumnNamed("expire_date", (long)(subscription.expiresDate == null ? 0.0 : subscription.expiresDate.toEpochValue()));
						dobj.putInt64AtColumnNamed("purchase_date", (long)(subscription.purchaseDate == null ? 0.0 : subscription.purchaseDate.toEpochValue()));
						dobj.Save();
						
						//unlink the products that are no longer part of the subscription
						{
							PcList<LongValue> linkedProducts = library.GetAssociatedObjectIds(dobj, LibraryDocument.getSchemaName(), 0);
							
							for (int i = 0; linkedProducts != null && i < linkedProducts.size(); i++)
							{
								LongValue linkedProduct = linkedProducts.getAt(i);
								long productId = linkedProduct.getValue();
								
								// Documents linked to this subscription but no longer in its
								// product list are unlinked.
								if (!subscription.productIds.contains(productId))
								{
									LibraryDocument libdoc = LibraryDocument.findById(productId);
									if (libdoc == null)
										continue;

									library.DeassociateManagedDataObjects(libdoc, dobj);
								}
							}
						}
						
						for (long productId : subscription.productIds)
						{
							LibraryDocument doc = LibraryDocument.obtain(library, productId);

							if (doc != null)
								dataContext.linkObjects(doc, dobj);
						}
					}
					
					// Local subscription rows absent from the new state are deleted.
					for (LongValue localId : objectIds)
					{
						if (!seenSubscriptionIds.contains(localId.getValue()))
							dataContext.handleDelete(new Subscription2(localId.getValue(), library));
					}
				}
				
			dataContext.database.endTransaction();
			
			library.notifyChanged(29, true, new long[] { -1 });

			// The raw bytes are cached only after the merge, so account_state.json matches what
			// the database was given.
			FileEntry fileEntry = dirEntry == null ? null : dirEntry.getFileEntry("account_state.json", 2);
			if (fileEntry != null)
			{
				FileBase file = FileBase.CreateInstance();
				try
				{
					file.Open(fileEntry, 2);
					file.Write(data);
				}
				finally
				{
					if (file != null)
						file.Dispose();
				}
			}

			return state;
		}
}
