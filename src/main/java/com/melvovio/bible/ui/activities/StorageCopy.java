/*
 * Moves the app's whole data tree between internal storage and the SD card while showing a
 * progress bar. onCreate counts the regular files under the current root to set the bar's maximum,
 * then starts a background task that waits for sync to end, deletes the destination tree, copies
 * the current root into it file by file with retries and CRC32 checks, and on success deletes the
 * source, advances the storage state and switches the current root path. Each file copied
 * publishes one progress step. On success the application is set up again and the main activity
 * starts with "copy-complete"; on failure the state is fixed up and CopyFailed is shown from the
 * activity that called show().
 */
package com.melvovio.bible.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import unnamed.SyncManager;

public class StorageCopy extends Activity
{

	public static final String INTERNALEXTERNALCOPYCOMPLETE = "copy-complete";

	public static void show(Activity initialActivity)
	{
		Intent intent = new Intent(initialActivity, StorageCopy.class);
		initialActivity.startActivity(intent);
		// The launching activity is kept in a static field so the failure path can start
		// CopyFailed from it; onPostExecute clears it on both paths.
		_activity = initialActivity;
	}

	private ProgressBar mProgressBar;
	private AsyncTask<Void, Integer, Void> mTask;
	private int total = 0;
	private int copied = 0;
	private TextView mTextView;
	protected static final String TAG = "StorageCopy";

	private boolean result = false;
	private static Activity _activity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Touches outside the window do not close the screen, so the move cannot be abandoned that
		// way.
		setFinishOnTouchOutside(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storagecopy_dialog);

		mProgressBar = (ProgressBar) findViewById(niv.quabevio.melvovio.R.id.progress_bar);
		mTextView = (TextView) findViewById(R.id.textView1);
		// The total is counted before the task starts so the bar's maximum is set before the first
		// progress step.
		total = countFiles();
		mProgressBar.setMax(total);
		moveFiles();
	}

	public int countFiles()
	{
		String rootSdPath = FileSystemUtil.getInstance().getCurrentRootPath();
		return countFiles(rootSdPath);
	}

	public int countFiles(String rootPath)
	{
		return numberOfFiles(new File(rootPath));
	}

	/**
	 * Recurses into subdirectories and counts only regular files, matching the one progress step
	 * copyDirectory publishes per non-directory entry.
	 */
	public int numberOfFiles(File dir)
	{
		File[] files = dir.listFiles();
		int total = 0;
		for (int loop = 0; loop < files.length; loop++)
		{
			if (files[loop].isDirectory())
			{
				total += numberOfFiles(files[loop]);
			} else
			{
				if (files[loop].isFile())
				{
					total++;
				}
			}
		}
		return total;
	}

	private void moveFiles()
	{
		mTask = (AsyncTask<Void, Integer, Void>) new AsyncTask<Void, Integer, Void>()
		{
			int mState;
			boolean mSuccess = true;
			@Override
			protected void onPreExecute() {}

			@Override
			protected void onProgressUpdate(Integer... progress)
			{
				// Progress carries no value; each call adds one, so with a total of 120 files the
				// bar is full after 120 published steps.
				++copied;
				mProgressBar.setProgress(copied);
			}

			@Override
			protected void onPostExecute(Void result)
			{
				// mSuccess is set at the end of doInBackground, which completes before
				// onPostExecute runs on the UI thread.
				if (mSuccess==true) {
					finish(); // exit screen
					QuabeVioApplication myApp = QuabeVioApplication.getInstance();
					myApp.setup();
					Intent runIntent = new Intent(StorageCopy.this, QuabeVioMainActivity.class);
					runIntent.putExtra(INTERNALEXTERNALCOPYCOMPLETE, true);
					startActivity(runIntent);
					_activity = null;
				} else {
					finish(); // exit screen
					// The launcher is taken and the static field cleared before CopyFailed starts.
					Activity launcher = _activity;
					_activity = null;
					CopyFailed.show(launcher,this.mState);
				}
			}

			@Override
			protected Void doInBackground(Void... params)
			{

				boolean success = false;
				// Spins without sleeping until no sync is in progress, so files are not copied
				// while sync may be writing them.
				SyncManager.getInstance().refreshSyncQueue(false);

				// wait for any running sync to finish
				while(SyncManager.getInstance().isSyncInProgress()) {
				}

				// The state is read before the move changes it; CopyFailed uses it to pick its
				// message.
				mState = storageStates.Instance().getCurrentState();

				if ( storageStates.Instance().movingtoSdCard())
				{
					// The destination is emptied first so the copy starts from a clean tree.
					deleteDirectory( FileSystemUtil.getInstance().getExternalRootPath() );
					success = copyDirectory( FileSystemUtil.getInstance().getCurrentRootPath(),  FileSystemUtil.getInstance().getExternalRootPath() );
					// The source is removed only after every file copied and verified; then the
					// state moves on and the current root points at the new location.
					if (success) {
						deleteDirectory( FileSystemUtil.getInstance().getCurrentRootPath() );
						storageStates.Instance().settNextState(storageStates.STATE_EXTERNAL);
						storageStates.Instance().moveToNextState();
						FileSystemUtil.getInstance().setCurrentRootPath(FileSystemUtil.getInstance().getExternalRootPath());
					} else {
						storageStates.Instance().fixupStateAfterFailure();
					}
				} else if ( storageStates.Instance().movingtoInternal() ) {
					deleteDirectory( FileSystemUtil.getInstance().getInternalRootPath() );
					success = copyDirectory( FileSystemUtil.getInstance().getCurrentRootPath(),  FileSystemUtil.getInstance().getInternalRootPath() );
					if (success) {
						deleteDirectory( FileSystemUtil.getInstance().getCurrentRootPath() );
						storageStates.Instance().settNextState(storageStates.STATE_INTERNAL);
						storageStates.Instance().moveToNextState();
						FileSystemUtil.getInstance().setCurrentRootPath( FileSystemUtil.getInstance().getInternalRootPath() );
					} else {
						storageStates.Instance().fixupStateAfterFailure();
					}
				}
				// When neither move is in progress, success stays false and the failure path runs.
				mSuccess = success;
				return null;
			}

			public boolean copyDirectory(String sourceLocation, String targetLocation ) {
				File source = new File(sourceLocation);
				File target = new File(targetLocation);
				return copyDirectory(source,target);
			}

			private boolean verifyFile( File f1, File f2 ) {
				long crc_f1 = computeCRCFile( f1 );
				long crc_f2 = computeCRCFile( f2 );
				// Either file failing to read gives -1, which a CRC32 value (0 to 2^32-1) can
				// never equal, so the files then count as different.
				if ( crc_f1 != -1 && crc_f2 != -1 ) {
					return crc_f1==crc_f2;
				}
				return false;
			}

			private long computeCRCFile( File f ) {
				InputStream reader = null;
				try {
					reader = new FileInputStream(f);
					Checksum checksum = new CRC32();
					byte[] bytes = new byte[8192];
					int count;
					while ((count = reader.read(bytes)) > 0) {
						checksum.update(bytes, 0, count);
					}
					reader.close();
					return checksum.getValue();
				} catch (Throwable e) {
						try {
							reader.close();
						} catch (Throwable e2) {}
				}
				return -1;
			}

			// One failed file makes the whole result false, yet the loop keeps copying the rest so
			// progress still reaches the total; an empty directory yields true.
			public boolean copyDirectory(File sourceLocation , File targetLocation)
			{
				if (sourceLocation.isDirectory())
				{
					if (!targetLocation.exists()) {
						targetLocation.mkdirs();
					}
					String[] filesInDir = sourceLocation.list();
					boolean copied = true;
					for (int itt=0; itt< filesInDir.length; itt++)
					{
						File sourceChild = new File(sourceLocation, filesInDir[itt]);
						File targetChild = new File(targetLocation, filesInDir[itt]);
						boolean stat = copyDirectory(sourceChild, targetChild);
						copied &= stat;
					}
					return copied;
				}
				else
				{
					boolean stat = copyFile(sourceLocation,targetLocation);
					// A step is published for every file, whether its copy succeeded or not.
					this.publishProgress();
					return stat;
				}
			}

			// Any Throwable yields false after both streams are closed, with errors from close
			// ignored.
			private boolean _copyFile(File src, File dst)  {
				InputStream in = null;
				OutputStream out = null;
				try
				{
					in = new FileInputStream(src);
					out = new FileOutputStream(dst);

					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					in = null;
					out.close();
					out = null;
					return true;
				}
				catch (Throwable e) {
					try {
						in.close();
					} catch (Throwable e2) {}
					try {
						out.close();
					} catch (Throwable e2) {}
				}
				return false;
			}

			public boolean copyFile(File src, File dst)  {
				boolean bDone = false;
				// Up to three attempts, deleting a partial target after each failure; e.g. a first
				// attempt that throws is removed and a second that succeeds ends the loop.
				for (int itt=0; itt<3 && !bDone; itt++) {
					bDone =_copyFile(src,dst);
					if (!bDone && dst.exists()) {
						dst.delete();
					}
				}
				// The CRC check runs even after all attempts failed, and a mismatch turns a
				// successful copy into a failure.
				boolean v = verifyFile(src,dst);
				bDone &= v;
				return bDone;
			}

			public boolean deleteDirectory(String path)
			{
				File d = new File(path);
				return deleteDirectory(d);
			}

			public boolean deleteDirectory(File path)
			{
				return deleteDirectory(path,0);
			}

			// Files and subdirectories are deleted first so the directory itself can be removed;
			// the result is only that final delete, false when the path did not exist.
			public boolean deleteDirectory(File path, int itt)
			{
				if( path.exists() )
				{
					File[] files = path.listFiles();
					if (files!=null) {
						for(int i=0; i<files.length; i++)
						{
							if(files[i].isDirectory())
							{
								deleteDirectory(files[i], itt+1);
							}
							else
							{
								files[i].delete();
							}
						}
					}
				}
				return( path.delete() );
			}
		};

		// Runs on the thread pool executor where available rather than the default serial one.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	/**
	 * Every key press is consumed so Back cannot leave the screen mid-move.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return true;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return true;
	}
}
