/*
 * Wraps an org.json JSONArray. JsonValue wrappers are converted to raw elements on the way in and
 * rewrapped through JsonFactory on the way out. Null arguments are stored as JSONObject.NULL, and
 * read failures return fallback values rather than throwing.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonArrayValue extends ComparableObject implements JsonValue {
   public JSONArray array;
   public final void add(JsonValue value) {
      if (value == null) {
         this.array.put(JSONObject.NULL);
      } else {
         this.array.put(JsonFactory.unwrap(value));
      }

   }

   /**
    * JSONArray.isNull treats an out-of-range index as null, so missing and null elements both come
    * back as a null primitive. The index is narrowed to int.
    */
   public final JsonValue getElement(long index) {
      try {
         return this.array.isNull((int)index) ? JsonFactory.wrap(JSONObject.NULL) : JsonFactory.wrap(this.array.get((int)index));
      } catch (JSONException e) {
         return new JsonObjectValue();
      }
   }

   public final void addObject(JsonObjectValue value) {
      if (value == null) {
         this.array.put(JSONObject.NULL);
      } else {
         this.array.put(value.json);
      }

   }

   /**
    * Returns null when the element is missing or is not an object.
    */
   public final JsonObjectValue getObject(long index) {
      try {
         JSONObject json = this.array.getJSONObject((int)index);
         return json != null ? new JsonObjectValue(json) : null;
      } catch (JSONException e) {
         return null;
      }
   }

   public final void addString(String value) {
      if (value == null) {
         this.array.put(JSONObject.NULL);
      } else {
         this.array.put(value);
      }

   }

   @Override
   public final Object getValue() {
      return this.array;
   }

   @Override
   public final String toJsonString() {
      return this.array.toString();
   }

   /**
    * Converts each element through its own toValue into a PcList, or returns null if reading
    * fails.
    */
   @Override
   public final ComparableObject toValue() {
      int len;
      int i;
      try {
         len = this.array.length();
         ComparableObject[] result = new ComparableObject[len];

         for(i = 0; i < len; ++i) {
            result[i] = JsonFactory.wrap(this.array.get(i)).toValue();
         }

         return new PcList<>(result);
      } catch (JSONException e) {
         return null;
      }
   }

   /**
    * Kind 1. JsonObjectValue uses 0 and JsonPrimitive uses 2 to 4.
    */
   @Override
   public final int getKind() {
      return 1;
   }

   public JsonArrayValue() {
      this(new JSONArray());
   }

   /**
    * Keeps the given array itself, so later additions are visible to any other holder.
    */
   public JsonArrayValue(JSONArray array) {
      this.array = array;
   }
}
