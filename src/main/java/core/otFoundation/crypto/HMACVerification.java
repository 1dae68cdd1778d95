package core.otFoundation.crypto;

import core.otFoundation.text.otEncoding;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.ByteBlock;
import unnamed.ByteBlockData;
import unnamed.ComparableObject;

/**
 * Class to create and verify HMACs. To use this, pass a key when creating your instance. After that, you can call GetSignature,
 * passing it the message, to retrieve a signature for that message. Alternatively, pass the message and the signature to VerifyMessage to
 * ensure that the signature has not been tampered with.
 *
 * Signatures are generated using the HMACSHA512 algorithm
 */
public class HMACVerification extends ComparableObject {
    private ByteBlockData mKey;

    /**
     * Initializes and HMACVerification object with the specified key
     *
     * @param key
     *         The key to use to create the HMAC
     */
    public HMACVerification(ByteBlockData key) {
        mKey = key;
    }

    /**
     * Initializes an HMACVerification object with the secified key, as a utf8 encoded String
     *
     * @param key
     *         The key to create the HMAC
     */
    public HMACVerification(String key) {
        this(otEncoding.Utf8().GetBytes(key));
    }

    /**
     * Returns the signature of the message
     *
     * @param Message
     *         A block of binary data
     * @return The signature, in the form of a byte block
     */
    public ByteBlock GetSignature(ByteBlockData Message) {
        try {
            ByteBlockData message = Message;
            if (message.getData().length != message.getLength()) {
                message = new ByteBlock(message.getData(), message.getLength(), true);
            }

            // Setup our key and the HMAC object
            SecretKeySpec secret = new SecretKeySpec(mKey.getData(), HMACSHA_512_ALGORITHM);
            Mac mac = Mac.getInstance(HMACSHA_512_ALGORITHM);
            mac.init(secret);

            // Compute and return the signature
            byte[] digest = mac.doFinal(message.getData());
            return new ByteBlock(digest, digest.length, false);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return new ByteBlock(0);
    }

    /**
     * Verifies that the passed in message properly matches the passed in signature
     *
     * @param Message
     *         The binary data to verify
     * @param Signature
     *         The signature for the message. This should have been created using this same class instance, but doesn't have to be.
     * @return
     *      true if the signature validated the message, false otherwise.
     */
    public boolean VerifyMessage(ByteBlockData Message, ByteBlockData Signature) {
        ByteBlockData expectedSignature = GetSignature(Message);

        if (Signature != expectedSignature) {
            if (Signature == null || Signature.getLength() != expectedSignature.getLength()) {
                return false;
            }

            int difference = 0;
            for (int index = 0; index < expectedSignature.getLength(); index++) {
                final int expectedByte = expectedSignature.getByte(index);
                final int actualByte = Signature.getByte(index);

                difference |= expectedByte ^ actualByte;
            }

            if (difference != 0) {
                return false;
            }
        }

        return true;
    }

    private static final String HMACSHA_512_ALGORITHM = "HmacSHA512";
}
