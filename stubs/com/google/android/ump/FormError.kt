// Stand-in for the User Messaging Platform's FormError (not served by any registry here): why a consent step failed.
package com.google.android.ump

class FormError(val message: String)
