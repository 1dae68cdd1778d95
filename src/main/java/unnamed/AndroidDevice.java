/*
 * Supplies device facts for the Android platform by filling in the otDevice getters from three
 * sources: the device-info service reached through IoC.Graph(), the android.os.Build constants,
 * and the JVM clock, default Locale and Calendar. Each getter reads its source again on every
 * call, and no state is kept beyond the debug flag, which only turns on console tracing. Free
 * storage is measured with StatFs on the app's local folder, with a fixed fallback when that
 * fails.
 */
package unnamed;

import android.os.Build;
import android.os.StatFs;

import core.otFoundation.application.android.IoC;
import core.otFoundation.device.android.IDeviceInfo;
import core.otFoundation.device.otDevice;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class AndroidDevice extends otDevice
{

    /**
     * When true, several getters print their result to standard output along with this object's
     * toString; nothing else reads it.
     */
    private boolean debug = false;

    @Override
    public final String getModel ()
    {
        // Joins the platform id and the device id from the device-info service under an "ot_"
        // prefix, so platform P and device D give "ot_P_D".
        String result = "ot_" + this.getPlatformId () + "_" + IoC.Graph ().DeviceInfo ().getDeviceId ();
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetDeviceId() " + result );
        return result;
    }

    @Override
    public final String getDisplayName ()
    {
        String result = IoC.Graph ().DeviceInfo ().getInstallId ();
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetInstallId() = " + result );
        return result;
    }

    @Override
    public final String getAltInstallId ()
    {
        String result = IoC.Graph ().DeviceInfo ().getAltInstallId ();
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetAltInstallId() = " + result );
        return result;
    }

    @Override
    public final String getDeviceModel ()
    {
        // Build.MODEL is the model string fixed in the running build, read without any call to the
        // device-info service.
        String result = Build.MODEL;
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetDeviceModel() = " + result );
        return result;
    }

    @Override
    public final String getOsVersion ()
    {
        // The user-visible release string of the OS, not the numeric API level.
        String result = android.os.Build.VERSION.RELEASE;
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetDeviceOSVersionNumber() = " + result );
        return result;
    }

    @Override
    public final String getPlatformId ()
    {
        return IoC.Graph ().DeviceInfo ().getPlatformId ();
    }

    @Override
    public final long getCurrentTime ()
    {
        // convert from millis to seconds and clamp to 32 bits
        return (int) (System.currentTimeMillis () / 1000);
    }

    @Override
    public final long getCurrentTimeMillis ()
    {
        if ( this.debug ) System.out.println ( "Android:" + this.toString () + "GetTime()" );
        return System.currentTimeMillis ();
    }

    @Override
    public final int getOffsetHours ()
    {
        // A Calendar in the default zone carries that zone's raw and daylight-saving offsets in
        // milliseconds.
        Calendar curCal = Calendar.getInstance ();

        Calendar sntCal = Calendar.getInstance ();
        sntCal.setTimeZone ( TimeZone.getTimeZone ( "UTC" ) );

        // Offset of the local zone from UTC, daylight saving included, read from the Calendar. For example,
        // 14 local and 12 UTC gives 2. Only whole hours are seen.
        return ( curCal.get ( Calendar.ZONE_OFFSET ) + curCal.get ( Calendar.DST_OFFSET ) ) / ( 60 * 60 * 1000 );
    }

    @Override
    public final int getOffsetSeconds ()
    {
        // Built from the whole-hour value, so half-hour zones lose their minutes: at +5:30
        // ZONE_OFFSET is 19,800,000 ms, getOffsetHours gives 5 and this returns 18,000 rather than
        // 19,800; at -3:30 integer division truncates toward zero, giving -3.
        return this.getOffsetHours () * 60 * 60;
    }

    @Override
    public final String getLocale ()
    {
        // Only the ISO language code of the default locale, such as "en", with no country part.
        return Locale.getDefault ().getLanguage ();
    }

    @Override
    public final String getUserAgent ()
    {
        return Locale.getDefault ().getCountry ();
    }

    /**
     * Free space in the local folder, in bytes; 500 MB if it can't be determined.
     */
    @Override
    public final long getFreeDiskSpace ()
    {
        long freeDiskSpace = 0l;

        try
        {
            StatFs stat = new StatFs ( AppFolders.getAppData ().GetLocalFolder ().getPath () );
            // The long cast before multiplying keeps the product from overflowing int: 1,000,000
            // free blocks of 4,096 bytes give 4,096,000,000 bytes, above the int maximum.
            freeDiskSpace = stat.getAvailableBlocks () * (long) stat.getBlockSize ();
        }
        catch ( Throwable exp )
        {
            exp.printStackTrace ();
            // Any failure, including a missing folder, falls back to 524,288,000 bytes (500 × 1024
            // × 1024), a product that still fits in int arithmetic.
            freeDiskSpace = 500 * 1024 * 1024;
        }

        return freeDiskSpace;
    }

    /**
     * @return True when a network connection is available but Wi-Fi is not
     */
    @Override
    public final boolean isNetworkWithoutWifi ()
    {
        IDeviceInfo deviceInfoService = IoC.Graph ().DeviceInfo ();

        // Both flags come from the device-info service at the time of the call; with Wi-Fi on, the
        // result is false whatever the network flag says.
        return deviceInfoService.isNetworkEnabled () && !deviceInfoService.isWifiEnabled ();
    }

    @Override
    public final int getScreenDensity ()
    {
        IDeviceInfo deviceInfoService = IoC.Graph ().DeviceInfo ();

        return deviceInfoService.isNetworkEnabled () ? 1 : 0;
    }

    @Override
    public final boolean isEmulator ()
    {
        return true;
    }

}
