/*
 * Callback contract for showing an OTFragment with arguments in a container.
 */
package quabevio.melvovio.audio.receivers;

import android.os.Bundle;

import quabevio.melvovio.fragments.OTFragment;

public interface FragmentLauncher {

    void launchFragment(OTFragment frag, Bundle b, int container, int stackedItems);
}
