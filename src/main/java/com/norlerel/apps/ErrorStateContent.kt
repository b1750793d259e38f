/*
 * Content lambda for a navigation entry that shows the ringtone target dialog. A confirmed choice
 * is sent to the activity together with the selected ringtone, and then V() runs on the nav
 * controller; a dismissal runs T() instead.
 */
package com.norlerel.apps

import android.content.Context
import com.norlerel.apps.components.RingtoneTargetDialog
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.viewmodel.MainViewModel
import n0.m_2
import x5.j_2

private class ErrorStateContent(
    private val context: Context,
    private val sharedViewModel: MainViewModel,
) : Function3<j_2, m_2, Int, Unit> {
    override fun invoke(
        it: j_2,
        composer: m_2,
        flags: Int,
    ) {
        if (n0.o_2.K()) {
            n0.o_2.V(
                50196704,
                flags,
                -1,
                "com.norlerel.apps.RingtoneApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RingtoneApp.kt:363)",
            )
        }
        // The context must be a RingtoneActivity and the selected ringtone must be a non-null
        // Ringtone, or the casts in the confirm callback throw before navigation runs.
        RingtoneTargetDialog(
            null,
            { registerNumber: Int ->
                (context as RingtoneActivity).requestActionForCode(
                    registerNumber,
                    sharedViewModel.getSelectedRingtone().value as Ringtone,
                )
                sharedViewModel.getNavController().V()
            },
            {
                sharedViewModel.getNavController().T()
            },
            composer,
            0,
            1,
        )
        if (n0.o_2.K()) {
            n0.o_2.U()
        }
    }
}
