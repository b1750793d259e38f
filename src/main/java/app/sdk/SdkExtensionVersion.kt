/*
 * Keeps the SdkExtensions lookup inside a nested object marked for API 30, reached only after the
 * SDK_INT check, so older devices never make that call.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions
import androidx.annotation.RequiresApi

// Returns the AD_SERVICES SDK extension version, or 0 on devices below Android 11 (API 30).
object SdkExtensionVersion {

    fun getExtensionVersion(): Int {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            ExtensionVersionHolder.getExtensionVersion()
        } else 0
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private object ExtensionVersionHolder  {
        fun getExtensionVersion(): Int {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }
}
