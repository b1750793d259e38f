/*
 * Gates ringtone actions behind Android permissions. Each entry function runs its action at once
 * when access is already held. Otherwise it parks a callback in a file-level slot and then shows a
 * rationale, requests the runtime permission, or opens the system write-settings screen. The
 * activity's result handlers find the slot by request code, run onGranted or a denial handler, and
 * clear it. The slots are top-level variables, so every RingtoneActivity in the process shares
 * them, and each kind holds one pending request at a time.
 */
package app.ringtone.permission

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_SETTINGS
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS
import androidx.core.app.ActivityCompat
import com.norlerel.apps.RingtoneActivity
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import permissionhelper.hasPermissions
import permissionhelper.isPermissionGranted
import permissionhelper.shouldShowRequestPermissionRationale

/**
 * Each slot pairs with one request code: storage download 1, edit 2, read contacts 3, settings
 * ringtone 4, notification 5, alarm 6, contact assign 7. A new request of the same kind replaces
 * its slot, and the earlier callback is dropped before its result arrives.
 */
private var pendingStorageRequest: PendingPermissionRequest? = null
private var pendingWriteRequest: PendingPermissionRequest? = null
private var pendingContactRequest: PendingPermissionRequest? = null
private var pendingSettingsRingtone: PendingPermissionRequest? = null
private var pendingSettingsNotification: PendingPermissionRequest? = null
private var pendingSettingsAlarm: PendingPermissionRequest? = null
private var pendingContactAssign: PendingPermissionRequest? = null
/**
 * storagePermissions and storagePermissionsFallback hold the same permission, but the download
 * path (code 1) and the edit path (code 2) check them separately.
 */
internal val storagePermissions = arrayOf(WRITE_EXTERNAL_STORAGE)
internal val storagePermissionsFallback = arrayOf(WRITE_EXTERNAL_STORAGE)
internal val readContactsPermissions = arrayOf(READ_CONTACTS)
/**
 * These three arrays are always checked together with Settings.System.canWrite, and either check
 * passing counts as access.
 */
private val writeSettingsPermissions = arrayOf(WRITE_SETTINGS)
private val writeSettingsPermissionsNotify = arrayOf(WRITE_SETTINGS)
private val writeSettingsPermissionsAlarm = arrayOf(WRITE_SETTINGS)
internal val writeContactsPermissions = arrayOf(WRITE_CONTACTS)

/* ---------------------------------------------------------- *
 * Ringtone
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.saveRingtoneWithPermission(ringtone: Ringtone, uri: Uri?, userActionStarted: UserAction) {
    // Storage permission is only requested up to API 28
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        // With SDK_INT 29 or higher, which is above P (28), the download starts with no storage
        // check. On 28 itself, 28 > 28 is false, so the check below runs.
        startDownload(ringtone, uri, userActionStarted)
        return
    }

    if (hasPermissions(*storagePermissions)) {
        startDownload(ringtone, uri, userActionStarted)
    } else {
        // The callback is stored before the prompt or request so that the code 1 result can find
        // it. It keeps uri and userActionStarted so the same download can resume.
        pendingStorageRequest = DownloadCallback(this, ringtone, uri, userActionStarted)
        if (shouldShowRequestPermissionRationale(*storagePermissions)) {
            pendingStorageRequest?.let { showStorageRationaleRetry(it) }
        } else {
            // Code 1 must match the case in onRequestPermissionsResult that reads
            // pendingStorageRequest.
            ActivityCompat.requestPermissions(this, storagePermissions, 1)
        }
    }
}

/* ---------------------------------------------------------- *
 * Edit
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.assignRingtoneWithPermission(ringtone: Ringtone) {
    // Storage permission is only requested up to API 28
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        // This uses the same API cutoff as the download path, so from API 29 the editor opens at
        // once.
        editRingtone(ringtone)
        return
    }

    if (hasPermissions(*storagePermissionsFallback)) {
        editRingtone(ringtone)
    } else {
        // The edit has its own slot and code 2, so a pending edit does not overwrite a pending
        // download.
        pendingWriteRequest = EditRingtoneCallback(this, ringtone)
        if (shouldShowRequestPermissionRationale(*storagePermissionsFallback)) {
            pendingWriteRequest?.let { showStorageRationaleRetry(it) }
        } else {
            ActivityCompat.requestPermissions(this, storagePermissionsFallback, 2)
        }
    }
}

/**
 * Handles the return from the write-settings screen. That screen reports no grant result, so
 * access is checked again directly. On success the parked callback runs. The slot is cleared in
 * every case, so a later return cannot run it again. A refusal here only clears the slot and calls
 * no denial handler.
 */
internal fun RingtoneActivity.onSettingsActivityResult(requestCode: Int) {
    when (requestCode) {
        4 -> {
            if (hasPermissions(*writeSettingsPermissions) || Settings.System.canWrite(this)) {
                pendingSettingsRingtone?.onGranted()
            }
            pendingSettingsRingtone = null
        }

        5 -> {
            if (hasPermissions(*writeSettingsPermissionsNotify) || Settings.System.canWrite(this)) {
                pendingSettingsNotification?.onGranted()
            }
            pendingSettingsNotification = null
        }

        6 -> {
            if (hasPermissions(*writeSettingsPermissionsAlarm) || Settings.System.canWrite(this)) {
                pendingSettingsAlarm?.onGranted()
            }
            pendingSettingsAlarm = null
        }
    }
}

/**
 * Routes runtime permission results by request code. A grant runs the parked callback. After a
 * refusal, if the system no longer offers a rationale, the refusal is treated as permanent;
 * otherwise it is an ordinary denial. Codes not listed here, such as 4 to 6, fall through the when
 * and do nothing.
 */
internal fun RingtoneActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        1 -> {
            if (grantResults.isPermissionGranted()) {
                pendingStorageRequest?.onGranted()
            } else if (!shouldShowRequestPermissionRationale(*storagePermissions)) {
                onStoragePermissionDeniedPermanently()
            } else onStoragePermissionDenied()
            // The slot is cleared whatever the outcome, so the stored callback runs at most once
            // from this path.
            pendingStorageRequest = null
        }

        2 -> {
            if (grantResults.isPermissionGranted()) {
                pendingWriteRequest?.onGranted()
            } else if (!shouldShowRequestPermissionRationale(*storagePermissionsFallback)) {
                onStoragePermissionDeniedPermanently()
            } else onStoragePermissionDenied()
            pendingWriteRequest = null
        }

        3 -> {
            if (grantResults.isPermissionGranted()) {
                pendingContactRequest?.onGranted()
            } else if (!shouldShowRequestPermissionRationale(*readContactsPermissions)) {
                onContactsPermissionDeniedPermanently()
            } else onContactsPermissionDenied()
            pendingContactRequest = null
        }

        7 -> {
            if (grantResults.isPermissionGranted()) {
                pendingContactAssign?.onGranted()
            } else if (!shouldShowRequestPermissionRationale(*writeContactsPermissions)) {
                onWriteContactsPermissionDeniedPermanently()
            } else onWriteContactsPermissionDenied()
            pendingContactAssign = null
        }
    }
}

/* ---------------------------------------------------------- *
 * Contact
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.setContactRingtoneWithPermission(ringtone: Ringtone?) {
    // Unlike the storage paths, this has no API cutoff, so READ_CONTACTS is checked on every
    // version.
    if (hasPermissions(*readContactsPermissions)) {
        pickContactFor(ringtone)
    } else {
        // The callback is parked before the prompt or request so that the code 3 result can run
        // pickContactFor with the same ringtone.
        pendingContactRequest = SetContactRingtoneCallback(this, ringtone)
        if (shouldShowRequestPermissionRationale(*readContactsPermissions)) {
            pendingContactRequest?.let { showStorageRationale(it) }
        } else {
            ActivityCompat.requestPermissions(this, readContactsPermissions, 3)
        }
    }
}

/* ---------------------------------------------------------- *
 * Apply Ringtone
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.applyRingtoneWithSettings(ringtone: Ringtone?) {
    // hasPermissions is tried first and Settings.System.canWrite second; either one passing
    // applies the ringtone at once.
    if (hasPermissions(*writeSettingsPermissions) || Settings.System.canWrite(this)) {
        applyRingtone(ringtone)
    } else {
        // The callback is parked before the settings screen opens, because the only way back is
        // onSettingsActivityResult with code 4, which reads this slot.
        pendingSettingsRingtone = ApplyRingtoneCallback(this, ringtone)

        // Launch Android Settings
        startActivityForResult(Intent(ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")), 4)
    }
}

/* ---------------------------------------------------------- *
 * Apply Notification
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.applyNotificationWithSettings(ringtone: Ringtone?) {
    // Same flow as the ringtone case, using pendingSettingsNotification and code 5.
    if (hasPermissions(*writeSettingsPermissionsNotify) || Settings.System.canWrite(this)) {
        applyNotification(ringtone)
    } else {
        // ApplyNotificationCallback.onDenied relaunches this screen with the same code 5, so a
        // retry comes back to the same branch.
        pendingSettingsNotification = ApplyNotificationCallback(this, ringtone)

        // Launch Android Settings
        startActivityForResult(Intent(ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")), 5)
    }
}

/* ---------------------------------------------------------- *
 * Apply Alarm
 * ---------------------------------------------------------- */

internal fun RingtoneActivity.applyAlarmWithSettings(ringtone: Ringtone?) {
    if (hasPermissions(*writeSettingsPermissionsAlarm) || Settings.System.canWrite(this)) {
        applyAlarm(ringtone)
    } else {
        // Code 6 ties this slot to the alarm branch of onSettingsActivityResult and to
        // ApplyAlarmCallback.onDenied, which relaunches the screen with the same code.
        pendingSettingsAlarm = ApplyAlarmCallback(this, ringtone)

        // Launch Android Settings
        startActivityForResult(Intent(ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")), 6)
    }
}

/**
 * Writing onto a contact needs WRITE_CONTACTS. The incoming intent is held in the callback so that
 * handleIntentResult can run with it once code 7 comes back granted.
 */
internal fun RingtoneActivity.assignToContact(ringtone: Ringtone?, intent: Intent?) {
    if (hasPermissions(*writeContactsPermissions)) {
        handleIntentResult(ringtone, intent)
    } else {
        pendingContactAssign = AssignContactCallback(this, ringtone, intent)

        if (shouldShowRequestPermissionRationale(*writeContactsPermissions)) {
            // On this path the rationale prompt is given the contact-assign callback.
            pendingContactAssign?.let { showStorageRationaleFallback(it) }
        } else {
            ActivityCompat.requestPermissions(this, writeContactsPermissions, 7)
        }
    }
}
