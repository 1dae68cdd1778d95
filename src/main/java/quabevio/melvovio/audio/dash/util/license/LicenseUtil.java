/*
 * Keeps a per-product license string encrypted on disk and returns it decrypted. The constructor
 * builds the audio/cache/<product> folder under the current root path, then calls pread, which
 * decrypts license.txt with a symmetric key held in the scytale Store under the product name; the
 * result of that first read sets valid. write encrypts with the same key and writes only when no
 * license file exists yet. Instance methods synchronize on the object, while the constructor uses
 * a static lock.
 */
package quabevio.melvovio.audio.dash.util.license;

import android.content.Context;
import android.util.Base64;

import com.melvovio.bible.util.FileSystemUtil;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import javax.crypto.SecretKey;

public class LicenseUtil {
    /**
     * Shared by every instance, so concurrent constructions create the folders one at a time.
     */
    private static final Object lock = new Object();
    private static String LicenseKeyFileName = "license.txt";
    private Store store;
    private String product;
    private File fileRoot;
    private File fileRootLicence;
    private String licence;
    private boolean valid;


    public LicenseUtil(Context context, String product) {
        synchronized (lock) {
            this.product = product;
            store = new Store(context);
            String path = FileSystemUtil.getInstance().getCurrentRootPath();

            File fileRoot = new File(path + File.separator + "audio" + File.separator + "cache");
            if (!fileRoot.exists()) {
                fileRoot.mkdir();
            }
            this.fileRoot = fileRoot;
            // The local fileRoot is reused for the product subfolder; mkdir makes only one level,
            // which is why the cache folder is created first.
            fileRoot = new File(this.fileRoot + File.separator + product);
            if (!fileRoot.exists()) {
                fileRoot.mkdir();
            }
            this.fileRootLicence = fileRoot;
            this.valid = pread();
        }
    }

    synchronized public String getLicenseString() {

        // A failed read leaves licence null, so each call retries the file while it is still null;
        // the retry does not update valid.
        if (licence == null) {
            pread();
        }
        return licence;
    }

    synchronized public byte[] getDecodedLicense() {

        // Flag 0 is Base64.DEFAULT.
        return Base64.decode(licence, 0);
    }

    synchronized public boolean valid() {
        return valid;
    }

    synchronized private boolean pread() {

        File file = new File(this.fileRootLicence + File.separator + LicenseKeyFileName);
        // Cleared first so that a missing file, a null key or an exception leaves licence null and
        // the method returns false.
        licence = null;
        if (file.exists()) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream input = new FileInputStream(file);
                int n;
                byte buffer[] = new byte[512];
                while ((n = input.read(buffer)) > 0) {
                    baos.write(buffer, 0, n);
                }
                String cipher = new String(baos.toByteArray());
                SecretKey key = getkey();
                Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
                if (key != null) {
                    licence = crypto.decrypt(cipher, key);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return licence != null;
    }

    synchronized public boolean write(String license) {

        boolean written = false;

        try {
            File file = new File(this.fileRootLicence + File.separator + LicenseKeyFileName);
            // An existing license file is never overwritten; the method returns false in that case
            // and on any exception.
            if (!file.exists()) {
                SecretKey key = getkey();
                Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
                license = crypto.encrypt(license, key);
                FileWriter fw = new FileWriter(file);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(license);
                bw.close();
                fw.close();
                written = true;
            }
        }
        catch (Throwable t) {
        }

        return written;
    }

    private SecretKey getkey() {

        SecretKey key = null;
        // The product string is the key alias, so every instance for the same product uses the
        // same key, created on first use.
        if (!store.hasKey(product)) {
            key = store.generateSymmetricKey(product, null);
        } else {
            key = store.getSymmetricKey(product, null);
        }

        return key;
    }
}
