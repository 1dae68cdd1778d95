/*
 * Source of settings entries, looked up by path or by key.
 */
package unnamed;

public interface SettingsSource extends Listener {
    String getKey();

    RandomAccessStream findEntry(String path);

    FileEntry findValue(String key);

    boolean hasEntry(String path);

    String getTag();
}
