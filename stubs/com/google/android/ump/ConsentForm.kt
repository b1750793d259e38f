// Stand-in for the User Messaging Platform's ConsentForm (not served by any registry here): a form the user answers as soon as it is shown.
package com.google.android.ump

import android.app.Activity

class ConsentForm internal constructor(private val consentInformation: ConsentInformation) {

    /** Consent becomes OBTAINED and [onDismissed] gets no error, before this returns. */
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED
        onDismissed.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
