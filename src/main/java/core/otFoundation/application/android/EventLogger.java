/*
 * Routes every event and exception report to one pluggable Logger held in a static field. Until
 * setLogger installs one, or after it is set to null, each call does nothing. The static methods
 * may be called in any order, including before start.
 */
package core.otFoundation.application.android;

import core.otFoundation.exception.otException;

import java.util.Map;

// Class to centralize logging of events.
public final class EventLogger {

    public interface Logger {
        public void logEvent(String name);

        // log an event with an accompanying property/value map.
        public void logEvent(String name, Map<String, String> values);

        public void start();

        public void stop();

        public void logExceptionKeyValue(String key, String value);

        public void logExceptionWithMessage(String message);

        public void logException(otException e);
    }

    /**
     * This field is public and static, so it can also be replaced by direct assignment, and
     * setLogger only stores the reference.
     */
    public static Logger mLogger;

    public static void setLogger(Logger logger) {
        mLogger = logger;
    }

    // Log a terse event with no value.
    public static void logEvent(String name) {
        // Reading the field once into a local keeps the null check and the call on the same
        // object, even if another thread swaps the logger in between. Every method below follows
        // this pattern.
        Logger logger = mLogger;
        if (logger != null) {
            logger.logEvent(name);
        }
    }

    // Log an event with an accompanying map of properties/values.
    public static void logEvent(String name, Map<String, String> values) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.logEvent(name, values);
        }
    }

    public static void logExceptionKeyValue(String key, String value) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.logExceptionKeyValue(key, value);
        }
    }

    public static void logExceptionWithMessage(String message) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.logExceptionWithMessage(message);
        }
    }

    public static void logException(otException e) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.logException(e);
        }
    }

    public static void start() {
        Logger logger = mLogger;
        if (logger != null) {
            logger.start();
        }
    }

    public static void stop() {
        Logger logger = mLogger;
        if (logger != null) {
            logger.stop();
        }
    }
}
