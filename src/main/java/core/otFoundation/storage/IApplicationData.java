/*
 * Declares access to the install, local and temporary folders, lookup of storage items by path,
 * and setting whether an item may be backed up.
 */
package core.otFoundation.storage;

import unnamed.Listener;
import unnamed.FolderEntry;
import unnamed.StorageItem2;

public interface IApplicationData extends Listener
{
    StorageItem2 GetItemFromPath(String path);

    FolderEntry GetInstallFolder();

    FolderEntry GetLocalFolder();

    FolderEntry GetTemporaryFolder();

    void SetBackupFlagForItemAtPath(StorageItem2 item, boolean canBackup);
}
