/*
 * Robolectric test of uploading a user's own sound. EditorMediaStore is registered as the "media"
 * provider, and one audio row backed by a real mp3's bytes is inserted into it. The upload button
 * is tapped twice. The first result is cancelled, and the test checks that no copy appears and the
 * button stays. The second result picks the row, and the test checks that the bytes are copied to
 * user_uploaded_file.mp3 and that the editor opens showing the file's details and its name.
 */
package com.norlerel.apps

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class UploadTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun uploadPicksAudioCopiesItAndOpensTheEditorTitledByItsNameWhileACancelChangesNothing() {
        val app = AppDriver.app
        // The provider is registered under the "media" authority, so media-store uris resolve to
        // it.
        val store = Robolectric.setupContentProvider(EditorMediaStore::class.java, "media")
        // Maps the mp3 extension to audio/mpeg so a type can be resolved from the extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg")
        EditorDevice.track(File(app.cacheDir, "temp.mp3").path)
        // The sound the user will pick, in the device's media store.
        val picked = store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "My Song")
            put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
        })
        val bytes = app.assets.open("TopMobile_227.mp3").readBytes()
        // Puts the asset's bytes behind the inserted row, the store's row 1.
        store.file(1).writeBytes(bytes)
        val copy = File(app.filesDir, "user_uploaded_file.mp3")

        val main = AppDriver.openList(compose)
        // The first pass is cancelled (null) and the second picks the row, so the cancel is
        // checked against the same screen.
        for (pick in listOf(null, picked)) {
            compose.onNodeWithText("Upload your own sound").performClick()
            compose.waitForIdle()
            main.onActivity {
                val started = shadowOf(it).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
                assertEquals("audio/mpeg", started.intent.type)
                if (pick == null) shadowOf(it).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
                else shadowOf(it).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(pick))
            }
            compose.waitForIdle()
            if (pick == null) {
                assertFalse(copy.exists())
                compose.onNodeWithText("Upload your own sound").assertExists()
            }
        }
        // The editor's line of format details for the copied file.
        AppDriver.waitForText(compose, "MP3, 32768 Hz, 5 kbps, 00:30:00 ")
        compose.onNodeWithText("My Song").assertExists()
        assertArrayEquals(bytes, copy.readBytes())
    }
}
