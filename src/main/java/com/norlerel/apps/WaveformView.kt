package com.norlerel.apps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import audio.SoundFile
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Draws the frame gains of a [SoundFile] at one of [ZOOM_FACTORS] (pixels per frame), the
 * selection set by [updateSelection] highlighted and the playback position as a line. Pixels count
 * from the file's start at the current zoom, frames are SoundFile frames. Drags, taps, flings and
 * pinches go to the [Listener], which owns the selection and the scrolling; every draw ends with
 * [Listener.onLayoutChanged], which drives the listener's animation.
 */
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface Listener {
        fun onDragStart(x: Float)
        fun onScrollTo(x: Float)
        fun onTapWaveform()
        fun onFlingScroll(velocity: Float)
        fun onLayoutChanged()
        fun onScrollEnd()

        /** A pinch that spreads the fingers. */
        fun zoomToSelection()

        /** A pinch that closes the fingers. */
        fun selectAllWaveform()

        /** The window was hidden. */
        fun stopPlaybackMode(reportError: Boolean)

        /** The window is shown again. */
        fun resumePlaybackMode(reportError: Boolean)

        /** The playback line was removed; posted, never called from inside [setPlayback]. */
        fun onPlaybackStopped()
    }

    private val selectedPaint = Paint().apply { color = 0xFFF4F4F4.toInt() }
    private val unselectedPaint = Paint().apply { color = 0xFF9E8E90.toInt() }
    private val selectionPaint = Paint().apply { color = 0x33FFFFFF }
    private val playbackPaint = Paint().apply { color = 0xFFFFD54F.toInt() }

    private var listener: Listener? = null
    private var soundFile: SoundFile? = null
    private var maxGain = 1
    private var zoomLevel = DEFAULT_ZOOM_LEVEL
    private var density = 1f
    private var offset = 0
    private var playbackPixel = -1
    private var playbackStopped = false

    var start = 0
        private set
    var end = 0
        private set

    private val flingDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            listener?.onFlingScroll(velocityX)
            return true
        }
    })

    private val pinchDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var lastSpan = 0f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            lastSpan = detector.currentSpanX
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val change = detector.currentSpanX - lastSpan
            if (abs(change) > PINCH_STEP_DP * density) {
                if (change > 0) listener?.zoomToSelection() else listener?.selectAllWaveform()
                lastSpan = detector.currentSpanX
            }
            return true
        }
    })

    private val factor: Double
        get() = ZOOM_FACTORS[zoomLevel]

    fun setListener(l: Listener) {
        listener = l
    }

    fun setSoundFile(f: SoundFile?) {
        soundFile = f
        maxGain = max(1, f?.getFrameGains()?.maxOrNull() ?: 1)
        zoomLevel = DEFAULT_ZOOM_LEVEL
        start = 0
        end = 0
        offset = 0
        playbackPixel = -1
        invalidate()
    }

    /** Screen density, which scales the pinch distance and the playback line. */
    fun setDensity(d: Float) {
        density = d
        playbackPaint.strokeWidth = d
        invalidate()
    }

    fun isInitialized(): Boolean = (soundFile?.getSampleRate() ?: 0) > 0

    fun hasSoundFile(): Boolean = soundFile != null

    fun maxPixels(): Int = framesToPixels(soundFile?.getNumFrames() ?: 0)

    fun pixelsToSeconds(px: Int): Double {
        val fps = framesPerSecond()
        return if (fps > 0) px / factor / fps else 0.0
    }

    fun secondsToPixels(s: Double): Int = (s * framesPerSecond() * factor).roundToInt()

    fun secondsToFrames(s: Double): Int = (s * framesPerSecond()).roundToInt()

    fun pixelsToFrames(px: Int): Int = (px / factor).roundToInt()

    fun framesToPixels(f: Int): Int = (f * factor).roundToInt()

    fun updateSelection(start: Int, end: Int, offset: Int) {
        this.start = start
        this.end = end
        this.offset = offset
    }

    /** Moves the playback line to pixel [px]; -1 removes it. */
    fun setPlayback(px: Int) {
        if (playbackPixel >= 0 && px < 0) post { listener?.onPlaybackStopped() }
        playbackPixel = px
    }

    /** Removes the playback line and draws none until [resumePlayback]. Never calls the listener. */
    fun stopPlayback(reportError: Boolean) {
        playbackStopped = true
        playbackPixel = -1
        if (reportError) Log.w("appdebug", "WaveformView: playback stopped by an error")
        invalidate()
    }

    /** Draws the playback line again. Never calls the listener. */
    fun resumePlayback(reportError: Boolean) {
        playbackStopped = false
        if (reportError) Log.w("appdebug", "WaveformView: playback resumed after an error")
        invalidate()
    }

    /** True while zoomed in further than the level that shows the whole file. */
    fun canSelectAll(): Boolean = soundFile != null && zoomLevel > fitLevel()

    /** Zooms out to the level that shows the whole file. */
    fun selectAll() {
        if (canSelectAll()) setZoomLevel(fitLevel())
    }

    fun canZoomToSelection(): Boolean = soundFile != null && zoomLevel < ZOOM_FACTORS.lastIndex

    /** Zooms in one level; the selection keeps its place in the file. */
    fun zoomIn() {
        if (canZoomToSelection()) setZoomLevel(zoomLevel + 1)
    }

    private fun framesPerSecond(): Double {
        val f = soundFile ?: return 0.0
        return f.getSampleRate().toDouble() / f.getSamplesPerFrame()
    }

    /** The most zoomed-in level at which the whole file fits the width, else the lowest. */
    private fun fitLevel(): Int {
        val frames = soundFile?.getNumFrames() ?: 0
        return ZOOM_FACTORS.indices.lastOrNull { frames * ZOOM_FACTORS[it] <= width } ?: 0
    }

    private fun setZoomLevel(level: Int) {
        val scale = ZOOM_FACTORS[level] / factor
        start = (start * scale).roundToInt()
        end = (end * scale).roundToInt()
        offset = (offset * scale).roundToInt()
        if (playbackPixel >= 0) playbackPixel = (playbackPixel * scale).roundToInt()
        zoomLevel = level
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        pinchDetector.onTouchEvent(event)
        if (pinchDetector.isInProgress) return true
        if (flingDetector.onTouchEvent(event)) return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> listener?.onDragStart(event.x)
            MotionEvent.ACTION_MOVE -> listener?.onScrollTo(event.x)
            MotionEvent.ACTION_UP -> {
                performClick()
                listener?.onTapWaveform()
            }
            MotionEvent.ACTION_CANCEL -> listener?.onScrollEnd()
        }
        return true
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) listener?.resumePlaybackMode(false) else listener?.stopPlaybackMode(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val file = soundFile
        if (file != null) {
            val gains = file.getFrameGains()
            val center = height / 2f
            val maxHalf = center * 0.9f
            if (end > start) {
                canvas.drawRect((start - offset).toFloat(), 0f, (end - offset).toFloat(), height.toFloat(), selectionPaint)
            }
            for (x in 0 until min(width, maxPixels() - offset)) {
                val px = offset + x
                if (px < 0) continue
                // Below one pixel per frame a pixel shows the loudest of its frames.
                val first = (px / factor).toInt()
                if (first >= gains.size) break
                val last = min(gains.size, max(first + 1, ((px + 1) / factor).toInt()))
                var gain = 0
                for (i in first until last) gain = max(gain, gains[i])
                val half = max(1f, gain.toFloat() / maxGain * maxHalf)
                val paint = if (px in start until end) selectedPaint else unselectedPaint
                canvas.drawLine(x + 0.5f, center - half, x + 0.5f, center + half, paint)
            }
            if (playbackPixel >= 0 && !playbackStopped) {
                val x = (playbackPixel - offset).toFloat()
                canvas.drawLine(x, 0f, x, height.toFloat(), playbackPaint)
            }
        }
        listener?.onLayoutChanged()
    }

    companion object {
        /** Pixels per frame, from most zoomed out to most zoomed in. */
        private val ZOOM_FACTORS = doubleArrayOf(1 / 16.0, 1 / 8.0, 1 / 4.0, 1 / 2.0, 1.0, 2.0, 4.0)

        /** One pixel per frame, about 43 pixels per second at 44.1 kHz. */
        private const val DEFAULT_ZOOM_LEVEL = 4

        /** How far the fingers must move apart or together for one zoom step. */
        private const val PINCH_STEP_DP = 40
    }
}
