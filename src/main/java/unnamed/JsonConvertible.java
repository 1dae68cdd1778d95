/*
 * Implemented by types that can build their own JsonValue form.
 */
package unnamed;

public interface JsonConvertible extends Listener {
   JsonValue ToJsonValue();
}
