/*
 * Common contract for JSON wrappers: raw value, JSON text, converted value and kind code.
 */
package unnamed;

public interface JsonValue extends Listener {
   String toJsonString();

   Object getValue();

   ComparableObject toValue();

   int getKind();
}
