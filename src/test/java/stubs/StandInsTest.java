package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.roughike.bottombar.BottomBar;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import quabevio.melvovio.R;

/** The stand-ins of stubs/: never paid, a player that keeps state, working views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playBillingIsUnavailable() {
        BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener((result, purchases) -> { }).build();
        List<Integer> codes = new ArrayList<>();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                codes.add(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), codes);
        assertFalse(client.isReady());
        assertTrue(client.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().isEmpty());
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("subscription.1"))
                .setType(BillingClient.SkuType.SUBS).build(), (result, list) -> {
            assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, result.getResponseCode());
            assertNull(list);
        });
    }

    @Test
    public void amazonStoreAnswersNotSupported() {
        List<Object> answers = new ArrayList<>();
        PurchasingService.registerListener(context, new PurchasingListener() {
            @Override
            public void onUserDataResponse(UserDataResponse response) {
                answers.add(response.getRequestStatus());
            }

            @Override
            public void onProductDataResponse(ProductDataResponse response) {
                answers.add(response.getRequestStatus());
            }

            @Override
            public void onPurchaseResponse(PurchaseResponse response) {
                answers.add(response.getRequestStatus());
                assertNull(response.getReceipt());
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                answers.add(response.getRequestStatus());
                assertTrue(response.getReceipts().isEmpty());
            }
        });
        PurchasingService.getUserData();
        PurchasingService.purchase("amz.x.1");
        PurchasingService.getPurchaseUpdates(true);
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(UserDataResponse.RequestStatus.NOT_SUPPORTED,
                PurchaseResponse.RequestStatus.NOT_SUPPORTED,
                PurchaseUpdatesResponse.RequestStatus.NOT_SUPPORTED), answers);
    }

    @Test
    public void playerKeepsItsStateAndTellsItsListeners() {
        ExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())),
                new DefaultLoadControl());
        List<String> states = new ArrayList<>();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playWhenReady + " " + playbackState);
            }
        });
        player.prepare(new LoopingMediaSource(null));
        player.setPlayWhenReady(true);
        player.seekTo(1500);
        player.stop();
        assertEquals(Arrays.asList("false 3", "true 3", "true 1"), states);
        assertEquals(1500, player.getCurrentPosition());
        assertEquals(C.TIME_UNSET, player.getDuration());
    }

    @Test
    public void bottomBarReadsItsTabsAndReportsSelection() {
        BottomBar bar = new BottomBar(context);
        bar.setItems(R.xml.store_tabs);
        assertEquals(4, bar.getChildCount());
        List<Integer> selected = new ArrayList<>();
        bar.setOnTabSelectListener(selected::add);
        bar.getTabAtPosition(2).performClick();
        assertEquals(2, bar.getCurrentTabPosition());
        assertEquals(Arrays.asList(bar.getTabAtPosition(2).getId()), selected);
    }

    @Test
    public void blurSpreadsAPointAndKeepsAFlatImage() {
        Bitmap flat = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.RED);
        assertEquals(Color.RED, new RenderScriptBlur(context).blur(flat, 2f).getPixel(4, 4));

        Bitmap point = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        point.eraseColor(Color.BLACK);
        point.setPixel(4, 4, Color.WHITE);
        Bitmap blurred = new RenderScriptBlur(context).blur(point, 1f);
        assertTrue(Color.red(blurred.getPixel(4, 4)) < 255);
        assertTrue(Color.red(blurred.getPixel(5, 5)) > 0);
    }
}
