package com.cyravel.mostPopularRingtonesFree

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Abstraction of OnClickListener that, when clicked, will dismiss the dialog
 *
 * @property dialog The dialog to dismiss
 */
class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // The clicked view is ignored; every view using this listener closes the same dialog.
        dialog.dismiss()
    }
}
