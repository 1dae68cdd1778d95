package core.otFoundation.application;

import core.otFoundation.application.android.IoC;
import core.otFoundation.logging.otLogger;

import unnamed.BuildInfo;
import unnamed.ComparableObject;
import unnamed.DateValue;
import unnamed.OTString;
import unnamed.SettingsManager;
import unnamed.TypedArray2;

/// <summary> Basic application class for Java </summary>
public abstract class otApplication extends ComparableObject {
    //region Concrete Base Class

    static public otApplication Instance() {
        // The instance is taken from the IoC graph on first use and reused afterwards.
        if (mInstance == null) {
            mInstance = IoC.Graph().Application();
        }
        return mInstance;
    }
    static otApplication mInstance;

    /**
     * Each instance subscribes itself to the error, busy indicator and update-list notifications.
     * These are delivered to HandleNotification, which defers to the base class.
     */
    public otApplication() {
        // large list of errors that can be handled here.  Various spots in the app
        // can throw notifications for them and hopefully someone will properly
        // process.  We might not have an ideal way to handle all of them.
        otNotificationCenter.Instance().Register(this,
                otNotificationCenter.Error,
                otNotificationCenter.Error_With_Rescan_Library_Option,
                otNotificationCenter.ShowBusyIndicator,
                otNotificationCenter.HideBusyIndicator,
                otNotificationCenter.ShowUpdateList
        );
        mBuildId = new BuildInfo();
    }

    /// <summary> methods combines the application instance and the instance referencing </summary>
    static public otApplication GetInstance() {
        return Instance();
    }
    protected BuildInfo mBuildId;
    public BuildInfo GetBuildId() {return mBuildId;}

    /// <summary> handles a posted notification by passing it to the base class </summary>
    @Override
    public void HandleNotification(ComparableObject sender, String notifcationId, ComparableObject data) {
        super.HandleNotification(sender, notifcationId, data);
    }


    /**
     * Does nothing here; subclasses may override it.
     */
    public void Exit() {
        // NOP;
    }
    //endregion


    //region Base Class


    abstract public OTString GetBuildIdentifier();

    /**
     * Defaults to the build identifier. Subclasses may return a separate manifest identifier.
     */
    public OTString GetBundledManifestIdentifier() {
        return GetBuildIdentifier();
    }

    abstract public TypedArray2<Long> GetBundledProductIds();
    abstract public OTString GetLocalizedDateStringFromUTCTimestamp(long utcDateStamp, boolean useShortFormat);
    /**
     * Method that creates a String object containing the local time string for a UTC timestamp.
     * @param utcDateStamp long - date as UTC timestamp.
     * @param useShortFormat Boolean flag to indicate use of short or long formatting of the time string.
     * @return String
     */
    abstract public OTString GetLocalizedTimeStringFromUTCTimestamp(long utcDateStamp, boolean useShortFormat);


    /// <summary> Increments the app use count stored in settings.  Defaults to 0 </summary>
    public void UpdateAppUseCount() {
        SettingsManager mgr = unnamed.SettingsManager.getInstance();
        // Key 1295 is shared with GetAppUseCount. A missing value reads as 0, so the first call
        // stores 1.
        long useCount = mgr.getInt(
            1295,
            0);

        useCount++;
        mgr.setInt(1295, useCount, /* notify: */ false);
        otLogger.Instance().LogInfo(String.format("otApplication: Updated app use count to %d", useCount));
    }


    /**
     * Method that returns the app use count.
     */
    public long GetAppUseCount() {
        return unnamed.SettingsManager.getInstance().getInt(1295, 0);
    }

    /**
     * Method that sums the overall application time.
     * @param secondsInApp long - number of seconds to add to the total time of the app.
     */
    public void UpdateTotalTime(long secondsInApp) {
        otLogger.Instance().LogInfo(String.format("Adding %d seconds to total app time", secondsInApp));
        // Key 1315 is shared with GetTotalTimeInApp, and a missing total reads as 0. The stored
        // value is the old total plus secondsInApp, e.g. 600 + 45 = 645.
        long totalSeconds = unnamed.SettingsManager.getInstance().getInt(1315, 0) + secondsInApp;
        unnamed.SettingsManager.getInstance().setInt(1315, totalSeconds, /* notify: */ false);
    }

    /**
     * Method that returns the total time (in seconds) that the user has spent in the app.
     * @return long
     */
    public long GetTotalTimeInApp() {
        return unnamed.SettingsManager.getInstance().getInt(1315, 0);
    }

    /**
     * Method that creates a String object containing the local date given a DateValue object.
     * @param date DateValue - the date to format
     * @param useShortFormat Boolean flag to indicate use of short or long formatting of the date string.
     * @return String
     */
    public OTString GetLocalizedDateString(DateValue date, boolean useShortFormat) {
        // The cast drops any fractional part of the timestamp before formatting.
        long timeStamp = (long)date.getTimestamp();
        return GetLocalizedDateStringFromUTCTimestamp(timeStamp, useShortFormat);
    }

    /**
     * Method that creates a String object containing the local time given a DateValue object.
     * @param date DateValue - the date to format
     * @param useShortFormat Boolean flag to indicate use of short or long formatting of the time string.
     * @return String
     */
    public OTString GetLocalizedTimeString(DateValue date, boolean useShortFormat) {
        long timeStamp = (long) date.getTimestamp();
        return GetLocalizedTimeStringFromUTCTimestamp(timeStamp, useShortFormat);
    }

    /**
     * Downloads run one at a time unless a subclass overrides this.
     */
    public int GetParallelDownloadLimit() {
        return 1;
    }
    //endregion
}
