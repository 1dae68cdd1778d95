package unnamed;

/**
 * Receives the entry produced by ContentService.requestContent.
 */
public interface ResultCallback extends Listener
{
    void onResult(FileEntry result);
}
