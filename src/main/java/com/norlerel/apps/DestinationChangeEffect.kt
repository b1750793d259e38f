package com.norlerel.apps

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.navigation.NavDestination

/**
 * Logs the current destination and disables the drawer gestures on the ringtone editor.
 */
class DestinationChangeEffect(
    private val currentDest: NavDestination?,
    private val drawerGesturesEnabled: MutableState<Boolean>,
) {
    /**
     * Gestures are turned off only on EDIT_RINGTONE. A null destination leaves the flag as it was.
     */
    fun run() {
        Log.d("appdebug", "RingtoneApp: Current destination: ${currentDest.toString()}")
        currentDest?.also { dest ->
            drawerGesturesEnabled.value = dest.route != "EDIT_RINGTONE"
        }
    }
}
