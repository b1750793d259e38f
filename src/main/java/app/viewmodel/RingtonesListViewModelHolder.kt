/*
 * Reading this CompositionLocal without a provided RingtonesListViewModel throws an
 * IllegalStateException.
 */
package app.viewmodel

import androidx.compose.runtime.compositionLocalOf

val LocalRingtonesListViewModel = compositionLocalOf<RingtonesListViewModel> {
    error("No RingtonesListViewModel found!")
}
