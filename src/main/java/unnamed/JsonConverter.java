/*
 * Lenient coercions of raw org.json values. Null and JSONObject.NULL become false, null or 0, and
 * unparseable text falls back to 0 instead of throwing.
 */
package unnamed;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONObject;

public final class JsonConverter {
   /**
    * Any non-empty string is true, including "false" and "0". Numbers are truncated to int first,
    * so 0.5 is false. Other objects are true.
    */
   public static Boolean asBoolean(Object obj) {
      if (obj != null && obj != JSONObject.NULL) {
         if (obj instanceof Boolean) return (Boolean)obj;
         if (obj instanceof String) {
            String sval = (String) obj;
            return sval.length()<=0?false:true;
         }
         if (obj instanceof Number) return ((Number)obj).intValue()==0?false:true;
         return true;
      }
      else return false;
   }

   public static String asString(Object obj) {
      if (obj == null || obj == JSONObject.NULL) return null;
      if (obj instanceof String) return (String)obj;
      // Booleans become "1" or "0"; objects and arrays give null.
      if (obj instanceof Boolean) return (boolean)obj?"1":"0";
      // Numbers are read as locale-independent decimal text. If parsing fails, the result is an
      // empty string.
      if (obj instanceof Number) return normalizeNumber(obj.toString());
      return null;
   }

   public static double asDouble(Object obj) {
      if (obj == null || obj == JSONObject.NULL) return 0;
      if (obj instanceof Boolean) return (boolean)obj?1:0;
      if (obj instanceof String) return parseNumber((String)obj).doubleValue();
      if (obj instanceof Number) return parseNumber(obj.toString()).doubleValue();
      return 0;
   }

   /**
    * Doubles truncate toward zero (2.9 gives 2) and strings go through parseNumber. Other Number
    * types, such as Float, give 0.
    */
   public static long asLong(Object obj) {
      if (obj == null || obj == JSONObject.NULL) return 0;
      if (obj instanceof Double) return (long)(double)obj;
      if (obj instanceof Integer) return (long)(int)obj;
      if (obj instanceof Long) return (long)obj;
      if (obj instanceof Boolean) return (boolean)obj?1:0;
      if (obj instanceof String) return parseNumber((String)obj).longValue();
      return 0;
   }

   /**
    * Tries Long, then Double, then falls back to 0: "12" gives 12, "1e3" gives 1000.0, and "abc"
    * gives 0.
    */
   private static Number parseNumber(String s) {
      if (s.length() == 0) return 0;
      try {
         return Long.valueOf(s);
      }
      catch (Exception e) {
         try {
            return Double.valueOf(s);
         }
         catch (Exception e2) {
            return 0;
         }
      }
   }

   /**
    * Integral values print without a fraction, and others go through Double.toString: "3.0" gives
    * "3" and "2.50" gives "2.5".
    */
   private static String normalizeNumber(String value) {
      try {
         BigDecimal number = new BigDecimal(value).stripTrailingZeros();
         try {
            return String.valueOf(number.longValueExact());
         } catch (ArithmeticException e) {
            return Double.toString(number.doubleValue());
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }
      return "";
   }
}
