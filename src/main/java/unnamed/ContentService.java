/*
 * Declares the operations a content service offers: fetching, removing and asynchronously
 * requesting content by source, reporting search hits with a limit, and a cancellable availability
 * check.
 */
package unnamed;

public interface ContentService extends Listener
{
    FileEntry getContent(SettingsSource uri);
    void removeContent(SettingsSource uri);
    void requestContent(SettingsSource uri, ResultCallback callback);
    void notifyHits(HitListener callback, int limit);
    boolean isAvailable(SettingsSource uri, CancelToken task);
}
