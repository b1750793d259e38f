// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback (not served by any registry here): the outcome of RewardedAd.load.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

/** Callers override the outcomes they need; the others do nothing. */
abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
