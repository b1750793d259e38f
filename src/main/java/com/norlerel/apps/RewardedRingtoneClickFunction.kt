/*
 * Adapts a RingtonesListViewModel to an (Int) -> Unit callback that passes the given category
 * index to its onRewardClick.
 */
package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel

/**
 * Forwards to onRewardedRingtoneClick.
 */
class RewardedRingtoneClickFunction(private val self: RingtonesListViewModel) : (Int) -> Unit {
    override fun invoke(categoryIndex: Int) {
        onRewardedRingtoneClick(categoryIndex)
    }

    fun onRewardedRingtoneClick(categoryIndex: Int) = self.onRewardClick(categoryIndex)
}
