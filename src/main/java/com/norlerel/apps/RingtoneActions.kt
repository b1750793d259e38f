/*
 * Applies the file locations stored on a ringtone record to the device's default ringtone,
 * notification and alarm sounds, to one contact's custom ringtone, or to a delayed exact alarm.
 * The methods are default implementations on an interface. Success calls onUserActionSuccess with
 * the matching UserAction, and most failures are caught and passed to onError. Assigning to a
 * contact takes two calls: pickContact opens the contact picker with request code 1001, and the
 * result Intent from that activity is then handed to assignRingtoneToContact. scheduleTimerAlarm
 * can instead stop early and offer the exact-alarm permission screen under request code 1002.
 */
package com.norlerel.apps

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.data.Ringtone
import java.util.Date
import app.ringtone.permission.UserAction
import app.ads.RingtoneLibrary

interface RingtoneActions {

    /**
     * The null ringtone and any exception from the settings write both reach onError, so the
     * success callback runs only after the write has returned.
     */
    fun setRingtone(ringtone: Ringtone?, context: Context, onUserActionSuccess: (UserAction) -> Unit, onError: (Exception) -> Unit) {
        try {
            if (ringtone == null) throw Exception("Ringtone is null")
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, Uri.parse(ringtone.locationFileSystemRingtone))
            onUserActionSuccess.invoke(UserAction.RINGTONE)
        } catch (e: Exception) {
            onError.invoke(e)
        }
    }

    fun setNotificationRingtone(context: Context, ringtone: Ringtone?, onUserActionSuccess: (UserAction) -> Unit, onError: (Exception) -> Unit) {
        try {
            if (ringtone == null) throw Exception("Ringtone is null")
            val ringtoneUri = Uri.parse(ringtone.locationFileSystemNotification)

            if (ringtoneUri == null) throw Exception("ringtoneUri is null")

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri)
            onUserActionSuccess.invoke(UserAction.NOTIFICATION)
        } catch (e: Exception) {
            onError.invoke(e)
        }
    }

    fun setAlarmRingtone(context: Context, ringtone: Ringtone?, onUserActionSuccess: (UserAction) -> Unit, onError: (Exception) -> Unit) {
        try {
            if (ringtone == null) throw Exception("Ringtone is null")
            val ringtoneUri = Uri.parse(ringtone.locationFileSystemAlarm)

            if (ringtoneUri == null) throw Exception("ringtoneUri is null")

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringtoneUri)
            onUserActionSuccess.invoke(UserAction.ALARM)
        } catch (e: Exception) {
            onError.invoke(e)
        }
    }

    /**
     * The ringtone is only checked for null here and is not attached to the picker intent. The
     * caller must keep it until the result for request code 1001 arrives and then pass it to
     * assignRingtoneToContact.
     */
    fun pickContact(context: Activity, ringtone: Ringtone?, onError: (Exception) -> Unit) {
        try {
            if (ringtone == null) throw Exception("Ringtone is null")
            val contact = Intent(Intent.ACTION_PICK)
            contact.type = ContactsContract.Contacts.CONTENT_TYPE
            context.startActivityForResult(contact, 1001)
        } catch (e: Exception) {
            onError.invoke(e)
        }
    }

    fun assignRingtoneToContact(intent: Intent?, context: Context, ringtone: Ringtone?, onUserActionSuccess: (UserAction) -> Unit, onError: (Exception) -> Unit) {
        try {
            if (ringtone == null) throw Exception ("Ringtone is null")
            if (intent == null) throw Exception("contactData is null")
            val contactUri = intent.data

            if (contactUri == null) throw Exception("contactData.data is null")

            // The query has no projection, so it returns all columns. The cursor is only used to
            // confirm that the picked contact row exists before the update.
            val cursor = context.contentResolver.query(contactUri, null, null, null, null)
            // Closed on every path, including the throws below.
            cursor.use {
                // The safe call sends both a null cursor and an empty cursor to the else branch,
                // which reports an error.
                if (cursor?.moveToFirst() == true) {
                    val ringtoneUri = Uri.parse(ringtone.locationFileSystemRingtone)
                    if (ringtoneUri == null) throw Exception("ringtoneUri is null")

                    val values = ContentValues()
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString())
                    // The update targets the same contact URI that was picked. A count of zero
                    // means no row took the ringtone, and that is reported as a failure.
                    val updatedCount = context.contentResolver.update(contactUri, values, null, null)

                    Log.d("appdebug", updatedCount.toString() + " contacts were updated")
                    if (updatedCount <= 0) throw Exception("Updated count <= 0")
                    onUserActionSuccess.invoke(UserAction.CONTACT)
                } else {
                    throw Exception("cursor is empty")
                }
            }
        } catch (e: Exception) {
            onError.invoke(e)
        }
    }

    /**
     * This method has no try block, unlike the others. Outcomes are reported through the callbacks
     * only on the paths written below.
     */
    fun scheduleTimerAlarm(secondsDelay: Int, context: Activity, ringtone: Ringtone?, onUserActionSuccess: (UserAction) -> Unit, onError: (Exception) -> Unit) {
        // Exact alarms need the user's permission on Android 12 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = RingtoneLibrary.getAlarmManager(context)
            if (!alarmManager.canScheduleExactAlarms()) {
                val onSnackbarButtonClick = {
                    val intentPermission = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                    context.startActivityForResult(intentPermission, 1002)
                }
                // This path returns without calling either callback. The caller must call the
                // method again after the permission screen returns for request code 1002.
                RingtoneLibrary.showSnackbarMessage(R.string.permission_storage_denied, context, onSnackbarButtonClick)
                return
            }
        }

        val ringtoneLocation = ringtone?.locationFileSystemAlarm
        // A delay of 0 is accepted and fires at once, while any negative delay is rejected. An
        // empty or null alarm location is rejected the same way.
        if (secondsDelay > -1 && ringtoneLocation != null && ringtoneLocation != "") {
            Log.d("appdebug", "Start timer in $secondsDelay sec")

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, MediaPlayerReceiver::class.java)
            intent.action = "actionPlayTimer"
            intent.putExtra("extraRingtoneUri", ringtoneLocation)

            // Example: with secondsDelay = 30, the trigger time is the current wall-clock time
            // plus 30000 ms, because RTC_WAKEUP takes absolute epoch milliseconds.
            val millisDelay = System.currentTimeMillis() + secondsDelay * 1000

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code, the action and the target class are all fixed, so a new
                // schedule matches the earlier PendingIntent. AlarmManager therefore replaces the
                // earlier alarm, and FLAG_UPDATE_CURRENT refreshes the ringtone extra. Android 12
                // and later require a mutability flag, which is why FLAG_IMMUTABLE is added only
                // on this branch.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisDelay, PendingIntent.getBroadcast(context, 200, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisDelay, PendingIntent.getBroadcast(context, 200, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            }

            Log.d("appdebug", "Setup exact alarm on " + Date(millisDelay))
            // Success means the alarm was registered, not that it has played.
            onUserActionSuccess.invoke(UserAction.TIMER)
        } else {
            onError.invoke(Exception("location is empty or null"))
        }
    }
}
