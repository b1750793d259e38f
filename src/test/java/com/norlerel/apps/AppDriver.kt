package com.norlerel.apps

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.norlerel.apps.data.RingtonesDB
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Drives the app from its own start, as a user does: the launcher intent starts StartActivity,
 * the Continue button starts MainActivity with the intent StartActivity sent.
 */
object AppDriver {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Forgets what a process keeps in statics, as a new process would: Robolectric runs each test
     * in a new Application, but the database singleton and lifecycle's cached view-model factory
     * still hold the previous test's.
     */
    fun forgetSingletons() {
        val db = RingtonesDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (db.get(null) as RingtonesDB?)?.close()
        db.set(null, null)
        AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Starts StartActivity from the launcher intent and waits for its Continue button. */
    fun launchSplash(compose: ComposeTestRule): ActivityScenario<StartActivity> {
        forgetSingletons()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val scenario = ActivityScenario.launch<StartActivity>(launch)
        waitForText(compose, "CONTINUE")
        return scenario
    }

    /** Presses Continue and starts the activity that StartActivity asked for (MainActivity). */
    fun pressContinue(compose: ComposeTestRule): ActivityScenario<MainActivity> {
        compose.onNodeWithText("CONTINUE").performClick()
        compose.waitForIdle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return ActivityScenario.launch(next)
    }

    /** The app from its start to the ringtone list. */
    fun openList(compose: ComposeTestRule): ActivityScenario<MainActivity> {
        launchSplash(compose)
        val main = pressContinue(compose)
        waitForText(compose, "Record a ringtone")
        return main
    }

    fun waitForText(compose: ComposeTestRule, text: String, substring: Boolean = false) {
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** Writes a PNG of the activity's window to target/screens/[name].png. */
    fun picture(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
