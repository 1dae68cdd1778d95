package core.otFoundation.device.android;

/**
 * Device facts supplied by the platform: identifiers and network state.
 */
public interface IDeviceInfo {

	String getPlatformId();

	String getDeviceId();

	String getInstallId();

	String getAltInstallId();

	boolean isNetworkEnabled();

	boolean isWifiEnabled();
}
