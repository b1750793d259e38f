/*
 * When invoked, calls V() on the shared view model's nav controller.
 */
package com.norlerel.apps

import com.norlerel.apps.viewmodel.MainViewModel

private class DismissAction(
    private val sharedViewModel: MainViewModel,
) : Function0<Unit> {
    override fun invoke() {
        sharedViewModel.getNavController().V()
    }
}
