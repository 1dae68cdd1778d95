package quabevio.melvovio.fragments.library.loaders;

//Holds a shared lock object for the loaders.
public class LoaderLockObject
{
    /**
     * A single static monitor. Blocks that synchronize on it never run at the same time.
     */
    public final static Object lock = new Object();
}
