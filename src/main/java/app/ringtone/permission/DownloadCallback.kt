package app.ringtone.permission

import android.net.Uri
import androidx.core.app.ActivityCompat
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import java.lang.ref.WeakReference

/**
 * Keeps the download arguments until the storage result arrives. The activity is held weakly.
 */
internal class DownloadCallback(
    target: RingtoneActivity,
    private val ringtone: Ringtone,
    private val uri: Uri?,
    private val userActionStarted: UserAction,
) : PendingPermissionRequest {
    private val targetRef = WeakReference(target)

    override fun onGranted() {
        targetRef.get()?.startDownload(ringtone, uri, userActionStarted)
    }

    /**
     * Asks again under code 1 so the result resumes the download.
     */
    override fun onDenied() {
        val activity = targetRef.get() ?: return
        ActivityCompat.requestPermissions(activity, storagePermissions, 1)
    }
}
