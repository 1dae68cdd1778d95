/*
 * Maps a channel type constant to a localized channel name taken from string resources and a fixed
 * channel ID string, both computed once in the constructor and exposed through getters.
 */
package quabevio.melvovio.util.notification;

import android.content.Context;

import quabevio.melvovio.R;

public class NotificationInfo {
    /**
     * The type constants are distinct powers of two from 1 to 128, and each has exactly one case
     * in the constructor.
     */
    public static final int Channel_FileDownload = 1;
    public static final int Channel_AudioMediaService = 2;
    public static final int Channel_Carnival = 4;
    public static final int Channel_ReadingPlans = 8;
    public static final int Channel_VerseOfTheDay = 16;
    public static final int Channel_AudioDownloadService = 32;
    public static final int Channel_SyncNotification = 64;
    public static final int Channel_BundleInstallation = 128;

    private String mChannelName;
    private String mChannelID;
    /**
     * Nothing in the class assigns this field, so getChannelDescription always returns null.
     */
    private String mChannelDescription = null;

    /**
     * The switch matches the exact value, so a combined value such as 3 or an unlisted one matches
     * no case. In that case the channel name and ID stay null and context is never touched. For
     * the listed types, context must be non-null because getString is called on it.
     */
    public NotificationInfo(Context context, int notificationType) {
        switch (notificationType) {
            case Channel_FileDownload:
                mChannelName = context.getString(R.string.file_download_notification_channel_name);
                // The ID is a fixed literal while the name comes from resources, so the ID stays
                // the same when the device language changes and the displayed name follows the
                // locale.
                mChannelID = "FILE_DOWNLOAD_CHANNEL_ID";
                break;
            case Channel_AudioDownloadService:
                mChannelName = context.getString(R.string.audio_download_service_notification_channel_name);
                mChannelID = "AUDIO_DOWNLOAD_SERVICE_CHANNEL_ID";
                break;
            case Channel_AudioMediaService:
                mChannelName = context.getString(R.string.audio_media_service_notification_channel_name);
                mChannelID = "AUDIO_MEDIA_SERVICE_CHANNEL_ID";
                break;
            case Channel_BundleInstallation:
                mChannelName = context.getString(R.string.bundle_notification_channel_name);
                mChannelID = "BUNDLE_CHANNEL_ID";
                break;
            case Channel_Carnival:
                mChannelName = context.getString(R.string.carnival_notification_channel_name);
                mChannelID = "CARNIVAL_CHANNEL_ID";
                break;
            case Channel_ReadingPlans:
                mChannelName = context.getString(R.string.reading_plan_notification_channel_name);
                mChannelID = "READING_PLANS_CHANNEL_ID";
                break;
            case Channel_SyncNotification:
                mChannelName = context.getString(R.string.sync_notification_channel_name);
                mChannelID = "SYNC_CHANNEL_ID";
                break;
            case Channel_VerseOfTheDay:
                mChannelName = context.getString(R.string.verse_of_the_day_notification_channel_name);
                mChannelID = "VERSE_OF_THE_DAY_CHANNEL_ID";
                break;
        }
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelID() {
        return mChannelID;
    }

    public String getChannelDescription() {
        return mChannelDescription;
    }
}
