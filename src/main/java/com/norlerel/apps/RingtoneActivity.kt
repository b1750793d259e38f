/*
 * Base activity that carries out a user's choice for a ringtone: setting it as the phone ringtone,
 * a contact ringtone, a notification or an alarm sound, scheduling a timer, opening the widget
 * dialog, or assigning it from the editor. dispatchUserAction first checks that the file for that
 * action already exists. If it does not, checkFileOrRequestPermission starts the permission-gated
 * save instead. startDownload ends in proceedUserRequest, which routes the same actions only while
 * the downloaded ringtone is still the selected one. The apply helpers bind onUserActionSuccess
 * and onError as callbacks, and the system result callbacks are forwarded to the permission
 * helpers.
 */
package com.norlerel.apps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.ads.AppPrefs
import app.ads.RingtoneLibrary
import app.ringtone.dao.RingtoneMapper
import app.ringtone.permission.applyAlarmWithSettings
import app.ringtone.permission.applyNotificationWithSettings
import app.ringtone.permission.applyRingtoneWithSettings
import app.ringtone.permission.assignRingtoneWithPermission
import app.ringtone.permission.assignToContact
import app.ringtone.permission.onRequestPermissionsResult
import app.ringtone.permission.onSettingsActivityResult
import app.ringtone.permission.saveRingtoneWithPermission
import app.ringtone.permission.setContactRingtoneWithPermission
import app.ringtone.permission.UserAction
import app.viewmodel.DownloaderViewModel
import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.SharedViewModel
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.data.Ringtone
import permissionhelper.PendingPermissionRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Open so other activities can extend it. Most behaviour comes from the RingtoneActions and
 * ErrorReporter interface defaults, which the overrides below pass through unchanged.
 */
open class RingtoneActivity : ComponentActivity(),
    RingtoneActions,
    ErrorReporter {
    /**
     * Supplies the selected ringtone and the navController used for every screen change here.
     * Reading any of these lateinit view models before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var sharedViewModel: SharedViewModel
    protected lateinit var mediaPlayerViewModel: MediaPlayerViewModel
    /**
     * Runs downloads and calls proceedUserRequest when one completes.
     */
    protected lateinit var downloaderViewModel: DownloaderViewModel

    /**
     * Returns true when the file for this action is already on disk, so the caller can apply it at
     * once. Otherwise it starts saveRingtoneWithPermission with the URI from RingtoneMapper.toUri
     * and returns false, and the caller skips the action for now.
     */
    private fun checkFileOrRequestPermission(
        ringtone: Ringtone,
        userActionStarted: UserAction
    ): Boolean {
        val fileExists = fileExistsForAction(ringtone,userActionStarted)
        return if (fileExists) {
            true
        } else {
            val uri = RingtoneMapper.toUri(ringtone)
            saveRingtoneWithPermission(ringtone, uri, userActionStarted)
            false
        }
    }

    /**
     * Checks whether the ringtone file exists for the given action.
     * - For RINGTONE and CONTACT, checks locationFileSystemRingtone.
     * - For NOTIFICATION, checks locationFileSystemNotification.
     * - For ALARM and TIMER, checks locationFileSystemAlarm.
     * - For WIDGET and EDIT_RINGTONE, checks locationFileSystem.
     */
    private fun fileExistsForAction(ringtone: Ringtone, userAction: UserAction): Boolean {
        // Each branch parses the stored location string that belongs to the action and asks
        // RingtoneMapper whether the file is there.
        return when (userAction) {
            UserAction.RINGTONE,
            UserAction.CONTACT,
            -> {
                val locationSystem = Uri.parse(ringtone.locationFileSystemRingtone)
                RingtoneMapper.fileExists(ringtone, locationSystem)
            }

            UserAction.NOTIFICATION -> {
                val locationSystem = Uri.parse(ringtone.locationFileSystemNotification)
                RingtoneMapper.fileExists(ringtone, locationSystem)
            }

            UserAction.ALARM,
            UserAction.TIMER -> {
                val locationSystem = Uri.parse(ringtone.locationFileSystemAlarm)
                RingtoneMapper.fileExists(ringtone, locationSystem)
            }

            UserAction.WIDGET, UserAction.EDIT_RINGTONE -> {
                val locationSystem = Uri.parse(ringtone.locationFileSystem)
                RingtoneMapper.fileExists(ringtone, locationSystem)
            }

            // NONE never touches storage and always reports no file.
            UserAction.NONE -> false
        }
    }

    /**
     * Starts the download of the ringtone and proceeds with the user request once it is done.
     *
     * @param ringtone the ringtone to download
     * @param destUri the destination uri, may be null
     * @param userActionStarted which user action to perform next
     */
    fun startDownload(
        ringtone: Ringtone,
        destUri: Uri?,
        userActionStarted: UserAction
    ) {

        // quick network check if file not local
        if (!RingtoneMapper.hasLocalFile(ringtone)) {
            // The network is checked only when no local copy exists, so a ringtone that is already
            // local can proceed offline.
            if (!RingtoneLibrary.isNetworkConnected(this)) {
                RingtoneLibrary.showToast(
                    this,
                    getString(R.string.checkinternet)
                )
                // Returning here means no download starts and proceedUserRequest is never called
                // for this request.
                return
            }
        }
        // proceedUserRequest is passed as the completion callback and receives the ringtone and
        // the action. destUri is forwarded as given, including null.
        downloaderViewModel.downloadRingtone(ringtone, destUri, userActionStarted, ::proceedUserRequest)
    }


    fun editRingtone(ringtone: Ringtone) {
        // Both paths must be non-blank before editing. The ringtone is selected before navigating
        // to EDIT_RINGTONE, so that screen can read it from sharedViewModel.
        if (ringtone.locationFileSystem.isNotBlank() && ringtone.locationOriginal.isNotBlank()) {
            sharedViewModel.selectRingtone(ringtone)
            sharedViewModel.navController.navigate("EDIT_RINGTONE")
        }else{
            // A blank path is reported through onError rather than thrown.
            onError(Exception("locationFileSystem or locationOriginal is blank!"))
        }
    }




    /*---callbacks for fail  ---*/
    override fun onError(e:Throwable){
        // Delegates entirely to the ErrorReporter default.
        super.onError(e)

    }
    /**
     * All eight denied and permanently denied callbacks below show the same storage-denied
     * snackbar, whatever permission was refused.
     */
    fun onStoragePermissionDenied() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onStoragePermissionDeniedPermanently() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onWriteContactsPermissionDeniedPermanently() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onContactsPermissionDeniedPermanently() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onNotificationPermissionDenied() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onSettingsPermissionDenied() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onContactsPermissionDenied() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }

    fun onWriteContactsPermissionDenied() {
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, this)
    }
    /**
     * All three rationale variants show the same message and run request.onDenied() from the snackbar
     * action.
     */
    fun showStorageRationale(request: PendingPermissionRequest){
        // The snackbar action calls request.onDenied().
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_rationale, this) { request.onDenied() }
    }
    fun showStorageRationaleRetry(request: PendingPermissionRequest){
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_rationale, this) { request.onDenied() }
    }
    fun showStorageRationaleFallback(request: PendingPermissionRequest){
        RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_rationale, this) { request.onDenied() }
    }


    /**
     * Shows a completion toast, then may open the rate dialog. ALARM gets the alarm-list message
     * and every other action gets the generic completion text.
     */
    fun onUserActionSuccess(userActionStarted: UserAction) {
        lifecycleScope.launch {
            Toast.makeText(
                this@RingtoneActivity,
                if (userActionStarted == UserAction.ALARM) resources.getString(R.string.sound_added_to_alarm_list) else resources.getString(R.string.complete),
                Toast.LENGTH_SHORT
            ).show()
            // Waits 2100 ms so the toast is seen first. Because this runs in lifecycleScope,
            // destroying the activity during the wait cancels the rate dialog.
            delay(2100)
            if (canShowRateDialog()) {
                sharedViewModel.navController.navigate("RATE_DIALOG")
                // Marked after navigating, so canShowRateDialog returns false from then on and the
                // dialog appears only once.
                AppPrefs.markRateShowed()
            }
        }
    }

    /**
     * This passes straight through to the interface default. pickContactFor binds onError
     * as the failure handler.
     */
    override fun pickContact(activity: Activity, ringtone: Ringtone?, onFailure: (Exception) -> Unit) {
        super.pickContact(
            activity, ringtone,
            onFailure
        )
    }

    fun pickContactFor(ringtone: Ringtone?) {
        // Binds onError so that contact-picking failures reach the same error path as everything
        // else.
        pickContact(this, ringtone, ::onError)
    }

    /**
     * Performs the requested user action once the ringtone has been downloaded.
     */
    fun proceedUserRequest(ringtone: Ringtone?, userAction: UserAction) {
        // Only proceed if the currently selected ringtone is the same as the ringtone that was downloaded.
        val selectedRingtone = sharedViewModel.selectedRingtone.value
        // A late download is dropped by comparing ids. Example: a download for ringtone 5 finishes
        // after the user selected ringtone 7, so 5 != 7 and the method returns. If both are null
        // the ids match and routing continues with a null ringtone.
        if (selectedRingtone?.id != ringtone?.id) {
            Log.d("appdebug","proceedUserRequest: selected ringtone is not same as ringtone from download  -> return")
            return
        }
        Log.d("appdebug","proceedUserRequest: $userAction")
        when (userAction) {
            // Unlike dispatchUserAction, no file check is made here, because the download is
            // assumed to have produced the file.
            UserAction.RINGTONE -> applyRingtoneWithSettings(ringtone)
            UserAction.CONTACT -> setContactRingtoneWithPermission(ringtone)
            UserAction.NOTIFICATION -> applyNotificationWithSettings(ringtone)
            UserAction.ALARM -> applyAlarmWithSettings(ringtone)
            // TIMER and WIDGET only open a dialog. The actual scheduling or widget setup happens
            // from that dialog, for example through scheduleTimer.
            UserAction.TIMER -> sharedViewModel.navController.navigate("SET_TIMER_DIALOG")
            UserAction.WIDGET -> sharedViewModel.navController.navigate("WIDGET_DIALOG")
            UserAction.EDIT_RINGTONE -> {
                // Only EDIT_RINGTONE guards against null before calling its helper.
                if (ringtone != null) {
                    assignRingtoneWithPermission(ringtone)
                }
            }
            UserAction.NONE -> {}
            else -> {}
        }
    }

    /**
     * This passes through to the interface default. applyAlarm binds onUserActionSuccess
     * (toast and rate dialog) and onError.
     */
    override fun setAlarmRingtone(
        context: Context,
        ringtone: Ringtone?,
        onSuccess: (UserAction) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        super.setAlarmRingtone(
            context,
            ringtone,
            onSuccess,
            onFailure
        )
    }

    fun applyAlarm(ringtone: Ringtone?) {
        // The same callback pair is used by applyNotification, applyRingtone, scheduleTimer and
        // handleIntentResult.
        setAlarmRingtone(this, ringtone, ::onUserActionSuccess, ::onError)
    }

    override fun setNotificationRingtone(
        context: Context,
        ringtone: Ringtone?,
        onSuccess: (UserAction) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        super.setNotificationRingtone(
            context,
            ringtone,
            onSuccess,
            onFailure
        )
    }

    fun applyNotification(ringtone: Ringtone?) {
        // The same success and failure callbacks as applyAlarm.
        setNotificationRingtone(this, ringtone, ::onUserActionSuccess, ::onError)
    }

    fun applyRingtone(ringtone: Ringtone?) {
        // Note that ringtone comes before context in this call.
        setRingtone(ringtone, this, ::onUserActionSuccess, ::onError)
    }

    override fun setRingtone(
        ringtone: Ringtone?,
        context: Context,
        onSuccess: (UserAction) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        super.setRingtone(
            ringtone,
            context,
            onSuccess,
            onFailure
        )
    }

    override fun scheduleTimerAlarm(
        secondsDelay: Int,
        activity: Activity,
        ringtone: Ringtone?,
        onSuccess: (UserAction) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        super.scheduleTimerAlarm(
            secondsDelay,
            activity,
            ringtone,
            onSuccess,
            onFailure
        )
    }

    fun scheduleTimer(secondsDelay: Int, ringtone: Ringtone?) {
        // secondsDelay is passed through unchanged. The activity itself serves as the Activity
        // argument.
        scheduleTimerAlarm(secondsDelay, this, ringtone, ::onUserActionSuccess, ::onError)
    }

    override fun assignRingtoneToContact(
        intent: Intent?,
        context: Context,
        ringtone: Ringtone?,
        onSuccess: (UserAction) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        super.assignRingtoneToContact(
            intent,
            context,
            ringtone,
            onSuccess,
            onFailure
        )
    }

    fun handleIntentResult(ringtone: Ringtone?, intent: Intent?) {
        // Handles the intent returned from a contact pick. intent may be null and is passed
        // through as is.
        assignRingtoneToContact(intent, this, ringtone, ::onUserActionSuccess, ::onError)
    }

    /**
     * Entry point for a user's choice. Each action needs a non-null ringtone and an existing file.
     * A null ringtone is ignored silently. A missing file triggers the save flow inside
     * checkFileOrRequestPermission, and the action itself does not run now.
     */
    fun dispatchUserAction(userAction: UserAction, ringtone: Ringtone?) {
        when (userAction) {
            UserAction.RINGTONE -> if (ringtone !=null && checkFileOrRequestPermission(ringtone,UserAction.RINGTONE))  applyRingtoneWithSettings(ringtone)
            UserAction.CONTACT -> if (ringtone !=null && checkFileOrRequestPermission(ringtone,UserAction.CONTACT)) setContactRingtoneWithPermission(ringtone)
            UserAction.NOTIFICATION -> if (ringtone !=null &&  checkFileOrRequestPermission(ringtone,UserAction.NOTIFICATION)) applyNotificationWithSettings(ringtone)
            UserAction.ALARM -> if (ringtone !=null &&  checkFileOrRequestPermission(ringtone,UserAction.ALARM)) applyAlarmWithSettings(ringtone)
            UserAction.TIMER -> if (ringtone !=null && checkFileOrRequestPermission(ringtone, UserAction.TIMER)) sharedViewModel.navController.navigate("SET_TIMER_DIALOG")
            UserAction.WIDGET -> if (ringtone !=null && checkFileOrRequestPermission(ringtone,UserAction.WIDGET)) sharedViewModel.navController.navigate("WIDGET_DIALOG")
            UserAction.EDIT_RINGTONE -> {
                if (ringtone !=null && checkFileOrRequestPermission(ringtone,UserAction.EDIT_RINGTONE)) {
                    assignRingtoneWithPermission(ringtone)
                }
            }
            // NONE does nothing. The null only satisfies the when branch.
            UserAction.NONE -> null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result, whatever its requestCode, is first given to the settings-permission
        // helper, before this activity's own codes are checked.
        onSettingsActivityResult(requestCode)

        when (requestCode) {
            // Code 1001 assigns the returned data to the currently selected ringtone, but only on
            // RESULT_OK. A cancelled pick does nothing.
            1001 -> {
                if (resultCode == RESULT_OK) {
                    assignToContact(sharedViewModel.selectedRingtone.value, data)
                }
            }
            1002 -> {
                // User has returned from exact alarm settings page, recheck permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val alarmManager = RingtoneLibrary.getAlarmManager(this)
                    if (alarmManager.canScheduleExactAlarms()) {
                        // The ringtone passed in is the selected one, so the id check in
                        // proceedUserRequest always passes here and the alarm is applied.
                        proceedUserRequest(sharedViewModel.selectedRingtone.value, UserAction.ALARM)
                    }
                }
            }
        }
    }

    private fun canShowRateDialog(): Boolean {
        // True only while the app is neither rated nor already shown the dialog.
        return !AppPrefs.isAppRated() && !AppPrefs.isRateShowed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }



    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards only requestCode and grantResults to the permission helper. The permissions
        // array is not passed on.
        onRequestPermissionsResult(requestCode, grantResults)
    }


}
