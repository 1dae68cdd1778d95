/*
 * Immutable pair of a product id and a track title.
 */
package quabevio.melvovio.audio.data;

public class PlayData {

    public final long productId;
    public final String trackTitle;

    public PlayData(long productId, String trackTitle) {
        this.productId = productId;
        this.trackTitle = trackTitle;
    }
}
