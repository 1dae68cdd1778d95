/*
 * Adapts EventLogger.Logger onto two delegates. Plain and parameterized events go to
 * FlurryDelegate; exception key/values, messages and exceptions go to CrashlyticsDelegate. start
 * and stop have empty bodies, so nothing is set up or torn down through this class.
 */
package quabevio.melvovio.logging;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.flurry.FlurryDelegate;

import core.otFoundation.application.android.EventLogger;
import core.otFoundation.exception.otException;

import java.util.Map;

public class DefaultLogger implements EventLogger.Logger {

    @Override
    public void logEvent(String name) {
        FlurryDelegate.Companion.logEvent(name);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> eventData) {
        FlurryDelegate.Companion.logEvent(eventName, eventData);
    }

    @Override
    public void logExceptionKeyValue(String key, String value) {
        CrashlyticsDelegate.Companion.setString(key, value);
    }

    @Override
    public void logExceptionWithMessage(String message) {
        CrashlyticsDelegate.Companion.log(message);
    }

    @Override
    public void logException(otException e) {
        CrashlyticsDelegate.Companion.logException(e);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
