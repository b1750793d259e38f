/*
 * Supplies a MediaPlayerViewModel to Compose, built on the application instance when none is
 * provided.
 */
package app.viewmodel

import androidx.compose.runtime.compositionLocalOf
import com.norlerel.apps.BaseApplication

val LocalMediaPlayerViewModel = compositionLocalOf {
    MediaPlayerViewModel(
        appContext = BaseApplication.getInstance(),
    )
}
