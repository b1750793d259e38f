package com.norlerel.apps

import android.app.Activity
import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import app.ads.RingtoneLibrary
import app.ringtone.dao.RingtoneMapper
import com.google.android.material.R as MaterialR
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** Set a bundled or a downloaded ringtone as the phone's ringtone, notification or alarm sound. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class SetAsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = AppDriver.app

    @Test fun bundledRingtoneIsCopiedToTheMediaStoreAndSetAsRingtoneNotificationAndAlarm() {
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        val bundled = app.assets.open("TopMobile_226.mp3").readBytes()
        // Without leave to write settings the system's screen opens; back from it unchanged, nothing is set.
        driver.allowWriteSettings(false)
        driver.mediaStoreSlot(1)
        driver.choose("Cinematic Chase", null)
        driver.returnFromSystemScreen(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        assertNull(Settings.System.getString(app.contentResolver, Settings.System.RINGTONE))
        listOf(
            Triple(null, Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE),
            Triple("Set as notification", Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION),
            Triple("Set as alarm", Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM),
        ).forEachIndexed { i, (item, setting, flag) ->
            driver.back() // from the pager to the list
            val stored = driver.mediaStoreSlot(i + 2)
            driver.allowWriteSettings(false)
            driver.choose("Cinematic Chase", item)
            // The user allows it on the system's screen and comes back: the app goes on.
            driver.returnFromSystemScreen(Settings.ACTION_MANAGE_WRITE_SETTINGS) { driver.allowWriteSettings(true) }
            val uri = driver.waitForSetting(setting, i + 2)
            assertArrayEquals(bundled, stored.toByteArray())
            assertEquals(true, driver.mediaStoreInserts()[i + 1].getAsBoolean(flag))
            val saved = driver.ringtone("Cinematic Chase")
            assertEquals(uri, listOf(saved.locationFileSystemRingtone, saved.locationFileSystemNotification, saved.locationFileSystemAlarm)[i])
            val done = if (i == 2) "The sound was added to the alarm sounds." else "Done"
            assertEquals(done, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test fun unlockedRemoteRingtoneIsDownloadedOnlineThenSetAsRingtone() {
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        val name = "Reggaeton Mix" // the first of the bonus ringtones, locked until a video is watched
        AppDriver.waitForText(compose, "Cinematic Chase") // the rows are in
        val list = compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().single { it.boundsInRoot.left >= 0 }
        compose.onNode(SemanticsMatcher("the list") { it.id == list.id }).performScrollToNode(hasText(name))
        compose.onNodeWithText(name).performClick()
        compose.onNodeWithText("OK").performClick() // the reward dialog; the ad is watched
        driver.waitFor { !driver.ringtone(name).isRewarded }

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        driver.choose(name, null)
        assertEquals("No internet connection. Check your network and try again.", ShadowToast.getTextOfLatestToast())
        assertFalse(RingtoneLibrary.isNetworkConnected(null)) // no context to ask counts as offline too
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(0, downloads.requestCount)

        // Online: the download manager fetches it. The device's part: the first attempt fails, the second
        // lands in Downloads; each request's end is broadcast.
        connectivity.setActiveNetworkInfo(network)
        for (id in 0L..1L) {
            driver.back()
            driver.choose(name, null)
            val request = shadowOf(downloads.getRequest(id))
            assertEquals("https://media.example/ringtones/ringtone_276.mp3", request.uri.toString())
            driver.waitFor { driver.ringtone(name).downloadId == id }
            if (id == 0L) {
                request.status = DownloadManager.STATUS_FAILED
                finish(id)
                driver.waitFor { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
            }
        }
        val stored = driver.mediaStoreSlot(1)
        val request = shadowOf(downloads.getRequest(1))
        val body = "remote ringtone".toByteArray()
        File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(body) }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        val downloaded = app.getSystemService(DownloadManager::class.java).getUriForDownloadedFile(1)
        shadowOf(app.contentResolver).registerInputStream(downloaded, File(request.destination.path!!).inputStream())
        finish(1)

        val uri = driver.waitForSetting(Settings.System.RINGTONE, 1)
        assertArrayEquals(body, stored.toByteArray())
        assertEquals(uri, driver.ringtone(name).locationFileSystemRingtone)
        assertEquals(-1L, driver.ringtone(name).downloadId)
        assertEquals("Done", ShadowToast.getTextOfLatestToast())
    }

    private fun finish(download: Long) =
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download))

    /** Where a ringtone is: bundled, remote, or a saved copy, which counts only while it still opens. */
    @Test fun locationRules() {
        val file = File(app.filesDir, "copy.mp3").apply { writeText("saved") }
        val bundled = Ringtone(ringtoneName = "Bundled", locationOriginal = "TopMobile_226.mp3")
        val remote = Ringtone(ringtoneName = "R".repeat(120), locationOriginal = "https://media.example/r/276.wav")
        assertTrue(RingtoneMapper.isAsset(bundled))
        assertFalse(RingtoneMapper.isAsset(remote))
        assertFalse(RingtoneMapper.isAsset(Ringtone(locationOriginal = "")))
        assertFalse(RingtoneMapper.isAsset(Ringtone(locationOriginal = file.path)))

        assertFalse(RingtoneMapper.fileExists(bundled, Uri.parse(bundled.locationFileSystemRingtone))) // ""
        assertFalse(RingtoneMapper.fileExists(bundled, Uri.parse("content://media/external/audio/media/9")))
        assertTrue(RingtoneMapper.fileExists(bundled, Uri.parse(file.path)))

        assertNull(RingtoneMapper.toUri(bundled))
        assertTrue(RingtoneMapper.hasLocalFile(bundled))
        assertNull(RingtoneMapper.toUri(remote))
        assertFalse(RingtoneMapper.hasLocalFile(remote))
        val saved = remote.copy(locationFileSystemRingtone = "content://media/external/audio/media/9", locationFileSystemAlarm = file.path)
        assertEquals(Uri.parse(file.path), RingtoneMapper.toUri(saved))
        assertTrue(RingtoneMapper.hasLocalFile(saved))
        assertEquals(Uri.parse(file.path), RingtoneMapper.toUri(Ringtone(locationOriginal = file.path)))

        assertEquals("R".repeat(100) + ".wav", RingtoneMapper.getDownloadFileName(remote))
        assertEquals("Bundled.mp3", RingtoneMapper.getDownloadFileName(bundled.copy(locationOriginal = "recording")))
    }
}

/**
 * The user's and the device's part of the set-as tests (SetAs…, ContactAndPermission… and RateDialog… tests):
 * taps on the app, and the answers of the system's screens, dialogs, media store and main thread.
 */
internal class SetAsDriver(private val compose: ComposeTestRule, val main: ActivityScenario<MainActivity>) {
    private val app get() = AppDriver.app

    /** A row of the list → the pager and its panel; the menu opens and [item] (or the main button, set as ringtone) is tapped. */
    fun choose(name: String, item: String?) {
        AppDriver.waitForText(compose, name)
        compose.onNodeWithText(name).performClick()
        compose.onNodeWithContentDescription("Expandable Button").performClick()
        if (item == null) compose.onNodeWithContentDescription("Expandable Button").performClick()
        else compose.onNodeWithText(item).performClick()
        compose.waitForIdle()
    }

    /** The main thread runs what is posted to it (no time passes) until [done]. */
    fun waitFor(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    fun back() = AppDriver.back(compose, main)

    fun allowWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)

    /** The activity the app started for a result has [action]; [userDoes] what the user does there, then back. */
    fun returnFromSystemScreen(action: String, data: Intent? = null, result: Int = Activity.RESULT_OK, userDoes: () -> Unit = {}) {
        var started: ShadowActivity.IntentForResult? = null
        waitFor { main.onActivity { started = shadowOf(it).peekNextStartedActivityForResult() }; started?.intent?.action == action }
        userDoes()
        main.onActivity { shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, result, data) }
    }

    /** Waits for the app's next permission request, checks it, and answers it as the system's dialog does. */
    fun answerPermissionRequest(code: Int, permission: String, granted: Boolean) {
        var request: ShadowActivity.PermissionsRequest? = null
        waitFor { main.onActivity { request = shadowOf(it).lastRequestedPermission }; request != null && request !== answered }
        answered = request
        assertEquals(code, request!!.requestCode)
        assertEquals(listOf(permission), request!!.requestedPermissions.toList())
        if (granted) shadowOf(app).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        returnFromSystemScreen("android.content.pm.action.REQUEST_PERMISSIONS", Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    }
    private var answered: ShadowActivity.PermissionsRequest? = null

    /** Waits for a snackbar with [text] that the user has not answered yet. */
    fun waitForSnackbar(text: String) = waitFor {
        snackbar = views().firstOrNull { it is TextView && it.id == MaterialR.id.snackbar_text && it.text.toString() == text && it.parent !in answeredSnackbars }
        snackbar != null
    }
    private var snackbar: View? = null
    private val answeredSnackbars = mutableSetOf<Any>()

    fun tapSnackbarButton() = main.onActivity {
        answeredSnackbars += snackbar!!.parent
        (snackbar!!.parent as View).findViewById<View>(MaterialR.id.snackbar_action).performClick()
    }

    private fun views(): List<View> {
        fun tree(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
        var all = emptyList<View>()
        main.onActivity { all = tree(it.window.decorView) }
        return all
    }

    /** What the app writes to media-store row [row] (the resolver numbers its inserts 1, 2, … in a test). */
    fun mediaStoreSlot(row: Int) = ByteArrayOutputStream().also {
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "$row"), it)
    }

    fun mediaStoreInserts() = shadowOf(app.contentResolver).insertStatements
        .filter { it.uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI }.map { it.contentValues }

    /** Waits until the system default [setting] is media-store row [row] and returns that uri. */
    fun waitForSetting(setting: String, row: Int): String {
        val uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "$row").toString()
        waitFor { Settings.System.getString(app.contentResolver, setting) == uri }
        return uri
    }

    fun ringtone(name: String): Ringtone = runBlocking {
        RingtonesDB.getDatabase(app).ringtoneDao().observeAllRingtones().first().single { it.ringtoneName == name }
    }
}
