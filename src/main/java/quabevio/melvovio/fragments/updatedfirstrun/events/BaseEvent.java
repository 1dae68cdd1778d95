/*
 * A base class for events that can carry the fragment that raised them. The no-argument
 * constructor leaves that fragment null, and both constructors are package-private.
 */
package quabevio.melvovio.fragments.updatedfirstrun.events;

import androidx.fragment.app.Fragment;

public class BaseEvent
{
	private Fragment mFragment = null;
	
	BaseEvent()
	{}

    BaseEvent(Fragment f)
    {
        mFragment = f;
    }
    public Fragment getFragment() {return mFragment;}
}
