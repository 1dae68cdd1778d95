/*
 * Signs an email address up for the listed products by posting a form to the store's signup
 * endpoint on a separate thread. The static RegisterEmail methods start that thread and block
 * until it ends. They return true only when the response text contains <success>.
 */
package quabevio.melvovio.util;

import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import com.google.common.primitives.Longs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpSession;
import unnamed.Log2;
import unnamed.MutableString;

public class RegisterEmail extends Thread {

    /**
     * Written by the worker thread and read after join, which makes the write visible to the
     * caller; it stays false if run throws.
     */
    boolean result = false;
    boolean logging = true;
    String email;
    String products;

    public static boolean RegisterEmail(String email, long[] productIds) {

        // Product ids are turned into readable names before the thread starts.
        String bibles = buildStringFromProductIds(productIds);

        boolean result = false;

        RegisterEmail reg = new RegisterEmail(email, bibles);
        reg.start();
        try {
            // Blocks the caller until the request finishes; an interrupt while waiting is
            // swallowed and gives false.
            reg.join();
            result = reg.getResult();
        } catch (Throwable t) {
        }

        return result;
    }

    public static boolean RegisterEmail(String email, List<Long> productIds) {
        return RegisterEmail(email, Longs.toArray(productIds));
    }

    /**
     * Joins the readable names with commas and no trailing comma. Ids 1 and 2 give name1,name2,
     * and an empty array gives an empty string.
     */
    private static String buildStringFromProductIds(long[] productIds) {

        StringBuilder products = new StringBuilder();

        int prodCount = 0;
        for (long productId : productIds) {

            String bible = FirstRunUtil.Companion.mapProductToHumanReadableString(productId);

            products.append(bible);
            prodCount++;

            if (prodCount < productIds.length) {
                products.append(",");
            }
        }

        return products.toString();
    }

    public RegisterEmail(String email, String products) {
        this.email = email;
        this.products = products;
    }

    public boolean getResult() {
        return result;
    }

    private static String encodeFormValue(String value) {
        try {
            // UTF-8 is always supported, so the checked exception cannot occur in practice and is
            // only rewrapped.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() {

        String token = "YOUR_SIGNUP_TOKEN";
        // Only the email is form-encoded here; the product names are inserted as built.
        String data = String.format("email=%s&token=%s&bibles=%s", encodeFormValue(email), token, products);

        HttpSession session = new HttpSession();
        String url = "https://www.store.example/store/br5/app/in-app/xml/email_signup";

        if (logging) {
            Log2.getInstance().printMessage("url = " + url);
            // the token is kept out of the log
            Log2.getInstance().printMessage("body = "
                    + String.format("email=%s&token=%s&bibles=%s", email, "<redacted>", products));
        }

        HttpRequest request = new HttpRequest(HttpMethod.POST, url);
        request.setBody(new FormUrlEncodedBody(new MutableString(data)));

        // Reads the whole response as text; any reply without the marker counts as failure.
        result = session.request(request).readString().contains("<success>");
    }

}
