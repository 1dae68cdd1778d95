/*
 * Walks every document id in the library and builds one StorageItem per cached document. Each item
 * carries the document's on-disk size and, where one can be obtained, a cover bitmap. The same
 * pass totals the size of the documents whose access type and subscription status are both 2, and
 * records whether any such document exists. Totals, items and flag go back together in a
 * StorageListResult.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.audio.data.StorageItem;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.library.tasks.GetCoverImage;
import quabevio.melvovio.fragments.util.StorageListResult;
import quabevio.melvovio.util.StorageUtils;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoverImage;
import unnamed.LibraryDocument;
import unnamed.DocumentAccess;
import unnamed.TypedArray2;

public class StorageListLoader extends AsyncTaskLoader<StorageListResult> {

    public StorageListLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public StorageListResult loadInBackground() {
        TypedArray2<Long> productIds = otLibrary.getInstance().getDocumentIds();
        List<StorageItem> storageItems = new ArrayList<>();
        boolean downloads = false;
        long totalSize = 0;

        // Ids are fetched once; each document is then looked up through the library cache.
        for (int i = 0; i < productIds.Length(); ++i) {
            LibraryDocument documentMini = otLibrary.getInstance().getDocumentCached(productIds.GetAt(i));

            // Ids with no cached document produce no item and add nothing to the total.
            if (null == documentMini) continue;

            // The size is read once and reused for both the item and the running total.
            long size = StorageUtils.getDocumentSize(getContext(), documentMini);

            Bitmap bitmap = null;
            // Type 1 takes its bitmap from the cover image file and type 2 decodes it from the
            // audio book source bytes when the audio book has a cover. Any other type, or an
            // audio book without a cover, keeps a null bitmap.
            if ((int) documentMini.getInt64AtColumnNamed("document_type") == 1) {
                bitmap = BitmapFactory.decodeFile(
                        GetCoverImage.getCoverImage(documentMini.GetObjectId(), false).getPath());
            }
            else if ((int) documentMini.getInt64AtColumnNamed("document_type") == 2) {
                CoverImage cover = AudioUtil.GetAudioBook(documentMini.GetObjectId()).getCoverImage(false);
                if (cover != null) {
                    byte[] bytes = cover.getImage().GetSourceData();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }

            StorageItem item = new StorageItem(documentMini, size, bitmap);
            storageItems.add(item);
            // Every item is added to the list, but only documents with access type 2 and
            // subscription status 2 set the flag and count toward totalSize. For example, sizes 10
            // and 30 where only the second matches give a total of 30 and a true flag.
            DocumentAccess documentAccess = new DocumentAccess(documentMini);
            int type = documentAccess.getAccessType();
            int status = documentAccess.getSubscriptionStatus();
            if (type == 2 && status == 2) {
                downloads = true;
                totalSize += size;
            }
        }

        return new StorageListResult(totalSize, storageItems, downloads);
    }

    /**
     * Every start forces a new scan rather than reusing an earlier result.
     */
    @Override
    public void onStartLoading() {
        forceLoad();
    }

}
