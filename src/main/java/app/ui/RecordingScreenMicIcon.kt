/*
 * Draws the filled microphone icon with a null content description, so accessibility services
 * treat it as decorative.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object RecordingScreenMicIcon {
    @Composable
    fun Content() {
        Icon(Icons.Default.Mic, contentDescription = null)
    }
}
