package quabevio.melvovio.audio;

/**
 * Told which audio item (chapter) changed after a download, cancel or removal request.
 */
public interface AudioItemChange {
    void itemChanged(int item);
}
