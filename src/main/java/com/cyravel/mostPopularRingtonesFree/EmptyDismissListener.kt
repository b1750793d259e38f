package com.cyravel.mostPopularRingtonesFree

import com.cyravel.mostPopularRingtonesFree.utils.Dialogs

/**
 * An empty onDismiss listener
 */
class EmptyDismissListener : Dialogs.OnDismissListener {
    /**
     * Dismissal triggers no follow-up work through this listener.
     */
    override fun onDismiss() {
        //Empty implementation
    }
}
