/*
 * Labels a millisecond timestamp by comparing its calendar day, in the default time zone, with
 * today and yesterday. Those two get localized words from the application's strings.
 */
package quabevio.melvovio.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;

/**
 * Day headings for lists: "Today", "Yesterday", or the date in the device's medium format.
 */
public class DateUtils
{
    /**
     * timestamp is in milliseconds.
     */
    public static String formatToYesterdayOrToday(long timestamp)
    {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year, so on 1 January this is 31 December of the year
        // before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (sameDay(day, today))
            return QuabeVioApplication.getInstance().getString(R.string.today);
        if (sameDay(day, yesterday))
            return QuabeVioApplication.getInstance().getString(R.string.yesterday);
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp));
    }

    private static boolean sameDay(Calendar a, Calendar b)
    {
        // Year and day of year must both match, so 5 March 2023 and 5 March 2024 are different
        // days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
