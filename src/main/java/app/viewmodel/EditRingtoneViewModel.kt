/*
 * Drives an audio trim editor and holds its Compose-observable state. It copies the selected
 * ringtone to a cache file and parses it into a SoundFile on a background thread. It then maps a
 * pixel selection on the WaveformView to frames for playback and for writing the trimmed clip. The
 * pixel fields (startPixel, endPixel, offsetPixels, targetOffset) are the shared state: every
 * MarkerView and WaveformView callback edits them and then calls updateViews, which pushes them to
 * the waveform and repositions both marker views. initialize needs waveform, startMarker and
 * endMarker assigned first, because updateViews dereferences them with !!. Saving runs on its own
 * thread and hands the file to RingtoneLibrary on the main thread.
 */
package app.viewmodel

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import audio.SoundFile
import com.cyravel.mostPopularRingtonesFree.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norlerel.apps.ErrorReporter
import com.norlerel.apps.MainActivity
import com.norlerel.apps.MarkerView
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.WaveformView
import com.norlerel.apps.data.Ringtone
import media.Player
import media.RingtoneMetadata
import app.ringtone.permission.UserAction
import app.ads.RingtoneLibrary
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The context is held only through a WeakReference, and most uses cast it to MainActivity, so the
 * view model expects to be created with that activity.
 */
class EditRingtoneViewModel(context: Context, val sharedViewModel: SharedViewModel) : ViewModel(),
    ErrorReporter, MarkerView.Listener, WaveformView.Listener {
    // UI state
    var loading by mutableStateOf(false)
    /**
     * A null value means an indeterminate spinner, set by showLoading(true); otherwise it is the
     * load fraction from onLoadProgress, starting at 0.
     */
    var progress by mutableStateOf<Float?>(null)
    var infoText by mutableStateOf("")
    /**
     * Formatted by formatPixelTime as minutes, seconds and hundredths; updateRunnable refreshes
     * them from the pixel fields every 100 ms.
     */
    var startTime by mutableStateOf("00:00:00")
    var endTime by mutableStateOf("00:00:00")
    var selectionDuration by mutableStateOf("00:00:00")
    var titleText by mutableStateOf("")
    var playing by mutableStateOf(false)
    /**
     * Measured width of the waveform, set in onLayoutChanged; half of it is subtracted from a
     * pixel to centre that pixel in the view.
     */
    private var waveformWidth = 0
    private var totalPixels = 0
    /**
     * Selection bounds in waveform pixels at the current zoom, so they must be re-read whenever
     * the zoom changes, as selectAllWaveform and zoomToSelection do.
     */
    private var startPixel = 0
    private var endPixel = 0
    private var startMarkerVisible = false
    private var endMarkerVisible = false
    /**
     * Last values rendered into startTime and endTime; -1 forces the next updateRunnable tick to
     * rewrite both strings.
     */
    private var lastStartPixel = 0
    private var lastEndPixel = 0
    /**
     * offsetPixels is the current scroll position; targetOffset is where updateViews eases it
     * towards; a non-zero scrollVelocity overrides easing with a decaying fling.
     */
    private var offsetPixels = 0
    private var targetOffset = 0
    private var scrollVelocity = 0
    /**
     * Frame range of the current playback; updateViews pauses once the player position reaches
     * playEndFrame.
     */
    private var playStartFrame = 0
    private var playEndFrame = 0
    private var handler: Handler? = null
    private var player: Player? = null
    /**
     * True between a press (onDragStart or onMarkerPress) and its release or tap; while set,
     * updateViews neither flings nor eases, and setTargetOffset ignores calls.
     */
    private var dragging = false
    /**
     * Values captured at press time so that later move events are computed relative to them rather
     * than accumulated.
     */
    private var dragStartX = 0f
    private var dragStartOffset = 0
    private var dragStartStart = 0
    private var dragStartEnd = 0
    private var dragStartTime = 0L
    private var density = 0f
    private var markerOffset = 0
    private var markerOffsetEnd = 0
    private var topMargin = 0
    private var bottomMargin = 0
    private var loadThread: Thread? = null
    private var workerThread: Thread? = null
    private var saveThread: Thread? = null
    private var loadStartTime = 0L
    /**
     * Volatile because the load thread reads it through the progress listener while the main
     * thread clears it in cancelLoading or releaseResources.
     */
    @Volatile private var keepLoading = false
    private var active = false
    private var cancelled = false
    private var progressDialog: AlertDialog? = null
    private var soundFile: SoundFile? = null
    private var tempFile: File? = null
    private var artistName: String? = null
    private var title: String? = null
    var waveform: WaveformView? = null
    var waveformContainer: RelativeLayout? = null
    var startMarker: MarkerView? = null
    var endMarker: MarkerView? = null
    /**
     * Set during step moves of a marker so that onLayoutChanged does not trigger an extra refresh
     * while the offset is still settling.
     */
    private var markerDragging = false
    private val contextRef = WeakReference(context)
    /** Fade choices for the saved selection, applied by SoundFile.writeWav. */
    private var fadeIn = false
    private var fadeOut = false

    init {
        Log.d("appdebug", "Initializing EditRingtoneViewModel: $this")
    }

    //################//
    //   LIFE CYCLE   //
    //################//

    fun initialize() {
        player = null
        playing = false
        infoText = ""
        progressDialog = null
        loadThread = null
        workerThread = null
        saveThread = null
        soundFile = null
        markerDragging = false

        // Removing any earlier callback first keeps a repeated initialize from running two refresh
        // loops on the handler.
        handler?.removeCallbacks(updateRunnable)
        handler = Handler(Looper.getMainLooper())
        // Runs before loadFromFile; since soundFile was just cleared, it only resets metrics and
        // markers here and draws the empty state.
        initViewMetrics()
        // updateRunnable reposts itself every 100 ms until releaseResources removes it.
        handler?.postDelayed(updateRunnable, 100)

        loadFromFile()
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("appdebug", "EditViewModel onCleared")
        // Called by ViewModelProvider when the ViewModel is no longer used and will be destroyed
        releaseResources()
    }

    fun releaseResources() {
        // Flags are cleared before joining, so the load thread's progress listener can report that
        // loading should stop while this call waits for it.
        keepLoading = false
        active = false
        handler?.removeCallbacks(updateRunnable)
        // Each join blocks the calling thread until that worker finishes.
        joinThread(loadThread)
        joinThread(workerThread)
        joinThread(saveThread)
        loadThread = null
        workerThread = null
        saveThread = null
        progressDialog?.dismiss()
        progressDialog = null
        val p = player
        // The player is stopped only when it is playing or prepared, but released in every case.
        if ((p != null && p.isPlaying) || (p != null && p.isPrepared)) {
            p.stop()
        }
        p?.release()
        player = null
    }

    //#############//
    //  INTERFACE  //
    //#############//

    fun playFromStart() {
        // startPlaybackAt pauses instead when already playing, so this acts as a play/pause toggle
        // from the selection start.
        startPlaybackAt(startPixel)
    }

    fun cancelLoading() {
        // Setting cancelled lets the load thread pop the back stack when it finishes, instead of
        // opening the file.
        keepLoading = false
        cancelled = true
    }

    fun nudgeStartLeft() {
        // The start moves one pixel, kept at 0 or above and never past endPixel.
        if (startPixel > 0) startPixel--
        updateViews()
    }

    fun nudgeStartRight() {
        if (startPixel < endPixel) startPixel++
        updateViews()
    }

    fun onFadeInClick(checked: Boolean) {
        // The fade flags reach only the WAV writer in saveSelection; the MP3 path does not take
        // them.
        fadeIn = checked
    }

    fun onFadeOutClick(checked: Boolean) {
        fadeOut = checked
    }

    fun selectAll() {
        selectAllWaveform()
    }

    fun selectRegion() {
        zoomToSelection()
    }

    fun stopPlaybackSafe(reportError: Boolean) {
        try {
            // Any exception from the playback-mode switch is routed to onError instead of
            // propagating to the caller.
            stopPlaybackMode(reportError)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun resumePlaybackSafe(reportError: Boolean) {
        try {
            resumePlaybackMode(reportError)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun saveSelection(userAction: UserAction) {
        // Pixels are converted to seconds and then frames with the waveform's current zoom; the
        // clip length passed to the writers is endFrames - startFrames.
        if (playing) pausePlayback()
        //Save the file to the file system
        val startSeconds = waveform!!.pixelsToSeconds(startPixel)
        val endSeconds = waveform!!.pixelsToSeconds(endPixel)
        val startFrames = waveform?.secondsToFrames(startSeconds) ?: 0
        val endFrames = waveform?.secondsToFrames(endSeconds) ?: 0
        showLoading(true)
        saveThread = object : Thread() {
            override fun run() {
                // MP3 is tried first into filesDir/temp.mp3; on failure the partial file is
                // deleted, the exception is recorded, and the WAV path below runs instead.
                var outputFile = File((contextRef.get() as MainActivity).filesDir, "temp.mp3")
                var mp3Failed = false
                try {
                    soundFile!!.writeMp3(outputFile, startFrames, endFrames - startFrames)
                } catch (e: Exception) {
                    if (outputFile.exists()) outputFile.delete()
                    e.printStackTrace()
                    Log.e("appdebug", "Error: Failed to create " + outputFile.absolutePath)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    mp3Failed = true
                }
                if (mp3Failed) {
                    // The WAV fallback applies the fade choices; if it fails too, the partial file
                    // is deleted and the save ends with an error.
                    outputFile = File((contextRef.get() as MainActivity).filesDir, "temp.wav")
                    try {
                        soundFile?.writeWav(outputFile, startFrames, endFrames - startFrames, fadeIn, fadeOut)
                    } catch (e: Exception) {
                        hideLoading()
                        if (outputFile.exists()) outputFile.delete()
                        showError(e)
                        return
                    }
                }
                val finalOutputFile = outputFile
                try {
                    // Re-parses the written file with a listener that always returns true, so an
                    // output that cannot be read back is reported before it is handed on.
                    SoundFile.create(outputFile.absolutePath) { true }
                } catch (e: Exception) {
                    hideLoading()
                    showError(e)
                    return
                }
                hideLoading()
                // saveAudioFile touches views and dialogs, so it is posted to the main-looper
                // handler rather than run on this thread.
                handler?.post { saveAudioFile(finalOutputFile, userAction) }
            }
        }.apply { start() }
    }

    /**
     * pausePlayback runs first so the player and the playing flag agree before the waveform
     * changes mode; the density is then applied to the waveform again.
     */
    override fun stopPlaybackMode(reportError: Boolean) {
        pausePlayback()
        waveform?.stopPlayback(reportError)
        waveform?.setDensity(density)
    }

    override fun resumePlaybackMode(reportError: Boolean) {
        pausePlayback()
        waveform?.resumePlayback(reportError)
        waveform?.setDensity(density)
    }

    fun showError(exception: Exception) {
        // Hops to the UI thread, which lets worker threads report errors through onError.
        val context = contextRef.get() as MainActivity
        context.runOnUiThread { onError(exception) }
    }

    private fun initViewMetrics() {
        val metrics = DisplayMetrics()
        val activity = contextRef.get() as? MainActivity
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        density = metrics.density
        // Pixel sizes are scaled by screen density; for example, with a density of 2.0 the 15-unit
        // margins become 30 px.
        markerOffset = (0.0f * density).toInt()
        markerOffsetEnd = (0.0f * density).toInt()
        topMargin = (15.0f * density).toInt()
        bottomMargin = (15.0f * density).toInt()
        hideLoading()
        totalPixels = 0
        lastStartPixel = -1
        lastEndPixel = -1
        // Only taken when a sound file is already loaded but the waveform has not been given one;
        // on the initialize path soundFile is null, so it is skipped.
        if (soundFile != null && !waveform!!.isInitialized()) {
            waveform?.setSoundFile(soundFile)
            waveform?.setDensity(density)
            totalPixels = waveform?.maxPixels() ?: 0
        }

        startMarkerVisible = true
        endMarkerVisible = true
        updateViews()
    }

    private fun loadFromFile() {
        val uri = Uri.parse(sharedViewModel.selectedRingtone.value?.locationFileSystem)
        val activity = contextRef.get() as MainActivity
        // The selected URI is copied to a cache file named "temp" first, so SoundFile parses a
        // plain file path.
        tempFile = RingtoneLibrary.copyUriToCache(uri, "temp", activity)
        Log.d("appdebug", "loadFromFile: ")

        val metadata = RingtoneMetadata(activity, sharedViewModel.selectedRingtone.value)
        title = metadata.title
        artistName = metadata.artist
        titleText = title ?: ""
        // loadStartTime doubles as the throttle timestamp that onLoadProgress advances.
        loadStartTime = nowMillis()
        keepLoading = true
        cancelled = false
        // A determinate bar starting at 0, since the parser reports fractions through
        // progressListener.
        showLoading(false)

        val progressListener = SoundFile.ProgressListener { fraction ->
            onLoadProgress(fraction)
        }

        loadThread = object : Thread() {
            override fun run() {
                try {
                    soundFile = SoundFile.create(tempFile?.absolutePath, progressListener)
                    // A null result is turned into a message based on the file name; "temp" splits
                    // into one part and gives the no-extension message, while "temp.xyz" gives the
                    // bad-extension message followed by "xyz".
                    if (soundFile == null) {
                        Log.d("appdebug", "run: mSoundFile is null")
                        hideLoading()
                        val splits =
                            tempFile?.name?.lowercase(Locale.getDefault())
                                ?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }
                                ?.toTypedArray()

                        val errorMessage = if (splits != null && splits.size < 2) {
                            val mainActivity = contextRef.get() as MainActivity
                            mainActivity.resources.getString(R.string.no_extension_error)
                        } else {
                            val mainActivity = contextRef.get() as MainActivity
                            mainActivity.resources.getString(R.string.bad_extension_error) + " " + splits!![splits.size - 1]
                        }
                        showError(Exception(errorMessage))
                        return
                    }
                    // The player is created on this thread, so it exists before
                    // finishOpeningSoundFile is posted.
                    player = Player(soundFile)
                } catch (e: Exception) {
                    hideLoading()
                    showError(e)
                    return
                }
                // Finishing is posted to the main thread only while keepLoading is still true;
                // after a cancel, the screen is popped and resources are released; if neither flag
                // holds, nothing is posted.
                if (keepLoading) {
                    handler?.post {
                        finishOpeningSoundFile()
                        hideLoading()
                    }
                } else if (cancelled) {
                    handler?.post {
                        sharedViewModel.navController.popBackStack()
                        releaseResources()
                    }

                }
            }
        }.apply { start() }
    }

    private fun finishOpeningSoundFile() {
        Log.d("appdebug", "finishOpeningSoundFile: mSoundFile = $soundFile")
        waveformContainer?.visibility = View.VISIBLE
        waveform?.setSoundFile(soundFile)
        waveform?.setDensity(density)
        // totalPixels must be read after setSoundFile and setDensity, because both change the
        // waveform's pixel scale.
        totalPixels = waveform?.maxPixels() ?: 0
        lastStartPixel = -1
        lastEndPixel = -1
        dragging = false
        offsetPixels = 0
        targetOffset = 0
        scrollVelocity = 0
        // The default selection is the first 10 seconds; for a 6-second clip the end is then
        // capped to totalPixels on the next line.
        computeSelectionPixels()
        if (endPixel > totalPixels) endPixel = totalPixels
        val fileType = soundFile?.getFileType()
        val sampleRate = soundFile?.getSampleRate()
        val bitrate = soundFile?.getBitrate()
        val duration = formatPixelTime(totalPixels)
        infoText = "$fileType, $sampleRate Hz, $bitrate kbps, $duration "
        updateViews()
    }

    /**
     * nanoTime is monotonic, so elapsed-time checks are unaffected by wall-clock changes.
     */
    private fun nowMillis(): Long = System.nanoTime() / 1_000_000

    private fun onLoadProgress(fraction: Double): Boolean {
        val now = nowMillis()
        // Progress state is written at most about once per 100 ms to limit recompositions; the
        // return value tells the parser whether loading should continue.
        if (now - loadStartTime > 100) {
            progress = fraction.toFloat()
            loadStartTime = now
        }
        return keepLoading
    }

    private fun showLoading(indeterminate: Boolean) {
        loading = true
        progress = if (indeterminate) null else 0.0f
    }

    private fun hideLoading() {
        loading = false
    }

    private val updateRunnable = object : Runnable {
        override fun run() {
            // Each time string is reformatted only when its pixel changed; the duration is
            // recomputed on every tick.
            if (startPixel != lastStartPixel) {
                startTime = formatPixelTime(startPixel)
                lastStartPixel = startPixel
            }
            if (endPixel != lastEndPixel) {
                endTime = formatPixelTime(endPixel)
                lastEndPixel = endPixel
            }
            selectionDuration = formatPixelTime(endPixel - startPixel)
            // Reposts itself, so the loop runs until releaseResources removes the callback; it
            // needs handler to be set, which initialize does.
            handler!!.postDelayed(this, 100)
        }
    }

    private fun joinThread(t: Thread?) {
        if (t != null && t.isAlive) {
            try {
                // Waits with no timeout; an interruption is swallowed and the method simply
                // returns.
                t.join()
            } catch (_: InterruptedException) {
            }
        }
    }

    private fun formatPixelTime(pix: Int): String {
        return if (waveform?.hasSoundFile() == true) {
            // For 75.256 s, whole is 75, giving 01 minutes and 15 seconds, and frac is 25
            // hundredths, giving "01:15:25"; minutes do not wrap at 60.
            val s = waveform!!.pixelsToSeconds(pix)
            val whole = s.toInt()
            val frac = (s % 1 * 100).toInt()
            String.format(Locale.US, "%02d:%02d:%02d", whole / 60, whole % 60, frac)
        } else "00:00:00"
    }

    private fun saveAudioFile(finalOutputFile: File, userAction: UserAction) {
        val len = finalOutputFile.length()

        // An output of 512 bytes or less is treated as too small: it is deleted and a blocking
        // dialog is shown instead of saving.
        if (len <= 512) {
            finalOutputFile.delete()

            val activity = contextRef.get() as MainActivity
            val dlg = AlertDialog.Builder(activity)
            dlg.setTitle(R.string.alert_title_failure)
            dlg.setMessage(R.string.too_small_error)
            dlg.setPositiveButton(
                R.string.alert_ok_button,
                null
            )
            dlg.setCancelable(false)
            dlg.show()
            return
        }
        // Contact and alarm saves get a millisecond timestamp suffix, so repeated saves of those
        // kinds get distinct names.
        val nameSuffix = if (
            userAction == UserAction.CONTACT || userAction == UserAction.ALARM
        ){
            "-${System.currentTimeMillis()}"
        } else ""

        // A name that already holds the recording prefix keeps it; any other name gets the edit
        // prefix.
        if (sharedViewModel.selectedRingtone.value?.ringtoneName?.contains("Acme-Rec") == true) {
            sharedViewModel.selectedRingtone.value?.ringtoneName = "Acme-Rec$nameSuffix"
        } else {
            sharedViewModel.selectedRingtone.value?.ringtoneName = "Acme-Edit$nameSuffix"
        }

        try {
            if (sharedViewModel.selectedRingtone == null) throw Exception("Selected ringtone is null")
            val inputStream = FileInputStream(finalOutputFile)
            val selectedRingtone = sharedViewModel.selectedRingtone.value!!

            // The callback stores the new URI in the location field that matches the action,
            // falling back to the original ringtone when none was added, and then continues the
            // request on the UI thread.
            RingtoneLibrary.addRingtoneToLibrary(
                inputStream,
                selectedRingtone,
                userAction,
                { uri: Uri?, userAction: UserAction, addedRingtone: Ringtone? ->
                    val ringtone = addedRingtone ?: selectedRingtone
                    val newUri = uri.toString()
                    when (userAction) {
                        UserAction.RINGTONE, UserAction.CONTACT -> ringtone.apply {
                            locationFileSystemRingtone = newUri
                        }

                        UserAction.TIMER, UserAction.ALARM -> ringtone.apply {
                            locationFileSystemAlarm = newUri
                        }

                        UserAction.NOTIFICATION -> ringtone.apply {
                            locationFileSystemNotification = newUri
                        }

                        UserAction.EDIT_RINGTONE -> ringtone.apply { locationFileSystemRingtone = newUri }
                        UserAction.WIDGET -> ringtone.apply { locationFileSystemRingtone = newUri }
                        else -> {
                            // Do nothing
                        }
                    }
                    val activity = contextRef.get() as MainActivity
                    activity.runOnUiThread {
                        (contextRef.get() as RingtoneActivity).proceedUserRequest(
                            ringtone, userAction
                        )
                    }
                },
                ::onError,
            )
        } catch (exception: Exception) {
            onError(exception)
        }

        // Runs on the main thread after the save thread has posted this call as its last step, so
        // the wait is short.
        joinThread(saveThread)
    }

    private fun computeSelectionPixels() {
        startPixel = waveform?.secondsToPixels(0.0) ?: 0
        endPixel = waveform?.secondsToPixels(10.0) ?: 0
    }

    // Pause the currently playing song
    @Synchronized
    private fun pausePlayback() {
        val p = player
        if (p != null && p.isPlaying) {
            p.pause()
        }
        waveform?.setPlayback(-1)
        playing = false
    }

    // Start playing the song from the chosen position
    @Synchronized
    private fun startPlaybackAt(pix: Int) {
        // A second call while playing only pauses, which makes this a toggle.
        if (playing) {
            pausePlayback()
            return
        }
        if (player == null) return
        try {
            playStartFrame = waveform?.pixelsToFrames(pix) ?: 0
            // The stop frame depends on where the tap falls: with a selection of 100..300, a tap
            // at 50 plays to 100, a tap at 350 plays to the end of the file, and a tap at 200
            // plays to 300.
            playEndFrame = when {
                pix < startPixel -> waveform?.pixelsToFrames(startPixel) ?: 0
                pix > endPixel -> waveform?.pixelsToFrames(totalPixels) ?: 0
                else -> waveform?.pixelsToFrames(endPixel) ?: 0
            }
            // On completion the player pauses through the same path as a manual pause, so the
            // playing flag is kept in step.
            player?.setOnCompletion { pausePlayback() }
            playing = true
            player?.seekTo(playStartFrame)
            player?.start()
            updateViews()
        } catch (t: Exception) {
            val context = contextRef.get() as MainActivity
            context.runOnUiThread { showError(Exception(t)) }
        }
    }

    // Manipulate the selection
    private fun setTargetOffset(off: Int) {
        // Ignored during a drag; with totalPixels 1000 and width 400 the target is capped at 800,
        // and any negative result, including one for a waveform narrower than half the view,
        // becomes 0.
        if (dragging) return
        targetOffset = off

        if (targetOffset + waveformWidth / 2 > totalPixels) targetOffset =
            totalPixels - waveformWidth / 2
        if (targetOffset < 0) targetOffset = 0
    }

    /**
     * Keeps a pixel within 0..totalPixels; used for marker positions as well as for the scroll
     * offset.
     */
    private fun clampOffset(pos: Int): Int {
        var p = pos

        if (p < 0) p = 0
        if (p > totalPixels) p = totalPixels
        return p
    }

    override fun selectAllWaveform() {
        // The waveform changes zoom, so start, end and the total are read back from it instead of
        // being kept.
        val wv = waveform ?: return
        if (!wv.canSelectAll()) return
        wv.selectAll()
        startPixel = wv.start
        endPixel = wv.end
        totalPixels = wv.maxPixels()
        offsetPixels = wv.start
        targetOffset = wv.start
        updateViews()
    }

    override fun zoomToSelection() {
        val wv = waveform ?: return
        if (!wv.canZoomToSelection()) return
        wv.zoomIn()
        startPixel = wv.start
        endPixel = wv.end
        totalPixels = wv.maxPixels()
        offsetPixels = wv.start
        targetOffset = wv.start
        updateViews()
    }

    private fun scrollToOffset(off: Int) {
        setTargetOffset(off)
        updateViews()
    }

    /**
     * These helpers centre the view on a marker by targeting its pixel minus half the waveform
     * width; the scroll variants also redraw.
     */
    private fun scrollToStartMarker() =
        scrollToOffset(startPixel - waveformWidth / 2)

    private fun scrollToEndMarker() =
        scrollToOffset(endPixel - waveformWidth / 2)

    private fun setTargetAtEnd() =
        setTargetOffset(endPixel - waveformWidth / 2)

    private fun setTargetAtStart() =
        setTargetOffset(startPixel - waveformWidth / 2)

    // Display updating
    @Synchronized
    private fun updateViews() {
        // While playing, the view follows the playback cursor, and playback pauses once the end
        // frame is reached.
        if (playing) {
            val now = player?.position ?: 0
            val playbackPixel = waveform?.framesToPixels(now) ?: 0
            waveform?.setPlayback(playbackPixel)
            setTargetOffset(playbackPixel - waveformWidth / 2)
            if (now >= playEndFrame) pausePlayback()
        }
        if (!dragging) {
            if (scrollVelocity != 0) {
                // The fling moves by velocity/30 per call and decays by 80 towards 0; for example,
                // a velocity of 400 moves 13 px and leaves 320.
                val direction = scrollVelocity / 30
                scrollVelocity = if (scrollVelocity > 80) {
                    scrollVelocity - 80
                } else if (scrollVelocity < -80) {
                    scrollVelocity + 80
                } else {
                    0
                }
                offsetPixels += direction
                // Reaching either edge stops the fling at once.
                if (offsetPixels + waveformWidth / 2 > totalPixels) {
                    offsetPixels = totalPixels - waveformWidth / 2
                    scrollVelocity = 0
                }
                if (offsetPixels < 0) {
                    offsetPixels = 0
                    scrollVelocity = 0
                }
                targetOffset = offsetPixels
            } else {
                // Eases towards the target by a tenth of the distance when it is over 10 px,
                // otherwise by 1 px; a gap of 55 moves 5 px.
                var delta = targetOffset - offsetPixels
                if (delta > 10) delta /= 10 else if (delta > 0) delta = 1 else if (delta < -10) delta /= 10 else if (delta < 0) delta = -1 else delta = 0
                offsetPixels += delta
            }
        }
        waveform?.updateSelection(startPixel, endPixel, offsetPixels)
        waveform?.invalidate()

        // When the start marker is fully off the left edge it is hidden with alpha 0 and pinned to
        // x 0; showing it again is posted to the handler.
        var startX = startPixel - offsetPixels - markerOffset
        if (startX + startMarker!!.width >= 0) {
            if (!startMarkerVisible) {
                handler?.postDelayed({
                    startMarkerVisible = true
                    startMarker?.alpha = 1f
                }, 0)
            }
        } else {
            if (startMarkerVisible) {
                startMarker?.alpha = 0f
                startMarkerVisible = false
            }
            startX = 0
        }

        // The end marker's right edge lines up with endPixel, so its width is subtracted from the
        // x position.
        var endX = endPixel - offsetPixels - endMarker!!.width + markerOffsetEnd
        if (endX + endMarker!!.width >= 0) {
            if (!endMarkerVisible) {
                handler?.postDelayed({
                    endMarkerVisible = true
                    endMarker?.alpha = 1f
                }, 0)
            }
        } else {
            if (endMarkerVisible) {
                endMarker?.alpha = 0f
                endMarkerVisible = false
            }
            endX = 0
        }

        val startParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        startParams.setMargins(
            startX, topMargin, -startMarker!!.width, -startMarker!!.height
        )
        startMarker?.layoutParams = startParams

        val endParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The end marker sits at the bottom; with a waveform height of 400, a marker height of 60
        // and a 30 px margin, its top margin is 310.
        endParams.setMargins(
            endX,
            waveform!!.measuredHeight - endMarker!!.height - bottomMargin,
            -startMarker!!.width,
            -startMarker!!.height
        )
        endMarker?.layoutParams = endParams
    }

    fun moveEndLeft() {
        // The end moves one pixel, kept within startPixel..totalPixels.
        if (endPixel > startPixel) endPixel--
        updateViews()
    }

    fun moveEndRight() {
        if (endPixel < totalPixels) endPixel++
        updateViews()
    }

    override fun onPlaybackStopped() {
        markerDragging = false
        updateViews()
    }

    override fun onFlingScroll(velocity: Float) {
        dragging = false
        targetOffset = offsetPixels
        // The sign is inverted, as in onScrollTo, so that the offset moves opposite to the finger.
        scrollVelocity = (-velocity).toInt()
        updateViews()
    }

    override fun onDragStart(x: Float) {
        dragging = true
        dragStartX = x
        dragStartOffset = offsetPixels
        scrollVelocity = 0
        dragStartTime = nowMillis()
    }

    override fun onScrollTo(x: Float) {
        // Dragging 50 px right from offset 200 gives 150, clamped to 0..totalPixels.
        offsetPixels = clampOffset((dragStartOffset + (dragStartX - x)).toInt())
        updateViews()
    }

    override fun onLayoutChanged() {
        // Besides recording the width, this refreshes only while something is still moving:
        // easing, playback or a fling.
        waveformWidth = waveform?.measuredWidth ?: 0
        when {
            targetOffset != offsetPixels && !markerDragging -> updateViews()
            playing -> updateViews()
            scrollVelocity != 0 -> updateViews()
        }
    }

    override fun onScrollEnd() {
    }

    override fun onMarkerDrag(marker: MarkerView, x: Float) {
        val deltaX = x - dragStartX
        // Dragging the start marker shifts both ends by the same delta, each clamped on its own,
        // so at an edge the selection can shrink: with total 1000, start 900, end 980 and a delta
        // of +50, the result is 950..1000.
        if (marker === startMarker) {
            startPixel = clampOffset((dragStartStart + deltaX).toInt())
            endPixel = clampOffset((dragStartEnd + deltaX).toInt())
        } else {
            // The end marker moves only the end and is never placed before the start.
            endPixel = clampOffset((dragStartEnd + deltaX).toInt())
            if (endPixel < startPixel) endPixel = startPixel
        }
        updateViews()
    }

    override fun onMarkerDragEnd(marker: MarkerView) {
        markerDragging = false
        if (marker === startMarker) {
            // After release the view is centred on the released marker, and a redraw follows 100
            // ms later.
            setTargetAtStart()
        } else {
            setTargetAtEnd()
        }
        handler?.postDelayed({ updateViews() }, 100)
    }


    override fun onMarkerMoveBy(marker: MarkerView, deltaX: Int) {
        markerDragging = true
        if (marker === startMarker) {
            val old = startPixel
            // A positive deltaX moves left; the end moves by the distance the start actually moved
            // after clamping, so the selection keeps its length unless the end hits a bound.
            startPixel = clampOffset(startPixel - deltaX)
            endPixel = clampOffset(endPixel - (old - startPixel))
            scrollToStartMarker()
        }
        if (marker === endMarker) {
            // With a zero-length selection the end marker drags the start along, keeping both
            // together.
            if (endPixel == startPixel) {
                startPixel = clampOffset(startPixel - deltaX)
                endPixel = startPixel
            } else {
                endPixel = clampOffset(endPixel - deltaX)
            }
            scrollToEndMarker()
        }
        updateViews()
    }

    override fun onMarkerReleased(marker: MarkerView) {
        dragging = false
        if (marker === startMarker) scrollToStartMarker() else scrollToEndMarker()
    }

    override fun onTapWaveform() {
        dragging = false
        targetOffset = offsetPixels
        // A release within 300 ms of the drag start counts as a tap; dragStartX plus the offset
        // converts the view x into a waveform pixel.
        if (nowMillis() - dragStartTime < 300) {
            if (playing) {
                val now = waveform?.pixelsToFrames((dragStartX + offsetPixels).toInt()) ?: 0
                // While playing, a tap inside the playing range seeks to it, and a tap outside
                // that range pauses.
                if (now >= playEndFrame || playStartFrame > now) pausePlayback()
                else player?.seekTo(now)
            } else {
                startPlaybackAt((dragStartX + offsetPixels).toInt())
            }
        }
    }

    override fun onMarkerPress(marker: MarkerView, x: Float) {
        dragging = true
        dragStartX = x
        // Captured so that onMarkerDrag can apply deltas relative to the press position.
        dragStartStart = startPixel
        dragStartEnd = endPixel
    }

    override fun onMarkerShift(marker: MarkerView, offset: Int) {
        markerDragging = true
        if (marker === startMarker) {
            val old = startPixel
            // Only the upper bound is enforced here; the end moves by the distance the start
            // actually moved after being capped at totalPixels.
            startPixel += offset
            if (startPixel > totalPixels) startPixel = totalPixels
            endPixel += startPixel - old
            if (endPixel > totalPixels) endPixel = totalPixels
            scrollToStartMarker()
        }
        if (marker === endMarker) {
            endPixel += offset
            if (endPixel > totalPixels) endPixel = totalPixels
            scrollToEndMarker()
        }
        updateViews()
    }

    override fun onMarkerPressed(marker: MarkerView) {
    }
}
