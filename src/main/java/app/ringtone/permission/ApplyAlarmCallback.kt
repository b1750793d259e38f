/*
 * Finishes a deferred alarm-tone change once write-settings access is granted, or reopens this
 * app's write-settings page with code 6 when it is refused. The activity is held through a weak
 * reference, so both methods do nothing once it has been collected.
 */
package app.ringtone.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import java.lang.ref.WeakReference

internal class ApplyAlarmCallback(
    target: RingtoneActivity,
    private val ringtone: Ringtone?,
) : PendingPermissionRequest {
    private val targetRef = WeakReference(target)

    override fun onGranted() {
        targetRef.get()?.applyAlarm(ringtone)
    }

    override fun onDenied() {
        val activity = targetRef.get() ?: return

        // Launch Android Settings
        activity.startActivityForResult(
            Intent(ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.packageName)),
            6
        )
    }
}
