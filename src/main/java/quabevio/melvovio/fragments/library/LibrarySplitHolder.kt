/*
 * Base for the library list fragments. newInstance picks a concrete holder from the type int in
 * the bundle, then attaches the bundle and the parent. onCreate reads the type back into mType.
 * Subclasses supply setup and tearDown.
 */
package quabevio.melvovio.fragments.library

import android.os.Bundle

import androidx.fragment.app.Fragment

import quabevio.melvovio.fragments.OTFragment

abstract class LibrarySplitHolder : Fragment() {

    var isActive: Boolean = false
    protected var mType: Int = 0
    protected var mParent: OTFragment? = null

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // This throws if no arguments were set. newInstance always sets them.
        mType = arguments!!.getInt(KEY_TYPE, 0)
    }

    abstract fun setup()

    abstract fun tearDown()

    fun setParent(parent: OTFragment) {
        mParent = parent
    }

    companion object {
        const val KEY_TYPE = "KEY_TYPE"
        private const val TYPE_ALL = 0
        private const val TYPE_RECENTS = 1
        private const val TYPE_FAVORITES = 2

        fun newInstance(args: Bundle, parent: OTFragment): LibrarySplitHolder {

            // A missing key reads as 0, which selects the all holder.
            val type = args.getInt(KEY_TYPE)

            val fragment = when (type) {
                TYPE_ALL -> LibraryAllHolder()
                TYPE_RECENTS -> LibraryRecentsHolder()
                TYPE_FAVORITES -> LibraryFavoritesHolder()
                else -> LibraryAllHolder()
            }

            fragment.arguments = args
            fragment.setParent(parent)
            return fragment

        }
    }
}
