// Stand-in for the Google Mobile Ads SDK's RewardedAd (not served by any registry here): a full-screen ad that loads at once and is watched to the end as soon as it is shown.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * The callback hears the ad shown and its impression, [onUserEarnedReward] gets the reward,
     * then the callback hears the dismissal, all before this returns.
     */
    fun show(activity: Activity, onUserEarnedReward: OnUserEarnedRewardListener) {
        val callback = fullScreenContentCallback
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        onUserEarnedReward.onUserEarnedReward(RewardItem())
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        /** Hands a new ad to [loadCallback] before returning. */
        fun load(
            context: Context,
            adUnitId: String,
            request: AdRequest,
            loadCallback: RewardedAdLoadCallback
        ) {
            loadCallback.onAdLoaded(RewardedAd())
        }
    }
}
