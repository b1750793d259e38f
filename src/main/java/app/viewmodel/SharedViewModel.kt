/*
 * Holds the ringtone selection shared between screens and the navigation controller used to open
 * the reward dialog. The selection starts from the value saved in AppPrefs, and each change made
 * through selectRingtone is written back there.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import app.ads.AppPrefs
import com.norlerel.apps.data.Ringtone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SharedViewModel : ViewModel() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavHostController
    private val _selectedRingtone = MutableStateFlow<Ringtone?>(
        AppPrefs.getSelectedRingtone()
    )
    val selectedRingtone: StateFlow<Ringtone?> = _selectedRingtone.asStateFlow()

    init {
        Log.d("appdebug", "Initializing SharedViewModel: $this")
    }

    fun selectRingtone(ringtone: Ringtone?) {
        // Storing a copy keeps later writes to the caller's object, such as its downloadingStatus,
        // out of the shared state; null clears the selection.
        _selectedRingtone.value = ringtone?.copy()
        AppPrefs.setSelectedRingtone(_selectedRingtone.value)
        Log.d("appdebug", "RingtonesList: selected ringtone is: ${_selectedRingtone.value?.ringtoneName}")
    }
}
