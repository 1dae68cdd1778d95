/*
 * Finds the cover image file for a library product on a pool thread, then stores the file in
 * CoverImageCache and posts CoverImageLoaded on the library bus. Audio products have their cover
 * written to the common folder as productId.jpg, and other documents get a path beside their
 * primary file. The common-folder file is the fallback for both, and the static getCoverImage can
 * also be called directly.
 */
package quabevio.melvovio.fragments.library.tasks;

import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.library.events.CoverImageLoaded;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.util.CoverImageCache;
import quabevio.melvovio.util.images.AsyncTask;

import core.otBook.library.otLibrary;
import core.otFoundation.image.otImage;

import java.io.File;

import unnamed.AppFolders;
import unnamed.AudioBook;
import unnamed.CoverImage;
import unnamed.FileItem;
import unnamed.LibraryDocument;

public class GetCoverImage extends AsyncTask<Void, Void, File> {

    public static void run(final long productId, final boolean isAudio){
        new GetCoverImage(productId, isAudio).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final long productId;
    private final boolean isAudio;

    private GetCoverImage(long productId, boolean isAudio) {
        this.productId = productId;
        this.isAudio = isAudio;
    }

    @Override
    protected File doInBackground(Void... params) {
        return getCoverImage(productId, isAudio);
    }

    @Override
    protected void onPostExecute(File result){
        // The cache receives the result even when it is the NO_COVER_IMAGE file.
        CoverImageCache.put(productId, result);
        EventBusLibrary.getDefault().post(new CoverImageLoaded(productId));
    }

    public static File getCoverImage(long productId, boolean isAudio) {
        // Audio Products
        if (isAudio) {
            // For product 42 this yields "<common folder>/42.jpg"; the audio book's cover is saved
            // there and that same file is returned.
            String coverImagePath = String.format("%s%s%d%s", AppFolders.getCommonFolder().getPath(), File.separator, productId, ".jpg");
            File coverImageFile = new File(coverImagePath);
            FileItem coverImageFileItem = new FileItem(coverImageFile);
            AudioBook audioBook = AudioUtil.GetAudioBook(productId);
            if (audioBook != null) {
                CoverImage coverImage = audioBook.getCoverImage(false);
                if (coverImage != null) {
                    otImage image = coverImage.getImage();
                    if (image != null) {
                        image.SaveImageToFile(coverImageFileItem);
                        return coverImageFile;
                    }
                }
            }
        } else {
            LibraryDocument libDoc = otLibrary.getInstance().getDocumentCached(productId);
            if (libDoc != null && libDoc.getBookInfo() != null) {
                String resourcePath = libDoc.getPrimaryFile().openFile().getPath();
                // The file is named after the document's object id, sits next to the primary file,
                // and is returned without checking that it exists.
                File coverImageFile = new File(new File(resourcePath).getParentFile(), String.format("%s%s", libDoc.GetObjectId(), ".jpg"));
                return coverImageFile;
            }
        }
        String coverImagePath = String.format("%s%s%d%s", AppFolders.getCommonFolder().getPath(), File.separator, productId, ".jpg");
        File coverImageFile = new File(coverImagePath);
        if(coverImageFile.exists()) {
            return coverImageFile;
        }
        // When nothing matched, a File named NO_COVER_IMAGE is returned rather than null.
        return new File("NO_COVER_IMAGE");
    }


}
