package permissionhelper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * True only when every one of the permissions is granted.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean {
    return permissions.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Reads the grant results of a permission request: true only when the request returned results
 * and all of them are grants. An interrupted request returns an empty array, which counts as denied.
 */
fun IntArray.isPermissionGranted(): Boolean {
    return isNotEmpty() && all { it == PackageManager.PERMISSION_GRANTED }
}

/**
 * True when the system asks to explain any one of the permissions before requesting it. Called with
 * a spread array, so Activity's own one-permission member is not the one chosen.
 */
fun Activity.shouldShowRequestPermissionRationale(vararg permissions: String): Boolean {
    return permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
}
