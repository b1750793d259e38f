// Stand-in for the User Messaging Platform's UserMessagingPlatform (not served by any registry here): hands out the process's consent state and its form.
package com.google.android.ump

import android.content.Context

object UserMessagingPlatform {

    private val consentInformation = ConsentInformation()

    /** The same object for every context in the process. */
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    /** Hands a form to [onSuccess] before returning. */
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener
    ) {
        onSuccess.onConsentFormLoadSuccess(ConsentForm(consentInformation))
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}
