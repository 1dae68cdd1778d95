/*
 * Carries a single flag saying whether the event reports an unplug; the constructor logs that flag
 * between two banner lines before storing it, and nothing changes it afterwards.
 */
package quabevio.melvovio.audio.util.audioheadsetcontroller.events;

import unnamed.Log2;

public class HeadsetPlugEvent
{
    private boolean unplugged = false;

    public HeadsetPlugEvent(boolean unplugged)
    {
        Log2.getInstance().printMessage(" *******************************************************************************************");
        Log2.getInstance().printMessage(" ------------- >> " + unplugged);
        Log2.getInstance().printMessage(" *******************************************************************************************");
        this.unplugged = unplugged;
    }

    public boolean isUnplugged()
    {
        return unplugged;
    }
}
