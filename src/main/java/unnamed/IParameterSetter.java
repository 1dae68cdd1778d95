/*
 * Contract for setting named parameters, one method each for null, string, double and long.
 */
package unnamed;

public interface IParameterSetter {
    void putNull(
            String key);

    void putString(
            String key, String value);

    void putDouble(
            String key, double value);

    void putLong(
            String key, long value);
}
