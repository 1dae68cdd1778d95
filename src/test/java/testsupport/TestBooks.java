package testsupport;

import core.otEPubBuilder.builder.otEPubBuilderDelegate;
import core.otEPubBuilder.builder.otPubBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import core.otBook.library.otLibrary;

import unnamed.AppFolders;
import unnamed.Book;
import unnamed.FileItem;
import unnamed.SystemFolder;

/**
 * The test book: src/test/resources/testbook (Genesis 1-2 and Exodus 1 of an invented text, with
 * a footnote, a cross-reference from Genesis 1:2 to Exodus 1:1, a cover and product id 7001),
 * zipped to an EPUB and built into an .otpub by the project's own builder, without DRM.
 */
public final class TestBooks {
    public static final long PRODUCT_ID = 7001;
    static final String[] FILES = {"mimetype", "META-INF/container.xml", "OEBPS/content.opf",
            "OEBPS/toc.ncx", "OEBPS/b1.xhtml", "OEBPS/b2.xhtml", "OEBPS/cover.png"};
    private static File built;
    private static boolean inLibrary;

    private TestBooks() { }

    /** The test EPUB zipped into dir, its OPF text passed through opfEdit. */
    public static File epub(File dir, String name, UnaryOperator<String> opfEdit) throws IOException {
        File out = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (String path : FILES) {
                byte[] data;
                try (InputStream in = TestBooks.class.getResourceAsStream("/testbook/" + path)) {
                    data = in.readAllBytes();
                }
                if (path.endsWith(".opf"))
                    data = opfEdit.apply(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(path));
                zip.write(data);
                zip.closeEntry();
            }
        }
        return out;
    }

    /** Runs the builder on an EPUB; the delegate (may be null) hears its messages and errors. */
    public static File build(File epub, otEPubBuilderDelegate delegate) {
        String name = epub.getName().replace(".epub", ".otpub");
        otPubBuilder builder = new otPubBuilder();
        builder.SetDelegate(delegate);
        builder.BuildMelvoVioEPubFile(new FileItem(epub), new SystemFolder(epub.getParentFile()), name, false, false, null);
        return new File(epub.getParentFile(), name);
    }

    /** The test book's .otpub, built once per test process in the graph's temp folder. */
    public static synchronized File otpub() throws IOException {
        if (built == null) {
            File dir = new File(TestAppModule.install(), "books");
            dir.mkdirs();
            built = build(epub(dir, PRODUCT_ID + ".epub", opf -> opf), null);
        }
        return built;
    }

    /** The test book installed in the library (common folder, with its cover) and found by a refresh. */
    public static synchronized Book inLibrary() throws IOException {
        File otpub = otpub();
        if (!inLibrary) {
            File common = new File(AppFolders.getCommonFolder().getPath());
            Files.copy(otpub.toPath(), new File(common, PRODUCT_ID + ".otpub").toPath(), StandardCopyOption.REPLACE_EXISTING);
            // the library's cover for the product, so the refresh queues no cover download
            try (InputStream in = TestBooks.class.getResourceAsStream("/testbook/OEBPS/cover.png")) {
                Files.copy(in, new File(common, PRODUCT_ID + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            otLibrary.getInstance().refreshLibrary();
            inLibrary = true;
        }
        return otLibrary.getInstance().getEpubByProductId(PRODUCT_ID);
    }
}
