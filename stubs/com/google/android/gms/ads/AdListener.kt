// Stand-in for the Google Mobile Ads SDK's AdListener (not served by any registry here): events of an AdLoader.
package com.google.android.gms.ads

/** Callers override the events they need; the others do nothing. */
abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
