/*
 * Holds one scalar JSON value (string, number, boolean or null), or any other non-container value
 * passed to JsonFactory.wrap. A single shared NULL instance stands for JSON null.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonPrimitive extends ComparableObject implements JsonValue {
   public static final JsonPrimitive NULL = new JsonPrimitive(JSONObject.NULL);
   public Object value;

   public static JsonPrimitive fromDate(DateValue dateValue) {
      // A null date, or blank formatted text, maps to the shared NULL.
      String dateStr = dateValue == null ? null : dateValue.format("yyyy-MM-dd'T'HH:mm:ssZ");
      return OTString.isBlank(dateStr) ? NULL : new JsonPrimitive(dateStr);
   }

   public final int toInt() {
      return (int)JsonConverter.asLong(this.value);
   }

   @Override
   public final String toJsonString() {
      if (this.value == JSONObject.NULL || this.value == null) {
         return "null";
      } else {
         // Strings are quoted and escaped and numbers normalized (3.0 as 3). Booleans are written
         // as quoted "1" or "0", and other values as the quoted text "null".
         return this.value instanceof String ? JSONObject.quote((String)this.value) : (this.value instanceof Number ? JsonConverter.asString(this.value) : String.format("\"%s\"", JsonConverter.asString(this.value)));
      }
   }

   @Override
   public final ComparableObject toValue() {
      if (this.value instanceof Number || this.value instanceof Boolean) {
         // Booleans become 1.0 or 0.0; JSON null and other types give null.
         return new DoubleValue(JsonConverter.asDouble(this.value));
      } else {
         return (this.value instanceof String ? new OTString((String)this.value) : null);
      }
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final int getKind() {
      // Returns 3 for numbers and booleans, 2 for strings, and 4 for anything else, including
      // null.
      return !(this.value instanceof Number) && !(this.value instanceof Boolean) ? (this.value instanceof String ? 2 : 4) : 3;
   }

   public JsonPrimitive(Object value) {
      this.value = value;
   }
}
