/*
 * Adapts a RingtonesListViewModel to a (Ringtone) -> Unit callback; invoking it reports the
 * ringtone as selected through the view model's onRingtoneSelected.
 */
package com.norlerel.apps

import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to onRingtonesDetailsClick.
 */
class RingtoneDetailsClickFunction(private val self: RingtonesListViewModel) : (Ringtone) -> Unit {
    override fun invoke(ringtone: Ringtone) {
        onRingtonesDetailsClick(ringtone)
    }

    fun onRingtonesDetailsClick(ringtone: Ringtone) = self.onRingtoneSelected(ringtone)
}
