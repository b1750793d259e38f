/*
 * Holds three reassignable composable lambdas that by default call the mic icon and both
 * RecordingScreen Content wrappers.
 */
package app.ui

import androidx.compose.runtime.Composable

object RecordingScreenSingletons {
    var micIconLambda: @Composable () -> Unit = { RecordingScreenMicIcon.Content() }
    var lambda2: @Composable () -> Unit = { RecordingScreenLambda2.Content() }
    var lambda3: @Composable () -> Unit = { RecordingScreenLambda3.Content() }
}
