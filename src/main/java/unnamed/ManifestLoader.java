/*
 * Finds a cached manifest for a customer, or the bundled one when the id is negative, then
 * verifies it, decrypts it and hands the plaintext to the XML or JSON parser. load prefers
 * manifest.json over manifest.xml and records which one it found as a format version, and that
 * version later selects the parser. The file holds two blobs, the encrypted body and its
 * signature, and the signature is checked before decryption. The AES key is rebuilt from the
 * customer id and device model, or from the application's bundled identifier. A missing file, a
 * missing blob, a failed check, a null decryption or an unknown format each return null.
 */
package unnamed;

import core.otFoundation.application.otApplication;
import core.otFoundation.crypto.AesCrypto;
import core.otFoundation.crypto.RSAVerification;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;
import core.otFoundation.text.otEncoding;

public final class ManifestLoader extends ComparableObject implements ManifestSource
{
    /**
     * load uses both references: the device model and the bundled identifier feed the AES key
     * text.
     */
    public ManifestLoader(otApplication application, otDevice device)
    {
        this.application = application;
        this.device = device;
    }

    @Override
    public final void clear(long customerId)
    {
        // A null folder from the lookup leaves nothing to delete.
        FolderEntry folder = AppFolders.getLibrariesFolder().createFolder(cacheKey(0L));

        if (folder != null)
        {
            folder.delete();
        }
    }

    /**
     * Ids of zero or more get their own folder: 42 gives "customer_42" and 0 gives "customer_0".
     * Every negative id, such as -1, shares the "bundled" folder.
     */
    private static String cacheKey(long customerId)
    {
        return customerId > -1L
            ? String.format("customer_%1$d", customerId)
            : "bundled";
    }

    @Override
    public final void export(FileEntry source, long customerId)
    {
        // The copy keeps the source file's name, so exporting a file named manifest.json or
        // manifest.xml puts it where load looks for it.
        FolderEntry outFolder = AppFolders.getLibrariesFolder().getFolder(cacheKey(customerId), 3);
        source.copyTo(outFolder, source.getName(), true);
    }

    @Override
    public final LicenseManifest load(long customerId)
    {
        int formatVersion;
        FolderEntry folder = null;
        FileEntry file = null;
        RandomAccessStream stream = null;
        AesCrypto aes = null;

        // Format 2 selects the JSON parser and 1 the XML parser. The value 0 never reaches the
        // switch, because a null file returns early.
        formatVersion = 0;
        folder = AppFolders.getLibrariesFolder().createFolder(cacheKey(customerId));
        if (folder != null)
        {
            // JSON is tried first, so when createFile gives back the JSON file, the XML name is
            // never looked at.
            file = folder.createFile("manifest.json");
            if (file != null)
            {
                formatVersion = 2;
            }
            else
            {
                file = folder.createFile("manifest.xml");
                if (file != null)
                {
                    formatVersion = 1;
                }
            }
        }
        // A missing file, or a stream that fails to open, ends the load with null.
        stream = file == null ? null : file.openDatabase();
        if (stream == null)
        {
            if (stream != null)
                stream.Dispose();
            return null;
        }
        ByteBuf encrypted = null;
        ByteBuf sig_ = null;
        try
        {
            // The layout is a blob, one separator byte and a second blob; either blob missing
            // gives null. The finally block disposes the stream on every path, including these
            // early returns.
            ByteBuf encrypted_ = readBlob(stream);
            if (encrypted_ != null)
            {
                // Skips the single byte between the body blob and the signature blob without
                // checking its value.
                stream.Read(new byte[1], 0, 1);
                ByteBuf signature_ = readBlob(stream);
                if (signature_ != null)
                {
                    encrypted = encrypted_;
                    sig_ = signature_;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        finally
        {
            if (stream != null)
                stream.Dispose();
        }
        RSAVerification rsa = new RSAVerification();

        // The signature covers the still-encrypted body, so it is checked before any key is built;
        // a mismatch returns null.
        if (!rsa.VerifyMessage(encrypted, sig_))
            return null;

        ByteBuf plaintext = null;
        OTString bundledIdentifier = application.GetBundledManifestIdentifier();
        // The AES key is derived from the customer id and device, or from the bundled identifier
        MutableString secretKey = (customerId > -1L
            ? OTString.format("%1$d:%2$s", customerId, device.getModel())
            : OTString.format("bundled_app_%1$s_secret", (Object[]) new Object[] { bundledIdentifier.value })).sha256();
        
        try
        {
            if (secretKey == null)
            {
                aes = null;
            }
            else
            {
                // A fixed slice of the hash text is base64-decoded into the raw AES key bytes.
                // Changing the slice bounds or the hashed text changes the key, and manifests
                // already cached would no longer decrypt.
                ByteBuf keyBytes = Base64Codec.decode(secretKey.slice(12, 44).value);
                aes = new AesCrypto(keyBytes, false);
            }
            if (aes == null)
            {
            	return null;
            }
            // A null plaintext ends the load after the finally block has disposed of aes.
            plaintext = aes.decryptData(encrypted);
        }
        finally
        {
            if (aes != null)
                aes.Dispose();
        }
        if (plaintext == null)
            return null;
        ManifestParser parser = null;

        switch (formatVersion)
        {
            case 1:
                // XML plaintext must be longer than two bytes and must start with two fixed byte
                // values, or it returns null before parsing. JSON plaintext gets no such check.
                if (plaintext.getLength() <= 2 || plaintext.byteAt(0) != (byte) 60 || plaintext.byteAt(1) != (byte) 63)
                    return null;
                parser = new XmlManifestParser();
                break;

            case 2:
                parser = new JsonManifestParser();
                break;
        }

        if (parser == null)
            return null;
        LicenseManifest manifest = null;
        // The decrypted bytes are wrapped as a read stream for the parser, and the stream is
        // disposed even if parsing throws.
        RandomAccessStream plainStream = new ByteArrayReadStream(plaintext.getData(), plaintext.getLength(), true, false);
        try
        {
            manifest = parser.parse(plainStream);
            // A null manifest is logged with both numbers, for example "customer: 42. Manifest
            // version - 2", and is then still returned.
            if (manifest == null)
                otLogger.Instance().LogError(String.format("Manifest read failure for customer: %d. Manifest version - %d", customerId, formatVersion));
            return manifest;
        }
        finally
        {
            plainStream.Dispose();
        }
    }

    // A blob is '-' followed by a decimal length and then that many bytes of base64 text
    private static ByteBuf readBlob(RandomAccessStream stream)
    {
        if (stream == null)
            return null;
        byte[] probe = new byte[1];

        int length = 0;
        // For "-12" the loop builds 1, then 1*10+2 = 12. The first non-digit byte stops the loop
        // and is consumed, so it is not part of the data. If there is no leading marker or no
        // digit, length stays 0 and an empty blob is decoded.
        if (stream.Read(probe, 0, 1) == 1 && probe[0] == (byte) 45)
            while (stream.Read(probe, 0, 1) == 1)
                if (probe[0] >= (byte) 48 && probe[0] <= (byte) 57)
                {
                    int num = length;
                    length = num * 10 + (((char) probe[0]) - 48);
                }
                else
                    break;
        ByteBlock bytes = new ByteBlock(length);
        int size = length;
        // Fewer bytes than declared may come back, and only the bytes actually read are decoded.
        length = stream.Read(bytes.getData(), 0, size);
        ByteBlockData blobContent = bytes;
        size = length;
        return Base64Codec.decode(otEncoding.Utf8().GetString(blobContent, 0, size));
    }

    private otApplication application;
    private otDevice device;
}
