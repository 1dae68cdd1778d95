/*
 * Wraps an org.json JSONObject with typed accessors. Writers store null as JSON null and silently
 * drop any JSONException. Readers use opt and JsonConverter, so missing fields yield 0, false or
 * null, and values of another type are coerced. The wrapper shares the JSONObject it was built
 * with, and nested objects and arrays come back as the same kinds of wrappers.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectValue extends ComparableObject implements JsonValue {
   public JSONObject json;
   /**
    * A null value still creates the field, holding JSON null.
    */
   public final void putValue(String field, JsonValue value) {
      try {
         if (value == null) {
            this.json.put(field, JSONObject.NULL);
         } else {
            this.json.put(field, JsonFactory.unwrap(value));
         }
      } catch (JSONException e) {
      }

   }

   /**
    * Tells a missing field, which returns null, apart from a field holding JSON null, which
    * returns a null primitive.
    */
   public final JsonValue getField(String field) {
      try {
         if (this.json.has(field)) {
            Object value = this.json.get(field);
            return JsonFactory.wrap(value == null ? JSONObject.NULL : value);
         } else {
            return null;
         }
      } catch (JSONException e) {
         return null;
      }
   }

   public final void putObject(String field, JsonObjectValue object) {
      try {
         if (object == null) {
            this.json.put(field, JSONObject.NULL);
         } else {
            this.json.put(field, object.json);
         }
      } catch (JSONException e) {
      }

   }

   /**
    * Returns null when the field is missing or is not an object, because getJSONObject throws in
    * that case.
    */
   public final JsonObjectValue getObject(String field) {
      try {
         JSONObject subJson = this.json.getJSONObject(field);
         return subJson != null && subJson != JSONObject.NULL ? new JsonObjectValue(subJson) : null;
      } catch (JSONException e) {
         return null;
      }
   }

   public final void putArray(String field, JsonArrayValue array) {
      try {
         if (array == null) {
            this.json.put(field, JSONObject.NULL);
         } else {
            this.json.put(field, array.array);
         }
      } catch (JSONException e) {
      }

   }

   public final JsonArrayValue getArray(String field) {
      try {
         JSONArray jsonArray = this.json.getJSONArray(field);
         return jsonArray != null && jsonArray != JSONObject.NULL ? new JsonArrayValue(jsonArray) : null;
      } catch (JSONException e) {
         return null;
      }
   }

   /**
    * org.json rejects NaN and infinite doubles. The exception is swallowed and the field keeps its
    * previous value.
    */
   public final void putDouble(String field, double value) {
      try {
         this.json.put(field, value);
      } catch (JSONException e) {
      }

   }

   public final void putInt(String field, int value) {
      try {
         this.json.put(field, value);
      } catch (JSONException e) {
      }

   }

   /**
    * Strings are parsed, so "1.5" gives 1.5; JSON null gives 0.
    */
   public final double getDouble(String field) {
      Object value = this.json.opt(field);
      return value != null ? JsonConverter.asDouble(value) : 0;
   }

   /**
    * Narrowed from long, so fractions truncate (2.9 gives 2) and values beyond int range wrap.
    */
   public final int getInt(String field) {
      Object value = this.json.opt(field);
      return value != null ? (int)JsonConverter.asLong(value) : 0;
   }

   public final void putLong(String field, long value) {
      try {
         this.json.put(field, value);
      } catch (JSONException e) {
      }

   }

   public final long getLong(String field) {
      Object value = this.json.opt(field);
      return value != null ? JsonConverter.asLong(value) : 0;
   }

   /**
    * Stores decimal text that getLong parses back: 42 is stored as "42" and reads as 42.
    */
   public final void putLongAsString(String field, long value) {
      this.putString(field, Long.toString(value));
   }

   public final void putString(String field, String value) {
      try {
         if (value == null) {
            this.json.put(field, JSONObject.NULL);
         } else {
            this.json.put(field, value);
         }
      } catch (JSONException e) {
      }

   }

   /**
    * Numbers come back normalized (3.0 as "3"), booleans as "1" or "0", and nested objects and
    * arrays as null.
    */
   public final String getString(String field) {
      Object value = this.json.opt(field);
      return value != null ? JsonConverter.asString(value) : null;
   }

   public final void putBoolean(String field, boolean value) {
      try {
         this.json.put(field, value);
      } catch (JSONException e) {
      }

   }

   /**
    * A missing field gives false, and any non-empty string is true.
    */
   public final boolean getBoolean(String field) {
      Object value = this.json.opt(field);
      return value != null && JsonConverter.asBoolean(value);
   }
   public final boolean getBool(String field) {
      return getBoolean(field);
   }


   /**
    * Keys come in the iteration order of the underlying JSONObject.
    */
   public final PcList<OTString> keys() {
      SortableList output = new SortableList<>();
      Iterator<String> iterator = this.json.keys();

      while(iterator.hasNext()) {
         output.add(new OTString(iterator.next()));
      }

      return output;
   }

   @Override
   public final Object getValue() {
      return this.json;
   }

   @Override
   public final String toJsonString() {
      return this.json.toString();
   }

   @Override
   public final ComparableObject toValue() {
      return AttributeMap.fromJsonObject(this);
   }

   @Override
   public final int getKind() {
      return 0;
   }

   public JsonObjectValue() {
      this(new JSONObject());
   }

   /**
    * Stores the given object itself, so changes made through this wrapper are visible to other
    * holders.
    */
   public JsonObjectValue(JSONObject json) {
      this.json = json;
   }
}
