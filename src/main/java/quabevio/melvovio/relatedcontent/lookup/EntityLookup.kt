/*
 * Fragment that shows the entity-lookup layout inside the shared fragment view wrapper, with no
 * toolbar override and no-op reset and back handling.
 */
package quabevio.melvovio.relatedcontent.lookup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

class EntityLookup : OTFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToRoot false because the wrapper, not the container, becomes its
        // parent.
        mRootView = inflater.inflate(R.layout.nux_entity_lookup, container, false)

        wrapper = otFragmentViewWrapper(activity as Context?, this)
        wrapper.addView(mRootView)

        return wrapper
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {
    }

    /**
     * The empty override means this fragment takes no action of its own on back.
     */
    override fun onBackPressed() {
    }
}
