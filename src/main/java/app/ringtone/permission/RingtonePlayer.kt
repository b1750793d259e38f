package app.ringtone.permission

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

/**
 * Plays one uri at a time with an ExoPlayer. Use it from the main thread only: the player is built
 * there and reports to its listener there. Uris may be bundled assets (asset:///name), content or
 * file uris, remote urls, or a bare file path.
 */
open class RingtonePlayer {
    protected var exoPlayer: ExoPlayer? = null
    private var listener: Player.Listener? = null

    // A uri asked for while no player exists; prepare starts it from pendingPositionMs.
    private var pendingUri: Uri? = null
    private var pendingPositionMs: Long = 0L

    /**
     * Builds the player on the first call and attaches the listener, replacing the one attached
     * before. Starts a uri that play was given while no player existed.
     */
    fun prepare(context: Context, listener: Player.Listener) {
        val player = exoPlayer ?: ExoPlayer.Builder(context.applicationContext).build().also { exoPlayer = it }
        this.listener?.let { player.removeListener(it) }
        player.addListener(listener)
        this.listener = listener

        pendingUri?.let { uri ->
            pendingUri = null
            start(player, uri, pendingPositionMs)
        }
    }

    /**
     * Replaces whatever is loaded and plays uri from its start. Before prepare (or after a release)
     * the uri waits for the next prepare.
     */
    fun play(uri: Uri) {
        val mediaUri = if (uri.scheme.isNullOrEmpty()) Uri.fromFile(File(uri.path ?: uri.toString())) else uri
        val player = exoPlayer
        if (player == null) {
            pendingUri = mediaUri
            pendingPositionMs = 0L
        } else {
            start(player, mediaUri, 0L)
        }
    }

    private fun start(player: ExoPlayer, uri: Uri, positionMs: Long) {
        player.setMediaItem(MediaItem.fromUri(uri), positionMs)
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Stops playback; the player goes idle and its listener hears so.
     */
    fun stop() {
        pendingUri = null
        exoPlayer?.stop()
    }

    fun isPlaying(): Boolean {
        return exoPlayer?.isPlaying == true
    }

    /**
     * A track is loaded and neither stopped nor ended: it is buffering or ready.
     */
    fun isActive(): Boolean {
        val state = exoPlayer?.playbackState
        return state == Player.STATE_BUFFERING || state == Player.STATE_READY
    }

    /**
     * 0 while the duration is unknown.
     */
    fun getDurationMs(): Long {
        val duration = exoPlayer?.duration ?: C.TIME_UNSET
        return if (duration == C.TIME_UNSET) 0L else duration
    }

    fun getPositionMs(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    /**
     * Frees the player; the next prepare builds a new one. With keepUpdateTimer an active track is
     * kept with its position and goes on playing after that prepare, so the remaining time keeps
     * counting down; without it the track is dropped.
     */
    fun release(keepUpdateTimer: Boolean) {
        if (!keepUpdateTimer) pendingUri = null
        val player = exoPlayer ?: return
        val uri = player.currentMediaItem?.localConfiguration?.uri
        if (keepUpdateTimer && uri != null && isActive()) {
            pendingUri = uri
            pendingPositionMs = player.currentPosition
        }
        listener?.let { player.removeListener(it) }
        listener = null
        player.release()
        exoPlayer = null
    }
}
