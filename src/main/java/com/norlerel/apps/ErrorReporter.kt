/*
 * Gives implementers a default onError that prints the stack trace, posts a short error toast
 * through a main-looper Handler so callers on any thread can use it, and records the exception in
 * Crashlytics.
 */
package com.norlerel.apps

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cyravel.mostPopularRingtonesFree.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

interface ErrorReporter {

  fun onError(exception: Throwable) {
    val context = BaseApplication.getInstance()
    exception.printStackTrace()

    Handler(Looper.getMainLooper()).post {
      Toast.makeText(context, context.resources.getString(R.string.error_msg),
          Toast.LENGTH_SHORT).show()
    }

    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.recordException(exception)
  }
}
