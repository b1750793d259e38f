/*
 * Fetches ringtone audio and adds it to the device library, either straight from a content URI or
 * bundled asset, or through the system DownloadManager for remote locations. Remote downloads are
 * enqueued, their id is saved on the ringtone row, and they are tracked in a state flow keyed by
 * download id. A broadcast receiver registered at construction picks up completion broadcasts,
 * checks that the id matches a stored ringtone, and on success streams the file into the library.
 * Each finished copy ends in onRingtoneAddedToLibrarySuccess, which stores the resulting URI,
 * resets the download id, persists the row, shows a toast and fires the pending callback. Clearing
 * the view model unregisters the receiver and cancels every tracked download.
 */
package app.viewmodel

import app.ringtone.permission.UserAction
import android.app.Application
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.ErrorReporter
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import app.ringtone.dao.RingtoneMapper.getDownloadFileName
import app.ringtone.dao.RingtoneMapper.isAsset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads.RingtoneLibrary.addRingtoneToLibrary

class DownloaderViewModel(appContext: Application) : AndroidViewModel(appContext),
    ErrorReporter {

    val appContext: Application = appContext

    /**
     * Maps a DownloadManager id to the action that started it and its state; updateDownloadState
     * drops an entry when it turns IDLE, so only downloads still in flight stay in the map.
     */
    private val downloads =
        MutableStateFlow(mapOf<Long, Pair<UserAction, DownloadState>>())
    val downloadStates: StateFlow<Map<Long, Pair<UserAction, DownloadState>>>
        get() = downloads

    private var downloadManager =
        BaseApplication.getInstance()
            .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private val ringtoneDao = RingtonesDB.getDatabase(appContext).ringtoneDao()

    /**
     * Runs for every DOWNLOAD_COMPLETE broadcast on the device, so it filters by id before
     * touching any state.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra both fall back to -1, which the check below
            // rejects.
            val extraId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1
            Log.d("appdebug", "onReceive: $extraId")

            viewModelScope.launch(Dispatchers.IO) {
                if (extraId <= -1) return@launch
                // Only ids that some stored ringtone still carries pass; a ringtone whose
                // downloadId was reset to -1 after a successful copy no longer matches.
                if (!isDownloadFromMyApp(extraId)) return@launch

                val downloadStatus = getDownloadStatus(extraId)

                if (downloadStatus == DownloadManager.STATUS_PENDING || downloadStatus == DownloadManager.STATUS_RUNNING) {
                    Log.d("appdebug", "Status - $downloadStatus (in progress)");
                    // Updates only ids already in the map, so a broadcast for a download that was
                    // cancelled or already finished does not add it back.
                    downloads.value[extraId]?.let { (userAction) ->
                        updateDownloadState(extraId, userAction, DownloadState.DOWNLOADING)
                    }
                    return@launch
                }

                // getDownloadStatus returns -1 when the query finds no row; that value is not a
                // DownloadManager status, so it reaches the logging branch.
                if (downloadStatus != DownloadManager.STATUS_SUCCESSFUL) {
                    if (downloadStatus == DownloadManager.STATUS_FAILED) {
                        onError(Exception("DownloadManager.STATUS_FAILED"))
                        downloads.value[extraId]?.let { (userAction) ->
                            updateDownloadState(extraId, userAction, DownloadState.IDLE)
                        }
                        removeDownload(extraId)
                    } else {
                        Log.d("appdebug", "onReceive: DOWNLOAD STATUS is $downloadStatus")
                    }
                } else {
                    Log.d("appdebug", "Status - successful ")

                    // The action is read before the next line removes the entry; once the entry is
                    // gone, a repeated broadcast for the same id stops here.
                    val userAction = downloads.value[extraId]?.first ?: return@launch
                    updateDownloadState(extraId, userAction, DownloadState.IDLE)

                    val ringtone = ringtoneDao.findByDownloadId(extraId) ?: return@launch

                    // The URI comes from DownloadManager itself and is also passed on so the
                    // library code receives the downloaded file's location.
                    val uri = downloadManager.getUriForDownloadedFile(extraId)
                    appContext.contentResolver.openInputStream(uri)?.use { inputStream ->
                        addRingtoneToLibrary(
                            inputStream,
                            ringtone,
                            userAction,
                            ::onRingtoneAddedToLibrarySuccess,
                            ::onError,
                            uri
                        )
                    }
                }
            }

        }
    }

    init {
        Log.d("appdebug", "Initializing DownloaderViewModel: $this")
        // Android 13 and later take an explicit export flag; older releases use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            appContext.registerReceiver(
                receiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Picks one of three sources in order: a given content URI, then a bundled asset, then a
     * remote download. Only the remote path finishes later, through the receiver.
     */
    fun downloadRingtone(
        ringtone: Ringtone,
        uri: Uri?,
        userActionStarted: UserAction,
        onAddedCallback: ((Ringtone, UserAction) -> Unit)?
    ) {
        Log.d("appdebug", " Starting download of ${ringtone.ringtoneName}...")

        // A single slot, so a second call before the first copy finishes replaces the earlier
        // callback.
        this.onAddedCallback = onAddedCallback

        if (uri != null) {
            Log.d("appdebug", "Copying ringtone${ringtone.ringtoneName} from $uri")
            appContext.contentResolver.openInputStream(uri).use { inputStream ->
                addRingtoneToLibrary(
                    inputStream,
                    ringtone,
                    userActionStarted,
                    ::onRingtoneAddedToLibrarySuccess,
                    ::onError
                )
            }
            return
        }

        // Only an empty string is rejected here; a null location goes on to the checks below.
        if (ringtone.locationOriginal == "") {
            onError(Exception("No download url provided"))
            return
        }

        if (isAsset(ringtone)) {
            appContext.assets.open(ringtone.locationOriginal ?: "").use { inputStream ->
                addRingtoneToLibrary(
                    inputStream,
                    ringtone,
                    userActionStarted,
                    ::onRingtoneAddedToLibrarySuccess,
                    ::onError
                )
            }
            return
        }

        try {
            // Parse errors and enqueue failures both end in the catch block, which reports them
            // through onError.
            val downloadUri: Uri? = Uri.parse(ringtone.locationOriginal)

            if (downloadUri != null) {
                val fileName = getDownloadFileName(ringtone)

                val request = DownloadManager.Request(downloadUri)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                    .setTitle(ringtone.ringtoneName) // Set the title of this download, to be displayed in notifications (if enabled).
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "/$fileName"
                    ) // Set the local destination for the downloaded file to the public Downloads directory

                // The returned id links three things: the ringtone row, the flow map and the later
                // broadcast.
                val downloadId: Long = downloadManager.enqueue(request)
                ringtone.downloadId = downloadId

                // The id is persisted off the main thread; the receiver looks it up with
                // findByDownloadId when the download completes.
                viewModelScope.launch(Dispatchers.IO) {
                    ringtoneDao.updateRingtones(ringtone)
                }

                updateDownloadState(downloadId, userActionStarted, DownloadState.DOWNLOADING)
                Log.d(
                    "appdebug",
                    "Starting Download " + Environment.DIRECTORY_DOWNLOADS + "/" + fileName
                );
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(Exception("Cannot download: " + e.localizedMessage))
        }
    }

    private var onAddedCallback: ((Ringtone, UserAction) -> Unit)? = null

    /**
     * The receiver was registered on the application context, so it has to be unregistered here or
     * it would outlive this view model.
     */
    override fun onCleared() {
        super.onCleared()
        appContext.unregisterReceiver(receiver)
        cancelAllDownloads()
    }

    private fun cancelAllDownloads() {
        // Iterates a copy of the current map while each updateDownloadState call replaces the
        // flow's value.
        downloads.value.toMutableMap().forEach { (downloadId, _) ->
            val canceled = cancelDownload(downloadId)
            Log.d("appdebug", "cancelDownload: with downloadId = $downloadId is $canceled")
            updateDownloadState(downloadId, UserAction.NONE, DownloadState.IDLE)
        }
    }

    /**
     * True only when the id still exists in DownloadManager and remove reports exactly one row
     * deleted.
     */
    private fun cancelDownload(withDownloadId: Long): Boolean {
        val query = DownloadManager.Query().setFilterById(withDownloadId)
        return downloadManager.query(query).use { cursor: Cursor? ->
            if (cursor != null && cursor.moveToFirst()) {
                val rows = downloadManager.remove(withDownloadId)
                rows == 1
            } else {
                false
            }
        }
    }

    /**
     * Returns the COLUMN_STATUS value of the single matching row, or -1 when no row matches.
     */
    private fun getDownloadStatus(downloadId: Long): Int {
        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager.query(query).use { cursor: Cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                return cursor.getInt(columnIndex)
            }
        }
        return -1
    }

    // A download belongs to this app when a stored ringtone carries its id
    private suspend fun isDownloadFromMyApp(downloadId: Long) =
        withContext(Dispatchers.IO) {
            ringtoneDao.findByDownloadId(downloadId) != null
        }

    private fun onRingtoneAddedToLibrarySuccess(
        uri: Uri?,
        userAction: UserAction,
        ringtone: Ringtone?
    ) {
        // RingtoneLibrary reports success with both set.
        if (uri == null || ringtone == null) return
        // Picks the location field from the action: RINGTONE and CONTACT share one, TIMER and
        // ALARM share another, EDIT_RINGTONE and WIDGET use the plain field, and NONE stores
        // nothing.
        when (userAction) {
            UserAction.RINGTONE, UserAction.CONTACT -> ringtone.locationFileSystemRingtone =
                uri.toString()
            UserAction.TIMER, UserAction.ALARM -> ringtone.locationFileSystemAlarm = uri.toString()
            UserAction.NOTIFICATION -> ringtone.locationFileSystemNotification = uri.toString()
            UserAction.EDIT_RINGTONE, UserAction.WIDGET -> ringtone.locationFileSystem =
                uri.toString()
            UserAction.NONE -> {}
        }

        viewModelScope.launch(Dispatchers.IO) {
            // After a remote download the entry is usually gone already, so this is then a no-op;
            // for a direct copy the id is not in the map at all.
            removeDownload(ringtone.downloadId)

            ringtone.isRewarded = false
            // Resetting to -1 detaches the row from the finished download, so isDownloadFromMyApp
            // rejects later broadcasts for that id.
            ringtone.downloadId = -1
            ringtoneDao.updateRingtones(ringtone)
            Log.d(
                "appdebug",
                "Started thread: ringtone ${ringtone.ringtoneName} was updated - status & location"
            )

            // The toast and the caller's callback run on the main thread; the callback fires once
            // and is then cleared.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    appContext,
                    ringtone.ringtoneName + " - " + appContext.resources.getString(
                        R.string.ringtone_is_downloaded
                    ),
                    Toast.LENGTH_SHORT
                ).show()

                onAddedCallback?.invoke(ringtone, userAction)
                onAddedCallback = null
            }
        }
    }

    /**
     * Removal is expressed as an IDLE update, which deletes the key.
     */
    private fun removeDownload(downloadId: Long) {
        updateDownloadState(downloadId, UserAction.NONE, DownloadState.IDLE)
    }

    /**
     * Builds a new immutable map each time so collectors of downloadStates see a fresh value.
     * Example: with {7 → (ALARM, DOWNLOADING)}, a call of (7, NONE, IDLE) yields {}, while (9,
     * RINGTONE, DOWNLOADING) adds a second key.
     */
    private fun updateDownloadState(
        downloadId: Long,
        userAction: UserAction,
        downloadState: DownloadState,
    ) {
        // update retries if another thread replaced the map meanwhile, so no change is lost.
        downloads.update { current ->
            val temp = current.toMutableMap()
            // IDLE never gets stored; it means "remove", whatever action is passed with it.
            if (downloadState == DownloadState.IDLE) {
                temp.remove(downloadId)
            } else {
                temp[downloadId] = Pair(userAction, downloadState)
            }
            temp.toMap()
        }
    }
}
