/*
 * Answers otApplication's build, bundle and date queries on Android. Identifiers come from the
 * injected IAppIdProvider on each call, and timestamps are formatted with java.text.DateFormat in
 * the default locale and time zone.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otFoundation.application.otApplication;

import java.util.List;

import unnamed.OTString;
import unnamed.TypedArray2;
import unnamed.TypedList;

public class otAndroidApplication extends otApplication {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TAG = otAndroidApplication.class.getSimpleName();

    private final Context _context;
    private final IAppIdProvider _appIdProvider;
    private boolean logging = false;


    public otAndroidApplication(Context context, IAppIdProvider appIdProvider) {
        _context = context;
        _appIdProvider = appIdProvider;
    }

    @Override
    public OTString GetBuildIdentifier() {
        return new OTString(_appIdProvider.getBuildID());
    }

    @Override
    public TypedArray2<Long> GetBundledProductIds() {
        // A null list from the provider yields an empty array instead of failing; otherwise the
        // ids keep the provider's order.
        TypedList<Long> productIDList = new TypedList<>(Long.class);

        List<Long> bundledProductIDList = _appIdProvider.getBundledProductIds();
        if (bundledProductIDList != null) {
            for (Long bundledID : bundledProductIDList) {
                productIDList.Append(bundledID.longValue());
            }
        }

        return productIDList.ToArray();
    }

    @Override
    public OTString GetLocalizedDateStringFromUTCTimestamp(long UTCTimestampInSeconds, boolean shortStyle) {
        if (logging) {
            ConsoleLogger.logd(TAG, "GetLocalizedDateStringFromUTCTimestamp");
        }

        // SHORT or LONG picks the platform style for the default locale. Because a new formatter
        // is built per call, no DateFormat instance, which is not thread-safe, is shared.
        java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(shortStyle ? java.text.DateFormat.SHORT : java.text.DateFormat.LONG);

        // Seconds become milliseconds for Date: 86,400 seconds becomes 86,400,000 ms, one day
        // after the epoch. That renders as January 2, 1970 in UTC but as January 1 in zones west
        // of UTC.
        return new OTString(formatter.format(new java.util.Date((long) (double) UTCTimestampInSeconds * 1000)));
    }

    @Override
    public OTString GetLocalizedTimeStringFromUTCTimestamp(long UTCTimestampInSeconds, boolean shortStyle) {
        if (logging) {
            ConsoleLogger.logd(TAG, "GetLocalizedTimeStringFromUTCTimestamp");
        }

        java.text.DateFormat formatter = java.text.DateFormat.getTimeInstance(shortStyle ? java.text.DateFormat.SHORT : java.text.DateFormat.LONG);

        // The same seconds-to-milliseconds step applies here, and the shown time follows the
        // default time zone, so 0 seconds displays as midnight only where that zone is UTC.
        return new OTString(formatter.format(new java.util.Date((long) (double) UTCTimestampInSeconds * 1000)));
    }

}
