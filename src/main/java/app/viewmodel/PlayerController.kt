package app.viewmodel

import android.content.Context
import u3.b1_2

interface PlayerController {
    val isPlaying: Boolean
    val playerState: b1_2.d_2
    fun prepare(context: Context, source: b1_2.d_2)
    /**
     * Defaults to false, so callers must ask for a forced release explicitly.
     */
    fun releasePlayer(force: Boolean = false)
}
