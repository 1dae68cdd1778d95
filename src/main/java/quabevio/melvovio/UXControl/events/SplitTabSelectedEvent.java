package quabevio.melvovio.UXControl.events;

/**
 * A split tab became current (position 0..3). init is true for the selection made while a tab is
 * being set up (a controller pushed), false for a selection by the user or a pop.
 */
public class SplitTabSelectedEvent {

    /**
     * The container type of the split toolbars (OTFragment.getType() for fragments outside
     * popups, dialogs and activities).
     */
    private static final int SPLIT_TYPE = 2;

    private final int position;
    private final boolean init;

    public SplitTabSelectedEvent(int position, boolean init) {
        this.position = position;
        this.init = init;
    }

    public int getPosition() { return position; }

    public boolean isInit() { return init; }

    public int getType() { return SPLIT_TYPE; }
}
