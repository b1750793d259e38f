package com.norlerel.apps

import android.media.MediaFormat
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/** Playing the bundled ringtones from their list rows, through the app's own ExoPlayer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ListPlaybackTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The device's MP3 decoder. The bundled assets are MPEG-1 layer III, mono: each frame decodes to
     * 1152 samples of 16-bit PCM (silence here).
     */
    @Before fun hostMp3Decoder() {
        val mp3 = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build())
                .build()
        )
        ShadowMediaCodec.addDecoder("host.mp3.decoder", ShadowMediaCodec.CodecConfig(4096, 2304) { frame, pcm ->
            if (frame.hasRemaining()) {
                frame.position(frame.limit())
                pcm.put(ByteArray(2304))
            }
        })
    }

    @Test fun aRowPlaysItsRingtoneCountingDownUntilItEndsAndOnlyOneRingtonePlays() {
        AppDriver.openList(compose)
        assertEquals(listOf("loading"), tapPlay("Cinematic Chase"))
        // The asset lasts 2.5 s (the list gives 12 s): the row counts its remaining time down, then stops.
        val seen = mutableListOf<String>()
        advanceUntil("Cinematic Chase") { seen += it; it == "stopped 0:12" }
        val countdown = seen.filter { it.isCounting() }.distinct()
        assertTrue(seen.toString(), countdown.size >= 2 && countdown == countdown.sortedDescending())
        assertTrue(seen.toString(), countdown.first() <= "playing 0:02")

        tapPlay("Cinematic Chase")
        advanceUntil("Cinematic Chase") { it.isCounting() }
        assertEquals(listOf("loading", "stopped 0:12"), tapPlay("Dreamy Tines", "Cinematic Chase"))
        advanceUntil("Dreamy Tines") { it.isCounting() }
        assertEquals(listOf("stopped 0:07"), tapPlay("Dreamy Tines"))
    }

    @Test fun leavingTheScreenReleasesThePlayerAndReturningPreparesANewOne() {
        val main = AppDriver.openList(compose)
        tapPlay("Cinematic Chase")
        advanceUntil("Cinematic Chase") { it.isCounting() }

        main.moveToState(Lifecycle.State.CREATED)
        assertTrue(playerLog().last().startsWith("Release"))
        main.moveToState(Lifecycle.State.RESUMED)
        assertTrue(playerLog().last().startsWith("Init"))
        advanceUntil("Cinematic Chase") { it == "stopped 0:12" }
        tapPlay("Cinematic Chase")
        advanceUntil("Cinematic Chase") { it.isCounting() }
    }

    private fun playerLog() = ShadowLog.getLogsForTag("ExoPlayerImpl").map { it.msg }

    private fun String.isCounting() = startsWith("playing") && this != "playing 0:12"

    /**
     * Taps the row's first button (play / stop, or the spinner while loading) while ExoPlayer's
     * playback thread is held, and returns what the rows [name] and [others] show before it moves on.
     */
    private fun tapPlay(name: String, vararg others: String): List<String> {
        val held = ShadowLooper.getAllLoopers().filter { it.thread.isAlive && it.thread.name == "ExoPlayer:Playback" }
        held.forEach { shadowOf(it).pause() }
        try {
            compose.onNodeWithText(name).onChildren().filter(hasClickAction())[0].performClick()
            return (listOf(name) + others).map { shown(it) }
        } finally {
            held.forEach { shadowOf(it).unPause() }
        }
    }

    /** What a row shows: "loading" (a spinner), "playing 0:02" (a progress bar) or "stopped 0:12". */
    private fun shown(name: String): String {
        val bars = compose.onAllNodes(hasAnyAncestor(hasText(name)) and
                SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.ProgressBarRangeInfo] }
        val time = compose.onNodeWithText(name).fetchSemanticsNode().config[SemanticsProperties.Text][1].text
        return when {
            ProgressBarRangeInfo.Indeterminate in bars -> "loading"
            bars.isNotEmpty() -> "playing $time"
            else -> "stopped $time"
        }
    }

    // ExoPlayer plays on its own threads by the paused main looper's clock: step the clock 10 ms and
    // let those threads catch up with it.
    private fun advanceUntil(name: String, done: (String) -> Boolean) {
        repeat(1500) {
            if (done(shown(name))) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            ShadowLooper.getAllLoopers().filter { it.thread.isAlive && it.thread.name.startsWith("ExoPlayer") }
                .forEach { runCatching { shadowOf(it).idle() } }
            compose.mainClock.advanceTimeBy(10)
        }
        throw AssertionError("$name still shows ${shown(name)}")
    }
}
