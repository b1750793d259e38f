/*
 * Saves a ringtone's audio stream as a public media file and registers it in MediaStore, then
 * reports the outcome through success and failure callbacks; the rest are small UI, formatting and
 * system-service helpers. Before API 29, addRingtoneToLibrary writes the stream to a File under
 * the public directory for the user action, and scanRingtoneFile scans it and updates the scanned
 * row's flags. From API 29, it looks up a row with the same relative path and display name,
 * deletes it through deleteMediaRecord, inserts a fresh row and copies the stream into it.
 */
package app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.annotation.UiThread
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.core.content.ContextCompat
import com.cyravel.mostPopularRingtonesFree.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.data.Ringtone
import app.ringtone.permission.UserAction
import app.ringtone.permission.UserAction.ALARM
import app.ringtone.permission.UserAction.CONTACT
import app.ringtone.permission.UserAction.EDIT_RINGTONE
import app.ringtone.permission.UserAction.NOTIFICATION
import app.ringtone.permission.UserAction.RINGTONE
import app.ringtone.permission.UserAction.TIMER
import app.ringtone.permission.UserAction.WIDGET
import java.io.File
import java.io.InputStream

object RingtoneLibrary {

    //region Ringtone library
    //add ringtone to device's storage; at sdk < 29 also add a media record to the mediastore, at sdk >= 29 insert it through the mediastore
    @SuppressLint("NewApi")
    @JvmStatic
    fun addRingtoneToLibrary(
        fileInputStream: InputStream?,
        ringtone: Ringtone,
        userActionStarted: UserAction,
        onRingtoneAddedToLibrarySuccess: (Uri?, UserAction, Ringtone?) -> Unit,
        onRingtoneAddedToLibraryFailed: (Exception) -> Unit,
        uriOfTempRecordedFile: Uri? = null
    ) {
        // take(100) keeps at most the first 100 characters, and a null name makes the whole
        // expression the text "null".
        val fileName =
            ringtone.ringtoneName?.take(100).toString()
        // The extension is what follows the last dot of the original location, so "tones/bell.wav"
        // gives "wav"; a location with no dot falls back to "mp3".
        val fileExtension =
            ringtone.locationOriginal?.substringAfterLast(".", "mp3").toString()
        val application = BaseApplication.getInstance()
        // Picks the public folder for the purpose: RINGTONE and CONTACT go to Ringtones,
        // NOTIFICATION to Notifications, ALARM and TIMER to Alarms, and everything else to Music.
        val relativeOutputDirectory =
            when (userActionStarted) {
                RINGTONE, CONTACT -> Environment.DIRECTORY_RINGTONES
                NOTIFICATION -> Environment.DIRECTORY_NOTIFICATIONS
                ALARM,TIMER -> Environment.DIRECTORY_ALARMS
                EDIT_RINGTONE, WIDGET -> Environment.DIRECTORY_MUSIC
                else -> Environment.DIRECTORY_MUSIC
            }
        try {
            // Thrown inside the try, so a missing stream ends up in the failure callback like any
            // other error.
            if (fileInputStream == null) throw Exception("input stream is null")
            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                    //on devices sdk < 29 we also need to add a media record to the media store db
                    val outputDir = File(
                        Environment.getExternalStoragePublicDirectory(relativeOutputDirectory),
                        application.packageName
                    )
                    // The result of mkdirs is ignored; if the folder can't be made, the later
                    // outputStream call throws and reaches the failure callback.
                    outputDir.mkdirs()
                    val destinationFile = File(outputDir, "/$fileName.$fileExtension")
                    // Deleting first means a save with the same name replaces the old file rather
                    // than adding to it.
                    if (destinationFile.exists()) {
                        destinationFile.delete()
                    }
                    // Both streams are closed by use once the copy finishes, even if it throws.
                    fileInputStream.use { input -> destinationFile.outputStream().use { input.copyTo(it) } }
                    //add media record to db
                    scanRingtoneFile(
                        destinationFile.absolutePath,
                        ringtone,
                        application,
                        userActionStarted,
                        onRingtoneAddedToLibrarySuccess,
                        onRingtoneAddedToLibraryFailed,
                    )
                }

                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    val resolver = application.contentResolver
                    // The lookup passes the name with its extension, and the folder is the same
                    // "<standard dir>/<package name>" path that is later written as RELATIVE_PATH.
                    val existingRingtoneUri = getExistingRingtoneUriOrNull(
                        "$relativeOutputDirectory/${application.packageName}",
                        "$fileName.$fileExtension",
                        BaseApplication.getInstance()
                    )
                    // Removing the old row avoids keeping a second entry for the same relative
                    // path and name.
                    if (existingRingtoneUri != null) {
                        //we first delete the file if it already exists
                        deleteMediaRecord(existingRingtoneUri, application)
                    }
                    val cv = ContentValues()
                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    cv.put(MediaStore.MediaColumns.TITLE, fileName)
                    // The flags say which system pickers may list the sound: ringtone for RINGTONE
                    // or CONTACT, notification for NOTIFICATION, alarm for ALARM or TIMER, and
                    // music only for EDIT_RINGTONE.
                    cv.put(
                        MediaStore.Audio.Media.IS_RINGTONE,
                        userActionStarted == RINGTONE || userActionStarted == CONTACT
                    )
                    cv.put(
                        MediaStore.Audio.Media.IS_NOTIFICATION,
                        userActionStarted == NOTIFICATION
                    )
                    cv.put(
                        MediaStore.Audio.Media.IS_ALARM,
                        userActionStarted == ALARM || userActionStarted == TIMER
                    )
                    cv.put(
                        MediaStore.Audio.Media.IS_MUSIC,
                        userActionStarted == EDIT_RINGTONE
                    )
                    // The MIME type comes from the extension, so "mp3" maps to an audio MIME type;
                    // an extension MimeTypeMap doesn't know yields null.
                    cv.put(
                        MediaStore.Audio.Media.MIME_TYPE,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                    )
                    cv.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        "$relativeOutputDirectory/${application.packageName}"
                    )
                    // A null row URI is turned into an exception, so it is reported through the
                    // failure callback.
                    val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv)
                        ?: throw Exception("SDK >= 29 - uri is null")
                    // Mode "rwt" opens for writing and truncates, so the new row holds only the
                    // copied bytes.
                    application.contentResolver.openOutputStream(uri, "rwt").use { outputStream ->
                        val targetStream = outputStream ?: throw Exception(
                            "SDK >= 29 - output stream is null"
                        )
                        //the input stream is closed once it has been copied
                        fileInputStream.use {
                            fileInputStream.copyTo(targetStream)
                            onRingtoneAddedToLibrarySuccess(uri, userActionStarted, ringtone)
                        }
                    }
                }
            }

            // The temporary recording is removed from MediaStore after either branch, and any
            // error is ignored. Before API 29 this runs before the asynchronous scan has finished.
            if (uriOfTempRecordedFile != null) {
                //delete the temp record file from mediastore
                try {
                    application.contentResolver.delete(uriOfTempRecordedFile, null, null)
                } catch (exception: Exception) {

                }
            }

        } catch (exception: Exception) {
            // Every failure in this method is wrapped in a new Exception whose message carries the
            // original message.
            onRingtoneAddedToLibraryFailed(Exception("Exception in copy ringtone, message is: ${exception.message}"))
        }
    }

    /**
     * Asks the media scanner to index the saved file, then updates the row it returns with path,
     * title, MIME type and purpose flags. Both callbacks fire from the scan-completion listener,
     * after this method has already returned.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun scanRingtoneFile(
        absolutePath: String,
        ringtone: Ringtone,
        context: Context,
        userActionStarted: UserAction,
        onRingtoneAddedToLibrarySuccess: (Uri?, UserAction, Ringtone?) -> Unit,
        onRingtoneAddedToLibraryFailed: (Exception) -> Unit,
    ) {
        MediaScannerConnection.scanFile(
            context,
            arrayOf(absolutePath),
            arrayOf("audio/*")
        ) { _, uriScanned ->
            if (uriScanned != null) {
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, absolutePath)
                values.put(MediaStore.MediaColumns.TITLE, ringtone.ringtoneName)
                values.put(
                    MediaStore.Audio.Media.MIME_TYPE,
                    when {
                        // Only a ".mp3" or ".wav" suffix is looked up in MimeTypeMap; any other
                        // path is stored as "audio/mp3".
                        absolutePath.endsWith(".mp3") -> MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension("mp3")

                        absolutePath.endsWith(".wav") -> MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension("wav")

                        else -> "audio/mp3"
                    }
                )
                // Here RINGTONE, CONTACT and WIDGET mark the row as a ringtone, ALARM and TIMER as
                // an alarm, and EDIT_RINGTONE as music.
                values.put(
                    MediaStore.Audio.Media.IS_RINGTONE,
                    userActionStarted == RINGTONE || userActionStarted == CONTACT || userActionStarted == UserAction.WIDGET
                )
                values.put(
                    MediaStore.Audio.Media.IS_NOTIFICATION,
                    userActionStarted == NOTIFICATION
                )
                values.put(
                    MediaStore.Audio.Media.IS_ALARM,
                    userActionStarted == ALARM || userActionStarted == UserAction.TIMER
                )
                values.put(
                    MediaStore.Audio.Media.IS_MUSIC,
                    userActionStarted == EDIT_RINGTONE
                )
                // The number of rows changed decides the outcome: at least one gives success with
                // the scanned URI, and zero reports a failure.
                val rowsUpdated = context.contentResolver.update(uriScanned, values, null, null)
                Log.d("MediaScanner", "Updated $rowsUpdated rows for $uriScanned")
                if (rowsUpdated > 0) {
                    onRingtoneAddedToLibrarySuccess(
                        uriScanned,
                        userActionStarted,
                        ringtone
                    )
                } else {
                    onRingtoneAddedToLibraryFailed(
                        Exception("rowsUpdated = 0 on devices SDK<29")
                    )
                }
            } else {
                onRingtoneAddedToLibraryFailed(
                    Exception("MediaScannerConnection uriScanned is null on devices SDK<29")
                )
            }
        }
    }
    //endregion

    //region Others
    fun getExistingRingtoneUriOrNull(
        inDestinationDirectory: String,
        displayName: String,
        context: Context
    ): Uri? {
        // Finds an audio row in external MediaStore whose RELATIVE_PATH and DISPLAY_NAME both
        // match. It returns that row's content URI, built from its _ID, or null when nothing
        // matches.
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.RELATIVE_PATH
        )
        val selectionQuery =
            "${MediaStore.Audio.Media.RELATIVE_PATH}=? AND ${MediaStore.Audio.Media.DISPLAY_NAME}=?"
        Log.d("appdebug", "getExistingRingtoneUriOrNull: selection query is: $selectionQuery")
        // A slash is appended so the argument matches stored relative paths, which end with one.
        // For example, "Ringtones/com.app" becomes "Ringtones/com.app/".
        val selectionArgs = arrayOf("$inDestinationDirectory/", displayName)

        val cursor = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            selectionQuery,
            selectionArgs,
            null
        )
        cursor.use {
            // A null cursor counts as no match, and when several rows match, only the first one's
            // id is used.
            if (it != null && it.count >= 1) {
                Log.d("appdebug", "getExistingRingtoneUriOrNull: has cursor result")
                it.moveToFirst()
                val id =
                    it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                val displayNameTxt =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                val relativePathTxt =
                    it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH))
                val uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                Log.d(
                    "appdebug",
                    "getExistingRingtoneUriOrNull: Ringtone uri update $displayNameTxt $relativePathTxt $uri"
                )
                return uri;
            }
        }
        Log.d("appdebug", "getExistingRingtoneUriOrNull: Ringtone not created yet")
        return null;
    }

    fun getAlarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

    /**
     * Copies the content behind a URI into the app's cache directory, keeping the source's
     * extension. The extension is taken from the path MediaPathResolver.getPath returns, so
     * "…/clip.m4a" with destination name "temp" gives cacheDir/temp.m4a.
     */
    fun copyUriToCache(uriOfSourceFile: Uri, destinationFileName: String, context: Context): File {
        val sourcePath = MediaPathResolver.getPath(context, uriOfSourceFile)
        val sourceFile = File(sourcePath)
        val fileExtension = sourceFile.extension
        val newFile = File(context.cacheDir, "$destinationFileName.$fileExtension")
        // The target file is created or truncated before the input is opened; if openInputStream
        // returns null, the returned file is empty.
        newFile.outputStream().use { outputStream ->
            context.contentResolver.openInputStream(uriOfSourceFile)?.use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return newFile
    }

    /**
     * Errors are logged and sent to Crashlytics instead of being rethrown, so the insert that
     * follows still runs.
     */
    fun deleteMediaRecord(uri: Uri, context: Context) {
        try {
            context.contentResolver.delete(
                uri,
                null,
                null
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(
                "appdebug",
                "deleteFileAndMediaTableRecord: Can not delete!!!"
            )
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Shows an indefinite Snackbar on the activity's root view. It stays until its OK action is
     * tapped, which runs the optional callback and then dismisses it.
     */
    fun showSnackbarMessage(
        message: Int,
        context: Activity,
        onActionClick: (() -> Unit)? = null
    ) {
        fun invokeSnackbarAction(s: Snackbar, view: View) {
            if (onActionClick != null) {
                onActionClick()
            }
            s.dismiss()
        }
        val snackBar = Snackbar.make(context.window.decorView.rootView, message, Snackbar.LENGTH_INDEFINITE)
        snackBar.setAction(R.string.dialog_ok) { invokeSnackbarAction(snackBar,it) }
        snackBar.setActionTextColor(ContextCompat.getColor(context,R.color.primary))
        snackBar.setTextColor(context.resources.getColor(R.color.black))
        snackBar.setBackgroundTint(ContextCompat.getColor(context,R.color.surface))
        snackBar.show()
    }

    fun isActivityFinishedOrDestroyed(activity: Activity): Boolean {
        return activity.isFinishing || activity.isDestroyed
    }


    fun isNetworkConnected(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No context or no active network counts as not connected.
        return cm?.activeNetworkInfo?.isConnected ?: false
    }

    /**
     * Formats as [h:]m:ss with minutes unpadded. For example, 3,725,000 ms gives 1 hour, 2 minutes
     * and 5 seconds, so "1:2:05"; 65,000 ms gives "1:05".
     */
    fun formatDuration(milliseconds: Long): String {
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = ((milliseconds % (1000 * 60 * 60)) / (1000 * 60)).toInt()
        val seconds = ((milliseconds % (1000 * 60)) / 1000).toInt()

        // Seconds below 10 get a leading zero, while the hours part is left out entirely when it
        // is zero.
        return (if (hours > 0) "$hours:" else "") + "$minutes:" + if (seconds < 10) "0$seconds" else "$seconds"
    }

    /**
     * Starts a plain-text ACTION_SEND intent without a chooser; a null context does nothing.
     */
    fun shareText(text: String, context: Context?) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, text)
            type = "text/plain"
        }
        context?.startActivity(sendIntent)
    }

    /**
     * Suspends until the Material 3 snackbar is dismissed or its action is tapped. The callback
     * runs only for ActionPerformed, and the false argument shows no separate dismiss action.
     */
    suspend fun showComposeSnackBar(
        message: String,
        actionLabel: String,
        snackbarHostState: SnackbarHostState,
        onActionClick: (() -> Unit)? = null,
    ) {
        val result = snackbarHostState.showSnackbar(message, actionLabel, false)
        when (result) {
            SnackbarResult.Dismissed -> {
                Log.d("appdebug", "Snackbar dismissed")
            }

            SnackbarResult.ActionPerformed -> {
                Log.d("appdebug", "RecordButton: Snackbar action performed")
                onActionClick?.invoke()
            }
        }
    }

    @UiThread
    fun showToast(context: Context?, message: String) {
        // A null context is skipped silently instead of throwing.
        if(context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    //endregion
}
