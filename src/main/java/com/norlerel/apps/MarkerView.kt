package com.norlerel.apps

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import kotlin.math.sqrt

/**
 * A selection handle over the waveform. Touches report the raw screen x, so that drag deltas do
 * not depend on where the handle itself is laid out; the D-pad moves it by steps that grow while a
 * key is held.
 */
class MarkerView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    interface Listener {
        fun onMarkerPress(marker: MarkerView, x: Float)
        fun onMarkerDrag(marker: MarkerView, x: Float)
        fun onMarkerDragEnd(marker: MarkerView)

        /** A key step to the left; [deltaX] is positive. */
        fun onMarkerMoveBy(marker: MarkerView, deltaX: Int)

        /** A key step to the right; [offset] is positive. */
        fun onMarkerShift(marker: MarkerView, offset: Int)
        fun onMarkerReleased(marker: MarkerView)
        fun onMarkerPressed(marker: MarkerView)
    }

    private var listener: Listener? = null
    private var keySteps = 0

    init {
        isFocusable = true
    }

    fun setListener(l: Listener) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                requestFocus()
                listener?.onMarkerPress(this, event.rawX)
            }
            MotionEvent.ACTION_MOVE -> listener?.onMarkerDrag(this, event.rawX)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
                listener?.onMarkerDragEnd(this)
            }
        }
        return true
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) listener?.onMarkerPressed(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyDown(keyCode, event)
        }
        // 1 px for the first five presses of a held key, 2 px from the 6th, 3 px from the 16th.
        keySteps++
        val step = sqrt(1.0 + keySteps / 2).toInt()
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) listener?.onMarkerMoveBy(this, step)
        else listener?.onMarkerShift(this, step)
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.onKeyUp(keyCode, event)
        }
        keySteps = 0
        listener?.onMarkerReleased(this)
        return true
    }
}
