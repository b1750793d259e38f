// Stand-in for the Google Mobile Ads SDK's MobileAds (not served by any registry here): there is no ad service to start.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {

    /** Ads are made on the spot by the loaders, so starting only reports that they are ready. */
    fun initialize(context: Context) {
        Log.i("MobileAds", "Stand-in ads ready for ${context.packageName}")
    }
}
