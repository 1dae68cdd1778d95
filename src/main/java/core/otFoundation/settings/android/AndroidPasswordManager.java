/*
 * Saves and reads a user name and password per host in Android shared preferences, with both the
 * entry keys and the values encrypted. Each public method normalizes the target name with the
 * inherited normalizeHost, opens a SecurePreferences file named after it, and puts or gets the
 * "username" and "password" entries. SecurePreferences turns a fixed passphrase into an AES key by
 * SHA-256 hashing, and Base64-encodes both the encrypted keys and the encrypted values. A new
 * store and new ciphers are built on every call, so no cipher state carries over between calls.
 */
package core.otFoundation.settings.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import core.otFoundation.application.android.IoC;
import core.otFoundation.settings.otPasswordManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidPasswordManager extends otPasswordManager
{
    /**
     * Resolved once from the IoC graph when the manager is created, and reused for every store
     * opened afterwards.
     */
    private final Context context = IoC.Graph().getContext();

    @Override
    public final void saveCredentials(String targetName, String userName, String password)
    {
        targetName = normalizeHost(targetName);
        // The normalized host is the preference file name, so saving and reading must normalize
        // the same way or a lookup opens a different, empty file. A null userName or password
        // removes that entry instead of storing it.
        SecurePreferences passwordStore = new SecurePreferences(context, targetName, "U3TfR9olq12TG3m9UGL1", true);
        passwordStore.put("username", userName);
        passwordStore.put("password", password);
    }

    @Override
    public final String getUsername(String targetName)
    {
        targetName = normalizeHost(targetName);
        SecurePreferences passwordStore = new SecurePreferences(context, targetName, "U3TfR9olq12TG3m9UGL1", true);
        // Returns null when nothing has been saved under this host.
        return passwordStore.get("username");
    }

    @Override
    public final String getPassword(String targetName)
    {
        targetName = normalizeHost(targetName);
        SecurePreferences passwordStore = new SecurePreferences(context, targetName, "U3TfR9olq12TG3m9UGL1", true);
        return passwordStore.get("password");
    }

    /**
     * Wraps one preference file. put and get translate the entry name through encryptKey and the
     * value through encryptor or decryptor.
     */
    public final class SecurePreferences
    {
        /**
         * This will be used to decrypt stored value of preference's Key.
         */

        private final Cipher decryptor;
        /**
         * This will be used to encrypt stored value of preference's Key
         */
        private final Cipher encryptor;
        /**
         * This will be used to encrypt preference's Key
         */
        private final Cipher keyCipher;
        /**
         * Whether preference keys are encrypted.
         */
        private final boolean encrypted;

        private final SharedPreferences prefs;

        public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encrypt) {
            try {
                // Initialize the encryption
                encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
                decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
                keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

                // The IV is one cipher block long (16 bytes for AES), copied from a constant.
                // encryptor and decryptor must share it, or decryption fails.
                byte[] ivBytes = new byte[encryptor.getBlockSize()];
                System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, ivBytes, 0, encryptor.getBlockSize());
                IvParameterSpec ivParamsSpec = new IvParameterSpec(ivBytes);

                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                digester.reset();
                // SHA-256 yields 32 bytes, so the cipher key is 256 bits long and does not depend
                // on the passphrase's length.
                byte[] encryptionKeyBytes = digester.digest(secureKey.getBytes("UTF-8"));
                SecretKeySpec encryptionKey = new SecretKeySpec(encryptionKeyBytes, "AES/CBC/PKCS5Padding");
                encryptor.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParamsSpec);

                decryptor.init(Cipher.DECRYPT_MODE, encryptionKey, ivParamsSpec);

                // ECB takes no IV, so a given entry name always encrypts to the same bytes. This
                // is required because stored entries are found again only by that ciphertext.
                keyCipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
                prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

                encrypted = true;
            } catch (GeneralSecurityException e) {
                // Checked crypto and encoding failures are rethrown unchecked, so callers never
                // have to declare them.
                throw new SecurePreferencesException(e);
            } catch (UnsupportedEncodingException e) {
                throw new SecurePreferencesException(e);
            }
        }

        public final void put (String key, String value) {
            if (value == null) {
                // commit writes synchronously, so a following get already sees the removal.
                prefs.edit().remove(encryptKey(key)).commit();
            }
            else {
                putEncrypted(encryptKey(key), value);
            }
        }

        public final String get (String key) {
            // The entry name is encrypted again here and on the next line, which works because
            // keyCipher is deterministic.
            if (prefs.contains(encryptKey(key))) {
                String securedEncodedValue = prefs.getString(encryptKey(key), null);
                if (securedEncodedValue == null) {
                    return securedEncodedValue;
                }
                return decryptFromBase64(securedEncodedValue);
            }
            return null;
        }

        private String encryptKey (String key) {
            // encrypted is set to true in the constructor, so entry names always go through
            // keyCipher.
            return encrypted ? encryptToBase64(key, keyCipher) : key;
        }

        private void putEncrypted(String key, String value) {
            String securedEncodedValue = encryptToBase64(value, encryptor);
            prefs.edit().putString(key, securedEncodedValue).commit();
        }

        private String encryptToBase64(String value, Cipher pbeCipher) {
            byte[] secureValueEncoded;
            try {
                secureValueEncoded = doCipher(pbeCipher, value.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new SecurePreferencesException(e);
            }
            // NO_WRAP leaves out line breaks, so the same input always produces the same
            // single-line string for use as a preference key.
            return Base64.encodeToString(secureValueEncoded, Base64.NO_WRAP);
        }

        private String decryptFromBase64(String securedEncodedValue) {
            // Reverses encryptToBase64: the text is Base64-decoded, decrypted with the shared IV,
            // then read as UTF-8.
            byte[] securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);
            byte[] value = doCipher(decryptor, securedValue);
            try {
                return new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new SecurePreferencesException(e);
            }
        }

        private byte[] doCipher(Cipher cipher, byte[] input) {
            try {
                // doFinal resets the cipher afterwards, which lets one Cipher serve repeated put
                // and get calls. Any failure, such as bad padding from corrupt data, becomes a
                // SecurePreferencesException.
                return cipher.doFinal(input);
            } catch (Exception e) {
                throw new SecurePreferencesException(e);
            }
        }

        /**
         * Unchecked, so it passes out of put, get and the constructor without a throws clause.
         */
        public class SecurePreferencesException extends RuntimeException {

            public SecurePreferencesException(Throwable e) {
                super(e);
            }
        }
    }
}
