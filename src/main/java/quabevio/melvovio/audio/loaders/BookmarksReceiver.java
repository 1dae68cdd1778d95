package quabevio.melvovio.audio.loaders;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.List;

/**
 * Takes the bookmarks and clips that BookmarksAndClipsCallback's loader delivers.
 */
public interface BookmarksReceiver {
    void onLoadedBookmarks(List<AudioBookmarkData> bookmarks);
}
