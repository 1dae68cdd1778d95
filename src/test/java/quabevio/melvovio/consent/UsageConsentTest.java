/*
 * Checks that usage events sent through FlurryDelegate reach the debug log while flurry consent
 * holds, and no longer once it is withdrawn. The test starts the local server and a returning
 * user, waits for flurry's state to reach 2 and turns on debug mirroring. It logs one event that
 * must appear, then saves a withdrawal for flurry alone and logs another that must not. counted
 * reads the messages that Robolectric's ShadowLog captured under the debug event's tag.
 */
package quabevio.melvovio.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import quabevio.melvovio.consent.flurry.DebugFlurryLogEvent;
import quabevio.melvovio.consent.flurry.FlurryDelegate;

import stubs.server.LocalServer;

import testsupport.AppStart;

import unnamed.ConsentDatabase;

/**
 * Usage counts (the app's Flurry events, mirrored to its debug log) are recorded only while the
 * consent to them holds: from the server's confirmation of the grant until its withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageConsentTest {

    static List<String> counted() {
        return ShadowLog.getLogsForTag(DebugFlurryLogEvent.INSTANCE.getFLURRYTAG()).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void usageIsRecordedOnlyWhileConsentHolds() throws Exception {
        LocalServer.start();
        AppStart.returningUser(); // its consents all given
        ConsentDatabase db = ConsentDatabase.getInstance();
        // Events are logged only after flurry reaches state 2, the state for a grant the server
        // has confirmed.
        assertTrue(AppStart.runUntil(() -> db.getConsentState("flurry") == 2, 10));
        AppStart.settle();
        DebugFlurryLogEvent.INSTANCE.setDebug(true);

        FlurryDelegate.Companion.logEvent("Opened Library");
        assertTrue(counted().contains("Opened Library"));

        // The map holds only flurry, so no other service's answer is saved here.
        unnamed.DefaultValueMap<String, Boolean> withdraw = new unnamed.DefaultValueMap<>(String.class);
        withdraw.put("flurry", false);
        assertTrue(db.saveConsents(withdraw, TrustRegionHolder.Companion.getTrustRegion()));
        FlurryDelegate.Companion.logEvent("Opened Store");
        // Filters for this event alone, since the log still holds Opened Library from before the
        // withdrawal.
        assertEquals(List.of(), counted().stream().filter(m -> m.equals("Opened Store")).collect(Collectors.toList()));
    }
}
