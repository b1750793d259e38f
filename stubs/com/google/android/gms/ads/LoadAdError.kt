// Stand-in for the Google Mobile Ads SDK's LoadAdError (not served by any registry here): why an ad failed to load.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String, cause: AdError?) : AdError(code, message, cause)
