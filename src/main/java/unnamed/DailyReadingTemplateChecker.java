/*
 * Keeps one shared checker that asks the server for newer versions of local reading templates and
 * records which template ids have them. checkForUpdates throttles itself with a stored fetch time
 * and sends the ids asynchronously. On reply it rebuilds pendingIds under lock, then posts
 * DAILY_READING_PLAN_UPDATES_AVAILABLE; getPendingIds hands out a copy of that set.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

public final class DailyReadingTemplateChecker extends ComparableObject
{
	static Lazy2<DailyReadingTemplateChecker> holder = new Lazy2<DailyReadingTemplateChecker>(()->{
		return DailyReadingTemplateChecker.create();
	});
	
	private DailyReadingManager context;
	/**
	 * Guards pendingIds for both the reply callback and the readers.
	 */
	public Object lock = new Object();
	public ObjectSet<Long> pendingIds;
	
	private DailyReadingTemplateChecker(DailyReadingManager context)
	{
		this.context = context;
		this.pendingIds = new ObjectSet<Long>(new Long[0]);
	}
	
	public static DailyReadingTemplateChecker getInstance()
	{
		return holder.get();
	}
	
	private static DailyReadingTemplateChecker create()
	{
		return new DailyReadingTemplateChecker(DailyReadingManager.getInstance());
	}

	private int countPending()
	{
		synchronized(lock)
		{
			return this.pendingIds.items.size();
		}
	}
	
	public final TypedArray2<Long> getPendingIds()
	{
		synchronized(lock)
		{
			// countPending takes lock again, which Java allows for the thread already holding it,
			// so the array size matches the set being copied.
			TypedArray2<Long> result = new TypedArray2<Long>(Long.class, this.countPending());
			int index = 0;
			for (Long value : this.pendingIds)
			{
				result.setAt(index++, value);
			}
			return result;
		}
	}

	public final void checkForUpdates(boolean forceCheck)
	{
		boolean forceUpdate = Flags.strictMode | forceCheck;
		
		long currentConfigDate =  otDevice.getInstance().getCurrentTime();
		long configFetchDate = SettingsManager.getInstance().getInt(1362, 0);

		// Refetch when no time was stored (0) or when at least 86400 has passed; e.g. stored 1000
		// and now 87400 differ by 86400, so updateFeed is true.
		boolean updateFeed = (configFetchDate == 0) || (currentConfigDate - configFetchDate) >= (1*24*60*60);

		if (updateFeed || forceUpdate)
		{
			IndexedIterable<ReadingTemplateInfo> plans = this.context.getDays();
			if (plans != null && plans.Length() != 0)
			{
				// update time we fetched this update
				SettingsManager.getInstance().setInt(1362, currentConfigDate, true);

				// request all the other plans
				SortableList<LongValue> idList = new SortableList<LongValue>();
				DefaultValueMap<Long, Long> versionList = new DefaultValueMap<>(Long.class);

				for (ReadingTemplateInfo plan : plans)
				{
					// Only templates with a modified date of zero or less are asked about, and
					// their local version is kept for the comparison in the reply.
					if (plan.getModifiedDate() <= 0)
					{
						idList.add(LongValue.create(plan.getId()));
						versionList.put2(plan.getId(), plan.getVersion());
					}
				}

				// call to the server for updated versions
				String request = ServiceUrls.templateVersionsUrl(idList.join(",").value);
				HttpSession httpClient = new HttpSession();
				DailyReadingTemplateChecker mThis = this;
				httpClient.getAsync(request, (response)->
				{
					// process the version #s we got back.
					JsonObjectValue versions = ComparableObject.asType(response.parseBody(), JsonObjectValue.class);
					if (versions != null)
					{
						synchronized (mThis.lock)
						{
							// clear the items
							mThis.pendingIds.items.clear();
							for (LongValue item : idList)
							{
								long templateId = item.getValue();
								long version = versions.getLong(String.format("%1$d", templateId));
								// Only a strictly greater server version marks a template pending.
								if (version > versionList.get(templateId))
								{
									mThis.pendingIds.add(templateId);
								}
							}
						}
						otNotificationCenter.Instance().PostNotification(mThis, DailyReadingTemplateChecker.DAILY_READING_PLAN_UPDATES_AVAILABLE);
					}
				});
			}
		}
	}
	
	public static final String DAILY_READING_PLAN_UPDATES_AVAILABLE = "DailyReadingTemplateUpdatesAvailable";
}
