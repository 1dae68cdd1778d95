/*
 * Turns JSON text into JsonValue wrappers and maps raw org.json values to and from them. The
 * wrapper class is chosen by the value's runtime type.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonFactory {
   public static JsonValue parse(String jsonStr) {
      if (jsonStr == null) {
         throw new otArgumentNullException("string to parse can't be null");
      } else {
         try {
            // An empty string becomes a string primitive rather than a parse error. Malformed text
            // returns null.
            if (jsonStr.length() == 0) {
               return wrap(jsonStr);
            } else {
               JSONTokener jsonTokener = new JSONTokener(jsonStr);
               Object value = jsonTokener.nextValue();
               return wrap(value);
            }
         } catch (JSONException e) {
            return null;
         }
      }
   }

   /**
    * Java null and JSONObject.NULL both end up as a null primitive. Anything that is not an object
    * or array becomes a primitive.
    */
   public static JsonValue wrap(Object value) {
      if (value == null) {
         return new JsonPrimitive(JSONObject.NULL);
      } else {
         return value instanceof JSONObject ? new JsonObjectValue((JSONObject)value) : (value instanceof JSONArray ? new JsonArrayValue((JSONArray)value) : new JsonPrimitive(value));
      }
   }

   /**
    * A null wrapper unwraps to JSONObject.NULL, so it is stored as JSON null.
    */
   public static Object unwrap(JsonValue jsonValue) {
      return jsonValue == null ? JSONObject.NULL : jsonValue.getValue();
   }
}
