package core.otFoundation.application;

import core.otFoundation.application.android.AndroidTelemetry;
import core.otFoundation.exception.otException;

import unnamed.AttributeMap;
import unnamed.BooleanValue;
import unnamed.ByteBlock;
import unnamed.ByteBlockData;
import unnamed.ComparableObject;
import unnamed.OTString;

/**
 * Records usage events and reported exceptions. The platform subclass (AndroidTelemetry) sends
 * them to the event logger; Instance() is that platform telemetry.
 */
public abstract class otTelemetry extends ComparableObject {

	private static otTelemetry mInstance;

	public static synchronized otTelemetry Instance() {
		if (mInstance == null) {
			mInstance = new AndroidTelemetry();
		}
		return mInstance;
	}

	/**
	 * The key of the HMAC signatures on telemetry, usage and message requests.
	 */
	public static ByteBlockData Key() {
		// Placeholder for the 64-byte request signing key.
		byte[] keyData = new byte[64];
		return new ByteBlock(keyData, 64, true);
	}

	public static void LogException(otException e) {
		AndroidTelemetry.LogException(e);
	}

	public static void LogExceptionMessage(String message) {
		AndroidTelemetry.LogExceptionMessage(message);
	}

	public abstract void LogEvent(String name);

	public abstract void LogEvent(String eventType, AttributeMap attributeMap);

	public abstract void LogEvent(String eventType, String attributeName, long value);

	// The platform and first-run state that the session and first-run events carry.
	protected String mPlatform;
	protected int mFirstRunAction;
	protected boolean mFirstRunComplete;

	public void SetPlatform(String platform) {
		mPlatform = platform;
	}

	public void SetFirstRunAction(int action) {
		mFirstRunAction = action;
	}

	public void SetFirstRunComplete(boolean complete) {
		mFirstRunComplete = complete;
	}

	public void LogAnonymousSession() {
		AttributeMap attributes = new AttributeMap();
		if (mPlatform != null) {
			attributes.put("platform", new OTString(mPlatform));
		}
		attributes.put("first_run_complete", BooleanValue.of(mFirstRunComplete));
		LogEvent("Anonymous Session", attributes);
	}

	public void OpenedFirstRun() {
		LogEvent("First Run - Opened");
	}

	public void FinishedFirstRun() {
		LogEvent("First Run - Finished", "action", mFirstRunAction);
	}
}
