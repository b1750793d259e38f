// Stand-in for the Google Mobile Ads SDK's AdError (not served by any registry here): why an ad failed to show.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val cause: AdError?) {

    override fun toString(): String = "AdError(code=$code, message=$message, cause=$cause)"
}
