/*
 * Exposes settings, a BookSettings style object and keyed stream lookup.
 */
package unnamed;

public interface ConfigSource extends Listener
{
    SettingsSource getSettings();
    BookSettings getStyle();
    RandomAccessStream getProperty(String key);
}
