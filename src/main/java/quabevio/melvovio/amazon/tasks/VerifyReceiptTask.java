/*
 * Checks an Amazon purchase with a server on a background thread, then settles it on the UI
 * thread. doInBackground posts the receipt id and user id to base_url and stores in the result
 * field whether the reply says "true". AsyncTask runs onPostExecute only after doInBackground
 * returns, so onPostExecute can rely on result being set. After a successful check, the SKU is
 * turned into a numeric product id, which is marked as owned in the price tracker and registered
 * with the store manager.
 */
package quabevio.melvovio.amazon.tasks;

import android.os.AsyncTask;

import quabevio.melvovio.amazon.AmazonIapManager;
import quabevio.melvovio.amazon.data.iReceiptData;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.util.ActivityManager;

import com.amazon.device.iap.model.FulfillmentResult;

import unnamed.StoreManager;
import unnamed.FormUrlEncodedBody;
import unnamed.HttpSession;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public class VerifyReceiptTask extends AsyncTask {
    String base_url = "https://www.reader-store.example/api/verify-amazon.php";
    boolean result = false;
    iReceiptData data = null;
    boolean download = false;

    public VerifyReceiptTask(iReceiptData data, boolean download){
        this.data = data;
        this.download = download;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The receipt and user data must be non-null here, because both are dereferenced on the
        // worker thread.
        result = verify(base_url, data.getReceipt().getReceiptId(), data.getUserData().getUserId());
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // check verification and notifyFulfillment
        if (result) {
            AmazonIapManager.notifyFulfillment(this.data.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
            // The SKU is expected to be "amz." plus the package name plus "." plus a number. For
            // package com.example.app, the SKU "amz.com.example.app.123" reduces to "123", which
            // becomes product id 123.
            String packageName =  "amz." + ActivityManager.Instance().GetAsQuabeVioMainActivity().getPackageName() + ".";

            String pid = this.data.getReceipt().getSku().replace(packageName, "");

            // Long.parseLong throws NumberFormatException when the part after the prefix is not a
            // plain decimal number.
            long product_id = Long.parseLong(pid);
            AmazonAndGooglePlayPriceTracker.getInstance().updateOwnedProduct(pid,true);
            if (!download) {
                StoreManager.getInstance().registerProductWithDownload(product_id,false);
            } else {
                StoreManager.getInstance().registerProduct(product_id);
            }
        } else
        {
            AmazonIapManager.notifyFulfillment(this.data.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
        }
    }

    /**
     * Builds a form-encoded POST with the two ids, sends it through a new HttpSession, and turns
     * the response body it gets back into a boolean.
     */
    synchronized private boolean verify(String url, String amzReceiptId, String amzUserId){
        FormUrlEncodedBody body = new FormUrlEncodedBody(true);
        body.putParam(amzUserId, "amzUserId");
        body.putParam(amzReceiptId, "amzReceiptId");

        HttpSession session = new HttpSession();
        HttpRequest req = new HttpRequest(HttpMethod.POST, url);
        req.setBody(body);
        HttpResponse resp = session.request(req);

        String responseContent = "";
        if(resp != null)
            responseContent = resp.readString();
        // The check is a substring test, so a reply such as {"valid":true} passes. A null response
        // or null body leaves the result false.
        return (responseContent != null && responseContent.contains("true"));

    }

}
