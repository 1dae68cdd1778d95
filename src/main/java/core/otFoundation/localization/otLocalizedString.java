/*
 * Holds one text in several locales, keyed by locale string, and returns the device locale's text
 * with English ("en") as the fallback. The two factories build it from a plain string or from a
 * JSON value. Both return null rather than an empty object when no usable English text is present.
 */
package core.otFoundation.localization;

import core.otFoundation.device.otDevice;

import unnamed.ComparableObject;
import unnamed.DefaultValueMap;
import unnamed.JsonConverter;
import unnamed.JsonObjectValue;
import unnamed.JsonPrimitive;
import unnamed.JsonValue;
import unnamed.OTString;

public class otLocalizedString extends ComparableObject {
    protected DefaultValueMap<String, String> _strings;

    public otLocalizedString() {
        _strings = new DefaultValueMap<>(String.class);
    }


    public String GetString() {
        return GetString(otDevice.getInstance().getLocale());
    }


    public String GetString(String locale) {
        String ret = _strings.get(locale);
        // If the requested locale has no entry or an empty one, "en" is used instead; e.g.
        // GetString("fr") on an object from WithString("Hi") gives "Hi".
        if (OTString.isNullOrEmpty(ret)) {
            ret = _strings.get("en");
        }
        return ret;
    }


    public static otLocalizedString WithString(String opt) {
        otLocalizedString ret = null;
        if (!OTString.isNullOrEmpty(opt)) {
            ret = new otLocalizedString();
            ret._strings.put2("en", opt);
        }
        return ret;
    }


    public static otLocalizedString WithJson(JsonValue jval) {
        if (jval == null) return null;

        otLocalizedString ret = null;

        JsonPrimitive jprim = ComparableObject.asType(jval, JsonPrimitive.class);
        if (jprim != null) {
            String s = JsonConverter.asString(jprim.value);
            if (!OTString.isNullOrEmpty(s)) {
                ret = new otLocalizedString();
                ret._strings.put2("en", s);
            }
        }

        JsonObjectValue jo = ComparableObject.asType(jval, JsonObjectValue.class);
        // An object is accepted only if it has a non-empty "en" entry, and then every key is
        // copied as a locale. For example, {"en":"Hi","de":"Hallo"} yields two entries, while
        // {"de":"Hallo"} alone yields null.
        if (jo != null && !OTString.isNullOrEmpty(jo.getString("en"))) {
            ret = new otLocalizedString();
            for (OTString key : jo.keys()) {
                ret._strings.put2(key.value, jo.getString(key.value));
            }
        }

        return ret;
    }
}
