package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestAppModule;
import testsupport.TestBooks;

/** Issue 6: annotations in the real AppData at a verse of the test book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnotationsTest {

    @Test
    public void noteWithoutTitleIsNamedAfterItsVerse() throws Exception {
        TestAppModule.install();
        File common = new File(AppFolders.getCommonFolder().getPath());
        Files.copy(TestBooks.otpub().toPath(), new File(common, TestBooks.PRODUCT_ID + ".otpub").toPath(), StandardCopyOption.REPLACE_EXISTING);
        try (InputStream in = TestBooks.class.getResourceAsStream("/testbook/OEBPS/cover.png")) { // no cover download
            Files.copy(in, new File(common, TestBooks.PRODUCT_ID + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        otLibrary.getInstance().refreshLibrary();

        otVerseLocation verse = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);
        Annotation note = AppData.getInstance().addNote(verse, verse, new OTString(""), null);
        assertNotNull(note);
        assertEquals(verse.toDisplayString().ToOTString().value, note.getTitle().value);
        assertEquals(1, note.getAnnotationTypeId());
    }
}
