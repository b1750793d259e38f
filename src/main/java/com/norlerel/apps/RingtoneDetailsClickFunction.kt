package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to onRingtonesDetailsClick.
 */
class RingtoneDetailsClickFunction(private val self: RingtonesListViewModel) : (Ringtone) -> Unit {
    /**
     * Each details click passes the ringtone unchanged to the list view model.
     */
    override fun invoke(p0: Ringtone) {
        onRingtonesDetailsClick2(p0)
    }

    fun onRingtonesDetailsClick2(p0: Ringtone) = self.onRingtoneSelected(p0)
}
