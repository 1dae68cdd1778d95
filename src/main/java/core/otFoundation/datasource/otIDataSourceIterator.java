/*
 * Finds data source files for registered listeners: subclasses do the searching and report each
 * hit through FireFileFoundEvent. FindFilesInKnownPaths tidies the common folder by renaming
 * finished downloads and deleting partial ones. CreateInstance hands out a FileSystemIterator.
 */
package core.otFoundation.datasource;

import core.otFoundation.exception.otException;

import unnamed.ComparableObject;
import unnamed.FileSystemIterator;
import unnamed.FolderEntry;
import unnamed.StorageItem2;
import unnamed.AppFolders;
import unnamed.IndexedIterable;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.WeakList;

public class otIDataSourceIterator extends ComparableObject {

	/**
	 * Listeners are held weakly, and dispatch goes through a strong copy taken in
	 * FireFileFoundEvent.
	 */
	protected WeakList<otIDataSourceIteratorListener> mListeners;

	public otIDataSourceIterator() {
		mListeners = new WeakList<otIDataSourceIteratorListener>(
				otIDataSourceIteratorListener.class);
	}

	public static otIDataSourceIterator CreateInstance() {
		return new FileSystemIterator();
	}

	public void AddListener(otIDataSourceIteratorListener oListener) {
		// addUnique keeps a listener from being registered twice, so it gets one event per file.
		mListeners.addUnique(oListener);
	}

	public void RemoveListener(otIDataSourceIteratorListener oListener) {
		mListeners.remove(oListener);
	}

	public void FindFilesInPath(FolderEntry oFolderEntry) {
		return;
	}

	public void FindFilesInKnownPaths() {
		FolderEntry commonFolder = AppFolders.getCommonFolder();
		for (StorageItem2 sItem : commonFolder.listItems()) {
			OTString filename = OTString.fromString(sItem.getName8());

			// A name such as Book_otpub becomes Book.otpub. The old item is deleted only when
			// createFile returns non-null, so a failed create leaves it in place.
			if (filename.endsWithWithCase("_otpub", false)) {
				MutableString cleanName = MutableString.of(sItem.getName8());
				cleanName.replaceRegex("_otpub", ".otpub", false);

				if (commonFolder.createFile(cleanName.buffer.toString()) != null) {
					sItem.delete();
				}
			} else if (filename.endsWithWithCase("_otpub_tmp", false)) {
				// There's a partially downloaded file in this directory,
				// just delete it.
				sItem.delete();
			}
		}
	}

	public void FindFilesInApplication() {
		// Calling this on the base type always throws otException.
		throw new otException("Needs to be imlemented in derived classes!");
	}

	public void FireFileFoundEvent(StorageItem2 oItem, int iCount) {
		// Enumerate Listeners
		IndexedIterable<otIDataSourceIteratorListener> oListeners = mListeners
				.toStrongList();
		int iLength = oListeners.Length();
		for (int i = 0; i < iLength; i++) {
			otIDataSourceIteratorListener oL = oListeners.GetAt(i);
			// Entries of the strong list can be null and are skipped.
			if (oL != null) {
				oL.FileFound(oItem, iCount);
			}
		}
	}

}
