/*
 * Finds library documents with no loadable cover image and downloads their covers.
 * queueMissingCovers passes the scan to otTask.Run. The scan collects the id of every downloadable
 * document for which CoverImage.getDefaultCover returns null and hands the ids to queueDownloads.
 * queueDownloads wraps each positive id in a CoverDownloadTask on a scheduler capped at three
 * concurrent tasks. Each task downloads one image into the common folder, then posts a library
 * change notice for the id if a cover now loads, or logs a warning if not.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;

/**
 * Lazy downloader for library cover images.
 * <p/>
 * Queues downloads for all documents that don't have a cover image yet.
 */
public final class CoverImageManager extends ComparableObject {
    static Lazy2<CoverImageManager> instanceHolder = new Lazy2<>(() -> createInstance());
    private TaskScheduler downloadQueue = new TaskScheduler();

    public static CoverImageManager getInstance() {
        return instanceHolder.get();
    }

    private static CoverImageManager createInstance() {
        return new CoverImageManager();
    }

    public CoverImageManager() {
        // Caps the shared queue at three concurrent downloads.
        downloadQueue.setMaxConcurrent(3);
    }

    public final void queueMissingCovers() {
        CoverImageManager manager = this;

        otTask.Run(() ->
        {
            manager.findMissingCovers();
        });
    }

    private void findMissingCovers() {
        PcList<LibraryDocument> documents = otLibrary.getInstance().getDownloadableDocuments();
        TypedList<Long> missing = new TypedList<Long>(Long.class);
        for (LibraryDocument doc : documents) {
            CoverImage bundled = CoverImage.getDefaultCover(doc.GetObjectId());
            if (bundled == null) {
                missing.Append(doc.GetObjectId());
            }
        }

        queueDownloads(missing.ToArray());
    }

    public final void queueDownloads(TypedArray2<Long> ids) {
        for (long productId : ids) {
            // Ids of zero or below are skipped.
            if (productId > 0L) {
                CoverDownloadTask task = new CoverDownloadTask(productId, otLibrary.getInstance());
                downloadQueue.enqueue(task);
            }
        }
    }

    static final class CoverDownloadTask extends ComparableObject implements Task {
        private long productId;
        private otLibrary library;

        public CoverDownloadTask(long productId, otLibrary library) {
            this.productId = productId;
            this.library = library;
        }

        @Override
        public final void doTask(CancelToken options) {
            final String imageUrlTemplate = "https://cdn.bookstore.example/images/covers/%1$d.jpg";
            // The image is saved as the product id plus .jpg, so id 1234 gives 1234.jpg.
            FileDownloadTask downloadTask = FileDownloadTask.create(
                    String.format(imageUrlTemplate, productId),
                    "GET", null,
                    AppFolders.getCommonFolder(),
                    String.format("%1$d.jpg", productId));
            downloadTask.doTask(options);
            // Success is judged by whether a cover now loads for the id, since the download call
            // returns nothing.
            CoverImage downloadedImage = CoverImage.getDefaultCover(productId);
            if (downloadedImage != null) {
                ObjectSet<Long> ids = new ObjectSet<Long>(new Long[0]);
                ids.add(productId);
                // Change code 24 goes out with a one-element set holding this product id.
                library.postChangeNotification(24, true, ids);
            }
            else {
                otLogger.Instance().LogWarning(String.format("Failed to create cover image for %d", productId));
            }
        }

        @Override
        public final String TaskName() {
            return "com.example.library.cover_image_download";
        }
    }}
