/*
 * Adapts a RingtonesListViewModel to a plain (Ringtone) -> Unit callback that calls its
 * onFavoriteClick with the clicked ringtone.
 */
package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to onFavoriteClick.
 */
class FavoriteClickFunction(private val self: RingtonesListViewModel) : (Ringtone) -> Unit {
    override fun invoke(ringtone: Ringtone) {
        onFavoriteClick(ringtone)
    }

    fun onFavoriteClick(ringtone: Ringtone) = self.onFavoriteClick(ringtone)
}
