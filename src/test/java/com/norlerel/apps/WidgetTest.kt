/*
 * Robolectric support and tests for the ringtone widgets and the receiver's shared player.
 * WidgetDevice registers a decoder that yields silence so audio/mpeg can play, reaches the
 * receiver's player and its ExoPlayer by reflection, and runs the clock until a condition holds.
 * HostAppWidgetManager applies partial updates to the views the host already has, so icon changes
 * show up in getViewFor. The tests configure widgets, tap them, and send the receiver play
 * actions. They check the play and stop icons and the uri that is playing. They also cover the
 * widget guide dialog, a configuration that is cancelled, and building the widget list view model
 * off the main thread.
 */
package com.norlerel.apps

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.media.MediaFormat
import android.os.Looper
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import android.widget.RemoteViews
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.matcher.RootMatchers
import androidx.test.espresso.matcher.ViewMatchers.withText
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.WidgetViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.hamcrest.Matchers.containsString
import app.ringtone.permission.AudioPlayer
import app.ringtone.permission.RingtonePlayer
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.widgets.ConfigureWidgetActivity
import com.norlerel.apps.widgets.RingtoneWidgetProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration
import java.util.concurrent.CompletableFuture

/** The device's parts that playback needs under Robolectric, and the receiver's one player. */
internal object WidgetDevice {
    /**
     * The device's audio/mpeg decoder: it takes the frames and gives no samples (silence).
     */
    fun mp3Decoder() {
        // Lists a non-encoder audio/mpeg codec, so the player finds a decoder for mp3.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("c2.android.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") })
                    .setIsEncoder(false).build()).build())
        // Each input buffer is marked fully read and no output is written, so decoding moves
        // forward silently.
        ShadowMediaCodec.addDecoder("c2.android.mp3.decoder",
            ShadowMediaCodec.CodecConfig(4096, 4096) { input, _ -> input.position(input.limit()) })
    }

    /** Frees the receiver's player, as a new process would start without one. */
    fun release() {
        // Called after each test, so the next test starts with a player that is not prepared.
        player.release(false)
    }

    /** MediaPlayerReceiver's AudioPlayer: one for the process, as the app keeps it. */
    val player: AudioPlayer
        get() = MediaPlayerReceiver::class.java.getDeclaredField("player")
            .apply { isAccessible = true }.get(null) as AudioPlayer

    /** The uri the receiver's player has ready and plays, if any. */
    fun playing() = (RingtonePlayer::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }
        .get(player) as ExoPlayer?)?.takeIf { it.playbackState == Player.STATE_READY && it.playWhenReady }
        ?.currentMediaItem?.localConfiguration?.uri?.toString()

    /** Lets the device's clock and threads run until [done]. */
    fun runUntil(done: () -> Boolean) {
        // At most 1000 rounds of 20 ms of main-looper time plus a 5 ms sleep for background
        // threads; the check after the loop fails with "timed out".
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }
}

/** The home screen: a partial update merges into the widget's views, as a launcher does. */
@Implements(AppWidgetManager::class)
class HostAppWidgetManager : ShadowAppWidgetManager() {
    /**
     * The array form applies the update to each id in turn.
     */
    @Implementation
    protected fun partiallyUpdateAppWidget(ids: IntArray, views: RemoteViews) =
        ids.forEach { partiallyUpdateAppWidget(it, views) }

    /**
     * reapply changes the existing views rather than replacing them, as a launcher merges a
     * partial update.
     */
    @Implementation
    protected fun partiallyUpdateAppWidget(id: Int, views: RemoteViews) =
        views.reapply(AppDriver.app, getViewFor(id))
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = [HostAppWidgetManager::class])
class WidgetTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads the current AppWidgetManager shadow.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(AppDriver.app))

    @Before fun device() = WidgetDevice.mp3Decoder()

    @After fun release() = WidgetDevice.release()

    /** Starts the widget's configuration as the launcher does once the widget is placed. */
    private fun configure(id: Int) = ActivityScenario.launchActivityForResult<ConfigureWidgetActivity>(
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(AppDriver.app, ConfigureWidgetActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    ).also { AppDriver.waitForText(compose, "Cinematic Chase") }

    /**
     * The resource id the play/pause button's drawable was created from, used to tell ic_play from
     * ic_stop.
     */
    private fun icon(id: Int) =
        shadowOf(widgets.getViewFor(id).findViewById<ImageView>(R.id.btn_play_pause).drawable).createdFromResId

    @Test fun widgetActionOpensTheGuideAndItsButtonClosesIt() {
        AppDriver.openList(compose)
        compose.onAllNodesWithText("Cinematic Chase").onFirst().performClick()
        compose.onNodeWithContentDescription("Expandable Button").performClick()
        compose.onNodeWithText("Set as widget").performClick()
        AppDriver.waitForText(compose, "How to add a widget")
        // The title must sit inside a dialog, not only somewhere on screen.
        compose.onNode(hasText("How to add a widget") and hasAnyAncestor(isDialog())).assertExists()
        // The guide's text is dark on the dialog's light background.
        onView(withText(containsString("Touch and hold"))).inRoot(RootMatchers.isDialog()).check { view, _ ->
            assertTrue(Color.luminance((view as TextView).currentTextColor) < 0.5f)
        }
        compose.onNodeWithText("OK").performClick()
        compose.onNode(isDialog()).assertDoesNotExist()
    }

    @Test fun configuredWidgetPlaysItsRingtoneOnATapAndStopsOnTheNext() {
        // A host that keeps only the last full update, so a click dropped by an update is gone.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val id = widgets.createWidget(RingtoneWidgetProvider::class.java, R.layout.layout_widget)
        val scenario = configure(id)
        compose.onNodeWithText("Cinematic Chase").performClick()
        // The pick ends the configuration with RESULT_OK and hands the widget id back to the host.
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        assertEquals(id, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        widgets.getViewFor(id).performClick()
        // A bundled ringtone plays from its asset uri.
        WidgetDevice.runUntil { WidgetDevice.playing() == "asset:///TopMobile_226.mp3" }
        assertEquals(R.drawable.ic_stop, icon(id))

        // A second tap stops playback: the player is no longer prepared and the icon returns to
        // play.
        widgets.getViewFor(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(WidgetDevice.player.isPrepared())
        assertEquals(R.drawable.ic_play, icon(id))
    }

    @Test fun theWidgetListViewModelCanBeMadeOffTheMainThread() {
        newInstallDatabase()
        val player = MediaPlayerViewModel(AppDriver.app)
        // The constructor runs on a pool thread; get blocks until it returns or rethrows what it
        // threw.
        val widgetList = CompletableFuture.supplyAsync { WidgetViewModel(player) }.get()
        // Waits up to 10 s for the first non-empty list, which must include "Cinematic Chase" and
        // no locked ringtone.
        val shown = runBlocking { withTimeout(10_000) { widgetList.ringtones.first { it.isNotEmpty() } } }
        assertTrue(shown.any { it.ringtoneName == "Cinematic Chase" } && shown.none { it.isRewarded })
    }

    @Test fun configurationLeftWithoutAPickIsCancelledForTheHost() {
        val id = widgets.createWidget(RingtoneWidgetProvider::class.java, R.layout.layout_widget)
        val scenario = configure(id)
        // Back without a pick gives RESULT_CANCELED, still carrying the widget id for the host.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Activity.RESULT_CANCELED, scenario.result.resultCode)
        assertEquals(id, scenario.result.resultData.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
    }

    /** The receiver's toggle rule, as the widgets' clicks send it: another uri plays, an ended one again. */
    @Test fun aTapOnAnotherWidgetSwitchesTheRingtoneAndAnEndedOneStartsAgain() {
        val (a, b) = widgets.createWidgets(RingtoneWidgetProvider::class.java, R.layout.layout_widget, 2).toList()
        // Sends the same broadcast a widget's click sends, then waits until that asset plays.
        fun tap(id: Int, asset: String) {
            AppDriver.app.sendBroadcast(Intent(AppDriver.app, MediaPlayerReceiver::class.java).setAction("actionPlay")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("extraRingtoneUri", "asset:///$asset"))
            WidgetDevice.runUntil { WidgetDevice.playing() == "asset:///$asset" }
        }
        tap(a, "TopMobile_226.mp3")
        assertEquals(R.drawable.ic_stop, icon(a))
        // Starting b's ringtone turns a back to the play icon, since one player serves every
        // widget.
        tap(b, "TopMobile_227.mp3")
        assertEquals(R.drawable.ic_play, icon(a))
        assertEquals(R.drawable.ic_stop, icon(b))

        // Waits for the silent track to end and unprepare the player; b's icon returns to play,
        // and a tap on it plays again.
        WidgetDevice.runUntil { !WidgetDevice.player.isPrepared() }
        assertEquals(R.drawable.ic_play, icon(b))
        tap(b, "TopMobile_227.mp3")
        assertEquals(R.drawable.ic_stop, icon(b))
    }
}
