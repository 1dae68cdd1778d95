package quabevio.melvovio.interfaces;

/**
 * NOTE : This is just a doorbell. The person receiving the ring will look out the window to see who is at the door
 */
public interface LayoutLoaded {
    public void onLayoutLoaded(int height);
}
