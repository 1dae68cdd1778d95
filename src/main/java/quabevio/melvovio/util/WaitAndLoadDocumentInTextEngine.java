/*
 * Background task that waits for a document to appear in the library and then opens it in a text
 * engine fragment. The id passed to execute() is polled in doInBackground every 250 ms until
 * findDefaultDocument returns a document. onPostExecute then runs on the UI thread and passes that
 * document to the fragment. If the sleep throws, the loop ends early and onPostExecute gets a null
 * document.
 */
package quabevio.melvovio.util;

import android.os.AsyncTask;

import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import core.otBook.library.otLibrary;

import unnamed.LibraryDocument;

public class WaitAndLoadDocumentInTextEngine  extends AsyncTask<Long, Long, Long>{

	
	/**
	 * Static, so lookups from every instance of this task are serialized against each other.
	 */
	private static Object lock = new Object();
	
	long engine;
	boolean done = false;
	
	WebTextEngineFragment fragment;
	
	LibraryDocument doc = null;
	
	public WaitAndLoadDocumentInTextEngine(WebTextEngineFragment fragment) {
		this.fragment = fragment;
	}

		@Override
		protected Long doInBackground(Long... params) {
			//documentId;
			engine = params[0];
			
			// poll the library until the document becomes available
			while(!done){
				
				synchronized (lock) {
				
					doc = otLibrary.getInstance().findDefaultDocument(engine);
				
				}
				
				if (doc != null){
					done = true;
				} else {
					try {
						Thread.sleep(250);
					} catch (Throwable e){
						e.printStackTrace();
						return null;
					}
				}
			}
			
			
			
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
			fragment.OpenDocumentInWindow(doc, engine, null);
			
		}

		@Override
		protected void onPreExecute() {
		}
	
}
