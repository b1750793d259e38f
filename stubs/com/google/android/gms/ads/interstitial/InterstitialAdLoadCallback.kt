// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (not served by any registry here): the outcome of InterstitialAd.load.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

/** Callers override the outcomes they need; the others do nothing. */
abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitial: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
