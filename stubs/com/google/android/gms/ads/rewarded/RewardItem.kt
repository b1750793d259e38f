// Stand-in for the Google Mobile Ads SDK's RewardItem (not served by any registry here): the reward for watching a rewarded ad.
package com.google.android.gms.ads.rewarded

class RewardItem
