package core.otFoundation.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteBuf;
import unnamed.DisposableBase;
import unnamed.MutableString;
import unnamed.OTString;

public class AesCrypto extends DisposableBase {

    /**
     * Create a new instance for encryption/decryption.
     *
     * @param key The AES key.
     * @param usePKCS7Padding Use PKCS Padding?
     */
    public AesCrypto(ByteBuf key, boolean usePKCS7Padding) {
        mSecretKeySpec = new SecretKeySpec(key.getBytes(), 0, key.getLength(), "AES");
        this.mUsePKCS7Padding = usePKCS7Padding;
    }

    /**
     * Encrypt an arbitrary block of data.
     *
     * @param data Source data.
     * @return Encrypted source data.
     */
    public ByteBuf encryptData(ByteBuf data) {
        return encryptData(data, 0);
    }

    /**
     * Encrypt an arbitrary block of data.
     *
     * @param data Source data
     * @param offset byte offset within data to begin from.
     * @return Encrypted source data
     */
    public ByteBuf encryptData(ByteBuf data, int offset) {
        if (mEncryptCipher == null) {
            try {
                // Set up encryption
                byte[] ivArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                IvParameterSpec IV = new IvParameterSpec(ivArray);
                mEncryptCipher = Cipher.getInstance(getAlgorithmString());
                mEncryptCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, IV);

            } catch (Exception e) {
                mEncryptCipher = null;
                throw new RuntimeException("Error during encryptData(otByteArray data, int offset)", e);
            }
        }

        return (mEncryptCipher != null) ? encrypt(mEncryptCipher, data, offset) : null;
    }


    /**
     * Decrypt an arbitrary block of data.
     *
     * @param encryptedData Encrypted source data.
     * @return Decrypted source data.
     */
    public ByteBuf decryptData(ByteBuf encryptedData) {
        return decryptData(encryptedData, 0);
    }

    /**
     * Decrypt an arbitrary block of data.
     *
     * @param encryptedData Encrypted source data.
     * @param offset byte offset within data to begin from.
     * @return Decrypted source data.
     */
    public ByteBuf decryptData(ByteBuf encryptedData, int offset) {
        if (mDecryptCipher == null) {
            try {
                // Set up decryption
                byte[] ivArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                IvParameterSpec IV = new IvParameterSpec(ivArray);
                mDecryptCipher = Cipher.getInstance(getAlgorithmString());
                mDecryptCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, IV);
            } catch (Exception e) {
                mDecryptCipher = null;
                throw new RuntimeException("Error during decryptData(otByteArray encryptedData, int offset)", e);
            }
        }
        return (mDecryptCipher != null) ? decrypt(mDecryptCipher, encryptedData, offset) : null;
    }

    protected String getAlgorithmString() {
        return mUsePKCS7Padding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding";
    }

    /**
     * Encrypt an string.  Often used for passwords, keys, etc.
     *
     * @param source Original string.
     * @return Encrypted string.
     */
    public ByteBuf encryptString(MutableString source) {
        return (source != null) ? encryptData(new ByteBuf(source)) : null;
    }

    /**
     * Decrypt an encrypted string to its original form.
     *
     * @param encryptedData Encrypted string
     * @return Decrypted string
     */
    public OTString decryptAsString(ByteBuf encryptedData) {
        ByteBuf dataBytes = (encryptedData != null) ? decryptData(encryptedData) : null;
        return dataBytes != null ? dataBytes.ToOTString() : null;
    }

    private ByteBuf encrypt(Cipher cipher, ByteBuf data, int offset) {
        ByteArrayInputStream bAis = new ByteArrayInputStream(data.getBytes());
        ByteArrayOutputStream bAos = new ByteArrayOutputStream();
        CipherInputStream cInput = new CipherInputStream(bAis, cipher);
        try {
            bAis.skip(offset);

            int bufferSize = Math.max(Math.min(data.getLength(), BUFFER_SIZE), 1);
            byte[] buffer = new byte[bufferSize];
            int numRead = 0;
            while ((numRead = cInput.read(buffer, 0, bufferSize)) != -1) {
                bAos.write(buffer, 0, numRead);
            }
            bAos.flush();

            byte[] dataEncrypted = bAos.toByteArray();

            bAis.close();
            bAos.close();

            return new ByteBuf(dataEncrypted, dataEncrypted.length);
        } catch (IOException e) {
            throw new RuntimeException("Error during encrypt(Cipher cipher, otByteArray data, int offset)", e);
        }
    }

    private ByteBuf decrypt(Cipher cipher, ByteBuf data, int offset) {
        ByteArrayInputStream bAis = new ByteArrayInputStream(data.getBytes());
        ByteArrayOutputStream bAos = new ByteArrayOutputStream();
        CipherOutputStream cOutput = new CipherOutputStream(bAos, cipher);
        try {
            bAis.skip(offset);

            int bufferSize = Math.min(data.getLength(), BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];
            int numRead = 0;
            while ((numRead = bAis.read(buffer, 0, bufferSize)) != -1) {
                cOutput.write(buffer, 0, numRead);
            }
            cOutput.flush();
            bAis.close();
            cOutput.close();

            byte[] dataDecrypted = bAos.toByteArray();

            return new ByteBuf(dataDecrypted, dataDecrypted.length);
        } catch (IOException e) {
            throw new RuntimeException("Error during decrypt(Cipher cipher, otByteArray data, int offset)", e);
        }
    }

    private static final int BUFFER_SIZE = 1024;

    @Override
    public void Dispose(boolean disposing) {
    }

    private SecretKeySpec mSecretKeySpec = null;
    private Cipher mEncryptCipher = null;
    private Cipher mDecryptCipher = null;
    private boolean mUsePKCS7Padding;
}
