/*
 * Answers the AppInfoProvider queries from three sources: the otApplication and otDevice
 * singletons, which the constructor captures once, the JVM default locale, and a BuildInfo created
 * for each call.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.device.otDevice;

import java.util.Locale;

public final class DeviceAppInfo extends ComparableObject implements AppInfoProvider
{
	private otApplication application;

	private otDevice device;

	public DeviceAppInfo() {
		this.application = otApplication.Instance();
		this.device = otDevice.getInstance();
	}

	@Override
	public final int getPlatformId() {
		// The device reports its platform id in a form that IntValue.parse turns into the int
		// result.
		return IntValue.parse(this.device.getPlatformId());
	}

	@Override
	public final String getBuildIdentifier() {
		return this.application.GetBuildIdentifier().value;
	}

	@Override
	public final String getAppVersion() {
		BuildInfo buildInfo;

		// A fresh BuildInfo is built on every call, and only its version value is returned.
		buildInfo = new BuildInfo();
		return buildInfo.version.value;
	}

	@Override
	public final String getDeviceName() {
		return this.device.getDeviceModel();
	}

	@Override
	public final String getLocale() {
		// Java locale strings use underscores, so en_US becomes en-US; a language-only locale such
		// as fr passes through unchanged.
		return Locale.getDefault().toString().replace("_", "-");
	}

	@Override
	public final String getRegion() {
		return this.device.getUserAgent();
	}
}
