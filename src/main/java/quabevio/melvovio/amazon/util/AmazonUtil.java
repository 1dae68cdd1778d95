/*
 * Tells whether the app runs on an Amazon device by probing for the class com.amazon.android.Kiwi.
 * The check is exposed through an eagerly created singleton.
 */
package quabevio.melvovio.amazon.util;

public class AmazonUtil {

    private static final AmazonUtil ourInstance = new AmazonUtil();

    public static AmazonUtil getInstance() {
        return ourInstance;
    }

    private AmazonUtil() {
    }

    private static String[] devices =
            new String[] { "KFSUWI", "KFAUWI", "KFDOWI", "KFGIWI", "KFFOWI",
                           "KFMEWI", "KFTBWI", "KFARWI", "KFSAWA", "KFSAWI",
                           "KFAPWA", "KFAPWI", "KFTHWA", "KFTHWI", "KFSOWI",
                           "KFJWA", "KFJWI", "KFTT", "KFOT", "Kindle Fire" };

    private static String[] manufacturer = new String[]{ "Amazon" };

    /**
     * Only the class probe decides the result, and it is evaluated again on each call.
     */
    public boolean deviceAmazon(){return hasAmazonClasses();}

    private static boolean hasAmazonClasses() {
        boolean hasClass = false;
        try {
            // A missing class raises ClassNotFoundException, which is caught and reported as false
            // instead of being thrown.
            Class kiwiClass = Class.forName("com.amazon.android.Kiwi");
            hasClass = (kiwiClass != null);
        } catch ( ClassNotFoundException e ) {
            hasClass = false;
        }
        return hasClass;
    }
}
