package quabevio.melvovio.util.events

/**
 * The library was refreshed at first run; documentIds are the ids of the documents it holds.
 */
class InitializeLibraryDone(val documentIds: ArrayList<Long>)
