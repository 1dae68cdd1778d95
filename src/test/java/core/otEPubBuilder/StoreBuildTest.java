package core.otEPubBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melvovio.bible.bridge.BibleAppModule;
import core.otFoundation.application.android.IoC;
import stubs.server.LocalServer;
import testsupport.TestBooks;
import unnamed.Book;
import unnamed.FileItem;

/**
 * Issue 14, build a book: under the program's own graph the builder asks the store for the
 * book's product record (BuilderDefinitionFetcher -> DocumentStore.fetchStoreDocuments, answered
 * by the local server) and writes an .otpub that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreBuildTest {
    @Test
    public void builderGetsTheStoreRecordAndWritesTheBook() throws Exception {
        assertTrue(IoC.Graph() instanceof BibleAppModule);
        LocalServer.start();
        File dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "test-data")), "build").toFile();
        TestBookBuildTest.Log log = new TestBookBuildTest.Log();

        File otpub = TestBooks.build(TestBooks.epub(dir, TestBooks.PRODUCT_ID + ".epub", opf -> opf), log);

        assertEquals("[]", log.errors.toString());
        assertEquals(TestBooks.PRODUCT_ID, Book.open(new FileItem(otpub)).getBookId());
    }
}
