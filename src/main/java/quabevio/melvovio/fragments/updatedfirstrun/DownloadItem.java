/*
 * Holds one download row: a product id, its cover drawable, a title, and a progress value that the
 * constructor leaves at 0 for callers to update.
 */
package quabevio.melvovio.fragments.updatedfirstrun;

import android.graphics.drawable.Drawable;

public class DownloadItem
{
    public long productId;
    public Drawable cover;
    public String title;
    public int progress;

    public DownloadItem(long productId, Drawable cover, String title)
    {
        this.productId = productId;
        this.cover = cover;
        this.title = title;
    }
}
