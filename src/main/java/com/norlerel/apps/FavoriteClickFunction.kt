package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to onFavoriteClick.
 */
class FavoriteClickFunction(private val self: RingtonesListViewModel) : (Ringtone) -> Unit {
    /**
     * Each favorite click passes the ringtone unchanged to the list view model.
     */
    override fun invoke(p0: Ringtone) {
        onFavoriteClick2(p0)
    }

    fun onFavoriteClick2(p0: Ringtone) = self.onFavoriteClick(p0)
}
