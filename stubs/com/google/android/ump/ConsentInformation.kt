// Stand-in for the User Messaging Platform's ConsentInformation (not served by any registry here): the user's consent state, kept for the process.
package com.google.android.ump

import android.app.Activity

class ConsentInformation internal constructor() {

    /** One of the [ConsentStatus] values; no consent is needed unless a test asks for it. */
    var consentStatus: Int = ConsentStatus.NOT_REQUIRED
        internal set

    var isConsentFormAvailable: Boolean = false
        private set

    /** Updates complete at once: [onSuccess] runs before this returns. */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        onSuccess.onConsentInfoUpdateSuccess()
    }

    /** Test-only: consent becomes REQUIRED with a form available, as for a user yet to answer. */
    fun requireConsentForTesting() {
        consentStatus = ConsentStatus.REQUIRED
        isConsentFormAvailable = true
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
