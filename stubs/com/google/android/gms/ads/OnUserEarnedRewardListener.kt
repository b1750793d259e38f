// Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener (not served by any registry here): told when a rewarded ad is watched.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
