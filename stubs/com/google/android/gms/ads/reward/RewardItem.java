// Stand-in for Google Mobile Ads (no ad server here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
