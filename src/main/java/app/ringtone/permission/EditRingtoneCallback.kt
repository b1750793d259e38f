package app.ringtone.permission

import androidx.core.app.ActivityCompat
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import java.lang.ref.WeakReference

/**
 * Keeps the ringtone to open in the editor until the storage result arrives. The activity is held
 * weakly.
 */
internal class EditRingtoneCallback(
    target: RingtoneActivity,
    private val ringtone: Ringtone,
) : PendingPermissionRequest {
    private val targetRef = WeakReference(target)

    override fun onGranted() {
        targetRef.get()?.editRingtone(ringtone)
    }

    /**
     * Asks again under code 2 so the result reaches the edit branch.
     */
    override fun onDenied() {
        val activity = targetRef.get() ?: return
        ActivityCompat.requestPermissions(activity, storagePermissionsFallback, 2)
    }
}
