/*
 * A listener implements this callback to hear of each file an iterator finds, together with a
 * count.
 */
package core.otFoundation.datasource;

import unnamed.Listener;
import unnamed.StorageItem2;

public interface otIDataSourceIteratorListener extends Listener {
	public void FileFound(StorageItem2 pNewFile, int iCount);
}
