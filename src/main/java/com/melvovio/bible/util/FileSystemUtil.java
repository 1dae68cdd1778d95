/*
 * Works out which storage root holds the app's data, internal app storage or a second volume, and
 * keeps the result in static fields shared through the singleton. updateCurrent fills in the
 * internal and external candidates, then picks one from the move state held by storageStates. It
 * falls back to internal when no state matches or the external directory is missing. hasExternal
 * re-probes the external root, and the deleteDirectory methods remove folder trees such as the
 * temporary folder.
 */
package com.melvovio.bible.util;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import java.io.File;

import unnamed.AppFolders;

public class FileSystemUtil {
	
	private static String CurrentRootPath;
	private static String InternalRootPath;
	private static String ExternalRootPath;

	private static FileSystemUtil instance;
	private static SharedPreferences prefs;
	
	/**
	 * The first call must come after QuabeVioApplication has an instance, since the constructor
	 * reads its preferences and storage folders.
	 */
	public static FileSystemUtil getInstance() {
		if(instance == null) instance = new FileSystemUtil();
		return instance;
	}
	
	private FileSystemUtil() {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());	
		
		updateCurrent();

	}
	
	public String updateCurrent() {
		// Before KitKat the external root comes from the custom_path preference, which defaults to
		// "/". From KitKat on, entry 0 of getExternalFilesDirs is primary storage and entry 1,
		// when present, a secondary volume. If entry 1 is absent, the external root keeps whatever
		// value it already had.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			ExternalRootPath = prefs.getString("custom_path", "/");
			InternalRootPath = QuabeVioApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
			
			
		}
		else{
			File[]appFolderPath= ContextCompat.getExternalFilesDirs(QuabeVioApplication.getInstance(), "");

			if (appFolderPath != null && appFolderPath.length > 0 && appFolderPath[0] != null) {
				InternalRootPath = appFolderPath[0].getAbsolutePath();
			}
			if (appFolderPath != null && appFolderPath.length > 1 && appFolderPath[1] != null) {
				ExternalRootPath = appFolderPath[1].getAbsolutePath();
			}
		}
		
		// While moving to the SD card the data is still on internal storage, and while moving back
		// it is still on external, so each in-between state uses its source root.
		if (storageStates.Instance().isInternal() || storageStates.Instance().movingtoSdCard()) {
			CurrentRootPath = InternalRootPath;
		}
		else if (storageStates.Instance().isExternal() || storageStates.Instance().movingtoInternal()) {
			CurrentRootPath = ExternalRootPath;
		}

		// With no state matched, internal is used and the bundle-complete flag is cleared once;
		// BypassBundleComplete stops this reset from repeating on later calls.
		if (CurrentRootPath == null) {
			CurrentRootPath = InternalRootPath;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());	
			SharedPreferences.Editor editor = prefs.edit();
			if (!prefs.getBoolean("BypassBundleComplete", false)) {
				editor.putBoolean("bundle-complete", false);
				editor.putBoolean("BypassBundleComplete", true);
				editor.apply();
			}
		}
		// If the chosen external root's directory no longer exists, for example after the card is
		// removed, the root falls back to internal with the same one-time reset.
		if (CurrentRootPath != null && CurrentRootPath.equalsIgnoreCase(ExternalRootPath)) {
			if (!pathExists(ExternalRootPath)) {
				CurrentRootPath = InternalRootPath;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());	
				SharedPreferences.Editor editor = prefs.edit();
				if (!prefs.getBoolean("BypassBundleComplete", false)) {
					editor.putBoolean("bundle-complete", false);
					editor.putBoolean("BypassBundleComplete", true);
					editor.apply();
				}
			}
		}	
		return CurrentRootPath;
	}

	private boolean pathExists(String path) {
		File dirFile = new File(path);
		
		return dirFile.exists() && dirFile.isDirectory();
	}
	
	public boolean hasExternal() {
		// Clears the cached external root before probing, so this call also replaces what
		// getExternalRootPath returns.
		ExternalRootPath = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				ExternalRootPath = prefs.getString("custom_path", "/");

				// The default "/" counts as present; any other custom path must exist as a
				// directory once "files/" is removed from it.
				if (!ExternalRootPath.equalsIgnoreCase("/") && !pathExists(ExternalRootPath.replace("files/", ""))) {
					return false;
				}
		}
		else {
			File[]appFolderPath= ContextCompat.getExternalFilesDirs(QuabeVioApplication.getInstance(), "");
			if (appFolderPath != null && appFolderPath.length > 1 && appFolderPath[1] != null) {
				ExternalRootPath = appFolderPath[1].getAbsolutePath();
			}
		}

		if (ExternalRootPath != null) {
			return true;
		}
		return false;
	}
	
	public String getCurrentRootPath() {
		return CurrentRootPath;
	}
	
	public String getInternalRootPath() {
		return InternalRootPath;
	}
	
	public String getExternalRootPath() {
		return ExternalRootPath;
	}
	
	/**
	 * Overrides the chosen root only in memory; the next updateCurrent call recomputes it.
	 */
	public void setCurrentRootPath(String path) {
		CurrentRootPath = path;
	}

	public void deleteCacheDirectory() {
		deleteDirectory(AppFolders.getAppData().GetTemporaryFolder().getPath());
	}

	public boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}

	/**
	 * Deletes children depth-first and then the directory itself, returning only the result of
	 * that last delete. A child left behind keeps the directory non-empty, so that delete returns
	 * false. A plain file has no listing and is simply deleted; a missing path returns false.
	 */
	public boolean deleteDirectory(File path) {
		if(path.exists()) {
			File[] files = path.listFiles();
			if(files != null) {
				for(int i=0; i<files.length; i++) {
					if(files[i].isDirectory()) {
						deleteDirectory(files[i]);
					}
					else {
						files[i].delete();
					}
				}
			}
		}
			
		return( path.delete());
	}

	public interface FileCopyEvent {
		void fileCopyed();
	}

}
