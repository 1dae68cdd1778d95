/*
 * Wraps a background computation and its completion callback in an AsyncTask: the AsyncRunnable's
 * result is computed on a worker thread and handed to the ResultRunnable on the main thread.
 */
package quabevio.melvovio.tasks

import android.os.AsyncTask

class GenericAsyncTask<A, B, C>(private val asyncRunnable: AsyncRunnable<C>, private val finishedRunnable: ResultRunnable<C>): AsyncTask<A, B, C>() {
    companion object {
        fun <X, Y, Z> runAsync(asyncRunnable: AsyncRunnable<Z>, finishedRunnable: ResultRunnable<Z>) {
            // Running on the thread pool executor lets several such tasks run in parallel rather
            // than one after another.
            GenericAsyncTask<X, Y, Z>(asyncRunnable, finishedRunnable)
                .executeOnExecutor(THREAD_POOL_EXECUTOR)
        }
    }

    override fun doInBackground(vararg params: A): C {
        return asyncRunnable.run()
    }

    override fun onPostExecute(result: C) {
        super.onPostExecute(result)
        finishedRunnable.run(result)
    }
}
