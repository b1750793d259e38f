/*
 * Composition local that defaults, when no provider is set, to a DownloaderViewModel on the
 * application.
 */
package app.viewmodel

import androidx.compose.runtime.compositionLocalOf
import com.norlerel.apps.BaseApplication

val LocalDownloaderViewModel = compositionLocalOf {
    DownloaderViewModel(BaseApplication.getInstance())
}
