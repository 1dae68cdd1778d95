/*
 * Declares the device, build and locale facts that a Listener reports.
 */
package unnamed;

public interface AppInfoProvider extends Listener
{
	int getPlatformId();

	String getBuildIdentifier();

	String getAppVersion();

	String getDeviceName();

	String getLocale();

	String getRegion();
}
