/*
 * Drives the recorder screen through microphone permission, recording, playback, deleting a take
 * and handing the take to the editor, and checks the interstitial on returning to the list. answer
 * handles the system permission request by taking the activity's next started-for-result intent
 * and sending back a result with the platform's request-permissions extras. Recorder state is read
 * from the AudioRecorderViewModel held by the recorder's back-stack entry, so each tap is checked
 * on the model. The test writes the take file itself at the path the app reads.
 */
package com.norlerel.apps

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.ads.AppPrefs
import app.viewmodel.AudioRecorderViewModel
import app.viewmodel.AudioRecorderViewModel.RecorderState
import app.viewmodel.SharedViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * Prefix of the platform's permission-request extras: adding NAMES or RESULTS gives the keys that
 * the request intent and its result carry.
 */
private const val EXTRA = "android.content.pm.extra.REQUEST_PERMISSIONS_"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class RecorderTest {
    @get:Rule val compose = createEmptyComposeRule()


    /**
     * The Stop button appearing marks the recorder screen as composed.
     */
    private fun openRecorder() {
        compose.onNodeWithText("Record a ringtone").performClick()
        AppDriver.waitForText(compose, "Stop")
    }

    /** The system's permission dialog: the user allows or refuses the microphone. */
    private fun answer(main: ActivityScenario<MainActivity>, allow: Boolean) = main.onActivity {
        // Takes the intent the activity started for a result, which is the permission request.
        // Taking it also removes it, so each call answers one request.
        val dialog = shadowOf(it).nextStartedActivityForResult.intent
        assertEquals(RECORD_AUDIO, dialog.getStringArrayExtra("${EXTRA}NAMES")!!.single())
        // Granting the permission before sending the result makes later permission checks agree
        // with the granted result.
        if (allow) shadowOf(AppDriver.app).grantPermissions(RECORD_AUDIO)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(it).receiveResult(dialog, Activity.RESULT_OK, Intent()
            .putExtra("${EXTRA}NAMES", arrayOf(RECORD_AUDIO)).putExtra("${EXTRA}RESULTS", intArrayOf(result)))
    }

    /**
     * Walks the recorder's states with one button: refused, granted and recording, finished,
     * playing, finished, deleted, recording again, finished. Stop then hands the take to the
     * editor.
     */
    @Test fun recorderAsksForTheMicrophoneRecordsPlaysDeletesAndDoneOpensTheEditorOnTheTake() {
        val app = AppDriver.app
        // The device's MP3 decoder for the player, and the editor's decoding of the take.
        WidgetDevice.mp3Decoder()
        // Registers the cache path that the recorder hands over with EditorDevice; the last
        // assertion compares that file byte for byte.
        EditorDevice.track(File(app.cacheDir, "temp.mp3").path)
        val main = AppDriver.openList(compose)
        openRecorder()
        lateinit var recorder: AudioRecorderViewModel
        main.onActivity {
            val entry = ViewModelProvider(it)[SharedViewModel::class.java].navController.currentBackStackEntry!!
            // The view model belongs to the recorder's back-stack entry, so it is fetched through
            // that entry rather than through the activity.
            recorder = ViewModelProvider(entry)[AudioRecorderViewModel::class.java]
        }
        // The record button is taken as the first node with the Button role.
        val record = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[0]
        fun tap(expected: RecorderState) {
            record.performClick()
            assertEquals(expected, recorder.state)
        }

        // Without the microphone a tap explains why and OK asks for it; a refusal is told.
        record.performClick()
        // The rationale text shows before the system request; OK then starts the request.
        AppDriver.waitForText(compose, "Storage access is needed to save the ringtone.")
        compose.onNodeWithText("OK").performClick()
        answer(main, allow = false)
        AppDriver.waitForText(compose, "Permission denied. You can allow it in the app settings.")
        compose.onNodeWithText("OK").performClick()
        // After a refusal the recorder stays idle.
        assertEquals(RecorderState.IDLE, recorder.state)
        // Allowed, recording starts at once.
        record.performClick()
        AppDriver.waitForText(compose, "Storage access is needed to save the ringtone.")
        compose.onNodeWithText("OK").performClick()
        answer(main, allow = true)
        compose.waitForIdle()
        assertEquals(RecorderState.RECORDING, recorder.state)
        // A tap while recording stops it and leaves a finished take.
        tap(RecorderState.RECORDING_FINISHED)
        // The device's recorder wrote the take where the app asked for it.
        val take = app.assets.open("TopMobile_226.mp3").readBytes()
        File(app.filesDir, "ExampleApp-Rec.mp3").writeBytes(take)

        // A tap on a finished take starts playback.
        record.performClick()
        // The player prepares the take on its own thread, in real time.
        for (i in 1..2000) {
            if (recorder.state == RecorderState.PLAYING) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        assertEquals(RecorderState.PLAYING, recorder.state)
        assertEquals(true, recorder.isPlaying())
        // A tap during playback returns to the finished state.
        tap(RecorderState.RECORDING_FINISHED)
        // The first clickable node with the Image role discards the take and sets the state back
        // to IDLE.
        compose.onAllNodes(hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image))[0].performClick()
        assertEquals(RecorderState.IDLE, recorder.state)
        tap(RecorderState.RECORDING)
        tap(RecorderState.RECORDING_FINISHED)

        compose.onNodeWithText("Stop").performClick()
        // Stop has opened the editor once this info line shows.
        AppDriver.waitForText(compose, "MP3, 32768 Hz, 5 kbps, 00:30:00 ")
        compose.onNodeWithText("Acme-Rec").assertExists()
        // The copy handed to the editor must equal the bytes written as the take.
        assertArrayEquals(take, File(app.cacheDir, "temp.mp3").readBytes())
    }

    /**
     * Opens the recorder and goes back to the list twice, counting the interstitial log lines for
     * each return. Exactly one of the two returns must log it, and that return must be the one
     * where the back-to-main count is even.
     */
    @Test fun backFromTheRecorderShowsTheInterstitialOnEverySecondReturnToTheList() {
        val main = AppDriver.openList(compose)
        val shown = (1..2).map {
            openRecorder()
            // Counting before and after each return keeps earlier log lines out of this return's
            // count.
            val before = ShadowLog.getLogsForTag("appdebug").count { it.msg.endsWith("INTERSTITIAL NEEDS TO BE SHOWN") }
            AppDriver.back(compose, main)
            AppDriver.waitForText(compose, "Upload your own sound")
            val after = ShadowLog.getLogsForTag("appdebug").count { it.msg.endsWith("INTERSTITIAL NEEDS TO BE SHOWN") }
            (after - before == 1) to (AppPrefs.getBackToMainCount() % 2 == 0)
        }
        assertEquals(1, shown.count { it.first })
        // Ties each return's log result to the parity of the back-to-main count read after that
        // return.
        shown.forEach { assertEquals(it.second, it.first) }
    }
}
