/*
 * Without a provider, reading this CompositionLocal gives a SharedViewModel from its default
 * factory instead of failing.
 */
package app.viewmodel

import androidx.compose.runtime.compositionLocalOf

val LocalSharedViewModel = compositionLocalOf<SharedViewModel> {
    SharedViewModel()
}
