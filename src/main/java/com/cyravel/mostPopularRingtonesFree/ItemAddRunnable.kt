package com.cyravel.mostPopularRingtonesFree

import com.cyravel.mostPopularRingtonesFree.data.Ringtone
import com.cyravel.mostPopularRingtonesFree.data.RingtoneSink

/**
 * Runnable that adds a given ringtone to the given sink
 *
 * @property sink The sink the ringtone is added to
 * @property ringtone The ringtone that is added
 */
class ItemAddRunnable(private val sink: RingtoneSink?, private val ringtone: Ringtone) :
    Runnable {
    override fun run() {
        // A null sink makes this a no-op, so the ringtone is dropped without error.
        sink?.add(ringtone)
    }
}
