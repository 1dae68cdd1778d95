package core.otFoundation.application.android;

import core.otFoundation.application.otTelemetry;
import core.otFoundation.exception.otException;

import java.util.HashMap;
import java.util.Map;

import unnamed.AttributeMap;
import unnamed.BooleanValue;
import unnamed.ComparableObject;

public class AndroidTelemetry extends otTelemetry {

    @Override
    public void LogEvent(String name) {
        // An event without attributes goes out as a terse event.
        if (name != null) {
            EventLogger.logEvent(name);
        }
    }

    @Override
    public void LogEvent(String eventType, AttributeMap attributeMap) {
        if (eventType == null) {
            return;
        }

        if (attributeMap == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // iterate through the attribute map, copying keys and values into a Map and sending them
        // as event attributes
        for (ComparableObject comparableObject : attributeMap.getKeys()) {
            if (comparableObject != null) {
                ComparableObject value = attributeMap.get(comparableObject);
                if (value != null) {
                    String val = value instanceof BooleanValue ? String.valueOf(((BooleanValue) value).getValue()) : value.ToOTString().value;
                    map.put(comparableObject.ToOTString().value, val);
                }
            }
        }
        // Log the event with the map as attributes.
        EventLogger.logEvent(eventType, map);
    }


    // Log an event where the attribute value is a number, not an object.
    @Override
    public void LogEvent(String eventType, String attributeName, long value) {
        // Copy into a map of string attributes and their string values.
        Map<String, String> values = new HashMap<String, String>();
        values.put(attributeName, String.valueOf(value));
        EventLogger.logEvent(eventType, values);
    }

    public static void LogExceptionKeyValue(String key, String value) {
        EventLogger.logExceptionKeyValue(key, value);
    }

    public static void LogExceptionMessage(String message) {
        EventLogger.logExceptionWithMessage(message);
    }

    public static void LogException(otException e) {
        EventLogger.logException(e);
    }
}
