/*
 * Records microphone audio to one fixed file, plays it back and can hand it over as a ringtone.
 * Button presses enter through handleAction, which starts or stops either a MediaRecorder or the
 * RingtonePlayer, and recordingState moves through IDLE, RECORDING, RECORDING_FINISHED and PLAYING
 * as those steps finish. A java.util.Timer adds 100 to elapsedMillis every 100 ms, but only while
 * the state is RECORDING or PLAYING. Thrown and reported failures go to handleError, which reports
 * them, returns to IDLE and releases the recorder, while playback changes arrive only through the
 * listener from createPlayerListener.
 */
package app.viewmodel

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.ringtone.permission.assignRingtoneWithPermission
import app.ringtone.permission.RingtonePlayer
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.ErrorReporter
import com.norlerel.apps.MainActivity
import com.norlerel.apps.data.Ringtone
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource

/**
 * Implements MediaRecorder.OnErrorListener so recorder-side errors reach handleError, and
 * PlayerController so prepare, releasePlayer and isPlaying are answered here.
 */
class AudioRecorderViewModel(context: Context) : ViewModel(), MediaRecorder.OnErrorListener, PlayerController, ErrorReporter {

    /**
     * Null until createRecorder succeeds and again after releaseRecorder, so startRecording builds
     * a fresh recorder whenever it finds null.
     */
    private var recorder: MediaRecorder? = null
    private var timer: Timer? = null
    /**
     * Held weakly so the ViewModel does not keep the context alive; saveRecordingAsRingtone does
     * nothing once it is gone or is not a MainActivity.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val player = RingtonePlayer()
    /**
     * Every recording writes this same file and replaces the previous take; playback and ringtone
     * assignment read it from here too.
     */
    private val outputPath = (BaseApplication.getInstance().filesDir.absolutePath + "/ExampleApp-Rec.mp3")
    /**
     * Compose state, so the UI redraws as the timer advances; it only moves in steps of 100.
     */
    var elapsedMillis: Long by mutableStateOf(0L)
    val state: RecorderState
        get() = recordingState.value

    private val recordingState = mutableStateOf(RecorderState.IDLE)

    private fun createRecorder() {
        try {
            // MediaRecorder needs this order: source, then format, then output file and encoder
            // settings, with prepare() last. If any step throws, the assignment never happens and
            // recorder stays null.
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setOutputFile(outputPath)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(96000)
                setAudioSamplingRate(48000)
                setOnErrorListener(this@AudioRecorderViewModel)
                prepare()
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun releaseRecorder() {
        try {
            if (recorder != null) {
                // stop() is called only while RECORDING; callers that have already moved the state
                // away rely on this so that only release() runs.
                if (state == RecorderState.RECORDING) {
                    recorder?.stop()
                }
                recorder?.release()
                recorder = null
                Log.d("appdebug", "releaseRecorder: recorder is released")
            }
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun resetState() {
        setState(RecorderState.IDLE)
        // Because the state is already IDLE here, updateTimer(false) also sets elapsedMillis to 0.
        updateTimer(false)
    }

    private fun setState(newState: RecorderState) {
        recordingState.value = newState
    }

    override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
        // Turns the framework's what and extra codes into an exception so recorder errors take the
        // same path as thrown ones.
        handleError(Exception("On media recorder error: what: $what and extra: $extra"))
    }

    private fun finishRecording() {
        // This runs while the old state still holds, so elapsedMillis is zeroed unless the state
        // was already RECORDING_FINISHED.
        updateTimer(false)
        setState(RecorderState.RECORDING_FINISHED)
    }

    private fun playRecording() {
        // Only starts the player; the switch to PLAYING and the timer restart come from the
        // listener once the player reports READY.
        player.play(Uri.parse(outputPath))
    }

    private fun startRecording() {
        // A released or never-created recorder is null, so each new take gets a freshly prepared
        // one.
        if (recorder == null) {
            createRecorder()
        }
        try {
            recorder?.start()
            // The state is set before the timer starts, so the very first tick already counts.
            setState(RecorderState.RECORDING)
            updateTimer(true)
        } catch (e: Exception) {
            handleError(e)
        }
    }

    private fun updateTimer(running: Boolean) {
        // Cancelling first leaves only the new timer ticking, so repeated calls do not stack
        // counters.
        timer?.cancel()
        timer?.purge()

        when (running) {
            true -> {
                elapsedMillis = 0
                timer = Timer().apply {
                    val timerTask = object : TimerTask() {
                        override fun run() {
                            // The timer keeps running whatever the state is, but ticks only count
                            // while RECORDING or PLAYING; for example, 25 ticks while recording
                            // give 2500.
                            when (state) {
                                RecorderState.RECORDING, RecorderState.PLAYING -> {
                                    elapsedMillis += 100
                                }

                                else -> {}
                            }
                        }
                    }
                    // First tick after 100 ms, then one every 100 ms.
                    schedule(timerTask, 100, 100)
                }

            }

            else -> {
                // The shown time is kept only when the state is already RECORDING_FINISHED.
                if (state != RecorderState.RECORDING_FINISHED) {
                    elapsedMillis = 0
                }
            }
        }
    }

    private fun stopPlayback() {
        player.stop()
        // Moving to RECORDING_FINISHED lets the same take be played again.
        finishRecording()
    }

    private fun stopRecording() {
        // If creation failed, recorder is null and only the state changes. A stopped recorder
        // cannot start again, so it is released and the next recording creates a new one. stop()
        // throws when no audio was captured yet; that take is dropped as an error.
        try {
            recorder?.stop()
            // Switching the state first makes releaseRecorder skip a second stop() on the recorder
            // that was just stopped.
            finishRecording()
            releaseRecorder()
        } catch (e: Exception) {
            handleError(e)
        }
    }

    fun reset() {
        elapsedMillis = 0
        // Released before the state goes to IDLE, so a recorder still RECORDING is stopped before
        // release().
        releaseRecorder()
        resetState()
    }

    fun saveRecordingAsRingtone() {
        // Free all resources in use
        stopPlayback()
        // With the state now IDLE, releaseRecorder only calls release() and releasePlayer takes
        // its IDLE branch.
        resetState()
        releaseRecorder()
        releasePlayer()

        // Set recording as ringtone
        (contextRef.get() as? MainActivity)?.let { activity ->
            val ringtone = Ringtone(
                ringtoneName = "Acme-Rec",
                locationFileSystem = Uri.fromFile(File(outputPath)).toString(),
                locationOriginal = Uri.fromFile(File(outputPath)).toString()
            )
            activity.assignRingtoneWithPermission(ringtone)
        }
    }

    fun handleError(exception: Throwable) {
        onError(exception)
        // Going IDLE first means releaseRecorder only calls release() on the failed recorder and
        // does not call stop().
        resetState()
        releaseRecorder()
    }

    fun handleAction(recordButtonAction: RecordButtonAction) {
        // Each of the four actions maps to one private step; nothing here checks that the action
        // fits the current state.
        when (recordButtonAction) {
            RecordButtonAction.START_RECORDING -> {
                startRecording()
            }

            RecordButtonAction.STOP_RECORDING -> {
                stopRecording()
            }

            RecordButtonAction.START_PLAYING -> {
                playRecording()
            }

            RecordButtonAction.STOP_PLAYING -> {
                stopPlayback()
            }
        }
    }

    override fun createPlayerListener(): Player.Listener {
        return object :
            Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // ended
                    Player.STATE_ENDED -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_ENDED")
                        // A natural end of playback returns to RECORDING_FINISHED, ready to play
                        // again.
                        finishRecording()
                    }
                    // buffering
                    Player.STATE_BUFFERING -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_BUFFERING")
                    }
                    // idle
                    Player.STATE_IDLE -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_IDLE")
                        // Restarts the count at 0; it stays at 0 unless the state is RECORDING or
                        // PLAYING.
                        updateTimer(true)
                    }
                    // ready
                    Player.STATE_READY -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.STATE_READY")
                        // Each READY restarts the count from 0, including a READY that follows
                        // buffering.
                        setState(RecorderState.PLAYING)
                        updateTimer(true)
                    }
                    else -> {
                        Log.d("appdebug", "onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE")
                        // Any other state code is handled as a failure and sends the recorder back
                        // to IDLE.
                        handleError(Exception("onPlaybackStateChanged: ExoPlayer.UNKNOW_STATE"))
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                val cause = error.cause
                // Only causes of type HttpDataSourceException are handled. Other errors leave the state unchanged.
                if (cause is HttpDataSource.HttpDataSourceException) {
                    if (cause is HttpDataSource.InvalidResponseCodeException) {
                        handleError(Exception("Response code: ${cause.responseCode}  message: ${cause.message}"))
                    } else {
                        // Reported only when the data-source exception wraps a nested cause;
                        // otherwise nothing happens.
                        cause.cause?.let { handleError(it) }
                    }
                }
            }
        }
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    override fun releasePlayer(keepUpdateTimer: Boolean) {
        elapsedMillis = 0
        // The checks run one after another on the updated state: PLAYING becomes
        // RECORDING_FINISHED here, and the IDLE and RECORDING checks then no longer match.
        if (state == RecorderState.PLAYING || state == RecorderState.RECORDING_FINISHED) {
            finishRecording()
        }
        if (state == RecorderState.IDLE) {
            resetState()
        }
        if (state == RecorderState.RECORDING) {
            // An active recording is stopped and released before the state goes to IDLE.
            releaseRecorder()
            resetState()
        }

        player.release(keepUpdateTimer)
        Log.d("appdebug", "releasePlayer: Release player done.")
    }

    override fun prepare(context: Context, playbackStateListener: Player.Listener) {
        // Playback state changes only through the listener passed here.
        player.prepare(context, playbackStateListener)
    }

    /**
     * IDLE before any take, RECORDING while capturing, RECORDING_FINISHED when a take can be
     * played, PLAYING during playback.
     */
    enum class RecorderState {
        IDLE,
        RECORDING,
        RECORDING_FINISHED,
        PLAYING
    }
}
