package com.norlerel.apps

import android.Manifest.permission.WRITE_SETTINGS
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.AudioTrack
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.provider.MediaStore.Audio.Media
import android.provider.MediaStore.MediaColumns
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.MimeTypeMap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.EditRingtoneViewModel
import app.viewmodel.SharedViewModel
import com.cyravel.mostPopularRingtonesFree.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** The device's decoding for the editor's tests: 30 s of a saw, 32 frames (of 1024 samples) a second. */
internal object EditorDevice {
    const val RATE = 32768
    val pcm = ShortArray(RATE * 30) { (1000 + it % 5000).toShort() }

    /** The extractor and codec give [samples] (interleaved) for the file at [path], as the device's would. */
    fun track(path: String, samples: ShortArray = pcm, rate: Int = RATE, channels: Int = 1) {
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.nativeOrder())
        bytes.asShortBuffer().put(samples)
        val format = MediaFormat.createAudioFormat("audio/mpeg", rate, channels)
        format.setLong(MediaFormat.KEY_DURATION, samples.size / channels * 1_000_000L / rate)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, bytes.array())
    }
}

/** The device's media store, as far as the app uses it: a row and a file for each insert. */
internal class EditorMediaStore : ContentProvider() {
    val rows = mutableListOf<ContentValues>()
    fun file(n: Int) = File(context!!.filesDir, "media-$n")
    private fun row(uri: Uri) = uri.lastPathSegment?.toIntOrNull()?.let { rows.getOrNull(it - 1) }
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += ContentValues(values)
        val id = ContentUris.withAppendedId(uri, rows.size.toLong())
        val file = file(rows.size)
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(id) { file.outputStream() }
        shadowOf(context!!.contentResolver).registerInputStreamSupplier(id) { file.inputStream() }
        return id
    }
    override fun getType(uri: Uri) = row(uri)?.getAsString(MediaColumns.MIME_TYPE)
    /** A row's display name gets the extension of its type, as the device's store gives it. */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = row(uri)?.let { r ->
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getType(uri))
        MatrixCursor(arrayOf(MediaColumns.DISPLAY_NAME)).apply { addRow(arrayOf(r.getAsString(MediaColumns.DISPLAY_NAME) + "." + ext)) }
    }
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class EditorTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The start, length and end texts, once the editor's 100 ms update has run. */
    private fun times(vararg expected: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val texts = compose.onAllNodes(hasText(":", substring = true)).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }.filter { Regex("\\d\\d:\\d\\d:\\d\\d").matches(it) }
        assertEquals(expected.toList(), texts)
    }

    private fun drag(marker: View, dx: Float) {
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx)) {
            marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))
        }
        compose.waitForIdle()
    }

    @Test fun editActionTrimsPlaysFadesAndSavesTheSelectionThenSetsIt() {
        val app = AppDriver.app
        val store = Robolectric.setupContentProvider(EditorMediaStore::class.java, "media")
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg")
        shadowOf(app).grantPermissions(WRITE_SETTINGS)
        val pcm = EditorDevice.pcm
        val rate = EditorDevice.RATE
        EditorDevice.track(File(app.cacheDir, "temp.mp3").path)
        EditorDevice.track(File(app.filesDir, "temp.wav").path)
        // The device plays what is written while the track plays: a write returns once it stops.
        val written = mutableListOf<ByteArray>()
        lateinit var track: AudioTrack
        ShadowAudioTrack.addAudioDataListener { t, data, _ ->
            track = t
            synchronized(written) { written += data }
            for (i in 1..1000) if (t.playState == AudioTrack.PLAYSTATE_PLAYING) Thread.sleep(5)
        }

        val main = AppDriver.openList(compose)
        compose.onNodeWithText("Cinematic Chase").performClick()
        compose.onNodeWithContentDescription("Expandable Button").performClick()
        compose.onNodeWithText("Edit ringtone").performClick()
        AppDriver.waitForText(compose, "MP3, 32768 Hz, 5 kbps, 00:30:00 ")
        compose.onNodeWithText("Cinematic Chase").assertExists()
        // The first 10 s are selected; the waveform carries the markers at its ends.
        times("00:00:00", "00:10:00", "00:10:00")
        lateinit var waveform: WaveformView
        lateinit var startMarker: View
        lateinit var endMarker: View
        main.onActivity {
            waveform = it.findViewById(R.id.waveform)
            startMarker = it.findViewById(R.id.startmarker)
            endMarker = it.findViewById(R.id.endmarker)
        }
        assertEquals(320, waveform.end)

        // Nudges move by one pixel (1/32 s), the start marker drags the selection, the end marker its end.
        val buttons = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        buttons[0].performClick()
        buttons[3].performClick()
        times("00:00:03", "00:09:93", "00:09:96")
        drag(startMarker, 31f)
        times("00:01:00", "00:09:93", "00:10:93")
        drag(endMarker, -30f)
        times("00:01:00", "00:09:00", "00:10:00")
        assertEquals(32, (startMarker.layoutParams as MarginLayoutParams).leftMargin)
        assertEquals(320, (endMarker.layoutParams as MarginLayoutParams).leftMargin + endMarker.width)

        // Zoom out shows the whole file (960 frames in 720 px): half a pixel a frame; zoom in doubles.
        val images = compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image))
        images[1].performClick()
        assertEquals(16 to 160, waveform.start to waveform.end)
        images[2].performClick()
        assertEquals(32 to 320, waveform.start to waveform.end)
        times("00:01:00", "00:09:00", "00:10:00")

        // Play writes the selection from its start frame to the audio track; stop pauses it.
        images[0].performClick()
        compose.waitUntil(5_000) { compose.waitForIdle(); synchronized(written) { written.isNotEmpty() } }
        val first = ByteBuffer.wrap(written[0]).order(ByteOrder.nativeOrder()).asShortBuffer()
        assertEquals(pcm[32 * 1024], first[0])
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.playState)
        images[0].performClick()
        assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, track.playState)

        // Fade in and out, then "Set as notification": the selection is saved as WAV to the store.
        val boxes = compose.onAllNodes(isToggleable())
        boxes[0].performClick()
        boxes[1].performClick()
        compose.onNodeWithContentDescription("Expandable Button").performClick()
        compose.onNodeWithText("Set as notification").performClick()
        compose.waitUntil(10_000) { compose.waitForIdle(); Settings.System.getString(app.contentResolver, Settings.System.NOTIFICATION_SOUND) != null }
        assertEquals("content://media/external/audio/media/2", Settings.System.getString(app.contentResolver, Settings.System.NOTIFICATION_SOUND))
        val row = store.rows[1]
        assertEquals("Acme-Edit", row.getAsString(MediaColumns.DISPLAY_NAME))
        assertTrue(row.getAsBoolean(Media.IS_NOTIFICATION))
        val wav = store.file(2).readBytes()
        assertArrayEquals("RIFF".toByteArray(), wav.copyOfRange(0, 4))
        val samples = ByteBuffer.wrap(wav, 44, wav.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // 288 frames from frame 32; the first and the last second ramp from and to silence.
        assertEquals(288 * 1024, samples.remaining())
        assertEquals(0, samples[0].toInt())
        assertEquals(pcm[32 * 1024 + 500] * 500 / rate, samples[500].toInt())
        assertEquals(pcm[32 * 1024 + rate], samples[rate])
        assertEquals(0, samples[288 * 1024 - 1].toInt())

        // Back leaves the editor, and its 100 ms update of the times stops with it.
        assertTrue(editorMessages() > 0)
        AppDriver.back(compose, main)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        main.onActivity {
            assertEquals("RINGTONES_LIST", ViewModelProvider(it)[SharedViewModel::class.java].navController.currentDestination?.route)
        }
        assertEquals(0, editorMessages())
    }

    /** The editor's own messages waiting in the main looper's queue. */
    private fun editorMessages(): Int {
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        val first = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
            .get(Looper.getMainLooper().queue) as Message?
        return generateSequence(first) { next.get(it) as Message? }
            .count { it.callback?.javaClass?.name?.startsWith(EditRingtoneViewModel::class.java.name) == true }
    }
}
