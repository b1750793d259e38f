/*
 * Holds a ringtone and a result intent until WRITE_CONTACTS is granted, then passes both to
 * handleIntentResult. On refusal it asks again with code 7, whose result is routed through
 * pendingContactAssign. Once the weakly held activity is collected, both methods do nothing.
 */
package app.ringtone.permission

import android.content.Intent
import androidx.core.app.ActivityCompat
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import java.lang.ref.WeakReference

internal class AssignContactCallback(
    target: RingtoneActivity,
    private val ringtone: Ringtone?,
    private val contactData: Intent?,
) : PendingPermissionRequest {
    private val targetRef = WeakReference(target)

    override fun onGranted() {
        targetRef.get()?.handleIntentResult(ringtone, contactData)
    }

    override fun onDenied() {
        val activity = targetRef.get() ?: return
        ActivityCompat.requestPermissions(activity, writeContactsPermissions, 7)
    }
}
