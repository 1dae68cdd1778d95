/*
 * Checks that saved consent answers are stored and that each save sends a receipt the local
 * privacy server records. A listener collects the service keys it is told changed. The test saves
 * answers that grant every manifest service and waits for flurry's state to reach 2. It then saves
 * answers with flurry off and expects state 1 for flurry, 2 for firebase_messaging, a newest
 * receipt with flurry not granted, and only flurry reported. await polls, answers builds maps from
 * the consent manifest, granted reads one key from a receipt, and lastReceipt takes the newest.
 */
package quabevio.melvovio.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil;

import stubs.server.LocalServer;
import stubs.server.Privacy;

import unnamed.ConsentDatabase;
import unnamed.ConsentGroup;
import unnamed.ConsentService;
import unnamed.ConsentSettings;
import unnamed.DefaultValueMap;
import unnamed.TrustChangeListener;

/**
 * Privacy: the answers the consent screen saves (as ConsentSettingsFragment does, under the region
 * the first run loads) are stored, and each is sent as a signed receipt that the server confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentReceiptTest {
    /**
     * A copy-on-write list, so await can read it between sleeps while another thread adds to it.
     */
    private final List<String> changed = new CopyOnWriteArrayList<>();
    /**
     * Appends the keys of every service it is told about, in order, keeping duplicates.
     */
    private final TrustChangeListener listener = (event, services) -> changed.addAll(services.items);

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 25 ms, about 5 seconds, then asserts once more so a
        // still-false condition fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
        assertTrue(condition.getAsBoolean());
    }

    static DefaultValueMap<String, Boolean> answers(boolean flurry) {
        DefaultValueMap<String, Boolean> map = new DefaultValueMap<>(String.class);
        for (ConsentGroup group : FirstRunConsentUtil.Companion.getConsentManifest().groups)
            for (ConsentService service : group.services) map.put(service.key, !service.key.equals("flurry") || flurry);
        return map;
    }

    static boolean granted(JsonObject receipt, String key) {
        // Searches only the first group of the receipt's consent; a key not found there throws an
        // AssertionError naming the key.
        for (JsonElement service : receipt.getAsJsonObject("consent").getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("services"))
            if (service.getAsJsonObject().get("key").getAsString().equals(key)) return service.getAsJsonObject().get("consent_granted").getAsBoolean();
        throw new AssertionError(key);
    }

    static JsonObject lastReceipt() {
        List<JsonObject> receipts = Privacy.receipts();
        // Gives null when no receipt has arrived, and granted then throws on it.
        return receipts.isEmpty() ? null : receipts.get(receipts.size() - 1);
    }

    @Test
    public void consentGivenThenWithdrawnIsStoredAndEachReceiptConfirmed() throws Exception {
        LocalServer.start();
        ConsentDatabase db = ConsentDatabase.getInstance();
        ConsentSettings region = TrustRegionHolder.Companion.getTrustRegion();
        db.addListener(listener);

        assertTrue(db.saveConsents(answers(true), region));
        await(() -> db.getConsentState("flurry") == 2); // granted, and the server's receipt stored
        assertFalse(db.needsConsentUpdate());
        assertTrue(granted(lastReceipt(), "flurry"));
        await(() -> changed.contains("flurry")); // the services that heed consent are told
        // Cleared so that the second save's reports are compared on their own.
        changed.clear();

        assertTrue(db.saveConsents(answers(false), region));
        assertEquals(1, db.getConsentState("flurry"));
        assertEquals(2, db.getConsentState("firebase_messaging"));
        await(() -> !granted(lastReceipt(), "flurry"));
        // Exact equality: the withdrawal reports flurry alone, once.
        assertEquals(List.of("flurry"), changed);
    }
}
