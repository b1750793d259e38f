/*
 * Hosts the Compose UI and lets the user pick an MP3 from device storage to use as a ringtone.
 * onCreate gets three view models from the composition's ViewModelStoreOwner, gives the nav
 * controller to the shared one and provides all three as composition locals around RingtoneApp.
 * pickAudioFile starts the content picker, and its result flows into copyUriToFile. That method
 * copies the audio into app storage, reads a display name and passes a Ringtone to
 * assignRingtoneWithPermission. Failures along that path go to onError.
 */
package com.norlerel.apps

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import app.ads.AppPrefs
import app.ringtone.permission.assignRingtoneWithPermission
import app.theme.AppTheme
import app.viewmodel.LocalMediaPlayerViewModel
import app.viewmodel.LocalDownloaderViewModel
import app.viewmodel.LocalSharedViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : RingtoneActivity() {

    /**
     * Registered at construction, since result launchers must be registered before the activity is
     * started; a cancelled pick delivers a null uri, which copyUriToFile ignores.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> copyUriToFile(uri) }

    private fun exitFromApp() {
        AppPrefs.resetBackToMainCount()
        finish()
    }

    /**
     * Runs the DAO's clearRewardedByCategory for the given category on the IO dispatcher, keeping
     * the database call off the main thread; the job belongs to lifecycleScope, so it is cancelled
     * if the activity is destroyed first.
     */
    fun onUserRewarded(categoryIndex: Int) {
        lifecycleScope.launch(Dispatchers.IO) {
            val ringtonesDB = RingtonesDB.getDatabase(this@MainActivity)
            val ringtoneDao = ringtonesDB.ringtoneDao()
            ringtoneDao.clearRewardedByCategory(categoryIndex)
        }
    }

    fun pickAudioFile() {
        try {
            // Only audio/mpeg content is offered; launch can throw, for example when no app
            // handles the request, so the failure is reported instead of crashing the activity.
            launcher.launch("audio/mpeg")
        } catch (e: Exception) {
            onError(e)
        }
    }

    private fun getDisplayName(uri: Uri): String {
        // Fallback returned when the query gives no cursor or reading the display name throws.
        var name = "TopMobileRingtone"
        contentResolver.query(uri, null, null, null, null)?.use {
            try {
                it.moveToFirst()
                val index = it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                // Keeps the text before the first dot, so "My.Song.mp3" becomes "My", and a name
                // with no dot is kept whole.
                name = it.getString(index).substringBefore('.')
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                it.close()
            }
        }
        return name
    }

    private fun copyUriToFile(uri: Uri?) {
        if (uri == null) return

        val newFile: File
        try {
            val filesDirectory = filesDir
            // Fixed file name, so each pick overwrites the previous upload.
            newFile = File(filesDirectory, "user_uploaded_file.mp3")

            // Both streams are closed by use even if copyTo throws.
            contentResolver.openInputStream(uri)?.use { input ->
                newFile.outputStream().use { outputStream ->
                    input.copyTo(outputStream)
                }
            }
        } catch (e: Exception) {
            onError(e)
            // Returning here means a failed copy is never passed on as a ringtone.
            return
        }

        try {
            // The name comes from the source uri, while both stored locations point at the local
            // copy.
            val name = getDisplayName(uri)
            val fileUri = Uri.fromFile(newFile)

            assignRingtoneWithPermission(
                Ringtone(
                    ringtoneName = name,
                    locationOriginal = fileUri.toString(),
                    locationFileSystem = fileUri.toString(),
                )
            )
        } catch (e: Exception) {
            onError(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val navController = rememberNavController()

            // Get ViewModelStoreOwner from Compose scope
            val viewModelStoreOwner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

            // All three come from the same owner, so the same instances are returned across
            // recompositions for as long as that owner lives.
            sharedViewModel = viewModel(viewModelStoreOwner)
            downloaderViewModel = viewModel(viewModelStoreOwner)
            mediaPlayerViewModel = viewModel(viewModelStoreOwner)

            // Reassigned on every recomposition of this block, so it always holds the remembered
            // controller.
            sharedViewModel.navController = navController

            CompositionLocalProvider(
                LocalSharedViewModel provides sharedViewModel,
                LocalDownloaderViewModel provides downloaderViewModel,
                LocalMediaPlayerViewModel provides mediaPlayerViewModel,
            ) {
                AppTheme {
                    // exitFromApp resets the back-to-main counter in AppPrefs before finishing.
                    RingtoneApp(this@MainActivity::exitFromApp)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
