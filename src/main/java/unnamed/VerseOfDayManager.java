/*
 * Lazily created singleton that keeps a local folder of daily verse images along with related
 * message settings. Construction ensures a message channel with topic_id 1 exists, and creates,
 * subscribes and announces one when none is found. queueVerseImageDownloads prunes stale image
 * files, then queues downloads for today and the next fourteen days through a serial task runner,
 * subject to a setting and the network state. The static helpers read or create the enableBadging
 * and testMessages rows through MessageSettingRecord.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;

public final class VerseOfDayManager extends ComparableObject
{
	/**
	 * getInstance goes through this holder, whose supplier calls createInstance.
	 */
	static Lazy2<VerseOfDayManager> instance = new Lazy2<VerseOfDayManager>(() -> VerseOfDayManager.createInstance());

	private static VerseOfDayManager createInstance() {
		return new VerseOfDayManager();
	}

	protected SerialTaskRunner requestQueue;

	protected FolderEntry imageFolder;

	public VerseOfDayManager() {
		this.requestQueue = new SerialTaskRunner();

		this.imageFolder = AppFolders.getAppData().GetLocalFolder().getFolder("verse_images", 3);
		MessageChannelRecord channelRecord;
		PcList<LongValue> channelRows;
		MessagesManager m;
		FetchPredicate whereClause;
		RowIdQuery qb;
		channelRecord = null;

		m = MessagesManager.getInstance();

		qb = new RowIdQuery(MessageChannelRecord.getTableName());

		whereClause = new FetchPredicate();
		// topic_id 1 is the key that identifies this manager's channel row.
		whereClause.whereEquals("topic_id", 1L);

		qb.setWhereClause(whereClause);
		channelRows = m.GetManagedDataContext().queryRows(qb, false);

		if (channelRows.size() > 0)
		{
			// Only the first matching row is used when several channels share topic_id 1.
			channelRecord = MessageChannelRecord.load(channelRows.getAt(0L).getValue());
		}


		if (channelRecord == null)
		{
			// The row is created first and then loaded by the returned id; load yields null if
			// that row cannot be found, and the setup is then skipped.
			channelRecord = MessageChannelRecord.load(MessagesManager.getInstance().GetManagedDataContext().createManagedData(MessageChannelRecord.getTableName(),
						null));

			if (channelRecord != null)
			{
				channelRecord.putInt64AtColumnNamed("topic_id", 1L);
				channelRecord.putStringAtColumnNamed("channel_name", new OTString("messages_from_olive_tree"));
				channelRecord.putStringAtColumnNamed("fallback_channel_name", new OTString("Messages from the Publisher"));
				// The row is saved once with its names and again after is_subscribed is set. The
				// notification, with the record as sender, is posted only after both saves.
				channelRecord.Save();

				channelRecord.putInt64AtColumnNamed("is_subscribed", 1L);
				channelRecord.Save();

				otNotificationCenter.Instance().PostNotification(channelRecord, "ChannelSubscriptionChangedNotification");
			}

		}


	}

	public static VerseOfDayManager getInstance() {
		return VerseOfDayManager.instance.get();
	}

	public static boolean isBadgingEnabled() {
		// The first call creates the row with badging on, so a missing setting reads as enabled.
		// If creation fails, the result is false.
		MessageSettingRecord badgeSetting = MessageSettingRecord.findBySettingKey("enableBadging");

		if (badgeSetting == null)
		{
			badgeSetting = MessageSettingRecord.saveSetting("enableBadging", 1, true);
		}

		boolean isBadgeEnabled = false;

		if (badgeSetting != null)
		{
			isBadgeEnabled = badgeSetting.isEnabled();
		}

		return isBadgeEnabled;
	}

	public static boolean isTestMessagesEnabled() {
		// A missing row is created with test messages off, so the first read returns false.
		MessageSettingRecord testMessagesSetting = MessageSettingRecord.findBySettingKey("testMessages");

		if (testMessagesSetting == null)
		{
			testMessagesSetting = MessageSettingRecord.saveSetting("testMessages", 1, false);
		}

		boolean isTestMessagesEnabled = false;

		if (testMessagesSetting != null)
		{
			isTestMessagesEnabled = testMessagesSetting.isEnabled();
		}

		return isTestMessagesEnabled;
	}

	public static void setTestMessagesEnabled(boolean enabled) {
		// Overwrites the stored value, creating the row if it does not exist.
		MessageSettingRecord.saveSetting("testMessages", 1, enabled);
	}

	// Removes outdated or unexpected images, then queues downloads for the next 15 days.
	public final void queueVerseImageDownloads() {
		int mappingID;
		TypedList<FileEntry> filesToDelete;
		int targetDay;
		int targetMonth;
		String imageUrl;
		String imageName;
		FileDownloadTask task;
		DateValue today;
		DateValue targetDate;
		int thisDay;
		int thisMonth;

		TypedArray2<FileEntry> files;
		FileEntry file;
		PcList<OTString> parts;
		OTString filename;
		int fileDay;
		int fileMonth;
		int i;

		// Without a folder, neither cleanup nor downloads run.
		if (this.imageFolder == null)
		{
			otLogger.Instance().LogError(String.format("No verse image folder"));

			return;
		}

		today = new DateValue();
		thisMonth = today.getMonth();
		thisDay = today.getDay();
		files = this.imageFolder.listFiles();

		if (files != null && files.Length() > 0)
		{
			filesToDelete = new TypedList<FileEntry>(FileEntry.class);

			for (i = 0; i < files.Length(); ++i) {
				file = files.GetAt(i);
				filename = OTString.fromString(file.getName8());
				// A name such as 03_15_X.jpg splits into 03, 15 and X.jpg. Any other part count is
				// logged and then also deleted, because it falls through to the append below.
				parts = filename.splitChars("_");

				if (parts.size() != 3)
				{
					otLogger.Instance().LogWarning(String.format("Found unexpected file in verse images folder: %1$s", filename.value));

				}
				else
				{
					// toLong turns a zero-padded part such as 03 into 3.
					fileMonth = (int)parts.getAt(0L).toLong();
					fileDay = (int)parts.getAt(1L).toLong();

					// Keep images for today and later; January files count as upcoming in December.
					if ((fileMonth >= thisMonth || thisMonth == 12 && fileMonth == 1) && (fileMonth != thisMonth || fileDay >= thisDay))
					{
						continue;
					}
				}

				filesToDelete.Append(file);
			}


			// Files are only deleted after the whole listing has been scanned.
			for (i = 0; i < filesToDelete.Length(); ++i)
			{
				filesToDelete.GetAt(i).delete();
			}
		}

		// The cleanup above always runs; downloads happen only when setting 1352 is on and the
		// device is not on a network without Wi-Fi.
		if (!SettingsManager.getInstance().getBoolOrDefault(1352, false))
		{
			return;
		}

		if (otDevice.getInstance().isNetworkWithoutWifi())
		{
			return;
		}

		long translationID = SettingsManager.getInstance().getInt(1353, 0);

		// mappingID equals translationID for the four ids that getTranslationCode knows, and stays
		// 0 otherwise. getImageFileName then returns null for 0, so no download is queued.
		mappingID = 0;

		if (translationID == 17562L)
		{
			mappingID = 17562;
		}
		else if (translationID == 16633L)
		{
			mappingID = 16633;
		}
		else if (translationID == 16615L)
		{
			mappingID = 16615;
		}
		else if (translationID == 16725L)
		{
			mappingID = 16725;
		}


		// i runs from 0 to 14, covering 15 dates starting with today.
		for (i = 0; i <= 14; ++i)
		{
			targetDate = today.plusDays(i);
			targetMonth = targetDate.getMonth();
			targetDay = targetDate.getDay();
			imageName = getImageFileName(targetMonth, targetDay, mappingID);

			// A download is queued only when a file name exists and createFile returns null for
			// it.
			if (imageName != null && this.imageFolder.createFile(imageName) == null)
			{
				imageUrl = this.getImageUrl(targetMonth, targetDay, mappingID);
				imageName = getImageFileName(targetMonth, targetDay, mappingID);

				task = FileDownloadTask.create(imageUrl, "GET", null, this.imageFolder, imageName);

				synchronized (this.requestQueue.lock)
				{
					// The task is appended under the runner's own lock, and startNext is called
					// after the lock is released.
					this.requestQueue.queue.add(ComparableObject.asType(task, ComparableObject.class));
				}

				this.requestQueue.startNext();
			}

		}

	}

	public final String getImageUrl(int month, int day, int target) {
		// The URL is the fixed base host and the image file name joined by a slash.
		return OTString.joinStrings("/", new String[]{"https://votd.example", getImageFileName(month, day, target)});
	}

	private static String getImageFileName(int month, int day, int target) {
		String translationCode;

		translationCode = VerseOfDayManager.getTranslationCode(target);

		if (translationCode == null)
		{
			return null;
		}

		// Month 3 and day 5 with a mapped target give 03_05_, then the translation code, then
		// .jpg.
		return String.format("%02d_%02d_%s.jpg", Integer.valueOf(month),
			Integer.valueOf(day), translationCode);
	}

	/**
	 * Returns a code only for the four ids in the switch; any other id, including 0, gives null.
	 */
	public static String getTranslationCode(int target) {
		String targetCode;

		targetCode = null;

		switch (target) {
		case 17562:
			targetCode = "NIV";
			return targetCode;

		case 16633:
			targetCode = "NKJV";
			return targetCode;

		case 16615:
			targetCode = "KJV";
			return targetCode;

		case 16725:
			targetCode = "NVI";
			return targetCode;

		default:
			break;
		}

		return targetCode;
	}
}
