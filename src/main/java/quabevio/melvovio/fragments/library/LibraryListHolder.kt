package quabevio.melvovio.fragments.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import quabevio.melvovio.fragments.OTFragment

/**
 * Page of the library split holding one list of documents. setup puts the list in while the page
 * is in use; tearDown takes it out again to free it.
 */
abstract class LibraryListHolder : LibrarySplitHolder() {

    private var mContainer: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mContainer = FrameLayout(inflater.context).also { it.id = View.generateViewId() }
        return mContainer
    }

    /**
     * A page starts with its list; releasing unfocused pages tears it down, selecting the page
     * again sets it up anew.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
    }

    override fun setup() {
        val container = mContainer ?: return
        val parent = mParent ?: return
        if (!isAdded) return
        childFragmentManager.beginTransaction()
            .replace(container.id, newList(Bundle(arguments), parent))
            .commitAllowingStateLoss()
        isActive = true
    }

    /** The list this page shows. */
    protected abstract fun newList(args: Bundle, parent: OTFragment): Fragment

    override fun tearDown() {
        if (isAdded) {
            childFragmentManager.fragments.forEach {
                childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            }
        }
        isActive = false
    }
}
