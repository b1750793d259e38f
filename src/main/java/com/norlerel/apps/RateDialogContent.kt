/*
 * Content lambda for a navigation entry that shows the rate dialog and acts on the answer. Both a
 * negative and a positive answer mark the rate prompt handled. Only a positive one also opens the
 * app's store listing, whose address is built from the running package name.
 */
package com.norlerel.apps

import androidx.compose.ui.platform.f4_2
import app.ui.PromptResponse
import app.ui.RateDialog
import com.norlerel.apps.util.RatePrompt
import com.norlerel.apps.viewmodel.MainViewModel
import n0.m_2
import x5.j_2

private class RateDialogContent(
    private val activityContext: f4_2,
    private val sharedViewModel: MainViewModel,
) : Function3<j_2, m_2, Int, Unit> {
    override fun invoke(
        it: j_2,
        composer: m_2,
        flags: Int,
    ) {
        if (n0.o_2.K()) {
            n0.o_2.V(
                -514418295,
                flags,
                -1,
                "com.norlerel.apps.RingtoneApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RingtoneApp.kt:381)",
            )
        }
        RateDialog(
            null,
            { promptResponse: PromptResponse ->
                when (promptResponse) {
                    // A refusal is recorded the same way as an acceptance, so both answers mark
                    // the prompt handled.
                    PromptResponse.NEGATIVE -> {
                        RatePrompt.markHandled()
                    }

                    PromptResponse.POSITIVE -> {
                        RatePrompt.markHandled()
                        activityContext.a(
                            "https://play.google.com/store/apps/details?id=" + BaseApplication.getInstance().packageName,
                        )
                    }

                    else -> {
                    }
                }
                // Runs after every response, including any outside the two handled cases, so the
                // dialog always leaves through V() on the nav controller.
                sharedViewModel.getNavController().V()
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
