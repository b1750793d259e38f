/*
 * Plays built-in, stored or remote ringtones one at a time and exposes the selection, playback
 * state and remaining time to the UI. toggleRingtone stops whatever is playing and starts the
 * chosen ringtone, or deselects it when the same one is picked again. Player callbacks through
 * createPlayerListener then set playbackState and clear the selection on end, idle, unknown state
 * or error. countDownTimerFlow polls the same player for the time left.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import app.ringtone.dao.RingtoneMapper
import app.ringtone.permission.PlaybackState
import app.ringtone.permission.RingtonePlayer
import com.norlerel.apps.ErrorReporter
import com.norlerel.apps.data.Ringtone
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource

/**
 * Plays one ringtone at a time and tracks which one is selected. The listener built by
 * createPlayerListener keeps playbackState and the selection in step with the player.
 */
class MediaPlayerViewModel(appContext: Application) : AndroidViewModel(appContext), PlayerController, ErrorReporter {

    init {
        Log.d("appdebug", "Initializing MediaPlayerViewModel: $this")
    }

    /**
     * Id of the selected ringtone, or null when none is selected.
     */
    val selectedRingtoneId = MutableStateFlow<Int?>(null)
    /**
     * Changed only by the player listener, never by toggleRingtone or stop.
     */
    val playbackState = MutableStateFlow(PlaybackState.STOPPED)
    private val player = RingtonePlayer()

    // Emits the remaining playback time while the player is active
    val countDownTimerFlow =
        flow {
            // Cold flow: each collector runs its own loop, which checks the player before every
            // emit and emits nothing if the player is already inactive.
            while (player.isActive()) {
                val duration = player.getDurationMs()
                val position = player.getPositionMs()
                // Example: a duration of 5000 and a position of 1200 emit 3800.
                emit(duration - position)
                // The player is polled every 30 ms.
                delay(30L)
            }
        }

    override fun onError(exception: Throwable) {
        super.onError(exception)
    }

    fun toggleRingtone(ringtone: Ringtone) {
        when (ringtone.id) {
            // Picking the selected ringtone again stops it and clears the selection.
            selectedRingtoneId.value -> {
                player.stop()
                selectedRingtoneId.value = null
            }

            else -> {
                // The previous ringtone is stopped before the new id is selected, so only one
                // plays at a time.
                player.stop()
                selectedRingtoneId.value = ringtone.id

                if (RingtoneMapper.isAsset(ringtone)) {
                    val uri = Uri.parse("asset:///${ringtone.locationOriginal}")
                    player.play(uri)
                } else {
                    val uri = RingtoneMapper.toUri(ringtone)
                    if (uri != null) {
                        player.play(uri)
                    } else {
                        // Last fallback is the raw location; if it is blank nothing plays, yet the
                        // id stays selected.
                        if (ringtone.locationOriginal.trim() != "") {
                            player.play(Uri.parse(ringtone.locationOriginal))
                        }
                    }
                }

            }
        }
    }

    fun stop() {
        player.stop()
        selectedRingtoneId.value = null
    }

    override fun createPlayerListener(): Player.Listener {
        return object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // ended
                    Player.STATE_ENDED -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_ENDED")
                        // Qualified because the callback parameter playbackState shadows the
                        // property.
                        this@MediaPlayerViewModel.playbackState.value = PlaybackState.STOPPED
                        selectedRingtoneId.value = null
                    }

                    // ready
                    Player.STATE_READY -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_READY")
                        this@MediaPlayerViewModel.playbackState.value = PlaybackState.PLAYING
                    }

                    // buffering
                    Player.STATE_BUFFERING -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_BUFFERING")
                        this@MediaPlayerViewModel.playbackState.value = PlaybackState.LOADING
                    }

                    // idle
                    Player.STATE_IDLE -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE")
                        this@MediaPlayerViewModel.playbackState.value = PlaybackState.STOPPED
                        // Idle is handled like an end, so the selection is cleared as well.
                        this@MediaPlayerViewModel.selectedRingtoneId.value = null
                    }

                    else -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE")
                        this@MediaPlayerViewModel.playbackState.value = PlaybackState.STOPPED
                        this@MediaPlayerViewModel.selectedRingtoneId.value = null
                        // Unknown codes stop playback, clear the selection and are reported.
                        this@MediaPlayerViewModel.onError(Exception("onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE"))
                    }
                }
            }

            /**
             * The selection is cleared for every error, but only HttpDataSourceException causes are
             * reported. For InvalidResponseCodeException the report carries the response code and
             * the message; otherwise it carries the nested cause, if there is one.
             */
            override fun onPlayerError(error: PlaybackException) {
                val cause = error.cause
                this@MediaPlayerViewModel.selectedRingtoneId.value = null
                if (cause is HttpDataSource.HttpDataSourceException) {
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        this@MediaPlayerViewModel.onError(
                            Exception("Response code: ${cause.responseCode}  message: ${cause.message}")
                        )
                    } else {
                        cause.cause?.let { this@MediaPlayerViewModel.onError(it) }
                    }
                }
            }
        }
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun releasePlayer(keepUpdateTimer: Boolean) {
        // With keepUpdateTimer the selection survives the release; playbackState is left unchanged
        // either way.
        if (!keepUpdateTimer) selectedRingtoneId.value = null
        player.release(keepUpdateTimer)
    }

    override fun prepare(context: Context, playbackStateListener: Player.Listener) {
        // The state flows update only through the listener passed here.
        player.prepare(context, playbackStateListener)
    }
}
