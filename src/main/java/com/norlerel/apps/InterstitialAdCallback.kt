package com.norlerel.apps

import app.ads.AdFetcher

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Clears the interstitial held by AdFetcher both after dismissal and after a failed show, so a spent or
 * failed ad is not kept.
 */
class InterstitialAdCallback : FullScreenContentCallback()
{
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        AdFetcher.setInterstitialAd(null)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        AdFetcher.setInterstitialAd(null)
    }
}
