// Stand-in for the User Messaging Platform's ConsentRequestParameters (not served by any registry here): what a consent update is asked with.
package com.google.android.ump

class ConsentRequestParameters private constructor(val tagForUnderAgeOfConsent: Boolean) {

    class Builder {
        private var tagForUnderAgeOfConsent = false

        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder =
            apply { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent }

        fun build(): ConsentRequestParameters = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}
