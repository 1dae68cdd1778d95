/*
 * Background thread that checks a purchase with a server. run reads the endpoint and three values
 * from KeyTool, POSTs them as form parameters, and sets result when the response body contains the
 * decoded success marker. result stays false until run has finished setting it, so callers must
 * wait for the thread to end, for example with join, before calling getResult.
 */
package quabevio.melvovio.iap.util;

import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpSession;

public class VerifyThread extends Thread
{
    private String mBase46PublicKey;
    private String mSignedData;
    private String mSignature;
    boolean result = false;

    public VerifyThread(String base46PublicKey, String signedData, String signature)
    {
        mBase46PublicKey = base46PublicKey;
        mSignedData = signedData;
        mSignature = signature;
    }

    public boolean getResult()
    {
        return result;
    }

    @Override
    public void run()
    {
        long t0 = System.currentTimeMillis();
        String url = KeyTool.getVerifyURL();
        String public_key = KeyTool.getVerifyKey();
        String signed_data = KeyTool.getSignedData();
        String signature = KeyTool.getSignature();

        FormUrlEncodedBody body = new FormUrlEncodedBody(true);
        // The constructor's strings are used as the form parameter names here, and the KeyTool
        // strings as their values.
        body.putParam(mBase46PublicKey, public_key);
        body.putParam(mSignedData, signed_data);
        body.putParam(mSignature, signature);

        HttpSession session = new HttpSession();
        HttpRequest request = new HttpRequest(HttpMethod.POST, url);
        request.setBody(body);
        HttpResponse response = session.request(request);

        String resultString = "";
        // A null response leaves the body empty, so the success check below fails and result stays
        // false.
        if( response != null )
            resultString = response.readString();

        // This is a substring test: the marker counts wherever it appears in the body.
        if( resultString.contains(KeyTool.getSuccess()) )
            result = true;

        // dur covers the KeyTool decoding and the full HTTP round trip, in milliseconds.
        long dur = System.currentTimeMillis() - t0;
        System.out.println(" ******************************************************************");
        System.out.println(" purchase verified : --------------------------------->> " + result + " " + dur);
        System.out.println(" ******************************************************************");
    }
}
