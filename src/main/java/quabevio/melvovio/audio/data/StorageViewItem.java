/*
 * One labelled entry in a storage display, holding a name, a percent, an int color and a size,
 * each settable after construction.
 */
package quabevio.melvovio.audio.data;

public class StorageViewItem {
    private float mPercent;
    private int mColor;
    private String mName;
    private long mSize;

    /**
     * The percent is stored as given; nothing here derives it from size, so callers keep the two
     * consistent.
     */
    public StorageViewItem(String name, float percent, int color, long size) {
        mName = name;
        mPercent = percent;
        mColor = color;
        mSize = size;
    }

    public String getName() {
        return mName;
    }

    public float getPercent() {
        return mPercent;
    }

    public int getColor() {
        return mColor;
    }

    public long getSize() {
        return mSize;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPercent(float percent) {
        mPercent = percent;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
