/*
 * Refreshes the library once on an IO coroutine and announces the result on the main thread.
 * startTask ignores calls while a run is in progress. On a new app version, the fetching info is
 * reset before the refresh. The document ids are then copied into a list and posted as
 * InitializeLibraryDone on FirstRunEventBus.
 */
package quabevio.melvovio.util

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.util.events.InitializeLibraryDone
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InitializeLibraryUtil private constructor(){

    companion object {

        var isRunning = false
            private set

        var isFinished = false
            private set

        fun startTask(){
            if(isRunning) return
            isRunning = true
            GlobalScope.launch(Dispatchers.IO){
                QuabeVioApplication.getInstance().run{
                    if(isNewVersion()){
                        otLibrary.getInstance().resetFetchingInfo()
                    }
                    otLibrary.getInstance().refreshLibrary()
                    val docIds = otLibrary.getInstance().documentIds
                    val docIdsList = ArrayList<Long>(docIds.Length())
		            for(id in docIds){
			            docIdsList.add(id)
                    }
                    // The flags change and the event is posted on the main thread, so subscribers
                    // receive InitializeLibraryDone there.
                    launch(Dispatchers.Main) {
                        isRunning = false
	                    isFinished = true
                        FirstRunEventBus.getDefault().post(InitializeLibraryDone(docIdsList))
                    }
                }
            }
        }
    }
}
