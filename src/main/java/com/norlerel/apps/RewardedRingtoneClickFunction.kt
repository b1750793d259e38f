package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel

/**
 * Forwards to onRewardedRingtoneClick.
 */
class RewardedRingtoneClickFunction(private val self: RingtonesListViewModel) : (Int) -> Unit {
    /**
     * This one takes an Int, not a Ringtone, and passes it on unchanged.
     */
    override fun invoke(p0: Int) {
        onRewardedRingtoneClick2(p0)
    }

    fun onRewardedRingtoneClick2(p0: Int) = self.onRewardClick(p0)
}
