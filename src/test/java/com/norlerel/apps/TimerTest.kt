/*
 * Robolectric tests of the timer on a ringtone's panel, reached through a ringtone, its menu and
 * "Set timer", which shows a dialog holding a NumberPicker. ok checks the picker's shown label and
 * taps OK. It then returns the next alarm held by the shadow AlarmManager, after checking that the
 * alarm is due the picked number of seconds after the tap. Each test installs a silent mp3 decoder
 * first and releases the receiver's player afterwards, both through WidgetDevice. The tests cover
 * allowed exact alarms, refused exact alarms with a snackbar that leads to settings, and a cancel
 * followed by a changed pick.
 */
package com.norlerel.apps

import android.app.AlarmManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class TimerTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so each use reads the current AlarmManager shadow.
     */
    private val alarms get() = shadowOf(AppDriver.app.getSystemService(AlarmManager::class.java))
    /**
     * The decor view of the most recently shown dialog, which is where the picker is searched.
     */
    private val dialog get() = ShadowDialog.getLatestDialog().window!!.decorView
    private val picker get() = picker(dialog)!!

    @Before fun device() = WidgetDevice.mp3Decoder()

    @After fun release() = WidgetDevice.release()

    /** The list (from the app's start unless open): a ringtone, the panel's menu, the timer. */
    private fun openTimer(main: ActivityScenario<MainActivity>? = null): ActivityScenario<MainActivity> {
        // A scenario that is passed in is reused, so the second trip in the cancel test keeps the
        // same activity.
        val list = main ?: AppDriver.openList(compose)
        // The name can match more than one node, so the first match is tapped.
        compose.onAllNodesWithText("Cinematic Chase").onFirst().performClick()
        compose.onNodeWithContentDescription("Expandable Button").performClick()
        compose.onNodeWithText("Set timer").performClick()
        // Cancel is one of the dialog's buttons; once it shows, the picker exists.
        AppDriver.waitForText(compose, "Cancel")
        return list
    }

    /** OK on the dialog showing [label]; the alarm it scheduled, due [seconds] later, if any. */
    private fun ok(label: String, seconds: Int): ShadowAlarmManager.ScheduledAlarm? {
        assertEquals(label, picker.displayedValues[picker.value])
        // The time is taken before the tap, so the trigger must fall between okAt + seconds and
        // the time after the click. For 15 s tapped at t, that is t+15000 up to now+15000.
        val okAt = System.currentTimeMillis()
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        // Peek leaves the alarm scheduled and gives null when none is scheduled, which is what the
        // refused-alarms test expects.
        return alarms.peekNextScheduledAlarm()
            ?.also { assertTrue(it.triggerAtTime - seconds * 1000 in okAt..System.currentTimeMillis()) }
    }

    /**
     * A depth-first search through the view tree that returns the first NumberPicker it finds, or
     * null.
     */
    private fun picker(v: View): NumberPicker? = v as? NumberPicker
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }

    @Test fun timerSchedulesAnExactAlarmAtTheShownTimeThatPlaysTheRingtone() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        openTimer()
        val alarm = ok("15 sec", 15)!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The intent inside the alarm's PendingIntent, which is what goes out when the alarm
        // fires.
        val sent = shadowOf(alarm.operation).savedIntent
        assertEquals("actionPlayTimer", sent.action)
        assertEquals(MediaPlayerReceiver::class.java.name, sent.component!!.className)
        // The copy the app saved for the ringtone's alarm.
        val location = Uri.parse(sent.getStringExtra("extraRingtoneUri"))
        // The extra names a saved media row; its display name shows the app stored the ringtone as
        // "Cinematic Chase.mp3".
        AppDriver.app.contentResolver.query(location, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
            .use { assertTrue(it.moveToFirst()); assertEquals("Cinematic Chase.mp3", it.getString(0)) }

        // Firing the PendingIntent sends the broadcast, and the receiver's player must then play
        // that same uri.
        alarm.operation!!.send()
        WidgetDevice.runUntil { WidgetDevice.playing() == location.toString() }
    }

    @Test fun withoutExactAlarmsTheSnackbarOpensTheirSettings() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val main = openTimer()
        // With exact alarms refused, OK schedules nothing.
        assertNull(ok("15 sec", 15))
        main.onActivity {
            it.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
            val settings = shadowOf(it).nextStartedActivityForResult
            assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.intent.action)
            assertEquals("package:${it.packageName}", settings.intent.dataString)
            // The settings screen is opened for a result with request code 1002 and this package's
            // uri.
            assertEquals(1002, settings.requestCode)
        }
    }

    /** Cancel schedules nothing; the timer again, its file now local, opens the dialog at once. */
    @Test fun cancelSchedulesNothingAndTheTimerAgainSendsThePickedTime() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = openTimer()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNode(isDialog()).assertDoesNotExist()
        assertNull(alarms.peekNextScheduledAlarm())

        // Back to the list (the panel is closed), the same ringtone again, the timer again.
        AppDriver.back(compose, main)
        openTimer(main)
        // Five DPAD_DOWN presses, one picker step each, move the pick from "15 sec" to "1 min".
        repeat(5) {
            picker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
            picker.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
            // The frames that run the picker's scroll.
            repeat(25) {
                // 25 frames of 16 ms give each step 400 ms. Each frame is also drawn, because a
                // NumberPicker advances its scroll while it is drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                dialog.draw(Canvas(Bitmap.createBitmap(dialog.width, dialog.height, Bitmap.Config.ARGB_8888)))
            }
        }
        ok("1 min", 60)!!
    }
}
