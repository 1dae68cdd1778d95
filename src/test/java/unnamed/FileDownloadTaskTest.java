/*
 * Checks that a download which cannot connect throws otException and creates no file in its
 * destination folder. The folder is a new directory under the test install root, looked up as a
 * FolderEntry through the app data folder.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;

import core.otFoundation.exception.otException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestAppModule;

/** FileDownloadTask: what lands in the destination folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloadTaskTest {

    @Test
    public void aRefusedConnectionFailsAndLeavesNoFile() {
        // The nanoTime suffix gives each run its own empty folder, so the final existence check
        // cannot see a file left by an earlier run.
        File dest = new File(TestAppModule.install(), "covers-" + System.nanoTime());
        dest.mkdirs();
        FolderEntry folder = (FolderEntry) AppFolders.getAppData().GetItemFromPath(dest.getPath());
        FileDownloadTask task = FileDownloadTask.create("https://cdn.bookstore.example/images/covers/1.jpg", "GET", null, folder, "1.jpg");
        assertThrows(otException.class, () -> task.download(new CancelToken(), null));
        assertFalse(new File(dest, "1.jpg").exists());
    }
}
