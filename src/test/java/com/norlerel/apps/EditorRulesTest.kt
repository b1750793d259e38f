/*
 * Exercises SoundFile, WaveformView and Player on files whose decoded samples come from
 * EditorDevice.track, which registers a shadow extractor track for each path. The bytes written to
 * the file itself are not the audio. The tests check frame counts, gains and the header, length
 * and fade ramps of a written WAV. They also cover pixel, frame and second conversions across zoom
 * levels, and player seeking and completion.
 */
package com.norlerel.apps

import android.os.Looper
import audio.SoundFile
import media.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class EditorRulesTest {
    private val app = AppDriver.app

    /** A file on the device that decodes to [samples]. */
    private fun sound(name: String, samples: ShortArray = EditorDevice.pcm, rate: Int = EditorDevice.RATE, channels: Int = 1): SoundFile {
        // The file must exist, as the missing-file case shows; its 100 bytes are filler.
        val file = File(app.filesDir, name).apply { writeBytes(ByteArray(100)) }
        EditorDevice.track(file.path, samples, rate, channels)
        return SoundFile.create(file.path, null)!!
    }

    @Test fun soundFileFramesItsSamplesAndWritesAClippedStereoWavWhoseFadesShareAShortSelection() {
        assertNull(SoundFile.create(null, null))
        // A null path or a .txt file gives null, while a missing .mp3 throws.
        assertNull(SoundFile.create(File(app.filesDir, "notes.txt").path, null))
        assertThrows(IOException::class.java) { SoundFile.create(File(app.filesDir, "gone.mp3").path, null) }

        // 3000 stereo samples of 300 (left) and 400 (right): two whole frames and a part one.
        val f = sound("s.m4a", ShortArray(6000) { if (it % 2 == 0) 300 else 400 }, 8000, 2)
        assertEquals(3, f.getNumFrames())
        assertEquals(listOf(353, 353, 353), f.getFrameGains().toList())

        // From frame 1 to past the end: 1976 samples a channel, each ramp 988 long.
        val out = File(app.filesDir, "out.wav")
        f.writeWav(out, 1, 10, fadeIn = true, fadeOut = true)
        val wav = ByteBuffer.wrap(out.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(out.readBytes(), 0, 4))
        // The data is 1976 samples × 2 channels × 2 bytes; the byte rate is 8000 × 4 = 32000, the
        // block align 4, 16 bits a sample, and the RIFF size 36 plus the data.
        assertEquals(listOf(36 + 1976 * 4, 2, 8000, 32000, 4, 16, 1976 * 4),
            listOf(wav.getInt(4), wav.getShort(22).toInt(), wav.getInt(24), wav.getInt(28), wav.getShort(32).toInt(), wav.getShort(34).toInt(), wav.getInt(40)))
        val s = wav.position(44).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        assertEquals(1976 * 2, s.remaining())
        // Indices 988 and 989 are halfway up the ramp: 300/2 = 150 and 400/2 = 200. The last pair,
        // 3950 and 3951, has ramped back to 0.
        assertEquals(listOf<Short>(0, 0, 150, 200, 299, 399, 0, 0), listOf(s[0], s[1], s[988], s[989], s[1976], s[1977], s[3950], s[3951]))
    }

    @Test fun waveformConvertsPixelsFramesAndSecondsAndZoomsBetweenTheWholeFileAndItsClosestLevel() {
        val view = WaveformView(app, null)
        view.setSoundFile(sound("w.mp3"))
        // The view is 720 px wide, which decides whether the whole file fits.
        view.layout(0, 0, 720, 200)
        // One pixel a frame, 32 frames a second; 960 frames.
        assertEquals(listOf(960, 320, 80, 320, 320), listOf(view.maxPixels(), view.secondsToPixels(10.0),
            view.secondsToFrames(2.5), view.pixelsToFrames(320), view.framesToPixels(320)))
        assertEquals(1.0, view.pixelsToSeconds(32), 0.0)
        view.updateSelection(32, 320, 0)
        view.zoomIn()
        view.zoomIn()
        assertFalse(view.canZoomToSelection())
        view.zoomIn()
        // After the third zoom in, everything scales by 4 (32→128, 320→1280, 960→3840), so 1280 px
        // is 320 frames, or 10 s.
        assertEquals(listOf(128, 1280, 3840, 320), listOf(view.start, view.end, view.maxPixels(), view.pixelsToFrames(1280)))
        assertEquals(10.0, view.pixelsToSeconds(1280), 0.0)
        // All of it fits 720 px at half a pixel a frame.
        assertTrue(view.canSelectAll())
        view.selectAll()
        // At half a pixel a frame the 960 frames take 480 px, and the selection halves from 32–320
        // to 16–160.
        assertEquals(listOf(16, 160, 480), listOf(view.start, view.end, view.maxPixels()))
        assertFalse(view.canSelectAll())
    }

    @Test fun playerSeeksInFramesWithinTheFileAndCompletesAtItsEnd() {
        // 960 frames of 22,050 Hz stereo, a common rate of MP3 files.
        val player = Player(sound("p.mp3", ShortArray(960 * 1024 * 2), 22050, 2))
        var completed = false
        player.setOnCompletion { completed = true }
        player.seekTo(5000)
        // Seeking past the end clamps to the file's 960 frames.
        assertEquals(960, player.position)
        player.seekTo(900)
        assertEquals(900, player.position)
        player.start()
        assertTrue(player.isPlaying)
        // Polls for up to 5 s, idling the main looper so a completion posted there can run.
        for (i in 1..500) {
            if (completed) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(completed)
        assertFalse(player.isPlaying)
        assertEquals(960, player.position)
        player.release()
    }
}
