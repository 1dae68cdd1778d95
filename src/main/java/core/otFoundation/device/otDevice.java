package core.otFoundation.device;

import core.otFoundation.application.android.IoC;

import unnamed.ComparableObject;

public abstract class otDevice extends ComparableObject {

	private static final String LOG_TAG = "otDevice";

	static otDevice sInstance;

	/**
	 * Resolved from the IoC graph on the first call and cached. There is no locking, so concurrent
	 * first calls may each resolve it.
	 */
	public static otDevice getInstance() {
		if (sInstance == null) {
			sInstance = IoC.Graph().Device();
		}
		return sInstance;
	}
	
	protected int mCachedIndex = -1;

	public String getDisplayName() {
		return getModel();
	}

	public abstract String getModel();

	public abstract String getDeviceModel();

	public abstract String getAltInstallId();

	public abstract String getOsVersion();

	public abstract String getPlatformId();

	public abstract String getLocale();

	public abstract String getUserAgent();

	public abstract boolean isNetworkWithoutWifi();

	public boolean isEmulator() {
		return false;
	}

	public int getScreenDensity() {
		// Subclasses that do not override this report a density of 2.
		return 2;
	}

	public abstract long getCurrentTime();

	public abstract long getCurrentTimeMillis();

	public int getOffsetHours() {
		return 0;
	}

	public int getOffsetSeconds() {
		// Derived from whole hours, e.g. 5 hours gives 18000 seconds, so half-hour offsets cannot
		// be expressed.
		return getOffsetHours() * 60 * 60;
	}

	public long getFreeDiskSpace() {
		return 0L;
	}

	// The platform devices report the identifiers and the country under the names above: the
	// device id is getModel(), the install id getDisplayName() and the country code getUserAgent()
	// (see AndroidDevice).

	public String getDeviceId() {
		return getModel();
	}

	public String getInstallId() {
		return getDisplayName();
	}

	public String getCountryCode() {
		return getUserAgent();
	}
}
