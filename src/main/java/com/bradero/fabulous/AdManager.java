/*
 * Wraps the Google Mobile Ads interstitial and rewarded video ads for the game: loads them, shows
 * them on request, reports results to native code through GF2BaseActivity and sends ad events to
 * AppsFlyer. The constructor initializes the SDK and registers listeners, and loadAds starts the
 * first loads. Each close callback clears its loaded flag and requests the next ad. showRewardedAd
 * records the level, episode, type and position that trackAdEvent attaches to every event.
 */
package com.bradero.fabulous;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.bradero.lib.GF2BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class AdManager implements RewardedVideoAdListener
{
    final String AppId = "YOUR_ADMOB_APP_ID";
    final String InterstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    final String RewardedId = "YOUR_REWARDED_AD_UNIT_ID";

    private InterstitialAd mInterstitialAd;
    public RewardedVideoAd mRewardedVideoAd;

    /**
     * The loaded flags keep the load methods from requesting a new ad while one is already held;
     * each is cleared when its ad closes.
     */
    public boolean isRewardedAdLoaded;
    public boolean isInterstitialAdLoaded;
    /**
     * Set when either ad type fails to load, and cleared only when one type loads while the other
     * is already loaded.
     */
    public boolean hasAdFailedToLoad;
    public boolean hasRewardedAdFailedToLoad;
    /**
     * Set by onRewarded during playback, then read and reset in onRewardedVideoAdClosed.
     */
    public boolean hasReward;

    /**
     * Event context starts with the constructor defaults until showRewardedAd overwrites it;
     * showInterstitialAd changes only the position.
     */
    private int currentLevel;
    private int currentEpisode;
    private String currentType;
    private String currentPosition;

    public AdManager(Context context) {

        MobileAds.initialize(context, AppId);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        currentLevel = 1;
        currentEpisode = 1;
        currentType = "regular";
        currentPosition = "before";

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(InterstitialId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                trackAdEvent("VIDEO_AD_CLOSED");

                // Native code is notified first, then the flag is cleared so that
                // loadInterstitialAd does not skip the reload.
                GF2BaseActivity.nativeOnInterstitialClosed();
                isInterstitialAdLoaded = false;
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad( int errorCode) {
                hasAdFailedToLoad = true;

                // Only a no-fill error is tracked as unavailable; other error codes only set the
                // failure flag.
                if( errorCode == AdRequest.ERROR_CODE_NO_FILL )
                {
                    trackAdEvent("VIDEO_AD_UNAVAILABLE");
                }
            }

            @Override
            public void onAdLoaded()
            {
                isInterstitialAdLoaded = true;
                if( isRewardedAdLoaded )
                    hasAdFailedToLoad = false;
            }

            @Override
            public void onAdOpened()
            {
                trackAdEvent("VIDEO_AD_STARTED");
            }
        });
    }

    public void loadAds() {
        loadInterstitialAd();
        loadRewardedVideoAd();
    }

    private void loadInterstitialAd(){
        if( !isInterstitialAdLoaded ) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadRewardedVideoAd() {
        if( !isRewardedAdLoaded ) {
            mRewardedVideoAd.loadAd(RewardedId, new AdRequest.Builder().build());
        }
    }

    public void showInterstitialAd(){
        // The position is updated even when no ad is loaded, in which case nothing is shown and no
        // close callback follows.
        currentPosition = "after";

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void showRewardedAd(int level, int episode, String type, String position) {
        currentLevel = level;
        currentEpisode = episode;
        currentType = type;
        currentPosition = position;
        // When no rewarded ad is loaded, the call shows nothing and native code gets no callback.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        isRewardedAdLoaded = true;
        hasRewardedAdFailedToLoad = false;
        if( isInterstitialAdLoaded )
            hasAdFailedToLoad = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
        trackAdEvent("VIDEO_AD_STARTED");
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The event name depends on whether onRewarded fired before the close.
        trackAdEvent(hasReward ? "VIDEO_AD_COMPLETED" : "VIDEO_AD_CLOSED");

        GF2BaseActivity.nativeOnAdRewarded(hasReward);
        // Reset after reporting, so the next ad starts without a reward.
        hasReward = false;
        isRewardedAdLoaded = false;
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        hasReward = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        hasAdFailedToLoad = true;
        // Any error other than no-fill leaves this flag false.
        hasRewardedAdFailedToLoad = (errorCode == AdRequest.ERROR_CODE_NO_FILL );

        if(hasRewardedAdFailedToLoad) {
            trackAdEvent("VIDEO_AD_UNAVAILABLE");
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void trackAdEvent(String eventName) {
        // Nothing is tracked or logged when mainActivity.get() returns null.
        GF2BaseActivity activity = GF2BaseActivity.mainActivity.get();
        if( activity != null )
        {
            Log.d("ADS", "trackAdEvent" + currentType + " position " + currentPosition );
            // For example, level 3 of episode 2 is reported as level 3 + (2 − 1) × 10 = 13.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // overall level number, counting ten levels per episode
            eventValue.put("level", currentLevel + (currentEpisode - 1) * 10);
            eventValue.put("episode", currentEpisode);
            eventValue.put("level_type", currentType);
            eventValue.put("position", currentPosition );
            AppsFlyerLib.getInstance().trackEvent( activity, eventName, eventValue );
        }
    }

}
