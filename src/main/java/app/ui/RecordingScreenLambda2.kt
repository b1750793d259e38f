/*
 * Renders RecordingScreen with a SnackbarHostState that remember keeps across recompositions of
 * this Content.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object RecordingScreenLambda2 {
    @Composable
    fun Content() {
        RecordingScreen(
            snackbarHostState = remember { SnackbarHostState() }
        )
    }
}
