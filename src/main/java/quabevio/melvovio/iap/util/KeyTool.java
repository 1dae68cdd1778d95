/*
 * Rebuilds a long encrypted key from string fragments joined in a fixed order, then Base64-decodes
 * and Blowfish-decrypts it in getKey. The other getters only Base64-decode short stored strings,
 * which VerifyThread uses to build and check its verification request. All state is static and
 * constant, so the methods can be called in any order. A decoding failure is logged and returns
 * null rather than throwing.
 */
package quabevio.melvovio.iap.util;

import android.util.Log;

import androidx.collection.LongSparseArray;

public class KeyTool {

    private static final String TAG = "KeyTool";

    // Order in which the parts of THE_LIST are joined
    private static final long[] IDX = { 7, 9, 31, 10, 33, 12, 6, 19, 8, 32, 26, 5, 22, 24, 21, 34, 11, 25, 27, 14, 20, 15, 36, 3, 39, 16, 17, 28, 37, 13, 18, 0,
            1, 23, 2, 38, 4, 29, 30, 35, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52 };

    // Parts of the encrypted key, joined in the order given by IDX
    private static final LongSparseArray<String> THE_LIST = new LongSparseArray<String>() {
        {
            // IDX lists 53 keys: 0 to 39 in a shuffled order, then 40 to 52 in order. Each of
            // these keys is put exactly once here. Every fragment is 10 characters except key 52's
            // 3, so the joined text is 52 × 10 + 3 = 523 characters.
            put(7, "q1Qk0QMq7Z");
            put(9, "2DWaMDYDJE");
            put(31, "wCR9_xbs_2");
            put(10, "DQVON6lrEm");
            put(33, "n6M-FoCAuK");
            put(12, "Td5mGBprtq");
            put(6, "USXCOqTrsG");

            put(19, "D5Y3skndNy");
            put(8, "qMGf5vu884");
            put(32, "1iaezPzBo2");
            put(26, "0ZKyaa6GzL");
            put(5, "JvKieRUxIS");
            put(22, "aI1Up-u3bm");
            put(24, "sekEGtyj53");

            put(21, "am6z_DhNX-");
            put(34, "Lb5VrIB91E");
            put(11, "whHCxm5z_K");
            put(25, "UKbaGgsEZK");
            put(27, "pgZ1ElGPpF");
            put(14, "hltFP_JAQj");

            put(20, "RCKFVTXT3w");
            put(15, "WrZpzxiERK");
            put(36, "8t6M6M6vAs");
            put(3, "zcbM_CDHo7");
            put(39, "2q_BZszCYA");
            put(16, "Iin1qv2H3y");

            put(17, "Dn_G6zHmCS");
            put(28, "IZ4iGcg0E6");
            put(37, "eCo8oKWC0B");
            put(13, "aXIBDhRtE7");
            put(18, "_Fb6zaQaVY");
            put(0, "Zk4Oegee1f");

            put(1, "MBnISWZFox");
            put(23, "Snb-9j84ug");
            put(2, "H3lVgW8WNZ");
            put(38, "JC8Jl0zQCb");
            put(4, "TBX0csoSV4");

            put(29, "L3KlkLMExl");
            put(30, "PfFGIQqitC");
            put(35, "uf_X_icFaR");

            put(40, "6kX98n3mZu");
            put(41, "Jw7D-zJttY");
            put(42, "EhcUOF6zFA");
            put(43, "G55TSBYMbb");
            put(44, "q6cNA-fS6r");
            put(45, "ji0ialpfVU");
            put(46, "vAtGcPHPpW");
            put(47, "6cGP3KaJmP");
            put(48, "ixu51tFaBs");
            put(49, "UCIyLvN_qZ");
            put(50, "TakXir201G");
            put(51, "ucc5HdZwnt");
            put(52, "gF8");
        }
    };

    private static String public_key = "cHVibGljX2tleQ==";
    private static String signature = "c2lnbmF0dXJl";
    private static String signed_data = "c2lnbmVkX2RhdGE=";
    private static String success = "eyJzdWNjZXNzIjp0cnVlfQ==";
    private static String url = "IGh0dHBzOi8vd3d3Lm9saXZldHJlZS5jb20vYXBpL3ZlcmlmeS1nb29nbGUtcGxheS5waHA=";

    public static String getKey() {
        String ret = null;
        StringBuilder pasted_key = new StringBuilder();

        // (4 × 12) + 5 = 53, which is exactly IDX.length, so each index is used once. A key absent
        // from THE_LIST would make get return null, and StringBuilder would append the text
        // "null".
        for (int i = 0; i < (4 * 12) + 5; i++) {
            pasted_key.append(THE_LIST.get(IDX[i]));
        }

        // A new BlowfishECB is built on every call with a fixed key string, so no cipher object is
        // shared between calls.
        BlowfishECB ecb = new BlowfishECB("notification_id");

        try {
            // The web-safe alphabet is needed because the fragments contain '-' and '_'. The 523
            // characters decode to floor(523 × 6 / 8) = 392 bytes.
            byte[] actual = Base64.decodeWebSafe(pasted_key.toString());
            // 392 bytes is 49 Blowfish blocks of 8 bytes, and it matches the decoded input length,
            // so the whole input is decrypted in one call.
            byte[] decoded = new byte[392];
            ecb.decrypt(actual, 0, decoded, 0, decoded.length);
            // The bytes become text in the platform default charset.
            ret = new String(decoded);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Error getting key", e);
        }
        return ret;
    }

    /**
     * Each getter decodes its string again on every call; nothing is cached.
     */
    public static String getVerifyURL() {
        return verify(url);
    }

    public static String getVerifyKey() {
        return verify(public_key);
    }

    public static String getSignedData() {
        return verify(signed_data);
    }

    public static String getSignature() {
        return verify(signature);
    }

    public static String getSuccess() {
        return verify(success);
    }

    /**
     * Only a web-safe Base64 decode happens here: the bytes become a String, or null after logging
     * a decode error.
     */
    private static String verify(String in) {
        String ret = null;
        try {
            byte[] actual = Base64.decodeWebSafe(in);
            ret = new String(actual);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Error getting key", e);
        }
        return ret;
    }

}
