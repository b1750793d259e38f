package com.norlerel.apps

import app.viewmodel.MediaPlayerViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to toggleRingtone.
 */
class PlayStopClickFunction(private val self: MediaPlayerViewModel) : (Ringtone) -> Unit {
    /**
     * Each play or stop click passes the ringtone unchanged to the player view model.
     */
    override fun invoke(p0: Ringtone) {
        onPlayStopClick2(p0)
    }

    fun onPlayStopClick2(p0: Ringtone) = self.toggleRingtone(p0)
}
