package app.ringtone.permission

import android.content.Context
import android.net.Uri
import androidx.media3.common.Player

/**
 * The widget's player: a RingtonePlayer under the names the widget's receiver uses. One instance
 * serves every broadcast, so a tap can stop what an earlier tap started.
 */
class AudioPlayer : RingtonePlayer() {

    /**
     * Builds the player once and makes listener the only one attached.
     */
    fun attach(context: Context, listener: Player.Listener) = prepare(context, listener)

    /**
     * True while a track is loaded and not stopped; false again after stop or the track's end.
     */
    fun isPrepared(): Boolean = isActive()

    /**
     * Sets the uri, prepares it and plays it.
     */
    fun load(uri: Uri) = play(uri)

    fun setPlayWhenReady(play: Boolean) {
        exoPlayer?.playWhenReady = play
    }
}
