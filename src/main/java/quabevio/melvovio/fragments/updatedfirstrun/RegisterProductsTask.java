/*
 * Sends the store, on a background thread, the object ids of listable library products that have
 * content and appear in the DRM manifest. Called with true, it registers at once. Otherwise it
 * compares the build string in setting 1232 with the one saved at the last registration in setting
 * 1291. It registers only when the two differ, then saves the current build. DRMFilter builds the
 * id list, and registerInstalledProducts copies that list into a typed array for StoreManager.
 */
package quabevio.melvovio.fragments.updatedfirstrun;

import android.os.AsyncTask;

import quabevio.melvovio.util.DrmUtil;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.LibraryDocument;
import unnamed.LongValue;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.SettingsManager;
import unnamed.StoreManager;
import unnamed.TextSequence;
import unnamed.TypedArray2;

public class RegisterProductsTask extends AsyncTask<Boolean, Void, Void>
{
    @Override
    protected Void doInBackground(Boolean... rebuildOnly)
    {
        // Only the first Boolean is read, so execute must be given at least one argument or this
        // indexing throws.
        if (rebuildOnly[0])
            registerInstalledProducts();
        else
        {
            // check the app version and only run if the user has upgraded
            SettingsManager appSettings = SettingsManager.getInstance();
            OTString buildString = appSettings.getString(1232, null);
            // A missing or empty build string, or one that starts with '0', skips registration and
            // leaves setting 1291 as it was.
            if (buildString != null && buildString.value.length() != 0 && buildString.charAt(0) != '0')
            {
                OTString lastRegisterString = appSettings.getString(1291, null);
                if ( lastRegisterString == null || !buildString.equalsOther((TextSequence) lastRegisterString))
                {
                    registerInstalledProducts();
                    // Saving the build after registering means the next run with the same build
                    // skips registration.
                    appSettings.setString(1291,
                            buildString, false);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused)
    {
    }
    /*
        Registers the installed products with the store
     */
    private static void registerInstalledProducts()
    {
        // get the products
        List<Long> productDRMs = DRMFilter(otLibrary.getInstance().filterDocuments(
                (document) -> document.isListable()));


        // DRMFilter returns null when the library gave no list, and an empty list when nothing
        // matched; both cases skip the store call.
        if (productDRMs != null && productDRMs.size() > 0) {
            TypedArray2<Long> drmArray = new TypedArray2<Long>(Long.class,productDRMs.size());

            for( int i = 0; i < productDRMs.size(); i++ ) {
                drmArray.setAt(i, productDRMs.get(i));
            }
            StoreManager aMan = StoreManager.getInstance();
            // The completion callback is empty, so nothing here depends on the result of
            // registration.
            aMan.registerProducts(drmArray, dm -> {
            });
        }
    }

    /**
     * Collects the ids of the products that have content and are found in the DRM manifest
     */
    private static List<Long> DRMFilter(PcList<LibraryDocument> libProducts)
    {
        List<Long> drmIdList = null;

        if (libProducts != null)
        {
            drmIdList = new ArrayList<>(libProducts.size());

            for (LibraryDocument product : libProducts)
            {
                // A document is left out if it has no content or is not in the manifest.
                if (product.hasContent() && DrmUtil.inManifest(product))
                {
                    long objID = product.GetObjectId();
                    drmIdList.add((new LongValue(objID)).getValue());
                }
            }
        }
        return drmIdList;
    }

}
