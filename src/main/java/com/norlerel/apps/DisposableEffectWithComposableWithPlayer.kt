/*
 * Ties the preparation and release of a PlayerController's player to the host lifecycle while the
 * caller stays in composition, with one final release when it leaves.
 */
package com.norlerel.apps

import android.content.Context
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.viewmodel.PlayerController
import androidx.media3.common.util.Util

/**
 * Binds the player to the host lifecycle: prepare on resume and release on pause when Util.SDK_INT is 23
 * or lower, otherwise on start and stop.
 */
@Composable
fun DisposableEffectWithComposableWithPlayer(
    viewModel: PlayerController,
    context: Context
) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new lifecycle owner disposes the old observer and registers a
    // fresh one.
    DisposableEffect(lifecycle) {

        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner)
            {
                super.onResume(owner)
                // Above SDK 23 this also prepares on resume, after the onStart prepare, but only
                // while isPlaying() is true.
                if (Util.SDK_INT <= Build.VERSION_CODES.M || viewModel.isPlaying()) {
                    viewModel.prepare(context, viewModel.createPlayerListener())
                }
            }
            override fun onStart(owner: LifecycleOwner)
            {
                super.onStart(owner)
                if (Util.SDK_INT > Build.VERSION_CODES.M) {
                    viewModel.prepare(context, viewModel.createPlayerListener())
                }
            }
            override fun onPause(owner: LifecycleOwner)
            {
                super.onPause(owner)
                if (Util.SDK_INT <= Build.VERSION_CODES.M) {
                    viewModel.releasePlayer()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                if (Util.SDK_INT > Build.VERSION_CODES.M) {
                    viewModel.releasePlayer()
                }
            }
        }

        // On adding, the observer receives events up to the current state, so an already started
        // host gets onStart at once.
        lifecycle.addObserver(lifecycleObserver)
        // Runs when the composable leaves composition or the lifecycle key changes.
        onDispose {
            lifecycle.removeObserver(lifecycleObserver)
            viewModel.releasePlayer(false)
        }
    }
}
