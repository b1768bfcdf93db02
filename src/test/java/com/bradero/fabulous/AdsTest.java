/*
 * Robolectric tests of the ad and AppsFlyer paths, through the engine's static entries on
 * GF2BaseActivity and through direct AdManager callbacks. EngineShadow records what reaches the
 * native engine, and AppsFlyer events are read back from the log under the "AppsFlyer" tag. Ad
 * loads and async event tracking are posted to the main looper, so tests idle it before checking.
 */
package com.bradero.fabulous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradero.lib.EngineShadow;
import com.bradero.lib.GF2BaseActivity;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.stream.Collectors;

/** Ads and AppsFlyer events, through the engine's static entries and AdManager's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class AdsTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        EngineShadow.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Cleared after setup so only the events the test itself causes are counted.
        ShadowLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> appsFlyerEvents() {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void rewardedVideoAndInterstitialThroughTheEngine() {
        GF2BaseActivity.loadAdsStatic();
        // Loading completes only when the main looper runs.
        assertFalse(GF2BaseActivity.isRewardedAdLoadedStatic());
        idle();
        assertTrue(GF2BaseActivity.isRewardedAdLoadedStatic());
        assertTrue(GF2BaseActivity.isInterstitialAdLoadedStatic());
        assertFalse(GF2BaseActivity.hasAdFailedToLoadStatic());
        assertFalse(GF2BaseActivity.hasRewardedAdFailedToLoadStatic());

        GF2BaseActivity.showRewardedAdStatic(2, 3, "bonus", "before");
        idle();
        // A watched rewarded video reports a video reward once; level_type and position in the
        // events carry the callback and custom data passed in.
        assertEquals(List.of("rewarded true"), EngineShadow.calls);
        assertEquals(List.of("VIDEO_AD_STARTED {episode=3, level=22, level_type=bonus, position=before}",
                "VIDEO_AD_COMPLETED {episode=3, level=22, level_type=bonus, position=before}"), appsFlyerEvents());
        // The rewarded ad is loaded again after being shown.
        assertTrue(GF2BaseActivity.isRewardedAdLoadedStatic());

        GF2BaseActivity.showInterstitialAdStatic();
        // Showing the interstitial clears its loaded flag at once; the close report and the reload
        // come only after the looper runs.
        assertFalse(GF2BaseActivity.isInterstitialAdLoadedStatic());
        idle();
        assertEquals(List.of("rewarded true", "interstitial closed"), EngineShadow.calls);
        assertTrue(GF2BaseActivity.isInterstitialAdLoadedStatic());
    }

    @Test
    public void engineEventsReachAppsFlyer() {
        GF2BaseActivity.trackEventAppsFlyerAsync("LEVEL_UP", "{\"level\":4,\"mode\":\"hard\"}");
        idle();
        // The JSON object's keys and values become the event's value map.
        assertEquals(List.of("LEVEL_UP {level=4, mode=hard}"), appsFlyerEvents());
    }

    @Test
    public void anEarlyCloseIsNoReward() {
        AdManager ads = new AdManager(activity);
        ads.onRewardedVideoAdOpened();
        ads.onRewardedVideoAdClosed();
        // A close that follows an open with no completion in between reports rewarded false.
        assertEquals(List.of("rewarded false"), EngineShadow.calls);
        // The close is the second event logged.
        assertTrue(appsFlyerEvents().get(1).startsWith("VIDEO_AD_CLOSED "));
    }

    @Test
    public void loadFailuresSetTheFlags() {
        AdManager ads = new AdManager(activity);
        ads.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertTrue(ads.hasAdFailedToLoad);
        assertTrue(ads.hasRewardedAdFailedToLoad);
        assertTrue(appsFlyerEvents().get(0).startsWith("VIDEO_AD_UNAVAILABLE "));

        // Another error code keeps the shared flag set, clears the rewarded flag and logs no new
        // event.
        ads.onRewardedVideoAdFailedToLoad(0);
        assertTrue(ads.hasAdFailedToLoad);
        assertFalse(ads.hasRewardedAdFailedToLoad);
        assertEquals(1, appsFlyerEvents().size());

        // The shared failure flag clears only once both ads are loaded.
        ads.onRewardedVideoAdLoaded();
        assertTrue(ads.hasAdFailedToLoad);
        // Loading both ads clears the shared flag.
        ads.loadAds();
        idle();
        assertFalse(ads.hasAdFailedToLoad);
    }

    @Test
    public void eventsAreDroppedWithoutAnActivity() {
        AdManager ads = new AdManager(activity);
        // With the weak reference empty, the opened callback logs no AppsFlyer event.
        GF2BaseActivity.mainActivity = new WeakReference<>(null);
        ads.onRewardedVideoAdOpened();
        assertTrue(appsFlyerEvents().isEmpty());
    }
}
