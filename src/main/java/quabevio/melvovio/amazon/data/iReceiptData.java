/*
 * Pairs an Amazon in-app purchase Receipt with its UserData, so VerifyReceiptTask can read the
 * receipt id, SKU and user id from one object.
 */
package quabevio.melvovio.amazon.data;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

public class iReceiptData {

    Receipt receipt;
    UserData userData;

    public iReceiptData(Receipt rec, UserData user) {
        receipt = rec;
        userData = user;
    }

    public Receipt getReceipt() {
        return receipt;
    }
    public UserData getUserData() { return userData;}
}
