/*
 * Declares one callback that receives the OTFragment that has finished loading.
 */
package quabevio.melvovio.fragments.library.interfaces;

import quabevio.melvovio.fragments.OTFragment;

public interface LibraryCallbacks
{
    void onFinishedLoad(OTFragment caller);
}
