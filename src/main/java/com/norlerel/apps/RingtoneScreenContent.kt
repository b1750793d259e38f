package com.norlerel.apps

import android.content.Context

import androidx.compose.material3.d1_2
import androidx.compose.material3.m1_2
import androidx.compose.material3.z_2
import androidx.compose.ui.e_2
import androidx.compose.ui.platform.f4_2

import app.viewmodel.MediaPlayerViewModel
import app.viewmodel.RingtonesListViewModel
import app.viewmodel.SharedViewModel

import kf.n0_2

import n0.k1_2
import n0.l3_2
import n0.m_2
import n0.o_2

import u0.c_2

import x5.r_2

/**
 * Content block for the screen. It keeps no state of its own and only hands its captured values on
 * to SearchBarContent, SheetContent and RingtonesScaffoldContent, so any new value they need must
 * be passed through here too.
 */
class RingtoneScreenContent(
    private val appState: r_2,
    private val ringtonesViewModel: RingtonesListViewModel,
    private val searchBarState: z_2,
    private val searchQuery: k1_2<String>,
    private val selectedTab: l3_2<Int>,
    private val isLoading: l3_2<Boolean>,
    private val searchErrorText: l3_2<String>,
    private val sheetState: m1_2,
    private val sharedViewModel: SharedViewModel,
    private val rewardDialogShown: k1_2<Boolean>,
    private val mediaPlayerViewModel: MediaPlayerViewModel,
    private val scope: n0_2,
    private val onAdDismissed: () -> Unit,
    private val adCallback: InterstitialAdCallback,
    private val context: Context,
    private val keyboardController: f4_2?
) : Function2<m_2, Int, Unit> {

    override fun invoke(composer: m_2, changed: Int) {
        renderContent(composer, changed)
    }

    private fun renderContent(composer: m_2, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if (changed and 0xB == 2 && composer.u()) {
            // The test is (changed and 0xB) == 2, since infix and binds tighter than ==. For
            // changed = 2 the mask gives 2 and the body may be skipped; for changed = 3 it gives 3
            // and the body always runs.
            composer.C()
        } else {
            // The call near the end is guarded by the same o_2.K() check, so the two stay paired;
            // change both or neither.
            if (o_2.K()) {
                o_2.V(-856819115, changed, -1, "com.norlerel.apps.RingtoneApp.<anonymous>.<anonymous> (RingtoneApp.kt:130)")
            }
            d1_2.a(
                e_2.a_5,
                c_2.b(
                    composer,
                    -1524180207,
                    true,
                    SearchBarContent(
                        appState,
                        ringtonesViewModel,
                        searchBarState,
                        searchQuery,
                        selectedTab,
                        isLoading,
                        searchErrorText
                    )
                ),
                null,
                c_2.b(
                    composer,
                    1902859727,
                    true,
                    SheetContent(sheetState)
                ),
                null,
                0,
                0L,
                0L,
                null,
                c_2.b(
                    composer,
                    -776240794,
                    true,
                    RingtonesScaffoldContent(
                        appState,
                        sharedViewModel,
                        rewardDialogShown,
                        ringtonesViewModel,
                        mediaPlayerViewModel,
                        searchQuery,
                        searchBarState,
                        scope,
                        onAdDismissed,
                        adCallback,
                        context,
                        keyboardController,
                        sheetState
                    )
                ),
                composer,
                805309494,
                500
            )
            if (o_2.K()) {
                o_2.U()
            }
        }
    }
}
