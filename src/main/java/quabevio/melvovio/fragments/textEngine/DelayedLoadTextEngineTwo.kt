package quabevio.melvovio.fragments.textEngine

import quabevio.melvovio.util.FragmentStackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.LibraryDocument
import unnamed.Location
import unnamed.ParsingItem

// class to control loading and accessing stuff in the text engine fragment

class DelayedLoadTextEngineTwo private constructor() {
    companion object {
        fun forceParseFragmentInWindow(_data: ParsingItem) {
            // Polls every 500 ms on an IO thread, so the sleep never blocks the UI. There is no
            // timeout: the coroutine keeps polling until the fragment is set.
            GlobalScope.launch(Dispatchers.IO) {
                // wait for the web fragment to be ready
                while (FragmentStackManager.Instance().textEngine2Fragment == null) {
                    try {
                        Thread.sleep(500);
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // launch in the ui for real now
                launch(Dispatchers.Main) {
                    // get the fragment and call the function we desire
                    val frag: WebTextEngineFragment = FragmentStackManager.Instance().textEngine2Fragment as WebTextEngineFragment;
                    // The fragment is read again on the main thread after the wait, and the call
                    // runs there.
                    frag.ForceParseFragementInWindow(_data);
                }
            }
        }
        fun openDocumentInWindow(_doc: LibraryDocument, _winType: Long, _loc: Location) {
            GlobalScope.launch(Dispatchers.IO) {
                // wait for the web fragment to be ready
                while (FragmentStackManager.Instance().textEngine2Fragment == null) {
                    try {
                        Thread.sleep(500);
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                // launch in the ui for real now
                launch(Dispatchers.Main) {
                    // get the fragment and call the function we desire
                    val frag: WebTextEngineFragment = FragmentStackManager.Instance().textEngine2Fragment as WebTextEngineFragment;
                    // toInt keeps only the low 32 bits, so out-of-range window types wrap, e.g.
                    // 4294967297 becomes 1.
                    frag.OpenDocumentInWindow(_doc, _winType.toInt(), _loc);
                }
            }
        }
    }
}
