package com.norlerel.apps

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.ads.AppPrefs
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.norlerel.apps.data.RingtonesDB
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

/**
 * Drives the app from its own start, as a user does: the launcher intent starts StartActivity,
 * the Continue button starts MainActivity with the intent StartActivity sent.
 */
object AppDriver {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Forgets what a process keeps in statics, as a new process would: Robolectric runs each test
     * in a new Application, but the database singleton, lifecycle's cached view-model factory,
     * media3's list of the device's decoders and AppPrefs' preferences still hold the previous
     * test's (those preferences are emptied, as a new install has none). Compose's main
     * dispatcher is one for the process too: a test that ends with a dispatch of it pending loses
     * the message with its looper, and the dispatcher then waits for it for good, so it is posted again.
     */
    fun forgetSingletons() {
        MediaCodecUtil.clearDecoderInfoCache()
        val dispatcher = AndroidUiDispatcher.Main[CoroutineDispatcher]!!
        val dispatch = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        Handler(Looper.getMainLooper()).post(dispatch.get(dispatcher) as Runnable)
        val db = RingtonesDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (db.get(null) as RingtonesDB?)?.close()
        db.set(null, null)
        AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        @Suppress("UNCHECKED_CAST")
        val prefs = AppPrefs::class.java.getDeclaredField("prefsLazy\$delegate")
            .apply { isAccessible = true }.get(AppPrefs) as Lazy<SharedPreferences>
        if (prefs.isInitialized() && app !== appOfLastLaunch) prefs.value.edit().clear().commit()
        appOfLastLaunch = app
    }

    private var appOfLastLaunch: Application? = null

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
        waitForText(compose, "Cinematic Chase") // the first open fills the database after the list shows
        return main
    }

    /**
     * The system's back, as a user presses it on MainActivity (Espresso's pressBack waits for the
     * finished StartActivity, which Robolectric still counts as resumed).
     */
    fun back(compose: ComposeTestRule, main: ActivityScenario<MainActivity>) {
        main.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    fun waitForText(compose: ComposeTestRule, text: String, substring: Boolean = false) {
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** The activity's window as drawn now. */
    fun shot(activity: Activity): Bitmap {
        val view = activity.window.decorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** Writes a PNG of the activity's window to target/screens/[name].png. */
    fun picture(activity: Activity, name: String): File {
        val bitmap = shot(activity)
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
