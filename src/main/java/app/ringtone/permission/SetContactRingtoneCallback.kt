/*
 * Defers pickContactFor for a ringtone until READ_CONTACTS is granted. On refusal it requests the
 * permission again with code 3, whose result is routed through pendingContactRequest. The activity
 * is held through a weak reference.
 */
package app.ringtone.permission

import androidx.core.app.ActivityCompat
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import java.lang.ref.WeakReference

internal class SetContactRingtoneCallback(
    target: RingtoneActivity,
    private val ringtone: Ringtone?,
) : PendingPermissionRequest {
    private val targetRef = WeakReference(target)

    override fun onGranted() {
        targetRef.get()?.pickContactFor(ringtone)
    }

    override fun onDenied() {
        val activity = targetRef.get() ?: return
        ActivityCompat.requestPermissions(activity, readContactsPermissions, 3)
    }
}
