/*
 * Derives a 64-bit hash from a string, an OTString or a long together with a 64-bit seed. Each
 * input is first turned into bytes: UTF-8 for text, and little-endian order for the long. The seed
 * is put in front in little-endian order, and the whole sequence is run through SHA-256. Seven
 * digest bytes fill the low 56 bits under a fixed top byte of 0x55, so the same input and seed
 * always give the same value.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hash64{


            public static long hash(OTString string, long hashSeed) {
                return hash(string.toString2(), hashSeed);
            }

            public static long hash(String string, long hashSeed) {
                byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
                return hashBytes(bytes, bytes.length, hashSeed);
            }

            public static long hash(long number, long hashSeed) {
                // ByteBuffer writes big-endian, so reversing gives little-endian: 1L becomes 01 00
                // 00 00 00 00 00 00.
                byte[] bytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(number).array();
                reverse(bytes);
                return hashBytes(bytes, bytes.length, hashSeed);
            }

            private static long hashBytes(byte[] bytes, int length, long hashSeed) {
                // Sized for the full 32-byte SHA-256 digest, though only bytes 0 to 6 reach the
                // result: a digest beginning 01 02 03 04 05 06 07 yields 0x5501020304050607.
                byte[] hash = new byte[256 / Byte.SIZE];

                digestWithSeed(bytes, length, hashSeed, hash);

                // the top byte is fixed to 0x55, the lower seven bytes come from the digest
                return (0xFFL & hash[0]) << 6 * 8 | 0x55L << 7 * 8 |
                (0xFFL & hash[1]) << 5 * 8 |
                (0xFFL & hash[2]) << 4 * 8 |
                (0xFFL & hash[3]) << 3 * 8 |
                (0xFFL & hash[4]) << 2 * 8 |
                (0xFFL & hash[5]) << 1 * 8 |
                0xFFL & hash[6];
            }

            private static void digestWithSeed(byte[] bytes, int length, long hashSeed, byte[] target) {
                // Seed bytes go first, then the first length input bytes, so seed 1 with input "a"
                // hashes 01 00 00 00 00 00 00 00 61.
                byte[] sequence = new byte[length + Long.SIZE / Byte.SIZE];
                byte[] seedBytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(hashSeed).array();
                reverse(seedBytes);
                System.arraycopy(seedBytes, 0, sequence, 0, Long.SIZE / Byte.SIZE);
                System.arraycopy(bytes, 0, sequence, Long.SIZE / Byte.SIZE, length);
                try {
                    MessageDigest sha = MessageDigest.getInstance("SHA-256");
                    byte[] digest = sha.digest(sequence);
                    System.arraycopy(digest, 0, target, 0, 256 / Byte.SIZE);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            private static void reverse(byte[] array) {
                if (array == null) {
                    return;
                }
                int i = 0;
                int j = array.length - 1;
                byte tmp;
                // Swaps from both ends toward the middle in place; an odd-length array keeps its
                // middle byte where it is.
                while (j > i) {
                    tmp = array[j];
                    array[j] = array[i];
                    array[i] = tmp;
                    j--;
                    i++;
                }
            }
}
