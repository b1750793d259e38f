/*
 * Player contract: report playback, build a listener, prepare with context and listener, and
 * release, optionally forced.
 */
package app.viewmodel

import android.content.Context
import androidx.media3.common.Player

interface PlayerController {
    fun isPlaying(): Boolean
    fun createPlayerListener(): Player.Listener
    fun prepare(context: Context, source: Player.Listener)
    fun releasePlayer(force: Boolean = false)
}
