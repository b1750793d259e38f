package permissionhelper

/**
 * An action held back until its permission is decided. onGranted runs the deferred action;
 * onDenied asks for the permission again.
 */
interface PendingPermissionRequest {
    fun onGranted()

    fun onDenied()
}
