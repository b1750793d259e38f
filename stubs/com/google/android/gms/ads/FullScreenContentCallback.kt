// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served by any registry here): events of a full-screen ad.
package com.google.android.gms.ads

/** Callers override the events they need; the others do nothing. */
abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}
