/*
 * Adapts a MediaPlayerViewModel to a (Ringtone) -> Unit callback; each call passes the ringtone to
 * toggleRingtone for play and stop clicks.
 */
package com.norlerel.apps

import app.viewmodel.MediaPlayerViewModel
import com.norlerel.apps.data.Ringtone

/**
 * Forwards to toggleRingtone.
 */
class PlayStopClickFunction(private val self: MediaPlayerViewModel) : (Ringtone) -> Unit {
    override fun invoke(ringtone: Ringtone) {
        onPlayStopClick(ringtone)
    }

    fun onPlayStopClick(ringtone: Ringtone) = self.toggleRingtone(ringtone)
}
