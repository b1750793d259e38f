/*
 * Holds the splash UiState, starting at ShowingSplashScreen; setUiState replaces it, and setting
 * the current state again emits nothing to uiState collectors.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SplashViewModel : ViewModel() {
    private val mutableUiState = MutableStateFlow<UiState>(UiState.ShowingSplashScreen)
    val uiState = mutableUiState.asStateFlow()

    fun setUiState(newUiState: UiState) {
        mutableUiState.value = newUiState
    }
}
