package app.ringtone.permission

import com.norlerel.apps.MainActivity

/**
 * Starts the upload from the list. The system file picker needs no runtime permission; storage is
 * checked later, when the copied file goes through assignRingtoneWithPermission.
 */
internal fun requestPermission(activity: MainActivity) {
    activity.pickAudioFile()
}
