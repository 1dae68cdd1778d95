/*
 * Verifies RSA signatures over SHA-1 digests using one public key, read once in a static
 * initializer from an embedded X.509 certificate. Every instance shares that key; if the
 * certificate cannot be parsed, the key stays null and every verification fails.
 */
package core.otFoundation.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import unnamed.ByteBuf;

public class RSAVerification {


    /**  Initialize your public key over here
    */

    public static PublicKey mPublicKey = null;
    static {
        // Any parse failure is only printed, not rethrown, so class loading still succeeds with
        // mPublicKey left null.
        try {

            CertificateFactory f = CertificateFactory.getInstance("X509");
            InputStream is = new ByteArrayInputStream(new byte[]{
                    /* DER-encoded X.509 certificate placeholder */
            });

            mPublicKey = ((X509Certificate) f.generateCertificate(is)).getPublicKey();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the signature matches the message under the shared key; a missing key
     * or any exception yields false.
     */
    public boolean VerifyMessage(ByteBuf message, ByteBuf signature)
    {
        if(mPublicKey == null)
            return false;

        boolean bValidated = false;
        try
        {
            Signature rsa = Signature.getInstance("SHA1WithRSA");
            rsa.initVerify(mPublicKey);
            // Only the first getLength() bytes are hashed, so any spare capacity in the backing
            // array is ignored.
            rsa.update(message.getBytes(), 0, message.getLength());
            bValidated = rsa.verify(signature.getBytes(), 0, signature.getLength());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bValidated;
    }
}
